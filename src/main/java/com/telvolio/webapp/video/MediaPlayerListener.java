package com.telvolio.webapp.video;

import android.media.MediaPlayer;

/**
 * Playback callbacks of TexureviewVideo.
 */
public interface MediaPlayerListener {

    void onPrepared(MediaPlayer mp);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    void onCompletion(MediaPlayer mp);

    /**
     * Called on a player error, after progress updates have stopped; no onCompletion follows,
     * because the error is marked handled.
     */
    void onError(MediaPlayer mp, int what, int extra);

    /**
     * The player could not be set up for the given path.
     */
    void initError();

    /**
     * Called about once a second while playing.
     *
     * @param secondsLeft whole seconds left in the video
     */
    void onProgress(int secondsLeft);
}
