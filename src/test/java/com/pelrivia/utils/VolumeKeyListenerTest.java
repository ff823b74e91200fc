/*
 * Checks that VolumeKeyListener reports music volume changes to Unity as OnVolumeChanged, with "+"
 * for a rise and "-" for a fall.
 */
package com.pelrivia.utils;

import android.content.Context;
import android.media.AudioManager;

import com.pelrivia.UnityHost;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeyListenerTest {

    @Test
    public void musicVolumeRiseSendsPlusAndFallSendsMinus() throws Exception {
        UnityPlayerActivity activity = UnityHost.start().get();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Set before Create, so 5 is the volume in place when the listener starts; 6 is then a
        // rise, and 4 after 6 is a fall.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VolumeKeyListener.Create();

        UnityHost.changeMusicVolume(activity, audioManager, 6);
        assertEquals("OnVolumeChanged +", UnityHost.lastMessage());
        UnityHost.changeMusicVolume(activity, audioManager, 4);
        assertEquals("OnVolumeChanged -", UnityHost.lastMessage());
    }
}
