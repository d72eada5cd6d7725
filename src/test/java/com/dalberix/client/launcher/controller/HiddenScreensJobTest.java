/*
 * Drives three activities started directly through AppTestBase's start, text and click helpers,
 * and checks what each shows and how it finishes. The water-wave view gets touch events by hand.
 * The website and reminder-history screens are checked for their title and back arrow. The
 * insurance field editor is run once for each "type" extra to check that it refuses blank input,
 * trims its answer and returns a code for each field.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dalberix.client.launcher.controller.activity.EditInsuranceMeansActivity;
import com.dalberix.client.launcher.controller.activity.HistoricalRecordActivity;
import com.dalberix.client.launcher.controller.activity.WaterWave;
import com.dalberix.client.launcher.controller.activity.WaterWaveActivity;
import com.dalberix.client.launcher.controller.activity.WebsiteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens that nothing, or only a hidden view, opens. */
public class HiddenScreensJobTest extends AppTestBase {

    @Test
    public void waterWaveDrawsEachTouch() {
        // Touches go straight to the view through dispatchTouchEvent, so the activity only
        // supplies the view; every event uses downTime and eventTime 0.
        WaterWave wave = (WaterWave) start(WaterWaveActivity.class).findViewById(R.id.water_wave);
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 60, 0));
        // Three events leave two circles. Because the MOVE point (30, 40) is at index 1, the UP
        // touch at (50, 60) added none.
        assertEquals(2, wave.circles.size());
        assertEquals(30f, wave.circles.get(1).cx, 0);
        assertEquals(40f, wave.circles.get(1).cy, 0);
    }

    @Test
    public void websiteAndReminderHistory() {
        WebsiteActivity web = start(WebsiteActivity.class);
        assertEquals("官方网站", text(web, R.id.tv_title).getText().toString());
        assertEquals("", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        click(web, R.id.iv_back);
        assertTrue(web.isFinishing());

        HistoricalRecordActivity history = start(HistoricalRecordActivity.class);
        assertEquals("历史提醒", text(history, R.id.tv_title).getText().toString());
        // Deleting all history leaves the screen open; only the back arrow finishes it.
        click(history, R.id.delete_all);
        assertFalse(history.isFinishing());
        click(history, R.id.iv_back);
        assertTrue(history.isFinishing());
    }

    @Test
    public void insuranceFieldEditorAnswersByField() {
        // Indexed by the "type" extra, so types 0, 1 and 2 must title the screen for name, phone
        // and ID number in that order.
        String[] titles = {"姓名", "联系电话", "身份证号"};
        for (int type = 0; type < 3; type++) {
            EditInsuranceMeansActivity edit = start(EditInsuranceMeansActivity.class,
                    new Intent(app(), EditInsuranceMeansActivity.class).putExtra("type", type));
            assertEquals(titles[type], text(edit, R.id.tv_title).getText().toString());
            // Whitespace-only input counts as blank, so save is refused with a toast and the
            // editor stays open.
            text(edit, R.id.et_common).setText("  ");
            click(edit, R.id.tv_save);
            assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
            // Spaces around the value are trimmed before it is returned in the "result" extra.
            text(edit, R.id.et_common).setText(" 13900000001 ");
            click(edit, R.id.tv_save);
            assertTrue(edit.isFinishing());
            // The result code is (type + 1) * 100, so type 2 answers 300 and the caller can tell
            // which field came back.
            assertEquals((type + 1) * 100, shadowOf(edit).getResultCode());
            assertEquals("13900000001", shadowOf(edit).getResultIntent().getStringExtra("result"));
        }
        // Started with no "type" extra, the editor shows the reminder for the real-name field.
        EditInsuranceMeansActivity edit = start(EditInsuranceMeansActivity.class);
        assertEquals("必须填写本人真实姓名", text(edit, R.id.remind).getText().toString());
        click(edit, R.id.iv_back);
        assertTrue(edit.isFinishing());
        // Leaving by the back arrow sets no result, so the caller gets RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
    }
}
