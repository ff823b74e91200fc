package com.zalvito.kungfuAR;

public final class R {

    public static final class style {
        public static final int BaseUnityTheme = 2131099648;
        public static final int UnityThemeSelector = 2131099649;
        public static final int UnityThemeSelector_Translucent = 2131099650;
        public static final int web_view_theme = 2131099651;
    }

    public static final class drawable {
        public static final int advrty_logo = 2130771968;
        public static final int back_page = 2130771969;
        public static final int close_button = 2130771970;
        public static final int forward_page = 2130771971;
    }

    public static final class id {
        public static final int pelrivia_web_view = 2130837504;
        public static final int pelrivia_web_view_back_page = 2130837505;
        public static final int pelrivia_web_view_close_btn = 2130837506;
        public static final int pelrivia_web_view_forward_page = 2130837507;
    }

    public static final class layout {
        public static final int web_view_layout = 2130903040;
    }

    public static final class mipmap {
        public static final int app_icon = 2130968576;
        public static final int app_icon_round = 2130968577;
    }

    public static final class string {
        public static final int app_name = 2131034112;
    }
}
