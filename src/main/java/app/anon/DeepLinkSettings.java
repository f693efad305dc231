package app.anon;

/**
 * Whether incoming links go through Firebase Dynamic Links first. Those need Play services, so
 * without them links are handled directly.
 */
public final class DeepLinkSettings {
    private DeepLinkSettings() {
    }

    public static boolean isDynamicLinksEnabled() {
        return AnonUtils.isPlayServicesAvailable();
    }
}
