/*
 * Holds a welcome title and body built from the signed-in account's name and email. get delegates
 * to Companion.create, which reads both values from the login service and decides whether the name
 * is a readable display name or a login identifier. It then fills the matching string resources.
 * Equality and hashing cover both fields.
 */
package agitation;

import android.text.TextUtils;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WelcomeMessage {
   public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

   public static WelcomeMessage get() {
      return Companion.create();
   }
   public final String title;
   public final String body;

   public WelcomeMessage(String title, String body) {
      this.title = title;
      this.body = body;
   }

   @Override
   public String toString() {
      return "WelcomeMessage(title=" + this.title + ", body=" + this.body + ')';
   }

   @Override
   public boolean equals(Object other) {
      // Intrinsics.areEqual compares the fields so that two null titles or bodies count as equal.
      if (this == other) {
         return true;
      } else if (!(other instanceof WelcomeMessage)) {
         return false;
      } else {
         WelcomeMessage message = (WelcomeMessage)other;
         if (!Intrinsics.areEqual(this.title, message.title)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.body, message.body);
         }
      }
   }

   @Override
   public int hashCode() {
      // Combines the two hashes as title × 31 + body, consistent with equals comparing both
      // fields.
      return this.title.hashCode() * 31 + this.body.hashCode();
   }

   public static final class Companion {
      public final WelcomeMessage create() {
         String accountName = BaseApplication.getLoginService().getName();
         String accountEmail = BaseApplication.getLoginService().getEmail();
         int txtNameOrEmail = ActivityUtils.nameOrEmailId;
         // an all-digit name or one containing '@' or '+' is a login identifier rather than a display name
         boolean nameIsIdentifier = !TextUtils.isEmpty(accountName)
               && (accountName.matches("[0-9]+") || accountName.contains("@") || accountName.contains("+"));

         String title;
         // A plain display name goes into the title; an empty or identifier-like name falls back
         // to the default title filled with the app name. Example: the name "Reader" gives the
         // personal title, and "12345" gives the default one.
         if (!nameIsIdentifier && !TextUtils.isEmpty(accountName)) {
            title = BaseApplication.getFormattedString(R.string.welcome_badge_title, accountName);
         } else {
            title = BaseApplication.getFormattedString(R.string.welcome_badge_title_default, BaseApplication.getStringRes(R.string.app_name));
         }

         String description;
         // The body shows the name when it is an identifier, otherwise the email, or the default
         // body when the email is empty. Example: a display name with a non-empty email puts the
         // email in the body, while a name containing '@' puts that name there whatever the email
         // is.
         if (nameIsIdentifier) {
            description = BaseApplication.getFormattedString(R.string.welcome_badge_body, accountName);
         } else if (TextUtils.isEmpty(accountEmail)) {
            description = BaseApplication.getStringRes(R.string.welcome_badge_body_default);
         } else {
            description = BaseApplication.getFormattedString(R.string.welcome_badge_body, accountEmail);
         }

         return new WelcomeMessage(title, description);
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
