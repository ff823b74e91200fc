package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Unity's player, which these machines lack: it records the messages sent to Unity
 * and keeps the muted and paused state that the plug-in sets by reflection.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Each message as {gameObject, methodName, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public boolean muted;
    public boolean paused;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Only records; Unity's player delivers the message to the game object.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new String[] {gameObject, methodName, message});
    }

    private void nativeMuteMasterAudio(boolean mute) {
        muted = mute;
    }

    private void nativePause() {
        paused = true;
    }

    private void nativeResume() {
        paused = false;
    }
}
