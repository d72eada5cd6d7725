/*
 * Stand-in for the Umeng update service: a plain stand-in that asks no server and downloads
 * nothing. Written from its callers (MainActivity, GuanyuActivity).
 * The latest version is the JVM system property "umeng.latestVersion" (absent or empty: no
 * update), read at each check. There is an update (status 0) when it is newer than the app's
 * versionName, compared as dotted numbers; otherwise the status is 1.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class UmengUpdateAgent {

    /** The system property naming the latest version. */
    private static final String LATEST_VERSION = "umeng.latestVersion";

    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** Checks and shows the update dialog only when there is an update. */
    public static void update(Context context) {
        UpdateResponse response = check(context);
        if (response != null) {
            showUpdateDialog(context, response);
        }
    }

    /** Checks and reports the result to the listener (if one is set), on the calling thread. */
    public static void forceUpdate(Context context) {
        UpdateResponse response = check(context);
        if (listener != null) {
            listener.onUpdateReturned(response != null ? 0 : 1, response);
        }
    }

    /** A plain dialog naming the newer version; it only closes. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + response.version)
                .setPositiveButton("确定", null)
                .show();
    }

    /** The update when the latest version is newer than the app's, else null. */
    private static UpdateResponse check(Context context) {
        String latest = System.getProperty(LATEST_VERSION);
        if (latest == null || latest.trim().length() == 0) {
            return null;
        }
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (compare(latest.trim(), current) <= 0) {
            return null;
        }
        UpdateResponse response = new UpdateResponse();
        response.version = latest.trim();
        return response;
    }

    /** Compares dotted numbers part by part ("1.10" &gt; "1.9", "1.0" == "1"); a part that is no number counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
