package com.example.administrator.httputils;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int app_name = 2131034166;

        public string() {
        }
    }
}
