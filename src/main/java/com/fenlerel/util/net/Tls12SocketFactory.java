/*
 * Forces TLS 1.2 on older Android releases. It wraps a platform SSLSocketFactory so that every SSL
 * socket it creates has only TLSv1.2 enabled, and offers helpers that install such a wrapper on an
 * OkHttp builder or on a single HttpsURLConnection when the API level is low enough.
 * followRedirectsAndLoad applies forceTLSv12 on each hop while it follows HTTP redirects by hand
 * on a thread-pool AsyncTask, then hands the last URL reached to a UrlCallback on the main thread.
 * The wrapper keeps no state beyond its delegate. The three helpers that install it each build a
 * fresh TLSv1.2 SSLContext with default key managers, trust managers and random source.
 */
package com.fenlerel.util.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class Tls12SocketFactory extends SSLSocketFactory
{
    /**
     * The only protocol that patch enables; one array is shared by every socket this class
     * patches.
     */
    private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

    /**
     * Makes the real sockets; every createSocket overload forwards to it and then patches the
     * result.
     */
    public final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base)
    {
        this.delegate = base;
    }

    /**
     * Returns a wrapper only when SDK_INT is 21 or lower, 21 included. On newer releases, or if
     * the TLSv1.2 context cannot be made or initialised, the result is null, so callers must check
     * it.
     */
    public static Tls12SocketFactory createTls12FactoryToLollipop()
    {
        Tls12SocketFactory mTls12SocketFactory = null;
        if (Build.VERSION.SDK_INT <= 21)
        {
            try
            {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                mTls12SocketFactory = new Tls12SocketFactory(sc.getSocketFactory());
            }
            catch (Exception e)
            {
                Log.e("", "Error while setting TLS 1.2", e);
            }
        }

        return mTls12SocketFactory;
    }

    /**
     * Acts only below API 21: it sets the wrapping socket factory and a spec list, then returns
     * the same builder for chaining. If anything throws, the error is logged and the builder is
     * returned with whatever was already set.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client)
    {
        if (Build.VERSION.SDK_INT < 21)
        {
            try
            {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // MODERN_TLS narrowed to TLS 1.2 comes first and COMPATIBLE_TLS follows as a wider
                // option. CLEARTEXT is kept so plain http URLs still work with this client.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            }
            catch (Exception e)
            {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        }

        return client;
    }

    /**
     * Resolves url to the address its redirect chain ends at, without reading any body; callback
     * gets the result on the main thread, where onPostExecute runs.
     */
    public static void followRedirectsAndLoad(@NonNull final String url, @NonNull final UrlCallback callback)
    {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
        {
            @Override
            public String doInBackground(String... params)
            {
                // finalUrl always holds the last URL reached, so every return path, the one after
                // the catch included, reports the furthest hop.
                String finalUrl = params[0];
                Set<String> visited = new HashSet<>();
                try
                {
                    do
                    {
                        // A URL reached a second time ends the loop, so redirect cycles stop.
                        if (!visited.add(finalUrl))
                        {
                            return finalUrl;
                        }

                        URL url = new URL(finalUrl);

                        HttpURLConnection request = (HttpURLConnection) url.openConnection();
                        try
                        {
                            // Must run before getResponseCode opens the connection, so the TLS 1.2
                            // factory is in place for this hop.
                            forceTLSv12(request);

                            request.setReadTimeout(10_000);
                            request.setConnectTimeout(15_000);
                            // The loop follows redirects instead of the connection, so each hop
                            // gets forceTLSv12, the visited check and its own 10 s read and 15 s
                            // connect timeouts.
                            request.setInstanceFollowRedirects(false);

                            int responseCode = request.getResponseCode();
                            // Only 301, 302 and 303 count as redirects; 307, 308 and every other
                            // code end the loop with the current URL.
                            boolean redirect = responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER;

                            if (redirect)
                            {
                                String newUrl = request.getHeaderField("Location");
                                if (newUrl != null && !newUrl.equals(finalUrl))
                                {
                                    URL base = new URL(url, newUrl);
                                    finalUrl = base.toString();
                                }
                                else
                                {
                                    return finalUrl;
                                }
                            }
                            else
                            {
                                return finalUrl;
                            }
                        }
                        finally
                        {
                            // Runs on every way out of the try, returns and exceptions alike, so
                            // each hop's connection is released.
                            request.disconnect();
                        }
                    }
                    while (true);
                }
                catch (Throwable tr)
                {
                }

                // Reached only after an exception, such as a malformed URL or a timeout; the
                // exception is swallowed and the last URL reached is returned.
                return finalUrl;
            }

            @Override
            public void onPostExecute(String finalUrl)
            {
                super.onPostExecute(finalUrl);
                callback.onUrlResolved(finalUrl);
            }
        };

        // THREAD_POOL_EXECUTOR lets several resolutions run at once instead of queueing behind
        // other AsyncTasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Acts only on HTTPS connections below API 21, giving this one connection its own wrapper.
     * Plain HTTP connections and newer releases are left untouched, and a failed context setup is
     * only logged.
     */
    public static void forceTLSv12(URLConnection urlConnection)
    {
        if ((urlConnection instanceof HttpsURLConnection))
        {
            if (Build.VERSION.SDK_INT < 21)
            {
                try
                {
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, null, null);
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(
                            new Tls12SocketFactory(sc.getSocketFactory()));
                }
                catch (Exception e)
                {
                    Log.e("", "Error while setting TLS 1.2", e);
                }
            }
        }
    }

    /**
     * Non-SSL sockets pass through unchanged; SSL sockets are limited to TLSv1.2 before the caller
     * gets them.
     */
    private Socket patch(Socket s)
    {
        if (s instanceof SSLSocket)
        {
            ((SSLSocket) s).setEnabledProtocols(TLS_V12_ONLY);
        }
        return s;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over an already connected socket s; autoClose decides whether closing the SSL
        // socket also closes s.
        return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        // Cipher suites come straight from the delegate; this wrapper changes only the protocol
        // list.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
    {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Receives the URL followRedirectsAndLoad ended on, which equals the input when no redirect
     * was followed.
     */
    public interface UrlCallback
    {
        void onUrlResolved(String url);
    }
}
