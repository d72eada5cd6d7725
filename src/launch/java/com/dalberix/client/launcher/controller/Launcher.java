/*
 * Drives a launch of the app under Robolectric. It makes sure something accepts connections on the
 * API port and hands that port to AppTestBase.useApi. It then starts whichever activity answers
 * the MAIN/LAUNCHER intent for this package. Next it keeps idling the main looper, always watching
 * the most recently started activity. Finally it prints that activity's class name and its visible
 * texts.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberix.stub.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a run (mvn -Plaunch test): Robolectric is the phone. It starts the app from
 * its MAIN/LAUNCHER intent against the API stand-in on -Dapi.port (starting one there when none
 * runs), follows the screens the app opens and prints the texts of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // The port comes from the system property api.port, and is 8089 when the property is
        // unset.
        int port = Integer.getInteger("api.port", 8089);
        // A successful connect means a server already listens there, so none is started; any
        // failure to connect starts ApiServer on that port.
        try {
            new Socket("127.0.0.1", port).close();
        } catch (Exception e) {
            ApiServer.start(port);
        }
        AppTestBase.useApi(port);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if no activity in this package answers
        // MAIN/LAUNCHER.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), intent);
        // Polls for up to 10 s. Each newly started activity moves the deadline to 3 s after it, so
        // the loop ends 3 s after the last navigation. For example, a screen opened at 1.2 s ends
        // the loop near 4.2 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(Class.forName(next.getComponent().getClassName()), next);
                end = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Class<?> cls, Intent intent) {
        // setup() drives create, start, resume and visible, so the view tree exists before it is
        // printed.
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree. A
     * TextView prints its text followed by [hint] when either is non-empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (text.length() > 0 || hint.length() > 0) {
                System.out.println(text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
