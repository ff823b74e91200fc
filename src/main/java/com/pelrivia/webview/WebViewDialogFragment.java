/*
 * Shows a URL in a fullscreen WebView dialog over the Unity activity and reports what happens to
 * Unity as JSON NativeEventArgs messages, keyed by the handler id passed to OpenUrl. OpenUrl
 * stores the id and URL as fragment arguments and shows the fragment. onCreateDialog builds a
 * FullscreenDialog, onCreateView configures the WebView and loads the URL, and a WebViewClient
 * turns errors, finished loads and special query URLs into events. Setters called from Unity post
 * their WebView work to the UI thread. Closing unmutes Unity, and onDestroy sends the final result
 * code before destroying the WebView.
 */
package com.pelrivia.webview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.pelrivia.utils.JsonParser;
import com.pelrivia.utils.NativeEventArgs;
import com.pelrivia.utils.Unity;
import com.pelrivia.utils.UnityController;

public class WebViewDialogFragment extends DialogFragment implements IBackButtonHandler {
    private WebView webView;
    private ImageButton pageBackButton;
    private ImageButton pageForwardButton;
    private int webViewResult;
    /**
     * Written on the calling thread and read in UI-thread runnables. While false, the back and
     * forward buttons stay hidden.
     */
    private boolean isPageNavigationEnabled;

    private final String WEB_VIEW_TAG = "WebViewDialogFragment";
    /**
     * Only the most recently opened fragment is reachable here, until it is destroyed.
     */
    private static WebViewDialogFragment Instance;

    public WebViewDialogFragment(){

    }

    public static WebViewDialogFragment GetInstance() {
        return Instance;
    }

    /**
     * Reads the id that OpenUrl stored, so it depends on the arguments Bundle set there.
     */
    private int getEventHandlerId() {
        return getArguments().getInt("EventHandlerId");
    }

    public void mute() {
        UnityController.getInstance().mute();
    }

