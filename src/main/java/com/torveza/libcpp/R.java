package com.torveza.libcpp;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131492908;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 2131558405;
    }
}
