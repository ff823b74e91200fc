package com.pelrivia;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceRequest;

import com.pelrivia.utils.Unity;
import com.pelrivia.utils.UnityController;
import com.pelrivia.webview.WebViewDialogFragment;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts Unity's activity from the stand-in with the plug-in's statics cleared, and
 * reads what reached the stand-in player; plays the browser's part that Robolectric's WebView
 * does not.
 */
public final class UnityHost {

    private UnityHost() {
    }

    public static ActivityController<UnityPlayerActivity> start() throws Exception {
        // Cleared so each start makes fresh singletons for its own activity, not ones left by a
        // previous test.
        setStatic(UnityController.class, "instance");
        setStatic(WebViewDialogFragment.class, "Instance");
        // The list is static and outlives each test, so it is emptied here.
        UnityPlayer.messages.clear();
        // setup runs create, start and resume; onCreate makes the player, which becomes Unity's
        // current activity.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    public static UnityPlayer player(Activity activity) throws Exception {
        // Read by reflection so tests can check the muted and paused flags the plug-in sets.
        Field field = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        field.setAccessible(true);
        return (UnityPlayer) field.get(activity);
    }

    /** The last message, sent to the plug-in's game object, as "method message". */
    public static String lastMessage() {
        List<String[]> messages = UnityPlayer.messages;
        // Throws IndexOutOfBoundsException when no message has been sent yet.
        String[] message = messages.get(messages.size() - 1);
        assertEquals(Unity.UNITY_RECEIVER_OBJECT_NAME, message[0]);
        return message[1] + " " + message[2];
    }

    /** A change of the music volume, with the settings change that tells of it. */
    public static void changeMusicVolume(Context context, AudioManager audioManager, int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Observers of the music volume setting hear of the change only through this notifyChange.
        context.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), null);
        // Runs what the notification queued on the main looper before the caller reads the
        // messages.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field.
        field.set(null, null);
    }

    /** The browser's request for a link, as the WebView hands it to its client. */
    public static WebResourceRequest request(final String url) {
        // getUrl gives the link, every boolean method gives true, and any other method gives null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class[] {WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse(url)
                                : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
    }
}
