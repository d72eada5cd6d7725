/*
 * Drives the reminder feature through its screens, starting from a logged-in main screen. It opens
 * the reminder tab, adds one reminder for two contacts, and checks the two memos that land in the
 * JSON returned by state(). It then reloads the list, edits 妈妈's reminder and deletes 爸爸's. The
 * static helpers list and chooseContacts are also used by ReminderRulesTest, and memos reads the
 * stored memos of the fourth user.
 */
package com.dalberix.client.launcher.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.activity.NewMemoryActivity;
import com.dalberix.client.launcher.controller.fragment.MemorFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

public class ReminderJobTest extends AppTestBase {

    @Test
    public void addListEditDelete() throws Exception {
        final MainActivity main = startLoggedIn();
        click(main, R.id.ll_memory);
        // list(main) casts the fragment's view, so the MemorFragment must be in the container
        // before it is called.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.list) instanceof MemorFragment);
        final ListView list = list(main);
        waitFor(() -> list.getAdapter() != null);
        click(main, R.id.new_memory);
        NewMemoryActivity add = next(main, NewMemoryActivity.class);
        // a ready-made text, then the contacts 爸爸 and 妈妈
        click(add, R.id.message);
        // The message button opens a list of ready-made texts, and item 0 is the one asserted
        // next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("该吃药了", text(add, R.id.et_content).getText().toString());
        // The contact rows 0 and 1 are 爸爸 and 妈妈, and tv_reminder shows each chosen name after a
        // space.
        chooseContacts(add, AlertDialog.BUTTON_POSITIVE, 0, 1);
        assertEquals(" 爸爸 妈妈", text(add, R.id.tv_reminder).getText());
        click(add, R.id.tv_add);
        // One memo is stored per chosen contact, so two contacts give two memos; the add screen
        // closes once they are sent.
        waitFor(() -> memos().size() == 2 && add.isFinishing());
        // No date was picked, so both stored dates are today at midnight in yyyy-MM-dd HH:mm:ss
        // form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        // both are sent at once, so either may be kept first: 妈妈's is the one at mum
        int mum = "1002".equals(memos().get(1).getAsJsonObject().get("ReminderUserId").getAsString()) ? 1 : 0;
        for (int i = 0; i < 2; i++) {
            JsonObject memo = memos().get(i).getAsJsonObject();
            assertEquals(i == mum ? "1002" : "1001", memo.get("ReminderUserId").getAsString());
            assertEquals("该吃药了", memo.get("Content").getAsString());
            assertEquals(today, memo.get("StartDate").getAsString());
            assertEquals(today, memo.get("EndDate").getAsString());
        }

        // back on the list, which reloads
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        // The adapter reaches two rows only after the reload that the resume triggers.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row mum is 妈妈's, because the rows follow the stored order of the memos.
        View row = list.getAdapter().getView(mum, null, list);
        assertEquals("妈妈", ((TextView) row.findViewById(R.id.tv_name)).getText());
        assertEquals("该吃药了", ((TextView) row.findViewById(R.id.tv_date)).getText());
        String day = new SimpleDateFormat("MM/dd").format(new Date());
        // tv_start_and_end shows the start and end as MM/dd joined by a dash; both are today here.
        assertEquals(day + "-" + day, ((TextView) row.findViewById(R.id.tv_start_and_end)).getText());

        // edit 妈妈's: typed text, the stored dates kept
        row.performClick();
        // Tapping a row reopens NewMemoryActivity in edit mode, which its 修改提醒 title shows.
        NewMemoryActivity edit = next(main, NewMemoryActivity.class);
        assertEquals("修改提醒", text(edit, R.id.tv_title).getText());
        ((EditText) edit.findViewById(R.id.et_content)).setText("记得量血压");
        click(edit, R.id.tv_add);
        waitForToast("修改成功!");
        // The edit rewrites the memo at the same index, keeping its user and its start date.
        JsonObject memo = memos().get(mum).getAsJsonObject();
        assertEquals("记得量血压", memo.get("Content").getAsString());
        assertEquals("1002", memo.get("ReminderUserId").getAsString());
        assertEquals(today, memo.get("StartDate").getAsString());

        // delete the other
        list.getAdapter().getView(1 - mum, null, list).performClick();
        NewMemoryActivity del = next(main, NewMemoryActivity.class);
        click(del, R.id.tv_delete);
        waitForToast("删除成功!");
        assertEquals(1, memos().size());
        assertEquals("记得量血压", memos().get(0).getAsJsonObject().get("Content").getAsString());
    }

    /**
     * The fragment in the R.id.list container has its own ListView with the same id, found inside
     * the fragment's view.
     */
    static ListView list(MainActivity main) {
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.list).getView()
                .findViewById(R.id.list);
    }

    /** Taps the contact row, waits for the choice, ticks these rows and presses the button (OK or cancel). */
    static void chooseContacts(NewMemoryActivity add, int button, int... rows) throws Exception {
        // The earlier dialog is kept so that the wait below sees a new one rather than the message
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(add, R.id.rl_reminder);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int row : rows) {
            // Each item click ticks a row, so a row passed twice would be clicked twice.
            choice.getListView().performItemClick(null, row, row);
        }
        choice.getButton(button).performClick();
        // Idling runs the posted work, so the chosen names are shown before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fourth user (index 3) of the state's Users array is the one whose Memos receive the new
     * reminders.
     */
    JsonArray memos() {
        return state().getAsJsonArray("Users").get(3).getAsJsonObject().getAsJsonArray("Memos");
    }
}
