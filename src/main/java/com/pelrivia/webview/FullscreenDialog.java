/*
 * Shows a dialog in immersive fullscreen and passes the back key to a handler. Each time it
 * applies hide-navigation and fullscreen flags to its own window, it first records the Unity
 * activity's system UI flags. It applies the flags on show and again on every focus change. When
 * the dialog stops, it restores the recorded flags on the activity.
 */
package com.pelrivia.webview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.pelrivia.utils.Unity;

public class FullscreenDialog extends Dialog {
    private int cachedUiOptions;
    private int eventHandlerId;

    IBackButtonHandler backButtonHandler;

    public FullscreenDialog(@NonNull Context context, int themeResId, int eventHandlerId, IBackButtonHandler backButtonHandler) {
        super(context, themeResId);
        this.eventHandlerId = eventHandlerId;
        this.backButtonHandler = backButtonHandler;
    }

    @Override
    public void show() {
        super.show();
        setSystemUiVisibility();
    }

    private void setSystemUiVisibility() {
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        final View decorView = getWindow().getDecorView();

        View curDecorView = Unity.getActivity().getWindow().getDecorView();
        // The cached flags come from the activity, not from this dialog, and are read again on
        // every focus change, so onStop restores the activity's most recent flags.
        cachedUiOptions = curDecorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setSystemUiVisibility();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the handler, and returning false reports the key as unhandled; every
            // other key keeps the default Dialog handling.
            backButtonHandler.OnBackButtonClicked();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();

        View decorView = Unity.getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(cachedUiOptions);
    }
}
