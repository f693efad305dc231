/*
 * Stores saved FTP, FTPS and SMB servers in one SQLite table. Each password is encrypted with a
 * password-based cipher before writing and decrypted when the row is read back. Uris are tagged
 * with a server's id and hash as query parameters, and findServerByUri resolves such a Uri back to
 * a stored server, by id first and by hash second. Reads go through readServer, which depends on
 * the COL_ indices matching the COLUMNS projection. persistServers copies the whole table into
 * preferences as a serialized list, and one eagerly created instance is shared through
 * getInstance.
 */
package app.files.misc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.NetworkServer;
import com.fenlerel.libfilemng.SmbServer;
import com.fenlerel.util.UrlEncodedQueryString;

import app.core2.BaseApplication;
import app.login.PrefUtils;
import app.prinevan.FileHelpers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.json.JSONException;

/**
 * SQLite database layer holding the list of saved network servers
 */
public class ServerDatabase {
    /**
     * Created when the class is initialised, which also builds its ServerDatabaseHelper. The
     * database file itself is opened lazily by the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public static final ServerDatabase instance = new ServerDatabase();
    /**
     * Key material for the PBE cipher in toContentValues and decryptPassword. Both must use the
     * same characters, salt and iteration count, or rows written earlier can no longer be
     * decrypted.
     */
    public static final char[] passwordChars = "PLACEHOLDER_PASSWORD".toCharArray();

    /**
     * Projection used by every read that feeds readServer. Its order, not the column order in the
     * CREATE TABLE statement, defines the COL_ indices below.
     */
    public static final String[] COLUMNS = {"_id", "type", "name", "user", "pass", "authNotRequired", "display",
            "port", "encoding", "connection", "encryption", "domain", "private_key"};

    /**
     * Running counter for the static initialisers. Java runs them in textual order, so each COL_
     * constant takes the next position in COLUMNS. Trace: the first block moves the counter from 0
     * to 1, COL_TYPE gets 1, COL_NAME 2, and so on through COL_DOMAIN at 11. The last block leaves
     * the counter at 13, the length of COLUMNS.
     */
    public static int lastIndex = 0;

    static {
        // the _id column is read by its index 0 directly
        lastIndex++;
    }

    public static final int COL_TYPE = lastIndex++;
    public static final int COL_NAME = lastIndex++;
    public static final int COL_USER = lastIndex++;
    public static final int COL_PASS = lastIndex++;
    public static final int COL_AUTH_NOT_REQUIRED = lastIndex++;
    public static final int COL_DISPLAY = lastIndex++;
    public static final int COL_PORT = lastIndex++;
    public static final int COL_ENCODING = lastIndex++;
    public static final int COL_CONNECTION = lastIndex++;
    public static final int COL_ENCRYPTION = lastIndex++;
    public static final int COL_DOMAIN = lastIndex++;

    static {
        // the private_key column is not read
        lastIndex++;
    }


    public static String[] selectionArgs = new String[1];
    /**
     * Serialises persistServers calls. Within this class only persistServers takes this lock, so
     * other reads and writes are not guarded by it.
     */
    public static final Object syncLock = new Object();
    public ServerDatabaseHelper dbHelper = new ServerDatabaseHelper();

    public static ServerDatabase getInstance() {
        return instance;
    }

    /**
     * withServerParams, findServer, delete and persist are plain delegates to addServerParams,
     * findServerByUri, deleteServer and persistServers.
     */
    public static Uri withServerParams(Uri uri, NetworkServer server) {
        return addServerParams(uri, server);
    }

    public NetworkServer findServer(Uri uri) {
        return findServerByUri(uri);
    }

    public boolean delete(NetworkServer server) {
        return deleteServer(server);
    }

    public void persist() {
        persistServers();
    }

