/*
 * Holds one lazily built h for the process. getInstance() creates the single instance under a
 * class lock, and its field initializer calls getQueue(), which builds the h, stops any objects
 * already held in h.i and h.h, and replaces them with newly started ones.
 */
package com.fenlerel.requests;

import com.android.volley.a.e;
import com.android.volley.a.g;
import com.android.volley.b;
import com.android.volley.f;
import com.android.volley.h;

public final class RequestQueueSingleton
{
    private RequestQueueSingleton()
    {
    }

    /**
     * This initializer runs while queue is still null, so the build in getQueue() happens here and
     * the assignment then stores the same object again.
     */
    private h queue = getQueue();
    private static RequestQueueSingleton instance = null;

    public static synchronized RequestQueueSingleton getInstance()
    {
        if (instance == null)
            instance = new RequestQueueSingleton();
        return instance;
    }

    public h getQueue()
    {
        if (queue == null)
        {
            final g cache = new g();
            final h h = new h(cache, new com.android.volley.a.a(new e()), (byte) 0);
            queue = h;

            // stop any dispatchers that are already running
            if (h.i != null)
            {
                b cacheDispatcher = h.i;
                cacheDispatcher.a = true;
                cacheDispatcher.interrupt();
            }
            for (int i = 0; i < h.h.length; i++)
            {
                if (h.h[i] != null)
                {
                    f networkDispatcher = h.h[i];
                    networkDispatcher.a = true;
                    networkDispatcher.interrupt();
                }
            }

            // start the cache dispatcher and the network dispatchers
            h.i = new b(h.c, h.d, h.e, h.g);
            h.i.start();
            // Every slot of h.h is refilled, so the array's length sets how many f objects are
            // started.
            for (int i = 0; i < h.h.length; i++)
            {
                f networkDispatcher = new f(h.d, h.f, h.e, h.g);
                h.h[i] = networkDispatcher;
                networkDispatcher.start();
            }
        }
        return queue;
    }
}
