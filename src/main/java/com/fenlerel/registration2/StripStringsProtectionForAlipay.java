/*
 * Gathers the Alipay dialog and error message string resource ids into one public array, so they
 * are referenced together.
 */
package com.fenlerel.registration2;

import com.fenlerel.office.resources.R;

public class StripStringsProtectionForAlipay
{
    public final static int[] PROTECTED_STRINGS =
    {
        R.string.alipay_email_dlg_title,
        R.string.alipay_email_dlg_message,
        R.string.alipay_delayed_confirmation_msg,
        R.string.alipay_activation_error_msg,
        R.string.alipay_payment_error_msg,
    };
} // StripStringsProtectionForAlipay
