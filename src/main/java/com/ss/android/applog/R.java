package com.ss.android.applog;

public final class R {
    public static final class string {
        public static final int app_name = 2131230725;
        public static final int hours_ago = 2131230756;
        public static final int just_now = 2131230757;
        public static final int minutes_ago = 2131230758;
    }
}
