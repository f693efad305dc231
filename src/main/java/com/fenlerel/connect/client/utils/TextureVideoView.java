/*
 * Plays a video with MediaPlayer onto a TextureView surface and pans the picture at set times.
 * Playback starts only once three flags hold: sourceSet from setDataSource, prepared from the
 * asynchronous prepare callback, and surfaceReady from onSurfaceTextureAvailable. startPlayback
 * records playRequested, so whichever of these arrives last can begin playback. Cues are added
 * when the video size is reported while a size listener is set. dispatchDueCue uses them up in
 * order on each texture update, and each cue recenters the picture through setCenter.
 */
package com.fenlerel.connect.client.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * dispatchDueCue only looks at the cue at cueIndex, so cues fire in list order and at most one
     * fires per call.
     */
    public List<VideoCue> cues;
    public int cueIndex;
    public MediaPlayer mediaPlayer;
    /**
     * Filled in by the size-change callback and read by setCenter through the getters.
     */
    public float videoHeight;
    public float videoWidth;
    public PlaybackListener playbackListener;
    public boolean playRequested;
    /**
     * Integer codes: resetPlayer sets 1, each start call sets 2 and completion sets 5.
     * startPlayback starts 4 without seeking and rewinds 3 and 5 to 0 first.
     */
    public int playbackState;
    public boolean prepared;
    public boolean sourceSet;
    public boolean surfaceReady;
    public VideoSizeListener videoSizeListener;
    private Surface videoSurface;

    public interface PlaybackListener {
        void onPrepared2();

        void onVideoEnd();
    }

    public interface VideoSizeListener {
    }

    public static class VideoCue {
        public int time;
        public PointF point;

        public VideoCue(int time, PointF point) {
            this.time = time;
            this.point = point;
        }
    }

    // Scales the video to fill the view and moves the given video point to the view's center.
    private void setCenter(PointF center) {
        RectF targetRect = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        float videoW = getVideoWidth();
        float videoH = getVideoHeight();
        // Compares aspect ratios to choose the fill axis, and after either branch videoH holds the
        // displayed width and videoW the displayed height. Example: view 1000x500 (2.0), video
        // 1100x600 (1.83) takes the else branch, giving 1000 wide by 600*1000/1100 = 545.45 high.
        if (videoW / videoH > targetRect.width() / targetRect.height()) {
            videoH = (targetRect.height() * videoW) / videoH;
            videoW = targetRect.height();
        } else {
            videoW = (videoH * targetRect.width()) / videoW;
            videoH = targetRect.width();
        }
        // Built from the corner points of the view rectangle and of the displayed-size rectangle
        // centered on the view.
        Matrix scaleMatrix = CommonUtils.matrixFromPoints(CommonUtils.rectToPoints(targetRect), CommonUtils.rectToPoints(new RectF(targetRect.centerX() - (videoH / 2.0f), targetRect.centerY() - (videoW / 2.0f), targetRect.centerX() + (videoH / 2.0f), targetRect.centerY() + (videoW / 2.0f))));
        // Combines the video-pixel rectangle to view rectangle mapping with scaleMatrix, so the
        // cue point, which is given in video pixels, can be carried to its position on screen.
        Matrix matrix = CommonUtils.concatMatrices(CommonUtils.matrixFromPoints(CommonUtils.rectToPoints(new RectF(0.0f, 0.0f, (float) getVideoWidth(), (float) getVideoHeight())), CommonUtils.rectToPoints(targetRect)), scaleMatrix);
        float[] centerPoint = new float[]{center.x, center.y};
        matrix.mapPoints(centerPoint);
        PointF correctedCenter = new PointF(centerPoint[0], centerPoint[1]);
        // The first pair is the mapped point and the second is the view center, and the loop
        // splits them into src and dst so the resulting matrix shifts that point onto the center.
        float[] compensateTranslation = new float[]{correctedCenter.x, correctedCenter.y, (float) (getWidth() / 2), (float) (getHeight() / 2)};
        float[] src = new float[(compensateTranslation.length / 2)];
        float[] dst = new float[(compensateTranslation.length / 2)];
        for (int i = 0; i < src.length; i++) {
            src[i] = compensateTranslation[i];
            dst[i] = compensateTranslation[src.length + i];
        }
        Matrix compensateTranslationMatrix = CommonUtils.matrixFromPoints(src, dst);
        // Applies both the fill scaling and the shift, so the picture keeps its fill size and only
        // moves.
        Matrix matrix2 = CommonUtils.concatMatrices(scaleMatrix, compensateTranslationMatrix);
        setTransform(matrix2);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cues = new ArrayList();
        // mediaPlayer is still null here, so resetPlayer creates it, and the view then listens for
        // its own surface.
        resetPlayer();
        setSurfaceTextureListener(this);
    }

    public void setDataSource(AssetFileDescriptor assetFD) {
        // MediaPlayer accepts a data source only after a reset, so any earlier source and prepared
        // state are dropped first.
        resetPlayer();
        try {
            this.mediaPlayer.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
            this.sourceSet = true;
            preparePlayer();
        } catch (IOException exc) {
            Log.e("TextureVideoView", "setDataSource failed", exc);
        }
    }

    public void setDataSource(String uri) {
        resetPlayer();
        try {
            this.mediaPlayer.setDataSource(uri);
            this.sourceSet = true;
            preparePlayer();
        } catch (IOException e) {
            Log.e("TextureVideoView", "setDataSource failed", e);
        }
    }

    /**
     * Creates the player when there is none (at first, or after a detach released it) and reuses
     * it afterwards. sourceSet, surfaceReady, cues and cueIndex are left as they are.
     */
    public final void resetPlayer() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        } else {
            this.mediaPlayer.reset();
        }
        this.prepared = false;
        this.playRequested = false;
        this.playbackState = 1;
    }

    public void startPlayback() {
        if (this.sourceSet) {
            // The request is kept even when playback cannot start yet, so onPrepared or
            // onSurfaceTextureAvailable can start it later.
            this.playRequested = true;
            // State 2 means start was already called, so a repeated call does nothing.
            if (this.prepared && this.surfaceReady && this.playbackState != 2) {
                if (this.playbackState == 4) {
                    this.playbackState = 2;
                    this.mediaPlayer.start();
                    return;
                } else if (this.playbackState == 5 || this.playbackState == 3) {
                    this.playbackState = 2;
                    this.mediaPlayer.seekTo(0);
                    this.mediaPlayer.start();
                    return;
                } else {
                    this.playbackState = 2;
                    this.mediaPlayer.start();
                    return;
                }
            }
        }
    }

    public final void dispatchDueCue() {
        // When several cues are due, only one fires now and the rest follow on later calls.
        // Example: at 2000 ms with cues at 0 and 1600 ms, this call fires the 0 ms cue and the
        // next one fires the 1600 ms cue.
        if (this.cueIndex < this.cues.size()) {
            VideoCue nextCue = this.cues.get(this.cueIndex);
            if (nextCue.time <= getPosition()) {
                this.cueIndex++;
                setCenter(nextCue.point);
            }
        }
    }

    public final void preparePlayer() {
        try {
            this.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    TextureVideoView.this.videoWidth = (float) width;
                    TextureVideoView.this.videoHeight = (float) height;
                    if (TextureVideoView.this.videoSizeListener != null) {
                        // the cues go to this view, the one the size listener was set on
                        // Example: for 1100x600, the first cue, at 0 ms, centers (500, 300). The
                        // second, at 160/1200 of the duration (1600 ms of 12000 ms), centers about
                        // (366.7, 300).
                        TextureVideoView.this.cues.add(new VideoCue(0, new PointF((5.0f * ((float) width)) / 11.0f, ((float) height) / 2.0f)));
                        TextureVideoView.this.cues.add(new VideoCue((int) ((TextureVideoView.this.getDuration() * 160) / 1200.0f), new PointF((1.0f * ((float) width)) / 3.0f, ((float) height) / 2.0f)));
                    }
                    // Runs any due cue right away, so with fresh cues the 0 ms one recenters the
                    // picture without waiting for a texture update.
                    TextureVideoView.this.dispatchDueCue();
                }
            });
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Marking 5 makes a later startPlayback seek to 0, so the video replays from
                    // the start.
                    TextureVideoView.this.playbackState = 5;
                    if (TextureVideoView.this.playbackListener != null) {
                        TextureVideoView.this.playbackListener.onVideoEnd();
                    }
                }
            });
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If play was requested and the surface already exists, playback starts here,
                    // before the listener hears onPrepared2.
                    TextureVideoView.this.prepared = true;
                    if (TextureVideoView.this.playRequested && TextureVideoView.this.surfaceReady) {
                        TextureVideoView.this.startPlayback();
                    }
                    if (TextureVideoView.this.playbackListener != null) {
                        TextureVideoView.this.playbackListener.onPrepared2();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.getMessage();
        } catch (SecurityException e) {
            e.getMessage();
        } catch (IllegalStateException e) {
            e.toString();
        }
    }

    /**
     * With looping on, MediaPlayer does not report completion, so playbackState does not reach 5
     * from the end of the video.
     */
    public void setLooping(boolean looped) {
        this.mediaPlayer.setLooping(looped);
    }

    public int getDuration() {
        return this.mediaPlayer.getDuration();
    }

    public int getPosition() {
        return this.mediaPlayer.getCurrentPosition();
    }

    public float getVideoWidth() {
        return this.videoWidth;
    }

    public float getVideoHeight() {
        return this.videoHeight;
    }

    public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    public void setMediaPlayerListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach released the player, this creates a fresh one with no data source, so
        // setDataSource is needed again before anything plays.
        if (this.mediaPlayer == null) {
            resetPlayer();
        }
    }

    /**
     * The player is released with the view; attached again, the view gets a new one.
     * onSurfaceTextureDestroyed may come after this, with no player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A surface from an earlier texture is released before the new texture is wrapped and
        // handed to the player.
        if (this.videoSurface != null) {
            this.videoSurface.release();
        }
        this.videoSurface = new Surface(surface);
        this.mediaPlayer.setSurface(this.videoSurface);
        this.surfaceReady = true;
        // Covers the case where the surface is the last of the three start conditions to arrive.
        if (this.sourceSet && this.playRequested && this.prepared) {
            startPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.surfaceReady = false;
        if (this.mediaPlayer != null) {
            // The player stops using the surface before the surface is released below.
            this.mediaPlayer.setSurface(null);
        }
        if (this.videoSurface != null) {
            this.videoSurface.release();
            this.videoSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself, since nothing renders
        // into it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each texture update checks for a due cue, so cue timing follows the frame rate.
        dispatchDueCue();
    }
}
