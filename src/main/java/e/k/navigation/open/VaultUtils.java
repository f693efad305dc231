/*
 * prepare takes a VaultDialogHost and calls nothing on it.
 */
package e.k.navigation.open;

public final class VaultUtils {
    public static void prepare(VaultDialogHost vaultDialogHost) {
    }
}