    public static Uri addServerParams(Uri uri, NetworkServer server) {
        // Existing server parameters are never replaced: a key that is already present is only
        // checked against the server's id through Debug.check. Integer.valueOf throws
        // NumberFormatException if that key is not numeric. Missing parameters are appended, so a
        // second call with the same server leaves the Uri unchanged.
        String keyParam = uri.getQueryParameter("msserverkey69");
        if (keyParam != null) {
            Debug.check(Integer.valueOf(keyParam) == server.getId());
        } else {
            uri = uri.buildUpon().appendQueryParameter("msserverkey69", server.getId() + "").build();
        }

        String hashParam = uri.getQueryParameter("msserverhash69");
        if (hashParam != null) {
            Debug.check(hashParam.equals(server.getHash()));
        } else {
            uri = uri.buildUpon().appendQueryParameter("msserverhash69", server.getHash()).build();
        }

        return uri;
    }

    public static Uri stripServerParams(Uri uri) {
        // Works on the encoded query and decodes each key and value itself, so
        // UrlEncodedQueryString re-encodes the rebuilt query from decoded text.
        String query = uri.getEncodedQuery();

        UrlEncodedQueryString params = new UrlEncodedQueryString();
        if (query != null) {
            StringTokenizer tokenizer = new StringTokenizer(query.toString(), UrlEncodedQueryString.SEPARATORS);
            while (tokenizer.hasMoreTokens()) {
                String param = tokenizer.nextToken();
                // A token with no '=' is kept as a key with a null value, for example "flag" in
                // "a=1&flag".
                int eq = param.indexOf('=');
                try {
                    String key, value;
                    if (eq == -1) {
                        key = param;
                        value = null;
                    } else {
                        key = param.substring(0, eq);
                        value = param.substring(eq + 1);
                    }
                    key = URLDecoder.decode(key, "UTF-8");
                    if (value != null) {
                        value = URLDecoder.decode(value, "UTF-8");
                    }
                    params.addParameter(key, value, true);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Both server parameter names are passed with a null value and a false flag before the
        // query is rebuilt from params. buildUpon keeps the Uri's scheme, authority and path.
        params.addParameter("msserverkey69", null, false);
        params.addParameter("msserverhash69", null, false);

        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.query(params.toString());
        return uriBuilder.build();
    }


    // Write operations

    public long saveServer(NetworkServer server) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        // Upsert keyed by type, host and user. A match updates the first row found and returns its
        // _id; otherwise a new row is inserted and insert's row id, which is -1 on failure, is
        // returned. This lookup runs before the transaction begins.
        Cursor cursor = db.query("servers", new String[]{"_id", "type", "name"},
                "type = ? AND name = ? AND user = ?", new String[]{server.type.name(), server.host, server.user},
                null, null, null, null);
        db.beginTransaction();
        try {

            if (cursor.moveToFirst()) {
                ContentValues values = toContentValues(server);

                // The matched row's _id serves both as the update selection and as the returned
                // id.
                String[] selectionArgs = {cursor.getString(0)};
                db.update("servers", values, "_id = ?", selectionArgs);
                id = cursor.getLong(0);
            } else {
                id = db.insert("servers", null, toContentValues(server));
            }
            db.setTransactionSuccessful();
        } finally {
            // The cursor is closed and the transaction ended even when the update or insert
            // throws. Without setTransactionSuccessful the write is rolled back.
            cursor.close();
            db.endTransaction();
        }
        return id;
    }

    public final ContentValues toContentValues(NetworkServer server) {
        ContentValues values = new ContentValues(12);
        values.put("type", server.type.name());
        values.put("name", server.host);
        values.put("user", server.user);

        String pass = server.pass;
        try {
            // A null password is encrypted as empty bytes, so decryptPassword reads it back as an
            // empty string, not null.
            byte[] passBytes = pass != null ? pass.getBytes("utf-8") : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(passwordChars));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            byte[] salt = "String[][]{12345}".getBytes("utf-8");
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, 20));
            // The ciphertext is stored Base64-encoded with NO_WRAP, which gives a single-line
            // string in the pass column.
            passBytes = pbeCipher.doFinal(passBytes);
            pass = new String(Base64.encode(passBytes, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        values.put("pass", pass);

        // private_key is never written, and only the columns for the server's own kind are set. On
        // insert the other kind's columns stay null; on update they keep their stored values.
        values.put("display", server.displayName);
        values.put("authNotRequired", server.guest ? 1 : 0);
        if (server instanceof SmbServer) {
            SmbServer ss = (SmbServer) server;
            values.put("domain", ss.domain);
        } else if (server instanceof FtpServer) {
            FtpServer ss = (FtpServer) server;
            values.put("port", ss.port);
            values.put("encoding", ss.encoding);
            values.put("encryption", ss.crypt.name());
            values.put("connection", ss.conn.name());
        } else {
            // Any server that is neither an SmbServer nor an FtpServer aborts the save, with its
            // class name as the message.
            throw new RuntimeException(server.getClass().toString());
        }
        return values;
    }

    public String decryptPassword(String password) {
        try {
            // Base64.DEFAULT decoding also accepts the NO_WRAP output written by toContentValues.
            // Any failure, such as a corrupt pass column, surfaces as a RuntimeException. That
            // exception also aborts readServer and every list built from it.
            byte[] passBytes = password != null ? Base64.decode(password, Base64.DEFAULT) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secret = keyFactory.generateSecret(new PBEKeySpec(passwordChars));
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            byte[] salt = "String[][]{12345}".getBytes("utf-8");
            cipher.init(Cipher.DECRYPT_MODE, secret, new PBEParameterSpec(salt, 20));
            passBytes = cipher.doFinal(passBytes);
            return new String(passBytes, "utf-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean deleteServer(NetworkServer server) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean deleted = false;

        db.beginTransaction();
        try {
            String[] selectionArgs = {server.getId() + ""};
            // Rows are matched by id alone. The result is true when at least one row was removed
            // and false when the id was not stored.
            int count = db.delete("servers", "_id = ?", selectionArgs);
            deleted = count > 0;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return deleted;
    }

    // Read operations

    public List<NetworkServer> getAllServers() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Returns every row in ascending _id order; an empty table gives an empty list.
        Cursor cursor = db.query("servers", COLUMNS, null, null, null, null, "_id ASC");

        List<NetworkServer> list = new ArrayList<NetworkServer>();

        if (cursor.moveToFirst()) {
            do {
                NetworkServer server = readServer(cursor);
                list.add(server);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public NetworkServer readServer(Cursor cursor) {
        NetworkServer server;

        // The cursor must come from a COLUMNS projection, because every field is read through the
        // COL_ indices. SMB is matched ignoring case, while FTP and FTPS must match exactly
        // because NetworkServer.Type.valueOf needs the exact constant name.
        String type = cursor.getString(COL_TYPE);
        if (type.equalsIgnoreCase("SMB")) {
            String domain = cursor.getString(COL_DOMAIN);
            String host = cursor.getString(COL_NAME);
            String user = cursor.getString(COL_USER);
            String pass = decryptPassword(cursor.getString(COL_PASS));
            boolean guest = cursor.getInt(COL_AUTH_NOT_REQUIRED) != 0;
            String display = cursor.getString(COL_DISPLAY);
            server = new SmbServer(domain, host, user, pass, guest, display);
        } else if (type.equals("FTP") || type.equals("FTPS")) {
            NetworkServer.Type fsType = NetworkServer.Type.valueOf(type);
            String host = cursor.getString(COL_NAME);
            int port = cursor.getInt(COL_PORT);
            String user = cursor.getString(COL_USER);
            String pass = decryptPassword(cursor.getString(COL_PASS));
            boolean guest = cursor.getInt(COL_AUTH_NOT_REQUIRED) != 0;
            String enc = cursor.getString(COL_ENCODING);
            String display = cursor.getString(COL_DISPLAY);
            String connection = cursor.getString(COL_CONNECTION);
            // Only "Active", in any case, selects active mode; null or any other text falls back
            // to Passive. Likewise, only "Implicit" selects implicit encryption, and anything else
            // gives Explicit.
            FtpServer.ConnectionMode connMode = connection != null &&
                    connection.equalsIgnoreCase("Active")
                    ? FtpServer.ConnectionMode.Active
                    : FtpServer.ConnectionMode.Passive;
            String encryption = cursor.getString(COL_ENCRYPTION);
            FtpServer.EncryptionMode encMode = encryption != null &&
                    encryption.equalsIgnoreCase("Implicit")
                    ? FtpServer.EncryptionMode.Implicit
                    : FtpServer.EncryptionMode.Explicit;
            server = new FtpServer(fsType, host, port, user, pass, guest, enc, display, connMode, encMode);
        } else {
            // An unknown type string stops the whole read, with that type as the message.
            throw new RuntimeException(type);
        }
        // The id is set after construction from column 0, the _id position in COLUMNS.
        server.setId(cursor.getInt(0));

        return server;
    }

    public NetworkServer findServerByUri(Uri uri) {
        NetworkServer found = null;
        String keyParam = uri.getQueryParameter("msserverkey69");
        String hashParam = uri.getQueryParameter("msserverhash69");

        // Looks the server up by id first. The row is accepted when the Uri carries no hash or
        // when its hash equals the stored server's hash. Integer.valueOf throws on a non-numeric
        // key.
        if (keyParam != null) {
            int id = Integer.valueOf(keyParam);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.query("servers", COLUMNS, "_id = ?", new String[]{id + ""},
                    null, null, "_id ASC");
            NetworkServer server = null;
            if (cursor.moveToFirst()) {
                server = readServer(cursor);
            }
            cursor.close();
            if (server != null) {
                if (TextUtils.isEmpty(hashParam) || hashParam.equals(server.getHash())) {
                    found = server;
                }
            }
        }

        // Falls back to scanning by hash when the id was missing, unknown or mismatched. Example:
        // for key 5 with hash h, where row 5 has a different hash, this returns the first server
        // in id order whose hash is h, or null if there is none.
        if (found == null && !(TextUtils.isEmpty(hashParam))) {
            if (!TextUtils.isEmpty(hashParam)) {
                List<NetworkServer> servers = getAllServers();
                for (NetworkServer server : servers) {
                    if (hashParam.equals(server.getHash())) {
                        found = server;
                        break;
                    }
                }
            }
        }

        return found;
    }

    public <T extends NetworkServer> List<T> getServersByType(NetworkServer.Type... types) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<T> list = new ArrayList<T>();
        // Runs one query per requested type. Results are concatenated in argument order and by _id
        // within each type. A repeated type yields its rows twice, and passing no types yields an
        // empty list.
        for (NetworkServer.Type type : types) {
            Cursor cursor = db.query("servers", COLUMNS, "type = ?", new String[]{type.name()},
                    null, null, "_id ASC");
            if (cursor.moveToFirst()) {
                do {
                    // Unchecked cast: nothing checks the rows against T, so a caller that asks for
                    // types of another class gets a ClassCastException where it uses the elements.
                    T server = (T) readServer(cursor);
                    list.add(server);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    public static class ServerDatabaseHelper extends SQLiteOpenHelper {

        public ServerDatabaseHelper() {
            // Opens servers.db at schema version 1 using the application context from
            // BaseApplication.
            super(BaseApplication.get(), "servers.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table's column order differs from COLUMNS, so reads depend on the explicit
            // COLUMNS projection, not on this order.
            db.execSQL("CREATE TABLE IF NOT EXISTS servers (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,name TEXT,user TEXT,pass TEXT,display TEXT,port INTEGER,encoding TEXT,connection TEXT,encryption TEXT,domain TEXT,private_key TEXT,authNotRequired INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Opening a stored file that has a higher version than 1 drops the table and recreates
            // it empty, which loses every saved server.
            db.execSQL("DROP TABLE IF EXISTS servers;");
            db.execSQL("CREATE TABLE IF NOT EXISTS servers (_id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,name TEXT,user TEXT,pass TEXT,display TEXT,port INTEGER,encoding TEXT,connection TEXT,encryption TEXT,domain TEXT,private_key TEXT,authNotRequired INTEGER);");
        }
    }


    public void persistServers() {
        // Concurrent callers serialise and store one at a time under syncLock. A null
        // serialisation, or a JSON or IO error, leaves the previously stored SERVERS_LIST value
        // untouched.
        synchronized (syncLock) {
            try {
                String list =
                        FileHelpers.serializeList(getAllServers());
                if (list != null)
                    PrefUtils.storeValue("SERVERS_LIST", list);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
