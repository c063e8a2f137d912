package com.android.eldbox_api;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131951680;

        private string() {
        }
    }
}
