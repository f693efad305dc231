/*
 * Two callbacks: one for when an animation ends, one for dismissal.
 */
package e.k.navigation.open;

public interface VaultDialogHost {
    void onAnimationEnd2();

    void onDismiss2();
}
