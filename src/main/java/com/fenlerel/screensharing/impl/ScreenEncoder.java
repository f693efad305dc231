/*
 * Captures the screen through a MediaProjection into a virtual display whose surface feeds an
 * H.264 encoder, and hands each encoded buffer to a subclass through onFrame. configureEncoder
 * tears down and rebuilds the display, surface and encoder at a reduced size and records that size
 * in sizeBuffer. doWork calls it first, and again after a frame once reconfigure is set. Codec
 * config output is also copied into configBuffers, and onWorkDone releases everything and stops
 * the projection.
 */
package com.fenlerel.screensharing.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

import app.core2.BaseApplication;
import com.fenlerel.util.IoUtils;
import com.fenlerel.worker.Worker;
import com.fenlerel.worker.WorkerGroup;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class ScreenEncoder
extends Worker
{
	// encoder settings
	static Map<String, Double> encoderSettings = new HashMap<String, Double>();
	static {
		encoderSettings.put("bitrate", 2000000.0);
		encoderSettings.put("frame-rate", 20.0);
		encoderSettings.put("i-frame-interval", 4.0);
		encoderSettings.put("fc-resolution-div", 2.5);
	}

    private final MediaProjection projection;
    private MediaCodec encoder;

    private VirtualDisplay virtualDisplay;
    private Surface inputSurface;

    /** if true encoder will be reconfigured at the end of next frame */
    volatile boolean reconfigure;
    protected ByteBuffer[] configBuffers;
    /**
     * Holds width then height as two ints and is rewritten by each configureEncoder call.
     */
    protected ByteBuffer sizeBuffer = ByteBuffer.allocate(8);

    public ScreenEncoder(String name, Intent projectionData, WorkerGroup gr)
    {
        super(name, false, gr);
        MediaProjectionManager msm = (MediaProjectionManager)BaseApplication.get().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = msm.getMediaProjection(Activity.RESULT_OK, projectionData);
    }

    public static MediaFormat createFormat(int width, int height)
    {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // settings prefixed with "fc-" are internal and not passed to the codec
        for (Map.Entry<String, Double> entry : encoderSettings.entrySet())
        {
            // With the defaults this sets bitrate 2000000, frame-rate 20 and i-frame-interval 4,
            // while fc-resolution-div stays out of the format.
            if (!entry.getKey().startsWith("fc-"))
                format.setInteger(entry.getKey(), entry.getValue().intValue());
        }

        return format;
    }

    @Override
    protected void doWork() throws IOException
    {
        thread.setPriority(Thread.MAX_PRIORITY);

        configureEncoder();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int frameIndex = 0;

        // info keeps the flags of the last dequeued buffer, so an end-of-stream buffer ends the
        // loop after it is handled.
        while (!group.stopped && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
        {
            // encoded data?
            // Waits at most 100 ms so the stop flag is checked again while the screen is static.
            int index = encoder.dequeueOutputBuffer(info, 100000);
            if (index >= 0)
            {
                // frameIndex counts every dequeued output buffer, config buffers included,
                // starting from 0 on each doWork run.
                Frame frame = Frame.wrapOutput(encoder, index, encoder.getOutputBuffer(index), info, frameIndex++);

                // config data?
                if ((frame.bufferFlags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                {
                    if (!frame.hasHeader)
                        throw new IllegalStateException();
                    // These copies keep the config header and data after the frame's buffer goes
                    // back to the encoder.
                    configBuffers = new ByteBuffer[]{
                            IoUtils.copyRemaining(frame.header),
                            IoUtils.copyRemaining(frame.buffer)
                    };
                }

                // onFrame must finish with frame.buffer before it returns, because release hands
                // the buffer straight back to the encoder.
                onFrame(frame);
                frame.release();

                // This is checked only after an output buffer arrives, so a request waits until
                // the encoder produces one and never lands mid-frame.
                if (reconfigure)
                {
                    reconfigure = false;
                    configureEncoder();
                }
            }
        }
    }

    protected abstract void onFrame(Frame frame);

    @Override
    protected void onWorkDone()
    {
        MediaResources.release(virtualDisplay);
        MediaResources.release(inputSurface);
        MediaResources.release(encoder);
        if (projection != null)
            try { projection.stop(); } catch (Throwable ex) {}
    }

    protected void configureEncoder() throws IOException
    {
        // Releasing the old display, surface and encoder first lets this method serve both the
        // first start and every reconfiguration.
        MediaResources.release(virtualDisplay);
        MediaResources.release(inputSurface);
        MediaResources.release(encoder);

        encoder = MediaCodec.createEncoderByType("video/avc");

        Resources res = BaseApplication.get().getResources();
        DisplayMetrics met = res.getDisplayMetrics();
        int widthPixels = met.widthPixels;
        int heightPixels = met.heightPixels;

        double divider = encoderSettings.get("fc-resolution-div").doubleValue();
        // Example: a 1080x1920 display with divider 2.5 gives 432x768, and the int cast drops any
        // fraction.
        int width = (int)(widthPixels / divider);
        int height = (int)(heightPixels / divider);

        // An odd result drops by one, so 441 becomes 440 and both sides stay even.
        width = width % 2 == 0 ? width : width - 1;
        height = height % 2 == 0 ? height : height - 1;

        sizeBuffer.clear();
        sizeBuffer.putInt(width);
        sizeBuffer.putInt(height);

        MediaFormat format = createFormat(width, height);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // The input surface is created after configure and before start, the order MediaCodec
        // requires.
        inputSurface = encoder.createInputSurface();

        // The display matches the encoder's size, uses density 160 and no flags, and draws
        // straight into the encoder's input surface.
        virtualDisplay = projection.createVirtualDisplay("fc-screensharing-vd",
                format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT),
                160, 0, inputSurface, null, null);

        encoder.start();
    }
}
