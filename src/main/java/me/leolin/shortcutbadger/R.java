package me.leolin.shortcutbadger;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2131099769;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034186;
        public static final int activity_vertical_margin = 2131034187;
    }

    public static final class string {
        public static final int action_settings = 2131427359;
        public static final int app_name = 2131427360;
        public static final int hello_world = 2131427389;
    }

    public static final class menu {
        public static final int main = 2131361793;
    }

    public static final class layout {
        public static final int activity_main = 2131296283;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492868;
        public static final int AppTheme = 2131492869;
    }
}
