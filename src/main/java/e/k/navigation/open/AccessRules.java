/*
 * Both checks deny access in every case, returning false for any fragment and any menu id.
 */
package e.k.navigation.open;

public final class AccessRules
{
    public static boolean isAccessAllowedFor(VaultMenuHost fragment, int menuId)
    {
        return false;
    }

    public static boolean isAccessAllowed(VaultMenuHost fragment)
    {
        return false;
    }
}
