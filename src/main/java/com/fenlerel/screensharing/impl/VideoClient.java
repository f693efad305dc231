/*
 * Receives the shared screen over TCP and feeds it to VideoDecoder. doWork connects to port 9003,
 * checks a greeting byte of 100 and a first size message, configures the decoder, then runs the
 * decode loop. Each decodeFrame call reads one typed message: frame data, a new size, a stop or a
 * remote end. Listener calls are posted to the main thread.
 */
package com.fenlerel.screensharing.impl;

import android.view.Surface;

import app.core2.BaseApplication;
import com.fenlerel.util.IoUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

final class VideoClient extends VideoDecoder
{
    private InetAddress address;
    final ViewerListener listener;
    private SocketChannel socket;
    /**
     * Reusable buffers for the message type byte, the 17-byte frame header in Frame's layout, and
     * the width and height pair.
     */
    private ByteBuffer msgTypeBuffer = ByteBuffer.allocate(1);
    private ByteBuffer headerBuffer = ByteBuffer.allocate(17);
    private ByteBuffer sizeBuffer = ByteBuffer.allocate(8);

    public VideoClient(Surface surface, InetAddress address, ViewerListener listener)
    {
        super("FC-Vid-Client", null, surface);
        this.address = address;
        this.listener = listener;
    }

    @Override
    protected void doWork() throws IOException
    {
        socket = SocketChannel.open(new InetSocketAddress(address, 9003));

        new StringBuilder("getSendBufferSize():").append(socket.socket().getSendBufferSize())
                .append("   getReceiveBufferSize():").append(socket.socket().getReceiveBufferSize());

        // The handshake is byte 100, then message type 2 with the first size; anything else throws
        // and ends the worker.
        IoUtils.readFully(socket, msgTypeBuffer);
        if (msgTypeBuffer.get(0) != 100)
            throw new IllegalStateException();
        IoUtils.readFully(socket, msgTypeBuffer);
        if (msgTypeBuffer.get(0) != 2)
            throw new IllegalStateException();
        IoUtils.readFully(socket, sizeBuffer);
        // Width is read before height, the same order ScreenEncoder writes into its sizeBuffer.
        configureDecoder(sizeBuffer.getInt(), sizeBuffer.getInt());

        super.doWork();
    }

    @Override
    protected void configureDecoder(final int width, final int height) throws IOException
    {
        // Rejects zero or negative sizes before the codec is touched.
        if (width <= 0 || height <= 0)
            throw new IOException("Invalid video size " + width + "x" + height);

        super.configureDecoder(width, height);

        // Posted so the listener runs on the main thread.
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResize(width, height);
            }
        });
    }

    @Override
    protected boolean decodeFrame(Frame frame) throws IOException
    {
        IoUtils.readFully(socket, msgTypeBuffer);
        // Type 1 stops every worker in the group. Returning false tells VideoDecoder not to queue
        // the input buffer.
        if (msgTypeBuffer.get(0) == 1)
        {
            group.stopAll();
            return false;
        }
        else if (msgTypeBuffer.get(0) == 3)
        {
            // Type 3 only notifies the listener, and the decode loop carries on.
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStop();
                }
            });
            return false;
        }
        else if (msgTypeBuffer.get(0) == 0)
        {
            // Type 0 is a frame, and its header fields come in Frame's order: size, index, flags,
            // time.
            headerBuffer.clear();
            IoUtils.readFully(socket, headerBuffer);
            if (frame.hasHeader)
                throw new IllegalStateException();
            int frameSize = headerBuffer.getInt();
            // A size below 0 or above the input buffer's capacity aborts. For example, 5000 bytes
            // fits a buffer of capacity 65536.
            if (frameSize < 0 || frameSize > frame.buffer.capacity())
                throw new IOException("Invalid frame size " + frameSize);
            // Setting the limit to frameSize makes the read take exactly the payload and lets
            // release queue that many bytes.
            frame.buffer.limit(frameSize);
            frame.frameIndex = headerBuffer.getInt();
            frame.bufferFlags = headerBuffer.get();
            frame.presentationTimeUs = headerBuffer.getLong();
            IoUtils.readFully(socket, frame.buffer);
        }
        else if (msgTypeBuffer.get(0) == 2)
        {
            // Type 2 is a new video size: the decoder is reset and reconfigured, and no frame is
            // queued.
            sizeBuffer.clear();
            IoUtils.readFully(socket, sizeBuffer);
            configureDecoder(sizeBuffer.getInt(), sizeBuffer.getInt());
            return false;
        }
        else
        {
            throw new IOException("Unexpected msgType " + msgTypeBuffer.get(0));
        }
        return true;
    }

    @Override
    protected void onWorkDone()
    {
        IoUtils.closeChannel(socket);
        super.onWorkDone();
        // The last type byte read tells whether the session ended on a type 1 message.
        final boolean ended_on_controller_request = msgTypeBuffer.get(0) == 1;
        BaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReady(ended_on_controller_request);
            }
        });
    }
}
