/*
 * Keeps one MediaPlayer, created on the first play from the current sound and reused after that.
 * setSound releases the player, so the next play creates a new one for the new uri.
 */
package com.quasavex.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.quasavex.sound.SoundResources;

/**
 * Plays the scan sound: one of the raw sounds in {@link SoundResources} chosen by its index
 * ("0".."3"), or a sound given by its uri.
 */
public class BeepPlayer {
    private static final int[] SOUNDS = {SoundResources.Sounds.beep, SoundResources.Sounds.carbiliconbeep,
            SoundResources.Sounds.computerboop, SoundResources.Sounds.tonebeep};

    private final Context context;
    private Uri sound;
    private MediaPlayer player;

    public BeepPlayer(Context context) {
        this.context = context;
        setSound("0");
    }

    public void setSound(String uri) {
        if (uri.matches("[0-3]")) {
            uri = "android.resource://" + context.getPackageName() + "/" + SOUNDS[Integer.parseInt(uri)];
        }
        sound = Uri.parse(uri);
        release();
    }

    public synchronized void play() {
        if (player == null) {
            // create returns null if the sound can't be prepared; play then does nothing and tries
            // again on the next call.
            player = MediaPlayer.create(context, sound);
        }
        if (player != null) {
            // Rewinding lets repeated scans replay the sound from its start.
            player.seekTo(0);
            player.start();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
