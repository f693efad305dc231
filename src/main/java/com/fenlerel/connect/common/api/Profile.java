/*
 * Declares the remote calls, under the path "profile", that the signed-in account makes on its own
 * profile and session; each @Command names the command and each @Param names the form field that
 * carries an argument. Adding, verifying or removing an e-mail or phone answers a new ApiToken,
 * except savePhoneNumber, while name and picture edits answer the updated UserProfile.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Map;

/** Calls of the signed-in account on its own profile and session. */
@Path("profile")
public interface Profile {
    @Command("refreshApiAccess")
    ApiToken refreshApiAccess();

    @Command("signOut")
    Void signOut();

    @Command("loadUserProfile")
    UserProfile loadUserProfile();

    @Command("updateName")
    UserProfile updateName(@Param("name") String name);

    @Command("saveEmail")
    ApiToken saveEmail(@Param("email") String email);

    /** Answers pendingVerification: a code is sent by SMS. */
    @Command("savePhoneNumber")
    Void savePhoneNumber(@Param("phone") String phone);

    /**
     * This is the second step after savePhoneNumber. It sends the same phone number with the SMS
     * code, and unlike the first step it answers an ApiToken.
     */
    @Command("verifyNumberAfterSave")
    ApiToken verifyNumberAfterSave(@Param("phone") String phone, @Param("code") String code);

    @Command("resendValidationAfterSaveAlias")
    Void resendValidationAfterSaveAlias(@Param("alias") String alias);

    @Command("deleteEmail")
    ApiToken deleteEmail(@Param("email") String email);

    @Command("deletePhoneNumber")
    ApiToken deletePhoneNumber(@Param("phone") String phone);

    @Command("changePassword")
    Void changePassword(@Param("oldPassword") String oldPassword, @Param("newPassword") String newPassword);

    @Command("saveMeta")
    Void saveMeta(@Param("meta") Map<String, String> meta);

    /** The picture as Base64 text. */
    @Command("saveProfilePicture")
    UserProfile saveProfilePicture(@Param("picture") String picture, @Param("contentType") String contentType);

    @Command("removeProfilePicture")
    UserProfile removeProfilePicture();
}
