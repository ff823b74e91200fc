package com.pelrivia;

import android.content.Context;
import android.media.AudioManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrivia.utils.UnityController;
import com.pelrivia.utils.VolumeKeyListener;
import com.pelrivia.webview.R;
import com.pelrivia.webview.WebViewDialogFragment;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays Unity's part on the stand-in Unity player, as a game's C# scripts would, and
 * prints every message Unity received. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void play() throws Exception {
        // Clears the plug-in's statics and the recorded messages, so only this run's messages are
        // printed.
        UnityPlayerActivity activity = UnityHost.start().get();

        WebViewDialogFragment page = WebViewDialogFragment.OpenUrl(42, "https://example.com/offer");
        // The dialog is shown through the main looper, so it must run before getDialog is used.
        UnityHost.idle();
        page.setPageNavigationEnabled(true);

        // The browser's part: the page finishes loading, then a link ending in ?videoDone.
        WebView webView = page.getDialog().findViewById(R.id.pelrivia_web_view);
        // Robolectric's WebView loads nothing, so the client's callbacks are called by hand.
        WebViewClient browser = shadowOf(webView).getWebViewClient();
        browser.onPageFinished(webView, "https://example.com/offer");
        browser.shouldOverrideUrlLoading(webView, UnityHost.request("https://example.com/offer?videoDone"));
        // Lets the session end that ?videoDone starts run through.
        UnityHost.idle();

        UnityController.getInstance().mute();
        UnityController.getInstance().unmute();

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Set before Create so that the change to 6 counts as a rise.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        VolumeKeyListener.Create();
        UnityHost.changeMusicVolume(activity, audioManager, 6);

        for (String[] message : UnityPlayer.messages) {
            System.out.println(message[0] + "." + message[1] + "(" + message[2] + ")");
        }
    }
}
