/*
 * Shows VaultLoginFullScreenDialog over the AppCompat test host and reads its fields directly once
 * the looper has idled. With no vault present the length hint stays visible, and the continue
 * button follows the PIN length as text is set: off at zero and three characters, on at four.
 */
package com.fenlerel.libfilemng.fragment;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Vault login (first creation): continue stays off until the PIN has four characters; the length hint is shown. */
@RunWith(RobolectricTestRunner.class)
public class VaultLoginFullScreenDialogTest {

    @Test
    public void pinNeedsFourCharacters() {
        AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();
        VaultLoginFullScreenDialog d = new VaultLoginFullScreenDialog();
        d.show(host.getSupportFragmentManager(), null);
        // Idling lets the dialog create its views before the test reads its fields.
        ShadowLooper.idleMainLooper();

        assertFalse(d.vaultExists);
        assertEquals(View.VISIBLE, d.wrongPasswordHint.getVisibility());
        assertFalse(d.continueButton.isEnabled());

        // setText fires the field's text listeners synchronously, so each check that follows sees
        // the new length.
        d.passwordField.setText("123");
        assertFalse(d.continueButton.isEnabled());
        d.passwordField.setText("1234");
        assertTrue(d.continueButton.isEnabled());
        d.passwordField.setText("");
        assertFalse(d.continueButton.isEnabled());
    }
}
