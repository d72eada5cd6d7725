/*
 * Checks both routes out of the start screen. Without a saved user it opens login and finishes
 * itself. With a saved master it logs in again, starts the video call service and shows the main
 * screen with the index tab selected.
 */
package com.dalberix.client.launcher.controller;

import com.dalberix.client.launcher.controller.activity.LoginActivity;
import com.dalberix.client.launcher.controller.activity.StartActivity;
import com.dalberix.client.launcher.controller.service.VideoCallControllerService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends AppTestBase {

    @Test
    public void withoutSavedUserOpensLogin() {
        StartActivity start = start(StartActivity.class);
        next(start, LoginActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void savedUserLogsInAgainAndReachesTabs() throws Exception {
        saveMaster();
        StartActivity start = start(StartActivity.class);
        MainActivity main = waitForNext(start, MainActivity.class);
        assertTrue(state().get("Tls").toString().contains("/v1/YxLogin/Master")); // the password went over TLS
        // The service that the login starts is the video call controller.
        assertEquals(VideoCallControllerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // A selected index icon means the index tab is the first tab shown.
        assertTrue(main.findViewById(R.id.iv_index).isSelected());
    }
}
