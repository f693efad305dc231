/*
 * Part of the connect server replacement (see ConnectServer): the answers to the account,
 * profile, device, settings, events and licence commands.
 */
package replacement.connect;

import com.fenlerel.connect.common.api.Events;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.api.Subscriptions;
import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountHandlers {
    final ServerState s;
    final AuthHandler auth = new AuthHandler();
    final ConnectHandler connect = new ConnectHandler();
    final ProfileHandler profile = new ProfileHandler();
    final ApplicationsHandler applications = new ApplicationsHandler();
    final EventsHandler events = new EventsHandler();
    final DeviceStorageHandler deviceStorage = new DeviceStorageHandler();
    final StorageHandler storage = new StorageHandler();
    final PaymentsHandler payments = new PaymentsHandler();
    final SubscriptionsHandler subscriptions = new SubscriptionsHandler();

    AccountHandlers(ServerState state) {
        this.s = state;
    }

    static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw new ApiException(ApiErrorCode.invalidAccountSecret);
        }
    }

    public final class AuthHandler {
        public ApiToken signIn(String login, String password) {
            String alias = ServerState.checkAlias(login);
            ServerState.Account a = s.byAlias(alias);
            if (a == null) throw new ApiException(ApiErrorCode.accountNotFound);
            if (a.failedSignIns >= ServerState.MAX_FAILED_SIGN_INS) {
                throw new ApiException(ApiErrorCode.lockedOutAfterFailedSignIns);
            }
            if (a.password == null || !a.password.equals(password)) {
                a.failedSignIns++;
                throw new ApiException(ApiErrorCode.passwordDoesNotMatch);
            }
            if (!a.aliases.get(alias)) throw new ApiException(ApiErrorCode.identityNotValidatedYet);
            a.failedSignIns = 0;
            a.signInAlias = alias;
            return s.session(a);
        }

        /** A session token given by a link: valid if it is a live session of that account. */
        public ApiToken signInByToken(String accountId, String token) {
            String owner = s.sessions.get(token);
            Long expiry = s.sessionExpiry.get(token);
            if (owner == null || !owner.equals(accountId) || expiry == null || expiry < System.currentTimeMillis()) {
                throw new ApiException(ApiErrorCode.invalidToken);
            }
            return s.session(s.accounts.get(accountId));
        }

        /** E-mail: the account is made and signed in, and a validation mail sent. Phone: an SMS code first. */
        public ApiToken registerWithName(String username, String password, String fullName) {
            String alias = ServerState.checkAlias(username);
            if (s.byAlias(alias) != null) throw new ApiException(ApiErrorCode.identityAlreadyExists);
            checkPassword(password);
            if (ServerState.isPhone(alias)) {
                throw s.smsSent(alias, password, fullName, null);
            }
            ServerState.Account a = s.create(alias, false, password, fullName);
            s.mailValidation(alias);
            return s.session(a);
        }

        public ApiToken verifyPhoneNumber(String phone, String code) {
            String alias = ServerState.normalize(phone);
            ServerState.Pending p = s.takeCode(alias, code, ApiErrorCode.invalidAccountSecret);
            ServerState.Account a = s.byAlias(alias);
            if (a == null) {
                a = s.create(alias, true, p.password, p.name);
            } else {
                a.aliases.put(alias, true);
            }
            return s.session(a);
        }

        public Void resendValidation(String email) {
            String alias = ServerState.checkAlias(email);
            ServerState.Account a = s.byAlias(alias);
            ServerState.Pending p = s.pendingPhones.get(alias); // a phone sign-up waiting for its code
            if (a == null && p != null && p.accountId == null) throw s.smsSent(alias, null, null, null);
            if (a == null) throw new ApiException(ApiErrorCode.identityNotFound);
            if (a.aliases.get(alias)) throw new ApiException(ApiErrorCode.identityAlreadyValidated);
            s.mailValidation(alias);
            return null;
        }

        public Void resendValidationAfterReset(String email) {
            return resetPasswordRequest(email);
        }

        public Void resetPasswordRequest(String account) {
            String alias = ServerState.checkAlias(account);
            ServerState.Account a = s.byAlias(alias);
            if (a == null) throw new ApiException(ApiErrorCode.accountNotFound);
            if (ServerState.isPhone(alias)) {
                throw s.smsSent(alias, null, null, a.id);
            }
            String token = UUID.randomUUID().toString();
            s.resetTokens.put(token, alias);
            s.send(alias, token);
            return null;
        }

        public Void resetPassword(String account) {
            return resetPasswordRequest(account);
        }

        public ApiToken resetPasswordAttempt(String phone, String code, String newPassword) {
            String alias = ServerState.normalize(phone);
            ServerState.Account a = s.byAlias(alias);
            if (a == null) throw new ApiException(ApiErrorCode.accountNotFound);
            checkPassword(newPassword);
            s.takeCode(alias, code, ApiErrorCode.invalidResetPasswordToken);
            a.password = newPassword;
            a.failedSignIns = 0;
            a.aliases.put(alias, true);
            return s.session(a);
        }
    }

    /** Sign-in through Facebook, Google, Apple or Huawei needs the provider, which cannot be had here. */
    public final class ConnectHandler {
        public ApiToken connectById(long type, String idToken) {
            throw new ApiException(ApiErrorCode.couldNotConvertIdTokenToWipId, "provider " + type + " is not available");
        }

        public ApiToken connectByToken(long type, String token) {
            throw new ApiException(ApiErrorCode.couldNotXchangeAccessTokenCode, "provider " + type + " is not available");
        }

        public ApiToken connectByXchangeCode(long type, String code) {
            throw new ApiException(ApiErrorCode.invalidXChangeCode, "provider " + type + " is not available");
        }

        public ApiToken connectByXchangeCode(long type, String code, Map<String, String> extra) {
            return connectByXchangeCode(type, code);
        }

        public ApiToken connectByWebXchangeCode(long type, String code) {
            return connectByXchangeCode(type, code);
        }

        /** Accounts can be made and used here. */
        public Boolean checkConnectEnabled(String application) {
            return Boolean.TRUE;
        }
    }

    public final class ProfileHandler {
        public ApiToken refreshApiAccess() {
            ServerState.Account a = s.current();
            s.endSession();
            return s.session(a);
        }

        public Void signOut() {
            s.current();
            s.endSession();
            return null;
        }

        public UserProfile loadUserProfile() {
            return s.profile(s.current());
        }

        public UserProfile updateName(String name) {
            ServerState.Account a = s.current();
            a.name = name;
            return s.profile(a);
        }

        public ApiToken saveEmail(String email) {
            ServerState.Account a = s.current();
            String alias = ServerState.checkAlias(email);
            if (!ServerState.isEmail(alias)) throw new ApiException(ApiErrorCode.invalidEmail);
            if (s.byAlias(alias) != null) throw new ApiException(ApiErrorCode.identityAlreadyExists);
            a.aliases.put(alias, false);
            s.mailValidation(alias);
            return s.session(a);
        }

        public Void savePhoneNumber(String phone) {
            ServerState.Account a = s.current();
            String alias = ServerState.checkAlias(phone);
            if (!ServerState.isPhone(alias)) throw new ApiException(ApiErrorCode.phoneMissingCodeOrWrongFormat);
            if (s.byAlias(alias) != null) throw new ApiException(ApiErrorCode.identityAlreadyExists);
            throw s.smsSent(alias, null, null, a.id);
        }

        public ApiToken verifyNumberAfterSave(String phone, String code) {
            ServerState.Account a = s.current();
            String alias = ServerState.normalize(phone);
            ServerState.Pending p = s.takeCode(alias, code, ApiErrorCode.invalidAccountSecret);
            if (!a.id.equals(p.accountId)) throw new ApiException(ApiErrorCode.verificationCodeDoesNotMatch);
            a.aliases.put(alias, true);
            return s.session(a);
        }

        public Void resendValidationAfterSaveAlias(String alias) {
            ServerState.Account a = s.current();
            String n = ServerState.normalize(alias);
            Boolean verified = a.aliases.get(n);
            ServerState.Pending p = s.pendingPhones.get(n); // a number being added, waiting for its code
            if (verified == null && p != null && a.id.equals(p.accountId)) throw s.smsSent(n, null, null, a.id);
            if (verified == null) throw new ApiException(ApiErrorCode.identityNotFound);
            if (verified) throw new ApiException(ApiErrorCode.identityAlreadyValidated);
            if (ServerState.isPhone(n)) throw s.smsSent(n, null, null, a.id);
            s.mailValidation(n);
            return null;
        }

        public ApiToken deleteEmail(String email) {
            return deleteAlias(ServerState.normalize(email), ApiErrorCode.identityNotFound);
        }

        public ApiToken deletePhoneNumber(String phone) {
            return deleteAlias(ServerState.normalize(phone), ApiErrorCode.couldNotDeleteNumber);
        }

        private ApiToken deleteAlias(String alias, ApiErrorCode refusal) {
            ServerState.Account a = s.current();
            // The last alias of an account cannot go: nothing would be left to sign in with.
            if (!a.aliases.containsKey(alias) || a.aliases.size() < 2) throw new ApiException(refusal);
            a.aliases.remove(alias);
            if (alias.equals(a.signInAlias)) a.signInAlias = a.aliases.keySet().iterator().next();
            return s.session(a);
        }

        public Void changePassword(String oldPassword, String newPassword) {
            ServerState.Account a = s.current();
            if (a.password == null || !a.password.equals(oldPassword)) throw new ApiException(ApiErrorCode.passwordDoesNotMatch);
            checkPassword(newPassword);
            a.password = newPassword;
            return null;
        }

        public Void saveMeta(Map<String, String> meta) {
            if (meta != null) s.current().meta.putAll(meta);
            return null;
        }

        public UserProfile saveProfilePicture(String picture, String contentType) {
            ServerState.Account a = s.current();
            try {
                a.picture = Base64.getMimeDecoder().decode(picture);
            } catch (IllegalArgumentException | NullPointerException e) {
                throw new ApiException(ApiErrorCode.errorParamParsing, e);
            }
            a.pictureVersion++;
            return s.profile(a);
        }

        public UserProfile removeProfilePicture() {
            ServerState.Account a = s.current();
            a.picture = null;
            a.pictureVersion++;
            return s.profile(a);
        }
    }

    public final class ApplicationsHandler {
        public Void updateNotificationToken(String token) {
            String device = ConnectServer.call().header("pushtkn");
            if (device == null) throw new ApiException(ApiErrorCode.applicationNotFound);
            s.pushTokens.put(device, token);
            return null;
        }

        public Void saveDeviceInfo(Map<String, String> info) {
            String device = ConnectServer.call().header("pushtkn");
            if (device == null) throw new ApiException(ApiErrorCode.applicationNotFound);
            s.deviceInfo.computeIfAbsent(device, k -> new HashMap<>()).putAll(info != null ? info : new HashMap<String, String>());
            return null;
        }

        public Void pingDevice() {
            String device = ConnectServer.call().header("pushtkn");
            if (device == null) throw new ApiException(ApiErrorCode.applicationNotFound);
            s.pings.put(device, System.currentTimeMillis());
            return null;
        }

        public Void sendToSelf(String email) {
            String alias = ServerState.checkAlias(email);
            if (!ServerState.isEmail(alias)) throw new ApiException(ApiErrorCode.invalidEmail);
            s.send(alias, "download link");
            return null;
        }
    }

    public final class EventsHandler {
        public Void logEvents(List<Events.EventBean> list) {
            if (list == null) return null;
            String device = ConnectServer.call().header("pushtkn");
            for (Events.EventBean e : list) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("name", e.getName());
                row.put("content", e.getContent());
                row.put("date", e.getDate());
                row.put("device", device);
                s.events.add(row);
            }
            return null;
        }
    }

    public final class DeviceStorageHandler {
        private Map<String, String> data() {
            String device = ConnectServer.call().header("pushtkn");
            if (device == null) throw new ApiException(ApiErrorCode.applicationNotFound);
            return s.deviceData.computeIfAbsent(device, k -> new LinkedHashMap<>());
        }

        /** Paged by a cursor that is the index of the next item. */
        public PaginatedResults<DeviceDataResult> listNonPersonalDeviceData(ListOptions options) {
            List<DeviceDataResult> all = new ArrayList<>();
            for (Map.Entry<String, String> e : data().entrySet()) all.add(new DeviceDataResult(e.getKey(), e.getValue()));
            int from = 0;
            if (options != null && options.getCursor() != null) {
                try {
                    from = Integer.parseInt(options.getCursor());
                } catch (NumberFormatException e) {
                    throw new ApiException(ApiErrorCode.errorParamParsing);
                }
            }
            int size = options != null && options.getSize() > 0 ? options.getSize() : 100;
            int to = Math.min(all.size(), from + size);
            return new PaginatedResults<>(to < all.size() ? String.valueOf(to) : null, new ArrayList<>(all.subList(Math.min(from, to), to)));
        }

        public Void storeNonPersonalDeviceData(String key, String value) {
            if (value == null) data().remove(key);
            else data().put(key, value);
            return null;
        }

        public Void storeNonPersonalDeviceDataBulk(Map<String, String> entries) {
            if (entries != null) {
                for (Map.Entry<String, String> e : entries.entrySet()) storeNonPersonalDeviceData(e.getKey(), e.getValue());
            }
            return null;
        }
    }

    public final class StorageHandler {
        public List<AccountData> batchLoad(List<String> keys) {
            ServerState.Account a = s.current();
            List<AccountData> out = new ArrayList<>();
            for (AccountData d : a.settings.values()) {
                if (keys == null || keys.contains(d.getKey())) out.add(d);
            }
            return out;
        }

        public Long batchUpdate(Storage.ActionsBatch batch) {
            ServerState.Account a = s.current();
            long now = System.currentTimeMillis();
            if (batch != null && batch.getActions() != null) {
                for (Storage.Action action : batch.getActions()) {
                    if (action.getType() == Storage.ActionType.remove) {
                        a.settings.remove(action.getKey());
                    } else {
                        a.settings.put(action.getKey(), new AccountData(action.getKey(), action.getData(), new Date(now)));
                    }
                }
            }
            return now;
        }
    }

    /**
     * The licence side always refuses: no features for anything, no payment accepted. Each asked
     * item names only the free plan's storage, the drive quota every account has.
     */
    public final class PaymentsHandler {
        public Payments.BulkFeatureResult getBulkFeatures(String selector, List<String> inapps) {
            Map<String, Payments.FeaturesResult> out = new HashMap<>();
            if (inapps != null) {
                for (String item : inapps)
                    out.put(item, new Payments.FeaturesResult(new HashMap<String, String>(), String.valueOf(FilesHandler.QUOTA)));
            }
            return new Payments.BulkFeatureResult(out, null);
        }

        public Map<String, Payments.SavePaymentResult> savePayments(List<Payments.PaymentIn> list) {
            s.current();
            Map<String, Payments.SavePaymentResult> out = new LinkedHashMap<>();
            if (list != null) {
                for (Payments.PaymentIn p : list) {
                    out.put(p.getId(), new Payments.SavePaymentResult(Payments.SavePaymentResult.Status.invalid, null));
                }
            }
            return out;
        }
    }

    public final class SubscriptionsHandler {
        public Subscriptions.SubscriptionResult applyKey(String key) {
            s.current();
            throw new ApiException(ApiErrorCode.subscriptionKeyNotFound);
        }
    }
}
