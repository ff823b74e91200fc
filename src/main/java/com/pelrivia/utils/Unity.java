/*
 * Routes plug-in events to Unity: it exposes the player's current activity and sends string
 * messages to one fixed receiver game object, by default to its OnNativeEvent method.
 */
package com.pelrivia.utils;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Unity's current activity, and messages to the game object that receives this plug-in's events.
 */
public final class Unity {

    public static final String UNITY_RECEIVER_OBJECT_NAME = "PelriviaReceiver";
    public static final String UNITY_RECEIVER_METHOD_NAME = "OnNativeEvent";

    private Unity() {

    }

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessage(String message) {
        sendMessage(message, UNITY_RECEIVER_METHOD_NAME);
    }

    /**
     * Every message goes to the same receiver object; only the method name varies.
     */
    public static void sendMessage(String message, String methodName) {
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_OBJECT_NAME, methodName, message);
    }
}
