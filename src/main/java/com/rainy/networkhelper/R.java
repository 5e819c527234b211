package com.rainy.networkhelper;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131165187;
        public static final int AppTheme = 2131165188;
    }

    public static final class string {
        public static final int error_no_internet_connection = 2131099860;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837619;
    }
}
