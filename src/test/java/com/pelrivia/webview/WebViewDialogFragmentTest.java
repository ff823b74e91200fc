/*
 * Drives WebViewDialogFragment through Robolectric on the stub Unity activity, playing the
 * browser's part by calling the WebView client directly. setUp opens a page with id 7, mutes
 * through the fragment and then changes the activity's UI flags from LOW_PROFILE to 0.
 * assertSessionEnded then checks every way out alike: dialog closed, player unmuted, LOW_PROFILE
 * back, a final event with the given result, and the WebView destroyed.
 */
package com.pelrivia.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.pelrivia.UnityHost;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogFragmentTest {

    private static final String URL = "https://example.com/offer";
    /**
     * The test masks the dialog's flags with these, so any other flags the dialog sets do not
     * matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;
    private UnityPlayer player;
    private WebViewDialogFragment fragment;
    private Dialog dialog;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        controller = UnityHost.start();
        activity = controller.get();
        player = UnityHost.player(activity);
        // LOW_PROFILE is set before the page opens, so it is the value the end of the session must
        // bring back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        fragment = WebViewDialogFragment.OpenUrl(7, URL);
        // Idle runs the queued fragment work so the dialog exists before it is looked up.
        UnityHost.idle();
        dialog = fragment.getDialog();
        webView = dialog.findViewById(R.id.pelrivia_web_view);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();

        // Muted, and the activity's flags changed under the dialog, while the page is open.
        fragment.mute();
        // Clearing the flags after opening makes the final check prove that the earlier value is
        // restored, not that the window was left untouched.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Test
    public void openUrlShowsFullScreenPageAndReportsLoading() {
        assertTrue(dialog instanceof FullscreenDialog);
        assertTrue(dialog.isShowing());
        assertFalse(fragment.isCancelable());
        assertEquals(IMMERSIVE, dialog.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        assertTrue(player.muted);

        client.onPageFinished(webView, URL);
        // Event 1 follows a finished load; Args is null, so it is left out of the JSON.
        assertEquals("OnNativeEvent {\"Id\":7,\"EventId\":1}", UnityHost.lastMessage());

        client.onReceivedError(webView, UnityHost.request(URL), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // A failed load sends event 0 with the error's description as Args.
        assertEquals("OnNativeEvent {\"Id\":7,\"EventId\":0,\"Args\":\"net::ERR_NAME_NOT_RESOLVED\"}",
                UnityHost.lastMessage());
    }

    @Test
    public void settersChangeTheOpenWebView() {
        fragment.setScrollEnabled(true);
        assertTrue(webView.isVerticalScrollBarEnabled());
        assertTrue(webView.isHorizontalScrollBarEnabled());

        fragment.setZoomEnabled(true);
        assertTrue(webView.getSettings().supportZoom());
        assertTrue(webView.getSettings().getBuiltInZoomControls());

        // Codes map 0 to VISIBLE, 1 to INVISIBLE, and both 2 and 3 to GONE.
        fragment.setVisibility(1);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        fragment.setVisibility(2);
        assertEquals(View.GONE, webView.getVisibility());
        fragment.setVisibility(3);
        assertEquals(View.GONE, webView.getVisibility());
        fragment.setVisibility(0);
        assertEquals(View.VISIBLE, webView.getVisibility());

        fragment.loadURL("https://example.com/next");
        assertEquals("https://example.com/next", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void pageNavigationButtonsFollowTheHistory() {
        ImageButton back = dialog.findViewById(R.id.pelrivia_web_view_back_page);
        ImageButton forward = dialog.findViewById(R.id.pelrivia_web_view_forward_page);
        assertEquals(View.INVISIBLE, back.getVisibility());

        fragment.setPageNavigationEnabled(true);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        // With no history neither direction is possible, so both buttons start disabled.
        assertButton(back, false);
        assertButton(forward, false);

        // Two entries put the view on the second page, where back is possible and forward is not.
        shadowWebView.pushEntryToHistory(URL);
        shadowWebView.pushEntryToHistory("https://example.com/second");
        client.onPageFinished(webView, "https://example.com/second");
        assertButton(back, true);
        assertButton(forward, false);

        back.performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        // The buttons update on onPageFinished, so the test reports the first page's load after
        // goBack to see back turn off and forward on.
        client.onPageFinished(webView, URL);
        assertButton(back, false);
        assertButton(forward, true);

        forward.performClick();
        assertEquals(1, shadowWebView.getGoForwardInvocations());
        assertButton(forward, false);

        fragment.setPageNavigationEnabled(false);
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, forward.getVisibility());
    }

    @Test
    public void closeButtonEndsTheSession() {
        dialog.findViewById(R.id.pelrivia_web_view_close_btn).performClick();
        // The close button ends with result 3, as a ?closePage link, a pause of the activity and
        // the last back press also do.
        assertSessionEnded(3);
    }

    @Test
    public void pageLinksEndTheSessionOnlyOnAnExactQuery() {
        // Extra parameters after closePage don't match, so the WebView loads the link and the
        // dialog stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, UnityHost.request(URL + "?closePage&a=1")));
        assertTrue(dialog.isShowing());

        assertTrue(client.shouldOverrideUrlLoading(webView, UnityHost.request(URL + "?closePage")));
        assertSessionEnded(3);
    }

    @Test
    public void videoDoneLinkReportsTheVideoResult() {
        assertTrue(client.shouldOverrideUrlLoading(webView, UnityHost.request(URL + "?videoDone")));
        // ?videoDone ends the session with result 2 instead of 3.
        assertSessionEnded(2);
    }

    @Test
    public void backKeyWalksTheHistoryBeforeEndingTheSession() {
        shadowWebView.pushEntryToHistory(URL);
        shadowWebView.pushEntryToHistory("https://example.com/second");
        // With history, the first back press goes back a page and keeps the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(dialog.isShowing());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Event 4 is the last message before the main looper runs; assertSessionEnded then idles
        // and finds result 3 after it.
        assertEquals("OnNativeEvent {\"Id\":7,\"EventId\":4}", UnityHost.lastMessage());
        assertSessionEnded(3);
    }

    @Test
    public void pausingTheActivityEndsTheSession() {
        controller.pause();
        assertSessionEnded(3);
    }

    @Test
    public void marketLinkOpensTheStoreInsteadOfLoading() {
        String link = "market://details?id=com.example.game";
        assertTrue(client.shouldOverrideUrlLoading(webView, UnityHost.request(link)));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link), intent.getData());
        // The store link never reaches the WebView: the last loaded URL is still the page.
        assertEquals(URL, shadowWebView.getLastLoadedUrl());
        assertTrue(dialog.isShowing());

        // No store app on the device: the link is still kept out of the web view, with no crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, UnityHost.request(link)));
        assertTrue(dialog.isShowing());
    }

    private void assertSessionEnded(int result) {
        // Part of the session's end waits on the main looper, so it must run before anything is
        // checked.
        UnityHost.idle();
        assertFalse(dialog.isShowing());
        assertFalse(player.muted);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals("OnNativeEvent {\"Id\":7,\"EventId\":" + result + "}", UnityHost.lastMessage());
        assertTrue(shadowWebView.wasDestroyCalled());
    }

    private static void assertButton(ImageButton button, boolean enabled) {
        assertEquals(enabled, button.isEnabled());
        // Enabled buttons are drawn at full alpha and disabled ones at 0.5.
        assertEquals(enabled ? 1f : .5f, button.getAlpha(), 0);
    }
}
