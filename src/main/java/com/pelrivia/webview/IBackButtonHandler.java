package com.pelrivia.webview;

/**
 * Takes the back key from FullscreenDialog.
 */
public interface IBackButtonHandler {

    /**
     * Called for each back key press the dialog passes on.
     */
    void OnBackButtonClicked();
}
