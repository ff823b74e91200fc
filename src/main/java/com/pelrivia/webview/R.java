package com.pelrivia.webview;

/**
 * Wrapper for generated resources class
 */
public final class R {
    private R() {

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f050000;
    }

    public static final class layout {
        private layout() {
        }

        public static final int web_view_layout = 0x7f030000;
    }

    public static final class id {
        private id() {
        }

        public static final int pelrivia_web_view = 0x7f020000;
        public static final int pelrivia_web_view_back_page = 0x7f020001;
        public static final int pelrivia_web_view_close_btn = 0x7f020002;
        public static final int pelrivia_web_view_forward_page = 0x7f020003;
    }

    public static final class style {
        private style() {
        }

        public static final int web_view_theme = 0x7f060003;
    }

    public static final class drawable {

        public static final int advrty_logo = 0x7f010000;
        public static final int back_page = 0x7f010001;
        public static final int close_button = 0x7f010002;
        public static final int forward_page = 0x7f010003;

        private drawable() {
        }
    }
}
