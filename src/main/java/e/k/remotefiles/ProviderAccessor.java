/*
 * Base for objects that open a URI of an AbstractFileProvider as a descriptor. The provider is
 * held only through a weak reference, so providerRef.get() can return null once the provider has
 * been collected.
 */
package e.k.remotefiles;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.lang.ref.WeakReference;

abstract public class ProviderAccessor {
    public WeakReference<AbstractFileProvider> providerRef;

    public ProviderAccessor(AbstractFileProvider provider) {
        providerRef = new WeakReference<>(provider);
    }

    abstract public ParcelFileDescriptor openPipe(Uri uri) throws Throwable;

}
