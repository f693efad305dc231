/*
 * Lazily creates one process-wide Volley RequestQueue with no response cache and a four-thread
 * network pool over an HttpURLConnection stack built with a Tls12SocketFactory socket factory.
 * Responses are delivered on a dedicated background thread rather than the main thread.
 * getInstance is synchronized so the singleton is built once, and the constructor starts the queue
 * immediately.
 */
package app.volley;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.fenlerel.util.net.Tls12SocketFactory;

public class VolleyRequests {
    public static VolleyRequests instance = null;

    public static synchronized VolleyRequests getInstance() {
        if (instance == null) {
            instance = new VolleyRequests();
        }

        return instance;
    }

    public RequestQueue requestQueue;

    public VolleyRequests() {
        requestQueue = getRequestQueue();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            NoCache cache = new NoCache();
            BasicNetwork nw = new BasicNetwork(new HurlStack(null, Tls12SocketFactory.createTls12FactoryToLollipop()));

            HandlerThread deliveryThread = new HandlerThread("ms_volley_delivery_thread");
            deliveryThread.start();

            // Delivery callbacks run on this thread's looper, so listeners must post to the main
            // thread before touching views.
            Handler threadHandler = new Handler(deliveryThread.getLooper());

            final int NETWORK_THREAD_POOL_SIZE = 4;
            requestQueue = new RequestQueue(cache, nw, NETWORK_THREAD_POOL_SIZE,
                    new ExecutorDelivery(threadHandler));

            requestQueue.start();
        }

        return requestQueue;
    }
}
