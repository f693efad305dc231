/*
 * Holds a replaceable public static UriSupplier whose default returns null, along with an empty
 * Companion instance built with a Kotlin default-constructor marker.
 */
package app.prinevan;

import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UriProviders {
    public static UriSupplier defaultSource = new UriSupplier() {
        @Override public Uri get() {
            return null;
        }
    };

    public final static Companion Companion = new Companion(null);

    public interface UriSupplier {
        Uri get();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }
    }
}
