/*
 * Base worker that feeds compressed frames into an H.264 decoder that renders to a surface.
 * configureDecoder must run before doWork; it creates or resets the codec and starts a fresh
 * OutputDrainer in the group. doWork fetches input buffers, lets the subclass fill them through
 * decodeFrame, and queues those it accepts.
 */
package com.fenlerel.screensharing.impl;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.fenlerel.worker.Worker;
import com.fenlerel.worker.WorkerGroup;

import java.io.IOException;
import java.nio.ByteBuffer;

abstract class VideoDecoder
extends Worker
{
    private final Surface surface;
    private MediaCodec codec;
    private OutputDrainer drainer;

    public VideoDecoder(String name, WorkerGroup group, Surface surface)
    {
        super(name, true, (WorkerGroup) null);
        this.surface = surface;
    }

    @Override
    @TargetApi(21)
    protected void doWork()  throws IOException
    {
        thread.setPriority(Thread.MAX_PRIORITY);

        // Fails when configureDecoder has not run.
        if (codec == null) throw new IllegalStateException();

        while (!group.stopped)
        {
            // Waits up to 2 s, and a negative result just loops back to the stop check.
            int index = codec.dequeueInputBuffer(2000000);
            if (index >= 0)
            {
                ByteBuffer buf = codec.getInputBuffer(index);
                Frame frame = Frame.wrapInput(codec, index, buf);
                // Only frames the subclass reports as filled are queued.
                if (decodeFrame(frame))
                    frame.release();
            }
        }
    }

    protected abstract boolean decodeFrame(Frame frame) throws IOException;

    @TargetApi(21)
    protected void configureDecoder(int width, int height) throws IOException
    {
        if (codec == null)
            codec = MediaCodec.createDecoderByType("video/avc");
        else
        {
            // The old drainer is flagged before reset because reset invalidates the codec's
            // buffers.
            if (drainer != null) drainer.stopRequested = true;
            codec.reset();
        }

        MediaFormat format = ScreenEncoder.createFormat(width, height);
        // Passing the surface makes decoded output render straight onto it.
        codec.configure(format, surface, null, 0);
        codec.start();
        // The group runs, so the drainer starts at once; its thread waits for this lock until the
        // drainer holds the codec.
        synchronized (group) {
            drainer = new OutputDrainer(group, codec);
        }
    }

    @Override
    protected void onWorkDone()
    {
        MediaResources.release(codec);
    }
}
