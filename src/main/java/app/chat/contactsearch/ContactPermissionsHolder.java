/*
 * A view holder whose contact_permissions view asks for READ_CONTACTS when tapped. The request
 * goes through the fragment behind the holder's contact listener with
 * ContactSearchFragment.PERMISSION_REQUEST_CODE, so that fragment's permission result callback can
 * match the answer. With no listener set, a tap does nothing.
 */
package app.chat.contactsearch;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import com.fenlerel.office.util.DialogUtils;

import java.util.concurrent.Executor;

public class ContactPermissionsHolder extends BaseViewHolder
{

    public ContactPermissionsHolder( Context context,  View view)
    {
        super(context, view);
        view.findViewById(R.id.contact_permissions) .setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View clicked)
            {
                ContactListener listener = ContactPermissionsHolder.this.contactListener;
                if (listener != null)
                {
                    // The listener has to be a ContactItemListener, because its fragment issues
                    // the request.
                    Fragment fragment = ((ContactSearchFragment.ContactItemListener) listener).fragment;
                    int requestCode = ContactSearchFragment.PERMISSION_REQUEST_CODE;
                    fragment.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, requestCode);
                    Executor executor = DialogUtils.executor;
                }

            }
        });
    }
}
