/*
 * Wraps one MediaCodec buffer with its index and metadata so it can be passed around and later
 * returned to the codec. Output frames carry a 17-byte header built once from the payload size,
 * frame index, flags and presentation time, the same layout VideoClient reads back from the
 * socket. Input frames carry no header, and the caller fills in their metadata. hasHeader records
 * which kind a frame is, and release picks the codec call from it.
 */
package com.fenlerel.screensharing.impl;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Frame {
    public final ByteBuffer buffer;
    public final ByteBuffer header;
    public MediaCodec codec;
    public final int index;
    public int frameIndex;
    public byte bufferFlags;
    public long presentationTimeUs;
    final boolean hasHeader;
    private static ThreadLocal<MessageDigest> digests;

    private Frame(MediaCodec codec, int index, ByteBuffer buffer, int serial, byte flags, long pts,
            boolean hasHeader) {
        this.codec = codec;
        this.index = index;
        this.buffer = buffer;

        frameIndex = serial;
        bufferFlags = flags;
        presentationTimeUs = pts;
        this.hasHeader = hasHeader;

        // The size comes from buffer.remaining() at construction, so the buffer's position and
        // limit must already frame the payload; rewind leaves the header readable from byte 0.
        if (hasHeader) {
            // 17-byte header: size, frame index, flags, presentation time
            header = ByteBuffer.allocate(17);
            header.putInt(buffer.remaining());
            header.putInt(frameIndex);
            header.put(bufferFlags);
            header.putLong(presentationTimeUs);
            header.rewind();
        } else {
            header = null;
        }
    }

    public static Frame wrapInput(MediaCodec codec, int index, ByteBuffer buffer) {
        return new Frame(codec, index, buffer, -1, (byte)-1, -1L, false);
    }

    @TargetApi(16)
    public static Frame wrapOutput(MediaCodec codec, int index, ByteBuffer buffer,
            MediaCodec.BufferInfo info, int serial) {
        // The cast keeps only the low 8 bits of info.flags, both in bufferFlags and in the header.
        return new Frame(codec, index, buffer, serial, (byte) info
                .flags, info.presentationTimeUs, true);
    }

    @TargetApi(16)
    public final void release() {
        // Output buffers go back without rendering, while input buffers are queued with limit as
        // the data size, so the caller sets limit first. Nulling codec afterwards makes a second
        // release throw a NullPointerException.
        if (hasHeader) {
            codec.releaseOutputBuffer(index, false);
        } else {
            codec.queueInputBuffer(index, 0, buffer.limit(), presentationTimeUs, bufferFlags);
        }

        codec = null;
    }

    static
    {
        digests = new ThreadLocal<MessageDigest>() {
            @Override
            protected final MessageDigest initialValue() {
                return createDigest();
            }

            private MessageDigest createDigest() {
                MessageDigest digest = null;
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {}

                return digest;
            }
        };
    }
}