    /**
     * Only shows or hides the scrollbars. webView is assigned in onCreateView, so this and the
     * other WebView setters depend on the view already existing; their work is posted to the UI
     * thread because WebView must be used there.
     */
    public void setScrollEnabled(final boolean isEnabled) {
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVerticalScrollBarEnabled(isEnabled);
                webView.setHorizontalScrollBarEnabled(isEnabled);
            }
        });
    }

    public void setZoomEnabled(final boolean isEnabled) {
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebSettings settings = webView.getSettings();
                settings.setBuiltInZoomControls(isEnabled);
                settings.setSupportZoom(isEnabled);
            }
        });
    }

    /**
     * The flag is set at once so later checkPageButtons calls see it. The UI-thread part shows or
     * hides both buttons and, when navigation is enabled, sets their enabled state from the
     * history.
     */
    public void setPageNavigationEnabled(boolean isEnabled) {
        isPageNavigationEnabled = isEnabled;

        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int visibility = isPageNavigationEnabled ? View.VISIBLE : View.INVISIBLE;
                pageBackButton.setVisibility(visibility);
                pageForwardButton.setVisibility(visibility);
                checkPageButtons();
            }
        });

    }

    public static WebViewDialogFragment OpenUrl(int handlerId, String url) {
        Instance = new WebViewDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("EventHandlerId", handlerId);
        arguments.putString("url", url);
        Instance.setArguments(arguments);

        // Set on the new object before show, so the values are in place before any lifecycle
        // callback reads them.
        Instance.webViewResult = 3;
        Instance.isPageNavigationEnabled = false;

        FragmentTransaction fragmentTransaction = Unity.getActivity().getFragmentManager().beginTransaction();
        Instance.show(fragmentTransaction, Instance.WEB_VIEW_TAG);
        return Instance;
    }

    public void loadURL(final String url){
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Unmuting comes first. dismissAllowingStateLoss lets the dismissal commit even after the
     * activity's state has been saved.
     */
    public void close() {
        UnityController.getInstance().unmute();
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the application's manifest theme for the dialog; if the package lookup throws, the
        // bundled web_view_theme is used instead.
        try {
            String packageName = Unity.getActivity().getPackageName();
            PackageInfo packageInfo = Unity.getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return createDialog(packageInfo.applicationInfo.theme, getEventHandlerId());
        }
        catch (Exception ex) {
            return createDialog(R.style.web_view_theme, getEventHandlerId());
        }
    }

    private FullscreenDialog createDialog(int theme, int eventHandlerId) {
        return new FullscreenDialog(getActivity(), theme, eventHandlerId, this);
    }

    @Override
    public void OnBackButtonClicked() {
        // With history, back navigates and refreshes the buttons. Without history, event code 4 is
        // sent and the dialog closes. If sending throws, close is skipped and the dialog stays
        // open.
        if (webView.canGoBack()){
            onPageBack();
            checkPageButtons();
        }
        else {
            try {
                Unity.sendMessage(JsonParser.toJson(new NativeEventArgs(getEventHandlerId(), 4)));
                close();
            }
            catch (Exception ex) {
                android.util.Log.e("Unity", ex.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points to this fragment, so a newer
        // fragment opened by OpenUrl stays reachable.
        if (Instance == this) {
            Instance = null;
        }

        // Posted to the UI thread. The result sent is whatever webViewResult holds when the
        // runnable runs: 3 from OpenUrl, or 2 after onPageDone.
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SendMessage(new NativeEventArgs(getEventHandlerId(), webViewResult));
                webView.destroy();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.web_view_theme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Stops back and outside touches from cancelling the dialog, which leaves back to
        // OnBackButtonClicked.
        setCancelable(false);

        View view = inflater.inflate(R.layout.web_view_layout, container, false);
        initButtons(view);

        webView = view.findViewById(R.id.pelrivia_web_view);
        webView.setWebViewClient(getWebViewClient());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Clears the cache, disk files included, before the first load.
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        // Local file and content access are off while JavaScript and DOM storage are on. Media may
        // autoplay without a gesture, and zoom stays off until setZoomEnabled turns it on.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
        // instead of blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // onCreateView runs on the UI thread, so runOnUiThread inside loadURL starts the load at
        // once.
        loadURL(getArguments().getString("url"));

        setTouchListener();
        return view;
    }

    private void setTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch reapplies the hide-navigation and fullscreen flags. Returning false
                // leaves the touch to the WebView for scrolling and clicks.
                webView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);

                return false;
            }
        });
    }

    private WebViewClient getWebViewClient(){
        return new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                WebViewDialogFragment.this.onError(error.getDescription().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                boolean result = customShouldOverrideUrlLoading(webView, request.getUrl().toString());
                // A false custom result falls through to the default WebViewClient decision, so
                // ordinary links load inside this WebView.
                return (result == false) ? super.shouldOverrideUrlLoading(webView, request) : result;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = customShouldOverrideUrlLoading(webView, url);
                return (result == false) ? super.shouldOverrideUrlLoading(webView, url) : result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewDialogFragment.this.onPageFinished();
            }


            protected boolean customShouldOverrideUrlLoading(WebView webView, String url){
                // Only the text between the first and second "?" is compared, and it must equal a
                // keyword exactly. A URL ending in "?closePage" closes the dialog, while
                // "?closePage&x=1" matches neither keyword.
                String query[] = url.split("\\?");
                if (query.length > 1){
                    switch (query[1]) {
                        case "closePage":
                            WebViewDialogFragment.this.onPageClose();
                            return true;
                        case "videoDone":
                            WebViewDialogFragment.this.onPageDone();
                            return true;
                    }
                }

                //Check for market links
                if (url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        webView.getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex) {
                        android.util.Log.e("Unity", ex.getMessage());
                    }
                    // Returns true even when no app handles the intent, so the WebView never tries
                    // to load a market URL itself.
                    return true;
                }
                return false;
            }
        };
    }

    private void initButtons(View view) {
        ImageButton closeButton = view.findViewById(R.id.pelrivia_web_view_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // Back and forward start invisible and appear only through setPageNavigationEnabled(true).
        pageBackButton = view.findViewById(R.id.pelrivia_web_view_back_page);
        pageBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPageBack();
            }
        });
        pageBackButton.setVisibility(View.INVISIBLE);

        pageForwardButton = view.findViewById(R.id.pelrivia_web_view_forward_page);
        pageForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPageForward();
            }
        });
        pageForwardButton.setVisibility(View.INVISIBLE);
    }

    private void onPageBack() {
        // The button is disabled before navigating and is re-enabled only by checkPageButtons,
        // which runs after the next page finishes, so repeated taps wait for the load.
        setButtonEnabled(pageBackButton, false);
        webView.goBack();
    }

    private void onPageForward() {
        setButtonEnabled(pageForwardButton, false);
        webView.goForward();
    }

    private void checkPageButtons() {
        // With navigation off the buttons are left untouched, since they are hidden in that state.
        if (!isPageNavigationEnabled) {
            return;
        }

        setButtonEnabled(pageBackButton, webView.canGoBack());
        setButtonEnabled(pageForwardButton, webView.canGoForward());
    }

    private void setButtonEnabled(ImageButton button, boolean isEnabled) {
        button.setEnabled(isEnabled);
        button.setAlpha(isEnabled ? 1f : .5f);
    }

    public void setVisibility(final int visibility) {
        Unity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0, 1 and 2 map to visible, invisible and gone; any other value is ignored.
                switch (visibility) {
                    case 0:
                        webView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        webView.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        webView.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Any pause, such as the app going to the background, closes the dialog and unmutes Unity.
        super.onPause();
        close();
    }

    public void onError(String message) {
        // Event code 0 carries the error description as Args; code 1 from onPageFinished carries
        // none.
        SendMessage(new NativeEventArgs(getEventHandlerId(), 0, message));
    }

    public void onPageFinished() {
        SendMessage(new NativeEventArgs(getEventHandlerId(), 1));
        checkPageButtons();
    }

    public void onPageDone() {
        // Set before close so that the onDestroy that follows sends 2 instead of the default 3.
        webViewResult = 2;
        close();
    }

    public void onPageClose() {
        close();
    }


    /**
     * Serialization and send failures are logged, not thrown to the caller.
     */
    private void SendMessage(NativeEventArgs eventArgs) {
        try {
            Unity.sendMessage(JsonParser.toJson(eventArgs));
        }
        catch (Exception ex) {
            android.util.Log.e("Unity", ex.getMessage());
        }
    }
}
