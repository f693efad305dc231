package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

/** Signed-out account calls: password sign-in and sign-up, phone and e-mail checks, password reset. */
@Path("auth")
public interface Auth {
    @Command("signIn")
    ApiToken signIn(@Param("login") String login, @Param("password") String password);

    @Command("signInByToken")
    ApiToken signInByToken(@Param("accountId") String accountId, @Param("token") String token);

    /** A phone number as username gives pendingVerification: a code is sent by SMS. */
    @Command("registerWithName")
    ApiToken registerWithName(@Param("username") String username, @Param("password") String password, @Param("fullName") String fullName);

    @Command("verifyPhoneNumber")
    ApiToken verifyPhoneNumber(@Param("phone") String phone, @Param("code") String code);

    @Command("resendValidation")
    Void resendValidation(@Param("email") String email);

    @Command("resendValidationAfterReset")
    Void resendValidationAfterReset(@Param("email") String email);

    /** E-mail: a reset mail is sent; phone: pendingVerification, a code is sent by SMS. */
    @Command("resetPasswordRequest")
    Void resetPasswordRequest(@Param("account") String account);

    @Command("resetPassword")
    Void resetPassword(@Param("account") String account);

    @Command("resetPasswordAttempt")
    ApiToken resetPasswordAttempt(@Param("phone") String phone, @Param("code") String code, @Param("password") String newPassword);
}
