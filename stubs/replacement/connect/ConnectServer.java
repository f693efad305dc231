/*
 * Stands in for the vendor's connect server (the account, session, settings, device, events,
 * licence and cloud-drive RPC that app.connect.remote.RemoteApi talks to), which cannot be had.
 * A small working replacement: HTTP on loopback (a free port), state in memory.
 *
 * Protocol, as the app builds and parses it (map §7):
 *   POST {address}/api and {address}/events, form fields "command", "path" and one field per
 *   @Param name holding the argument's JSON (gzip+Base64 for @Zip); headers app, lang, pushtkn,
 *   account, tkn. Answer 200 with {"result": "<JSON text>"} or {"code": "<ApiErrorCode>",
 *   "error": "<text>", "payload": {...}}.
 * The command/path pairs are those of the com.fenlerel.connect.common.api interfaces; each path
 * has a handler object with methods of the same names and parameter types: the account and file
 * paths here, and the chat, contact and conversion paths (replacement.chat, replacement.convert),
 * all installed by the constructor. A missing method answers faeNotImplemented.
 * The apps server's "get-messages" (POST /api with a tag and no path) answers the bare JSON list of
 * the messages kept for that tag in messages (none unless given).
 *
 * Codes that a person would receive (SMS codes, e-mail validation and reset tokens, mails sent to
 * self) go to an outbox instead: lastMessageTo(address) gives them back, as the person would.
 * The licence side always refuses: no features, payments not accepted, keys not found.
 *
 * The app is pointed at it by pointApp(): the connect, apps and web-site addresses through the override
 * that connect.login.ConnectConfig reads; nothing here is a fixed address.
 */
package replacement.connect;

import com.fasterxml.jackson.databind.JavaType;
import com.fenlerel.connect.common.api.Applications;
import com.fenlerel.connect.common.api.Auth;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.api.Contacts;
import com.fenlerel.connect.common.api.DeviceStorage;
import com.fenlerel.connect.common.api.Events;
import com.fenlerel.connect.common.api.FileConvert;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.api.Groups;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.api.Profile;
import com.fenlerel.connect.common.api.Storage;
import com.fenlerel.connect.common.api.Subscriptions;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.CommandServer;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Zip;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import fi.iki.elonen.NanoHTTPD;
import replacement.chat.ContactsHandler;
import replacement.chat.GroupsHandler;
import replacement.convert.FileConvertHandler;

public class ConnectServer extends NanoHTTPD {

    /** The RPC interfaces by their @Path value. */
    static final Map<String, Class<?>> API_BY_PATH = new HashMap<>();

    static {
        for (Class<?> api : new Class<?>[]{Auth.class, Connect.class, Profile.class, Applications.class,
                Events.class, DeviceStorage.class, Storage.class, Payments.class, Subscriptions.class,
                Files.class, Groups.class, Contacts.class, FileConvert.class}) {
            API_BY_PATH.put(api.getAnnotation(Path.class).value(), api);
        }
    }

    /** Who is calling: the request's headers. */
    public static final class Call {
        public final Map<String, String> headers;

        Call(Map<String, String> headers) {
            this.headers = headers;
        }

        public String header(String name) {
            String v = headers.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }
    }

    static final ThreadLocal<Call> CALL = new ThreadLocal<>();

    public final ServerState state;
    final Map<String, Object> handlers = new ConcurrentHashMap<>();
    public final FilesHandler files;
    public final GroupsHandler groups;
    public final FileConvertHandler converter;
    /** The apps server's messages for the message center and its popup, by tag (the app's package name). */
    public final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    /** The activation codes that the app sent to the key check, in order. */
    public final List<String> keysAsked = new CopyOnWriteArrayList<>();

