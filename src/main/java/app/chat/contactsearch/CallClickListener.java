/*
 * Handles a tap on a contact search row by sending that contact an invite through
 * ChatHelper.buildOfficeChatUri. It reads the row's ContactSearchResult2 from the view holder and
 * takes the activity from the fragment behind the holder's listener. It then picks one channel:
 * SMS, email or a generic share.
 */
package app.chat.contactsearch;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.chat.ChatHelper;
import app.chat.EmailInviteCallback;
import app.chat.ShareInviteCallback;
import app.chat.SmsInviteSender;
import app.contacts.ContactSearchResult2;
import app.core2.BaseApplication;

public final class CallClickListener implements View.OnClickListener {
   public final ContactViewHolder presenter;

   public CallClickListener(ContactViewHolder presenter) {
      this.presenter = presenter;
   }

   @Override
   public final void onClick(View view) {
      ContactListener listener = presenter.contactListener;
      if (listener != null) {
         ContactSearchResult2 result = presenter.data;
         // The listener must be a ContactSearchFragment.ContactItemListener; the cast fails for
         // any other listener type.
         FragmentActivity act = ((ContactSearchFragment.ContactItemListener) listener).fragment.getLifecycleActivity();
         String email = result.getEmail();
         String number = result.getPhoneNumber();
         Pair<String, String> lastPair = ChatHelper.lastPair;
         PackageManager pm = BaseApplication.get().getPackageManager();
         boolean phoneCall = pm.hasSystemFeature("android.hardware.telephony");
         boolean hasNumber = !TextUtils.isEmpty(number);
         boolean hasEmail = !TextUtils.isEmpty(email);
         String thisUserId = BaseApplication.getLoginService().getUserId();
         // SMS needs both telephony hardware and a non-empty number, so a device without telephony
         // falls through to email even when a number exists.
         if (phoneCall && hasNumber) {
            ChatHelper.buildOfficeChatUri(thisUserId, number, new SmsInviteSender(act, number));
         } else if (hasEmail) {
            ChatHelper.buildOfficeChatUri(thisUserId, email, new EmailInviteCallback(act, email));
         } else {
            // Reached only without an email. For example, a number with no telephony shares the
            // number; with neither value, the empty or null email is passed on.
            String to = hasNumber ? number : email;
            ChatHelper.buildOfficeChatUri(thisUserId, to, new ShareInviteCallback(act));
         }
      }

   }
}
