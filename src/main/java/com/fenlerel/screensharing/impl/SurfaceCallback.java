/*
 * Ties one VideoClient's life to a surface: the client is created with the surface, started when
 * the surface reports its size, and stopped when the surface goes away.
 */
package com.fenlerel.screensharing.impl;

import android.view.SurfaceHolder;

import com.fenlerel.worker.WorkerGroup;

import java.net.InetAddress;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    private final InetAddress address;
    private final ViewerListener listener;
    private WorkerGroup client;

    public SurfaceCallback(InetAddress address, ViewerListener _listener) {
        this.address = address;
        listener = _listener;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        new StringBuilder("surfaceChanged ").append(format).append("  ").append(width).append(" ").append(height);
        // Relies on surfaceCreated having run first and set client.
        client.startAll();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Only the client's worker group is kept, and all starting and stopping goes through it.
        client =
                new VideoClient(holder.getSurface(), address, listener).group;
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        client.stopAll();
    }
}