    public ConnectServer() throws IOException {
        super("127.0.0.1", 0);
        state = new ServerState(this);
        AccountHandlers accounts = new AccountHandlers(state);
        register("auth", accounts.auth);
        register("connect", accounts.connect);
        register("profile", accounts.profile);
        register("applications", accounts.applications);
        register("events", accounts.events);
        register("deviceStorage", accounts.deviceStorage);
        register("storage", accounts.storage);
        register("payments", accounts.payments);
        register("subscriptions", accounts.subscriptions);
        files = new FilesHandler(state);
        register("files", files);
        groups = GroupsHandler.install(this);
        ContactsHandler.install(this);
        converter = FileConvertHandler.install(this);
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public void stop() {
        super.stop();
        converter.stop();
    }

    /** Adds (or replaces) the object that answers the commands of one RPC path. */
    public void register(String path, Object handler) {
        handlers.put(path, handler);
    }

    public String address() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** Points the app's connect, applications and web-site addresses at this server. */
    public void pointApp() {
        Properties overrides = new Properties();
        overrides.setProperty("connect-address", address());
        overrides.setProperty("apps-address", address());
        overrides.setProperty("webserver", address());
        connect.login.ConnectConfig.overrideProperties = overrides;
    }

    /** The newest code, token or text sent to an e-mail address or phone number, or null. */
    public String lastMessageTo(String address) {
        return state.lastMessageTo(address);
    }

    // ---- HTTP ----

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (NanoHTTPD.Method.POST.equals(session.getMethod()) && ("/api".equals(uri) || "/events".equals(uri))) {
                Map<String, String> body = new HashMap<>();
                session.parseBody(body);
                Map<String, String> fields = session.getParms();
                if ("get-messages".equals(fields.get("command")) && fields.get("path") == null) {
                    // the apps server's own command (MsAppsClient): answered with the bare list
                    List<Map<String, Object>> list = messages.getOrDefault(String.valueOf(fields.get("tag")), new ArrayList<>());
                    return newFixedLengthResponse(Response.Status.OK, "application/json", CommandServer.getMapper().writeValueAsString(list));
                }
                return json(answer(fields, session.getHeaders()));
            }
            if (uri.startsWith("/upload/")) {
                return files.upload(uri.substring("/upload/".length()), session);
            }
            if (uri.startsWith("/download/")) {
                return files.download(uri.substring("/download/".length()), session.getHeaders().get("range"));
            }
            if (uri.startsWith("/pictures/") || uri.startsWith("/chatPictures/")) {
                byte[] picture = uri.startsWith("/pictures/") ? state.picture(uri.substring("/pictures/".length()))
                        : groups.photo(Long.parseLong(uri.substring("/chatPictures/".length())));
                if (picture == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no picture");
                }
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(picture), picture.length);
            }
            if (uri.equals("/validate")) {
                String code = session.getParms().get("code");
                boolean ok = code != null && state.validateEmail(code);
                return newFixedLengthResponse(ok ? Response.Status.OK : Response.Status.NOT_FOUND, MIME_PLAINTEXT,
                        ok ? "validated" : "unknown code");
            }
            if (uri.equals("/officesuitepro_keys2.php") || uri.equals("/officesuitepro_keys2_tmp.php")) {
                // The web site's key check: no key is known here, so every code is refused. The
                // app reads a result code (0-9) on the first line and the period on the second;
                // 1 is none of the codes it grants or names (0, 2, 4, 6, 7), so it says "no valid licence".
                keysAsked.add(String.valueOf(session.getParms().get("key")));
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "1\n-1\n");
            }
            if (uri.equals("/apple-signin")) {
                // The Apple page cannot be had here: the sign-in is answered without a code,
                // which the app takes as a failed sign-in.
                Response r = newFixedLengthResponse(Response.Status.REDIRECT, MIME_PLAINTEXT, "");
                r.addHeader("Location", address() + "/apple-signin?error=unavailable");
                return r;
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private static Response json(JSONObject answer) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    /** Runs one RPC command and builds the JSON answer: result, or error code and payload. */
    JSONObject answer(Map<String, String> fields, Map<String, String> headers) {
        JSONObject out = new JSONObject();
        try {
            try {
                Object result = invoke(fields.get("path"), fields.get("command"), fields, headers);
                out.put("result", CommandServer.getMapper().writeValueAsString(result));
            } catch (ApiException e) {
                ApiErrorCode code = e.getApiErrorCode() != null ? e.getApiErrorCode() : ApiErrorCode.serverError;
                out.put("code", code.name());
                out.put("error", e.getMessage() != null ? e.getMessage() : code.name());
                if (!e.getPayload().isEmpty()) {
                    out.put("payload", new JSONObject(e.getPayload()));
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    Object invoke(String path, String command, Map<String, String> fields, Map<String, String> headers) {
        Class<?> api = API_BY_PATH.get(path);
        Object handler = handlers.get(path);
        if (api == null || handler == null || command == null) {
            throw new ApiException(ApiErrorCode.faeNotImplemented, "no service " + path);
        }
        java.lang.reflect.Method chosen = null;
        int chosenCount = -1;
        for (java.lang.reflect.Method m : api.getMethods()) {
            Command c = m.getAnnotation(Command.class);
            if (c == null || !c.value().equals(command)) continue;
            int count = 0;
            boolean all = true;
            for (Annotation[] annotations : m.getParameterAnnotations()) {
                String name = paramName(annotations);
                if (name != null && fields.containsKey(name)) count++;
                else all = false;
            }
            if (all && count > chosenCount) {
                chosen = m;
                chosenCount = count;
            }
        }
        if (chosen == null) {
            throw new ApiException(ApiErrorCode.errorParamParsing, "no command " + path + "/" + command + " for " + fields.keySet());
        }
        Object[] args = new Object[chosen.getParameterCount()];
        Annotation[][] annotations = chosen.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            String text = fields.get(paramName(annotations[i]));
            if (isZip(annotations[i])) {
                text = unzip(text);
            }
            JavaType type = CommandServer.getMapper().constructType(chosen.getGenericParameterTypes()[i]);
            args[i] = text == null ? null : CommandServer.getMapper().readValue(text, type);
        }
        java.lang.reflect.Method target;
        try {
            target = handler.getClass().getMethod(chosen.getName(), chosen.getParameterTypes());
        } catch (NoSuchMethodException e) {
            throw new ApiException(ApiErrorCode.faeNotImplemented, path + "/" + command);
        }
        CALL.set(new Call(headers));
        try {
            synchronized (state) {
                return target.invoke(handler, args);
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ApiException) throw (ApiException) e.getCause();
            throw new ApiException(ApiErrorCode.serverError, e.getCause());
        } catch (IllegalAccessException e) {
            throw new ApiException(ApiErrorCode.serverError, e);
        } finally {
            CALL.remove();
        }
    }

    static String paramName(Annotation[] annotations) {
        for (Annotation a : annotations) {
            if (a instanceof Param) return ((Param) a).value();
        }
        return null;
    }

    static boolean isZip(Annotation[] annotations) {
        for (Annotation a : annotations) {
            if (a instanceof Zip) return true;
        }
        return false;
    }

    static String unzip(String text) {
        if (text == null) return null;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ApiException(ApiErrorCode.errorParamParsing, e);
        }
    }

    /** The request's caller; handlers use it for the session and the device. */
    public static Call call() {
        Call c = CALL.get();
        return c != null ? c : new Call(new HashMap<String, String>());
    }

    static List<String> list(String... values) {
        List<String> out = new ArrayList<>();
        for (String v : values) out.add(v);
        return out;
    }
}
