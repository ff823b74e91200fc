/*
 * Mutes, pauses and resumes the Unity player through reflection and listens for phone call state.
 * One lazily created instance finds the player object in a private field of the Unity activity,
 * looks up the player's private native mute, pause and resume methods, and then registers itself
 * with the telephony service. The public methods invoke those handles on the player. Every
 * failure, including a call on a handle left null by failed setup, is caught and logged as a
 * warning instead of thrown.
 */
package com.pelrivia.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class UnityController extends PhoneStateListener {

    private final String UNITY_PLAYER_FIELD_NAME = "mUnityPlayer";
    private final String UNITY_PLAYER_MUTE_METHOD_NAME = "nativeMuteMasterAudio";
    private final String UNITY_PLAYER_PAUSE_METHOD_NAME = "nativePause";
    private final String UNITY_PLAYER_RESUME_METHOD_NAME = "nativeResume";

    private UnityPlayer player;
    private Method muteMethod;
    private Method pauseMethod;
    private Method resumeMethod;
    private boolean isMuted;

    private static UnityController instance;

    private UnityController() {
        try {
            Class clazz = Unity.getActivity().getClass();
            // getDeclaredField searches only the activity's exact runtime class and not its
            // superclasses, so the field must be declared there or setup stops here.
            Field field = clazz.getDeclaredField(UNITY_PLAYER_FIELD_NAME);
            field.setAccessible(true);
            player = (UnityPlayer) field.get(UnityPlayer.currentActivity);
            muteMethod = player.getClass().getDeclaredMethod(UNITY_PLAYER_MUTE_METHOD_NAME, boolean.class);
            muteMethod.setAccessible(true);

            pauseMethod = player.getClass().getDeclaredMethod(UNITY_PLAYER_PAUSE_METHOD_NAME);
            pauseMethod.setAccessible(true);

            resumeMethod = player.getClass().getDeclaredMethod(UNITY_PLAYER_RESUME_METHOD_NAME);
            resumeMethod.setAccessible(true);

            TelephonyManager telephonyManager = (TelephonyManager) Unity.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Registration is the last step, so if any lookup above fails it is skipped and no
            // call-state callbacks arrive.
            telephonyManager.listen(this, LISTEN_CALL_STATE);
        }
        catch (Exception e) {
            android.util.Log.w("Unity", "Sound controller initialization error.");
        }
    }

    /**
     * Creates the controller on first use and returns that same object afterwards, even if its
     * setup failed and only logged a warning.
     */
    public static UnityController getInstance() {
        if (instance == null) {
            instance = new UnityController();
        }

        return instance;
    }

    /**
     * isMuted changes only after the reflective call succeeds, so a repeated call does nothing and
     * a failed call leaves the recorded state as it was.
     */
    public void mute() {
        if (isMuted) {
            return;
        }

        try {
            muteMethod.invoke(player, true);
            isMuted = true;
        }
        catch (Exception e) {
            android.util.Log.w("Unity", "Unity player mute error.");
        }
    }

    public void unmute() {
        if (!isMuted) {
            return;
        }

        try {
            muteMethod.invoke(player, false);
            isMuted = false;
        }
        catch (Exception e) {
            android.util.Log.w("Unity", "Unity player unmute error.");
        }
    }

    public void pause() {
        try {
            pauseMethod.invoke(player);
        }
        catch (Exception e) {
            android.util.Log.w("Unity", "Unity player pause error.");
        }
    }

    public void resume() {
        try {
            resumeMethod.invoke(player);
        }
        catch (Exception e) {
            android.util.Log.w("Unity", "Unity player resume error.");
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (isMuted) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mute();
                    break;
            }
        }
    }
}
