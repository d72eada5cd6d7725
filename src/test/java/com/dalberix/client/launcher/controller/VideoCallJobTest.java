/*
 * Runs video calls against UCSFarEnd, which plays the far end of each call. loginWithCallService
 * logs in through the login screen and creates the call service from the intent the login sent.
 * The tests cover an outgoing call that is answered, timed and hung up by the far end, then an
 * offline failure that the user hangs up. They also cover an incoming call that rings and is
 * answered and hung up locally. idle and loginWithCallService are shared with VideoCallRulesTest.
 */
package com.dalberix.client.launcher.controller;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalberix.client.launcher.controller.activity.InVideoCallActivity;
import com.dalberix.client.launcher.controller.activity.LoginActivity;
import com.dalberix.client.launcher.controller.activity.OutVideoCallActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.service.VideoCallControllerService;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSFarEnd;
import com.yzx.api.UCSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.yzx.api.UCSCall.CallState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoCallJobTest extends AppTestBase {

    /** Logs in on the login screen of a fresh install, and runs the call service that the login started. */
    static void loginWithCallService() throws Exception {
        LoginActivity login = AccountJobTest.openLogin();
        AccountJobTest.type(login, R.id.et_phone, MASTER);
        AccountJobTest.type(login, R.id.et_password, PASSWORD);
        AccountJobTest.tap(login, R.id.login);
        waitForNext(login, MainActivity.class);
        // Robolectric records a started service without creating it, so it is built below from
        // that same intent.
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull("no call service started", service);
        assertEquals(VideoCallControllerService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(VideoCallControllerService.class, service).create();
        // The account matching the login shows that the service connected as the master.
        assertEquals(MASTER, UCSService.getAccount());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outgoingCallIsAnsweredTimedAndHungUp() throws Exception {
        loginWithCallService();
        // as the index list's video action opens it
        Intent dial = new Intent(app(), OutVideoCallActivity.class)
                .putExtra("data", "13900000001").putExtra("title", "爸爸").putExtra("url", "");
        ActivityController<OutVideoCallActivity> c = Robolectric.buildActivity(OutVideoCallActivity.class, dial).setup();
        final OutVideoCallActivity call = c.get();
        // setup runs the screen's creation, and dialling starts at once.
        assertEquals(DIALLING, UCSCall.getCallState());
        assertEquals("13900000001", UCSCall.getNumber());
        assertEquals("爸爸", text(call, R.id.name).getText().toString());

        UCSFarEnd.answer();
        idle();
        // After the answer, the tips hide and the call timer shows.
        assertEquals(View.GONE, call.findViewById(R.id.tips).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_time).getVisibility());
        // The wait ends once the timer leaves 00:00, so the timer ticks.
        waitFor(() -> !"00:00".equals(text(call, R.id.tv_time).getText().toString()));
        UCSFarEnd.hangUp();
        idle();
        assertTrue(call.isFinishing());
        // The first screen is destroyed before the second call starts.
        c.destroy();

        // a second call: the phone is offline, the user hangs up
        OutVideoCallActivity again = start(OutVideoCallActivity.class, dial);
        UCSFarEnd.failDial(300214);
        idle();
        assertEquals("该用户已离线", text(again, R.id.state).getText().toString());
        assertEquals("该用户不在线!", ShadowToast.getTextOfLatestToast());
        // Unlike a refusal, the offline failure leaves the screen open until the user taps hungup.
        assertFalse(again.isFinishing());
        click(again, R.id.hungup);
        assertTrue(again.isFinishing());
        // A local hang-up returns the call state to IDLE and stops the ringing.
        assertEquals(IDLE, UCSCall.getCallState());
        assertFalse(UCSCall.isRinging());
    }

    @Test
    public void incomingCallRingsIsAnsweredAndHungUp() throws Exception {
        loginWithCallService();
        // The caller's name is looked up in myContacts, so the list must be loaded first.
        waitFor(() -> MyApplication.myContacts != null); // the index list has loaded
        UCSFarEnd.callIn("13900000001");
        idle();
        // The incoming call starts InVideoCallActivity; Robolectric only records that intent, so
        // the screen is built from it.
        Intent ring = shadowOf(app()).getNextStartedActivity();
        assertEquals(InVideoCallActivity.class.getName(), ring.getComponent().getClassName());
        ActivityController<InVideoCallActivity> c = Robolectric.buildActivity(InVideoCallActivity.class, ring).setup();
        InVideoCallActivity call = c.get();
        // 13900000001 is 爸爸 in the loaded contacts.
        assertEquals("爸爸", text(call, R.id.name).getText().toString());
        assertTrue(UCSCall.isRinging());

        click(call, R.id.answer);
        // Answering moves the call to TALKING, stops the ringing and swaps the answer button for
        // hungup2.
        assertEquals(TALKING, UCSCall.getCallState());
        assertFalse(UCSCall.isRinging());
        assertEquals(View.GONE, call.findViewById(R.id.answer).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.hungup2).getVisibility());

        click(call, R.id.hungup2);
        assertTrue(call.isFinishing());
        assertEquals(IDLE, UCSCall.getCallState());
        c.destroy();
    }
}
