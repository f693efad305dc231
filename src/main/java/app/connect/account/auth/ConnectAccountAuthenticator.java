/*
 * The system account authenticator for the app's account type. Adding an account opens
 * AccountAuthenticatorActivity through the returned intent. Credential, property and token
 * requests all return null. Feature queries always answer false.
 */
package app.connect.account.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.helpers.AppHelpers;
import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;

public final class ConnectAccountAuthenticator extends AbstractAccountAuthenticator {
   public final Context context;

   public ConnectAccountAuthenticator(Context context) {
      super(context);
      this.context = context;
   }

   /**
    * The response, account type, token type, features and options are ignored; only the intent is
    * returned. It is stored under the key "intent", and the account framework starts the activity
    * from that key.
    */
   @Override
   public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
      Bundle result = new Bundle();
      Intent intent = new Intent(this.context, AccountAuthenticatorActivity.class);
      result.putParcelable("intent", intent);
      return result;
   }

   @Override
   public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
      return null;
   }

   @Override
   public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
      return null;
   }

   @Override
   public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
      return null;
   }

   @Override
   public String getAuthTokenLabel(String authTokenType) {
      return null;
   }

   /**
    * Reports false for any feature list, including an empty one.
    */
   @Override
   public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
      return AppHelpers.booleanBundle("booleanResult", false);
   }

   @Override
   public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
      return null;
   }
}
