/*
 * Reports media volume changes to Unity as "+" or "-". It watches every system setting for changes
 * and compares the music stream level with the last level it saw.
 */
package com.pelrivia.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public class VolumeKeyListener extends ContentObserver {

    private AudioManager audioManager;
    private int currentVolume;

    private final String UNITY_RECEIVER_METHOD_NAME = "OnVolumeChanged";

    public static void Create() {
        // The Handler is created inside the UI-thread runnable, so it binds to that thread's
        // looper, and onChange runs there.
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = Unity.getActivity().getApplicationContext();
                VolumeKeyListener listener = new VolumeKeyListener(context, new Handler());
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, listener);
            }
        });
    }

    public VolumeKeyListener(Context context, Handler handler) {
        super(handler);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Any change that does not raise the level sends "-", including an unrelated setting with
        // the volume unchanged. For example, a level of 5 followed by 5 sends "-".
        Unity.sendMessage((currentVolume > this.currentVolume) ? "+" : "-", UNITY_RECEIVER_METHOD_NAME);
        this.currentVolume = currentVolume;
    }
}
