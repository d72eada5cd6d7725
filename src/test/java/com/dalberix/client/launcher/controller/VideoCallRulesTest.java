/*
 * Checks the rules of the call screens. These are the text shown for each dial failure code, the
 * codes that close the call after a delay, and the headset plug switching the speaker. They also
 * cover the two-digit call time, an unknown caller and the minute rollover. dial connects the
 * service as the saved master without the login screen, and fail returns the state text after a
 * failure.
 */
package com.dalberix.client.launcher.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalberix.client.launcher.controller.activity.InVideoCallActivity;
import com.dalberix.client.launcher.controller.activity.OutVideoCallActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.service.VideoCallControllerService;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSFarEnd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import static com.dalberix.client.launcher.controller.VideoCallJobTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoCallRulesTest extends AppTestBase {

    /** A dialled call with the call service connected as the saved master. */
    private static OutVideoCallActivity dial() {
        // A saved master lets the service connect when it is created, with no login screen.
        saveMaster();
        Robolectric.buildService(VideoCallControllerService.class).create();
        return start(OutVideoCallActivity.class, new Intent(app(), OutVideoCallActivity.class)
                .putExtra("data", "13900000001").putExtra("title", "爸爸").putExtra("url", ""));
    }

    /** The far end's dial failure with this code; what the state view then shows. */
    private static String fail(OutVideoCallActivity call, int code) {
        UCSFarEnd.failDial(code);
        // Idling delivers the failure to the screen before the state text is read.
        idle();
        return text(call, R.id.state).getText().toString();
    }

    @Test
    public void callbackErrorRangeShowsItsText() {
        OutVideoCallActivity call = dial();
        // Codes 300233 to 300250 each show their own text, and 300250 shows the unknown-error
        // text.
        assertEquals("回拨主叫没有绑定手机号码", fail(call, 300233));
        assertEquals("回拨被叫号码错误", fail(call, 300241));
        assertEquals("充值后才可以拨打国际电话", fail(call, 300242));
        assertEquals("回拨未知错误", fail(call, 300250));
        // Clearing the view shows that 300232 and 300251, on either side of that range, set no
        // text.
        text(call, R.id.state).setText("");
        assertEquals("", fail(call, 300232));
        assertEquals("", fail(call, 300251));
        // None of these failure codes closes the screen.
        assertFalse(call.isFinishing());
    }

    @Test
    public void refusalAndHangUpCodesCloseTheCall() {
        // codes and shown are parallel: code i must show text i.
        int[] codes = {300213, 300226, 300248};
        String[] shown = {"对方拒绝接听", "已挂断", "已挂断"};
        for (int i = 0; i < codes.length; i++) {
            // Each round dials afresh, because each of these codes closes its call.
            OutVideoCallActivity call = dial();
            assertTrue(UCSCall.isRinging());
            assertEquals(shown[i], fail(call, codes[i]));
            // The screen closes only after a delay, and advancing the clock by 1500 ms covers it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(call.isFinishing());
            assertFalse(UCSCall.isRinging());
        }
    }

    @Test
    public void headsetPlugSwitchesTheSpeaker() {
        dial();
        assertTrue(UCSCall.isSpeakerphoneOn());
        plug(1);
        assertFalse(UCSCall.isSpeakerphoneOn());
        assertEquals("耳机插入", ShadowToast.getTextOfLatestToast());
        // A plug broadcast with no state extra leaves the speaker as it was.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG), Manifest.permission.JPUSH_MESSAGE);
        idle();
        assertFalse(UCSCall.isSpeakerphoneOn());
        plug(0);
        assertTrue(UCSCall.isSpeakerphoneOn());
        assertEquals("耳机拔出", ShadowToast.getTextOfLatestToast());
    }

    /**
     * State 1 is asserted as a plugged headset and 0 as an unplugged one.
     */
    private static void plug(int state) {
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state),
                Manifest.permission.JPUSH_MESSAGE);
        idle();
    }

    @Test
    public void callTimeShowsMinutesAndSecondsInTwoDigits() throws Exception {
        OutVideoCallActivity call = dial();
        // In each pair the first value goes to htime and the second to mtime, each padded to two
        // digits; for example, {1, 5} shows 01:05.
        int[][] times = {{0, 7}, {0, 42}, {1, 5}, {3, 45}, {12, 5}, {12, 30}};
        String[] shown = {"00:07", "00:42", "01:05", "03:45", "12:05", "12:30"};
        for (int i = 0; i < times.length; i++) {
            ReflectionHelpers.setField(call, "htime", times[i][0]);
            ReflectionHelpers.setField(call, "mtime", times[i][1]);
            ((Handler) ReflectionHelpers.getField(call, "handler")).sendEmptyMessage(1);
            idle();
            assertEquals(shown[i], text(call, R.id.tv_time).getText().toString());
            assertEquals(shown[i], text(call, R.id.tv_time2).getText().toString());
        }

        // an unknown caller keeps the layout's name; after 59 seconds the minute goes up
        MyApplication.myContacts = new ArrayList<>();
        UCSFarEnd.callIn("13900000009");
        idle();
        ActivityController<InVideoCallActivity> c = Robolectric.buildActivity(InVideoCallActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        final InVideoCallActivity in = c.get();
        assertEquals("亲人", text(in, R.id.name).getText().toString());
        click(in, R.id.answer);
        // With mtime at 59 the next tick rolls the seconds over, so the text leaves 00:00 and
        // 00:59 and starts with 01:.
        ReflectionHelpers.setField(in, "mtime", 59);
        waitFor(() -> !text(in, R.id.time).getText().toString().matches("00:(00|59)"));
        assertTrue(text(in, R.id.time).getText().toString().startsWith("01:"));
        c.destroy();
    }
}
