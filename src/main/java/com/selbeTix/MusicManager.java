/*
 * Each play() call builds a fresh MediaPlayer from the stored context and resource id and starts
 * it. The completion listener releases that player when the sound finishes, so calls that overlap
 * each get their own player.
 */
package com.selbeTix;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound resource once and frees its player when the sound ends.
 */
public class MusicManager {
    private final Context context;
    private final int rawResId;

    public MusicManager(Context context, int rawResId) {
        this.context = context;
        this.rawResId = rawResId;
    }

    public void play() {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
