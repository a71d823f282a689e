/*
 * Plays a video from a file path on this view's SurfaceTexture and passes MediaPlayer events on to
 * one MediaPlayerListener. A player is built in prepare only once both a path and a surface exist.
 * If setUrl comes first, onSurfaceTextureAvailable builds it; if the surface comes first, setUrl
 * posts the build. Once prepared, playback starts at once, and a main-looper task reports the
 * seconds left while the video plays. stop releases the player and the surface, and it runs when
 * the surface is destroyed, so a new surface prepares again from the stored path.
 */
package com.telvolio.webapp.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a local video file with MediaPlayer on this view's SurfaceTexture.
 */
public class TexureviewVideo extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Gap in milliseconds between two progress reports.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private MediaPlayerListener listener;
    /**
     * Runs progressTask and the posted prepare on the main thread, and lets removeCallbacks cancel
     * a pending tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts itself again only while the player is playing, so a pause, completion or release ends
     * the chain on the next tick.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Integer division truncates: a duration of 65000 ms at position 3400 ms gives
                // 61600 / 1000 = 61.
                int left = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
                if (listener != null) {
                    listener.onProgress(left);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TexureviewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Surface availability and destruction now drive prepare and stop.
        setSurfaceTextureListener(this);
    }

    /**
     * @param path local file path of the video; playback is prepared once the surface exists
     */
    public void setUrl(String path) {
        // Kept even when no surface exists yet, so onSurfaceTextureAvailable can prepare from it
        // later.
        this.url = path;
        if (isAvailable()) {
            // Posted so a listener set right after this call still gets the callbacks.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the surface may be destroyed between the post and this
                    // run.
                    if (isAvailable()) {
                        prepare(getSurfaceTexture());
                    }
                }
            });
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Also called from onPrepared, so a prepared player starts playing without a separate call.
     */
    public void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // Removing before posting keeps a single tick chain; two chains would report twice a
        // second.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // With the pending tick removed, no progress is reported until start posts the task again.
        handler.removeCallbacks(progressTask);
    }

    /**
     * Cancels the tick first so that no tick runs against a released player.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // MediaPlayer.stop throws IllegalStateException in states it cannot stop from, such as
            // during preparation; it is caught so that release still runs.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Setting this to null lets a later prepare build a new player.
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void prepare(SurfaceTexture surfaceTexture) {
        // A second setUrl while a player exists changes url but not the playing video, until stop
        // clears the player.
        if (url == null || mediaPlayer != null) {
            return;
        }
        try {
            // Kept in a field so stop can release it with the player.
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    start();
                    if (listener != null) {
                        listener.onPrepared(mp);
                    }
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (listener != null) {
                        listener.onBufferingUpdate(mp, percent);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progressTask);
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handler.removeCallbacks(progressTask);
                    if (listener != null) {
                        listener.onError(mp, what, extra);
                    }
                    // True marks the error as handled, so MediaPlayer does not also call the
                    // OnCompletionListener.
                    return true;
                }
            });
            // Returns at once; the OnPreparedListener above fires when the source is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whatever was built before the failure and clears both fields, so a later
            // prepare can try again.
            stop();
            if (listener != null) {
                listener.initError();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        prepare(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Releasing the player and surface here means a recreated surface goes through prepare
        // again with the stored url.
        stop();
        // True tells TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
