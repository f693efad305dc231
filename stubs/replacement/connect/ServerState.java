/*
 * Part of the connect server replacement (see ConnectServer): the in-memory accounts, sessions,
 * pending verifications, per-device data and the outbox of messages a person would receive.
 */
package replacement.connect;

import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.Alias;
import com.fenlerel.connect.common.beans.ApiToken;
import com.fenlerel.connect.common.beans.ConnectType;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class ServerState {
    /** Sessions last one hour; the app refreshes them ten minutes before. */
    public static final long SESSION_MS = 60L * 60 * 1000;
    /** An SMS code may be asked again after this long (sent as payload "timeout"). */
    public static final long SMS_TIMEOUT_MS = 60L * 1000;
    /** Wrong passwords in a row that lock an account. */
    public static final int MAX_FAILED_SIGN_INS = 5;

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final Pattern PHONE = Pattern.compile("^\\+[1-9][0-9]{6,14}$");

    public static final class Account {
        public final String id = UUID.randomUUID().toString();
        public String name;
        public String password;
        public long connectType = ConnectType.custom;
        public final LinkedHashMap<String, Boolean> aliases = new LinkedHashMap<>(); // alias -> verified
        public String signInAlias;
        public byte[] picture;
        public int pictureVersion;
        public int failedSignIns;
        public boolean isNew = true;
        public final Map<String, String> meta = new HashMap<>();
        public final Map<String, AccountData> settings = new LinkedHashMap<>();
        public final Map<String, Date> platforms = new HashMap<>();

        public boolean verified() {
            for (Boolean v : aliases.values()) {
                if (v) return true;
            }
            return false;
        }

        String firstAlias(boolean email) {
            for (String a : aliases.keySet()) {
                if (isEmail(a) == email) return a;
            }
            return null;
        }
    }

    static final class Pending {
        final String code;
        final String password;
        final String name;
        final String accountId; // for an alias added to an existing account, or a reset

        Pending(String code, String password, String name, String accountId) {
            this.code = code;
            this.password = password;
            this.name = name;
            this.accountId = accountId;
        }
    }

    final ConnectServer server;
    final SecureRandom random = new SecureRandom();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();          // token -> account id
    final Map<String, Long> sessionExpiry = new HashMap<>();
    final Map<String, Pending> pendingPhones = new HashMap<>();    // phone -> sign-up/alias/reset code
    final Map<String, String> emailValidations = new HashMap<>();  // code -> e-mail
    final Map<String, String> resetTokens = new HashMap<>();       // token -> e-mail
    final Map<String, List<String>> outbox = new HashMap<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    public final Map<String, Map<String, String>> deviceData = new HashMap<>();
    public final Map<String, Map<String, String>> deviceInfo = new HashMap<>();
    public final Map<String, String> pushTokens = new HashMap<>();
    public final Map<String, Long> pings = new HashMap<>();

    ServerState(ConnectServer server) {
        this.server = server;
    }

    static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    static String normalize(String alias) {
        if (alias == null) return null;
        String a = alias.replaceAll("\\p{Cf}", "").trim(); // marks that only show the text (left-to-right) are no part of it
        return isEmail(a) ? a.toLowerCase(Locale.ROOT) : a.replaceAll("[\\s()-]", "");
    }

    /** Checks the form of an e-mail or a phone number (international, with +country code). */
    static String checkAlias(String raw) {
        String a = normalize(raw);
        if (a == null || a.isEmpty()) throw new ApiException(ApiErrorCode.invalidEmail);
        if (isEmail(a) || isPhone(a)) return a;
        if (a.matches("^[0-9+]+$")) throw new ApiException(ApiErrorCode.phoneMissingCodeOrWrongFormat);
        throw new ApiException(ApiErrorCode.invalidEmail);
    }

    String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
    }

    void send(String to, String text) {
        outbox.computeIfAbsent(to, k -> new ArrayList<>()).add(text);
    }

    synchronized String lastMessageTo(String address) {
        List<String> l = outbox.get(normalize(address));
        return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
    }

    Account byAlias(String alias) {
        for (Account a : accounts.values()) {
            if (a.aliases.containsKey(alias)) return a;
        }
        return null;
    }

    Account create(String alias, boolean verified, String password, String name) {
        Account a = new Account();
        a.aliases.put(alias, verified);
        a.signInAlias = alias;
        a.password = password;
        a.name = name;
        accounts.put(a.id, a);
        return a;
    }

    /** A new session for the account, as the app stores it. */
    ApiToken session(Account a) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, a.id);
        sessionExpiry.put(token, System.currentTimeMillis() + SESSION_MS);
        a.platforms.put("android", new Date());
        ApiToken t = new ApiToken();
        t.setToken(token);
        t.setAccountId(a.id);
        t.setExpiresInMs(SESSION_MS);
        t.setProfile(profile(a));
        t.setVerified(a.verified());
        t.setUserNew(a.isNew);
        a.isNew = false;
        t.setAccountData(new ArrayList<>(a.settings.values()));
        t.setPlatformsInfo(new PlatformsInfo(new HashMap<>(a.platforms)));
        return t;
    }

    UserProfile profile(Account a) {
        UserProfile p = new UserProfile(a.id);
        p.setName(a.name);
        p.setEmail(a.firstAlias(true));
        p.setPhoneNumber(a.firstAlias(false));
        p.setVerified(a.verified());
        p.setConnectType(a.connectType);
        p.setCurrentAlias(a.signInAlias);
        p.setProfilePic(pictureUrl(a));
        List<Alias> aliases = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : a.aliases.entrySet()) {
            aliases.add(new Alias(e.getKey(), isEmail(e.getKey()) ? "email" : "phone",
                    a.aliases.size() > 1 && !e.getKey().equals(p.getEmail()),
                    false, e.getValue() ? Alias.Verified.yes : Alias.Verified.no));
        }
        p.setAliases(aliases);
        return p;
    }

    private String pictureUrl(Account a) {
        return a.picture != null ? server.address() + "/pictures/" + a.id + "?v=" + a.pictureVersion : null;
    }

    /**
     * The account as other people see it (chat members, people found, a file's owner): the server
     * knows no device contact of theirs, so the profile names none.
     */
    public AccountProfile person(String accountId) {
        AccountProfile p = new AccountProfile();
        p.setId(accountId);
        Account a = accounts.get(accountId);
        if (a != null) {
            p.setName(a.name);
            p.setEmail(a.firstAlias(true));
            p.setPhone(a.firstAlias(false));
            p.setPhotoUrl(pictureUrl(a));
        }
        return p;
    }

    /** The account of the calling session; tokenNotFound when the session is unknown or over. */
    Account current() {
        ConnectServer.Call call = ConnectServer.call();
        String token = call.header("tkn");
        String id = token != null ? sessions.get(token) : null;
        Long expiry = token != null ? sessionExpiry.get(token) : null;
        if (id == null || expiry == null || expiry < System.currentTimeMillis()) {
            throw new ApiException(ApiErrorCode.tokenNotFound);
        }
        String account = call.header("account");
        if (account != null && !account.equals(id)) {
            throw new ApiException(ApiErrorCode.appAccountNotFound);
        }
        Account a = accounts.get(id);
        if (a == null) throw new ApiException(ApiErrorCode.accountNotFound);
        return a;
    }

    void endSession() {
        String token = ConnectServer.call().header("tkn");
        if (token != null) {
            sessions.remove(token);
            sessionExpiry.remove(token);
        }
    }

    /** Sends an SMS code for the phone; the error carries when another may be asked. */
    ApiException smsSent(String phone, String password, String name, String accountId) {
        Pending old = pendingPhones.get(phone);
        String code = newCode();
        pendingPhones.put(phone, new Pending(code, password != null ? password : old != null ? old.password : null,
                name != null ? name : old != null ? old.name : null, accountId));
        send(phone, code);
        ApiException e = new ApiException(ApiErrorCode.pendingVerification);
        e.getPayload().put("timeout", String.valueOf(SMS_TIMEOUT_MS));
        return e;
    }

    /** The pending SMS of a number, taken when the code matches; a wrong code is answered with the given error. */
    Pending takeCode(String phone, String code, ApiErrorCode wrongCode) {
        Pending p = pendingPhones.get(normalize(phone));
        if (p == null) throw new ApiException(ApiErrorCode.identityNotFound);
        if (!p.code.equals(code == null ? null : code.trim())) throw new ApiException(wrongCode);
        pendingPhones.remove(normalize(phone));
        return p;
    }

    void mailValidation(String email) {
        String code = UUID.randomUUID().toString();
        emailValidations.put(code, email);
        send(email, code);
    }

    /** The link in a validation mail was opened. */
    public synchronized boolean validateEmail(String code) {
        String email = emailValidations.remove(code);
        Account a = email != null ? byAlias(email) : null;
        if (a == null) return false;
        a.aliases.put(email, true);
        return true;
    }

    /** The link in a password reset mail was opened and a new password given. */
    public synchronized boolean resetPasswordWithToken(String token, String newPassword) {
        String email = resetTokens.remove(token);
        Account a = email != null ? byAlias(email) : null;
        if (a == null || newPassword == null || newPassword.isEmpty()) return false;
        a.password = newPassword;
        a.failedSignIns = 0;
        a.aliases.put(email, true);
        return true;
    }

    synchronized byte[] picture(String accountId) {
        Account a = accounts.get(accountId);
        return a != null ? a.picture : null;
    }
}
