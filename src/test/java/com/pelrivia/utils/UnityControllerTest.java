/*
 * Checks that UnityController drives the stub player's mute and pause state, skips a mute or
 * unmute that repeats the last one, and registers itself as the call-state listener. Each test
 * starts from a fresh activity whose plug-in statics UnityHost.start has cleared.
 */
package com.pelrivia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelrivia.UnityHost;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityControllerTest {

    private UnityPlayerActivity activity;
    private UnityPlayer player;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.start().get();
        player = UnityHost.player(activity);
    }

    @Test
    public void callsReachTheUnityPlayer() {
        UnityController controller = UnityController.getInstance();
        controller.mute();
        assertTrue(player.muted);
        controller.unmute();
        assertFalse(player.muted);
        controller.pause();
        assertTrue(player.paused);
        controller.resume();
        assertFalse(player.paused);
    }

    @Test
    public void repeatedMuteAndUnmuteDoNotReachThePlayer() {
        UnityController controller = UnityController.getInstance();
        controller.mute();
        // Resetting the stub's flag by hand shows whether the second mute reaches the player: it
        // stays false, so the repeat was dropped.
        player.muted = false;
        controller.mute();
        assertFalse(player.muted);

        controller.unmute();
        player.muted = true;
        controller.unmute();
        assertTrue(player.muted);
    }

    @Test
    public void controllerListensForCallState() {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Sameness with the shadow's registered listener shows the controller itself receives
        // call-state changes.
        assertSame(UnityController.getInstance(), shadowOf(telephonyManager).getListener());
    }
}
