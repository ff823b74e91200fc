package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for Unity's activity: when created, it makes its player, which becomes Unity's current
 * activity.
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity also shows its player; this one does not.
        mUnityPlayer = new UnityPlayer(this);
    }
}
