/*
 * Checks the rules of the reminder add and edit screen. These are the default dates, refusal
 * without contacts or with blank content, and refusal of a start after the end or an end before
 * the start. The unpadded dates on screen are checked against the zero-padded values that are
 * stored. Editing an existing memo must keep its stored start date. The pick helper drives the
 * date and time dialogs, and memo reads the only stored memo.
 */
package com.dalberix.client.launcher.controller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalberix.client.launcher.controller.activity.NewMemoryActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Memory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReminderRulesTest extends AppTestBase {

    /**
     * This toast text is shown for both kinds of refused date range.
     */
    private static final String WRONG_SPAN = "请选择正确的时间段";

    @Test
    public void datesTimeAndRefusalsOfAddAndEdit() throws Exception {
        startLoggedIn();
        NewMemoryActivity add = start(NewMemoryActivity.class);
        Calendar c = Calendar.getInstance();
        // Today is shown unpadded as year-month-day; Calendar counts months from 0, so 1 is added.
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        assertEquals(today, text(add, R.id.tv_start_time).getText());
        assertEquals(today, text(add, R.id.tv_end_time).getText());

        // Both the contact and the content are missing here, and the contact check is the one
        // whose toast shows.
        click(add, R.id.tv_add);
        assertEquals("请选择要提醒的联系人!", ShadowToast.getTextOfLatestToast());
        // 爸爸 ticked, then the chooser cancelled: nobody is chosen
        ReminderJobTest.chooseContacts(add, AlertDialog.BUTTON_NEGATIVE, 0);
        ((EditText) add.findViewById(R.id.et_content)).setText("量血压");
        // Reset clears older toasts, so the latest toast can only come from the next click.
        ShadowToast.reset();
        click(add, R.id.tv_add);
        assertEquals("请选择要提醒的联系人!", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择提醒对象", text(add, R.id.tv_reminder).getText().toString());
        // a start after the end (today) is refused, neither shown nor kept
        ShadowToast.reset();
        // Month 2 is March, because the dialog counts months from 0; this start of 2099-3-10 is
        // after today's end.
        pick(add, R.id.rl_start_time, 2099, 2, 10);
        assertEquals(WRONG_SPAN, ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(add, R.id.tv_start_time).getText());
        // months and days of one or two digits: 2099-1-20 to 2099-10-5 is taken
        ShadowToast.reset();
        // The end is set first, so that the start of 2099-1-20 is not after it; month 9 is
        // October.
        pick(add, R.id.rl_end_time, 2099, 9, 5);
        pick(add, R.id.rl_start_time, 2099, 0, 20);
        // No toast means that both picks were accepted.
        assertEquals(0, ShadowToast.shownToastCount());
        // an end before the start is refused, and the end shown is kept
        pick(add, R.id.rl_end_time, 2099, 0, 12);
        assertEquals(WRONG_SPAN, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The time is shown unpadded, so 7 and 5 appear as 7:5.
        pick(add, R.id.rl_notify_time, 7, 5);
        assertEquals("2099-1-20", text(add, R.id.tv_start_time).getText());
        assertEquals("2099-10-5", text(add, R.id.tv_end_time).getText());
        assertEquals("7:5", text(add, R.id.tv_notify_time).getText());
        ReminderJobTest.chooseContacts(add, AlertDialog.BUTTON_POSITIVE, 0);
        ((EditText) add.findViewById(R.id.et_content)).setText("  ");
        click(add, R.id.tv_add);
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_content)).setText("量血压");
        click(add, R.id.tv_add);
        waitForToast("添加成功!");
        JsonObject memo = memo();
        // The stored values are zero-padded: 2099-1-20 becomes 2099-01-20 00:00:00, and 7:5
        // becomes 07:05:00.
        assertEquals("2099-01-20 00:00:00", memo.get("StartDate").getAsString());
        assertEquals("2099-10-05 00:00:00", memo.get("EndDate").getAsString());
        assertEquals("07:05:00", memo.get("ReminderTime").getAsString());

        // editing the time and a later end keeps the stored start; the stored dates are zero-padded
        MyApplication.selectedMemory = new Gson().fromJson(memo, Memory.class);
        NewMemoryActivity edit = start(NewMemoryActivity.class,
                new Intent(app(), NewMemoryActivity.class).putExtra("isEdit", true));
        // In edit mode the stored 07:05:00 is shown as HH:mm.
        assertEquals("07:05", text(edit, R.id.tv_notify_time).getText());
        ShadowToast.reset();
        pick(edit, R.id.rl_notify_time, 21, 30);
        // The new end of 2099-10-8 is after the stored start, so it is accepted.
        pick(edit, R.id.rl_end_time, 2099, 9, 8);
        assertEquals(0, ShadowToast.shownToastCount());
        click(edit, R.id.tv_add);
        waitForToast("修改成功!");
        memo = memo();
        assertEquals("2099-01-20 00:00:00", memo.get("StartDate").getAsString());
        assertEquals("2099-10-08 00:00:00", memo.get("EndDate").getAsString());
        assertEquals("21:30:00", memo.get("ReminderTime").getAsString());
    }

    /** Opens the picker of this row, sets it (year, month from 0, day; or hour, minute) and confirms. */
    private static void pick(NewMemoryActivity activity, int row, int... value) {
        click(activity, row);
        // The clicked row opens either a date or a time dialog, and its type decides which values
        // are used.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(value[0], value[1], value[2]);
        } else {
            ((TimePickerDialog) dialog).updateTime(value[0], value[1]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the screen update its text views from the confirmed dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each run stores a single memo, so index 0 of the fourth user's Memos is that memo.
     */
    private JsonObject memo() {
        return state().getAsJsonArray("Users").get(3).getAsJsonObject().getAsJsonArray("Memos").get(0)
                .getAsJsonObject();
    }
}
