/*
 * Checks the screens the personal tab opens: the insurance list with its info pages and detail
 * form, the help page, and the about page with its version check. Each test logs in with
 * fromCentre, taps the tab and then an entry, and opens the screen that entry started from its
 * intent. shown turns visibilities into a string of 1s and 0s, and started turns a launched intent
 * into its action and data, so expectations are compared as plain strings. The @After step clears
 * the version property that one test sets.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalberix.client.launcher.controller.activity.ExplainActivity;
import com.dalberix.client.launcher.controller.activity.GuanyuActivity;
import com.dalberix.client.launcher.controller.activity.GuanyuJieshaoActivity;
import com.dalberix.client.launcher.controller.activity.InsuranceActivity;
import com.dalberix.client.launcher.controller.activity.InsuranceDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Insurance, help and about, as my centre opens them. */
public class CentreJobTest extends AppTestBase {

    @After
    public void noUpdate() {
        System.clearProperty("umeng.latestVersion");
    }

    private <T extends Activity> T fromCentre(int id, Class<T> cls) throws Exception {
        MainActivity main = startLoggedIn();
        click(main, R.id.ll_personal);
        // The entry views exist only after the tab is shown, so the test waits for the id before
        // clicking it.
        waitFor(() -> main.findViewById(id) != null);
        click(main, id);
        return next(main, cls);
    }

    static String shown(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            // The digits keep the order of the ids. For example, first visible and second gone
            // gives 10; INVISIBLE and GONE both give 0.
            s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return s;
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Removes the intent from Robolectric's queue; if nothing was started, a
        // NullPointerException fails the test.
        return i.getAction() + " " + i.getData();
    }

    @Test
    public void insurancePagesReviewAndSubmission() throws Exception {
        InsuranceActivity ins = fromCentre(R.id.ll_insurance, InsuranceActivity.class);
        ListView list = (ListView) ins.findViewById(R.id.list);
        // The list fills from the server reply, and the seed data gives three rows.
        waitFor(() -> list.getChildCount() == 3);
        String[] titles = {"保障条款", "投保流程", "理赔流程"};
        int[] rows = {R.id.baoxian_tiaokuan, R.id.toubao_liucheng, R.id.lipei_liucheng};
        GuanyuJieshaoActivity[] pages = new GuanyuJieshaoActivity[3];
        // Each row opens its own page, and its title is checked against the entry at the same
        // index in titles.
        for (int i = 0; i < 3; i++) {
            click(ins, rows[i]);
            pages[i] = next(ins, GuanyuJieshaoActivity.class);
            assertEquals(titles[i], text(pages[i], R.id.tv_title).getText().toString());
        }
        assertEquals("http://app.vendor.example/baoxian/bxtk.html",
                shadowOf((WebView) pages[0].findViewById(R.id.webview)).getLastLoadedUrl());
        click(pages[1], R.id.phone_1);
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", started(pages[1]));
        click(pages[1], R.id.phone_2);
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0001", started(pages[1]));
        // Two checks in one string: the image on the third page and the scroll view on the second
        // page must both be visible.
        assertEquals("11", shown(pages[2], R.id.iv_lipei) + shown(pages[1], R.id.sv_toubao));

        assertEquals("爸爸", text(ins, R.id.nick_name).getText().toString());
        list.getChildAt(1).performClick();
        InsuranceDetailActivity d = next(ins, InsuranceDetailActivity.class);
        // The detail fields are read only after the toast shows that the load has finished.
        waitForToast("刷新成功");
        assertEquals("爸爸 13900000001 860000000000011", text(d, R.id.name).getText() + " "
                + text(d, R.id.phone).getText() + " " + text(d, R.id.imei).getText());
        EditText sn = (EditText) d.findViewById(R.id.sn);
        // A 16-character number is refused on the client: the toast appears at once and the
        // server's Insurance list stays empty, so nothing was sent.
        sn.setText("1101011990010112");
        click(d, R.id.submit);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, state().getAsJsonArray("Insurance").size());
        // The 18-character form ending in X passes the check, and the request is sent.
        sn.setText("11010119900101123X");
        click(d, R.id.submit);
        waitForToast("提交成功");
        // The expected JSON fixes both the field order and the values the server stored, with
        // State 0 for a new request.
        assertEquals("{\"Name\":\"爸爸\",\"CarId\":\"11010119900101123X\",\"Phone\":\"13900000001\","
                + "\"Imei\":\"860000000000011\",\"State\":\"0\"}",
                state().getAsJsonArray("Insurance").get(0).toString());
        // After a successful submit the status row shows and the submit button hides.
        assertEquals("10", shown(d, R.id.rl_status, R.id.submit));

        // Opening the same row again must read back the stored request: the status text, the same
        // visibilities, the number filled in and the field disabled.
        list.getChildAt(1).performClick();
        InsuranceDetailActivity again = next(ins, InsuranceDetailActivity.class);
        waitFor(() -> "审核中".equals(text(again, R.id.order_status).getText().toString()));
        assertEquals("10", shown(again, R.id.rl_status, R.id.submit));
        assertEquals("11010119900101123X", text(again, R.id.sn).getText().toString());
        assertFalse(again.findViewById(R.id.sn).isEnabled());
    }

    @Test
    public void helpSectionsOpenOneAtATime() throws Exception {
        ExplainActivity e = fromCentre(R.id.ll_explain, ExplainActivity.class);
        click(e, R.id.ll_explain_1);
        // The first section shows only the first icon. Tapping the second section switches to the
        // second icon, and tapping it again hides both icons while v_line_2 shows, so at most one
        // section is open.
        assertEquals("10", shown(e, R.id.iv_issue_1, R.id.iv_issue_2));
        click(e, R.id.ll_explain_2);
        assertEquals("01", shown(e, R.id.iv_issue_1, R.id.iv_issue_2));
        click(e, R.id.ll_explain_2);
        assertEquals("001", shown(e, R.id.iv_issue_1, R.id.iv_issue_2, R.id.v_line_2));
    }

    @Test
    public void aboutVersionUpdateAndPages() throws Exception {
        GuanyuActivity g = fromCentre(R.id.ll_guanyu, GuanyuActivity.class);
        assertEquals("1.0版", text(g, R.id.version).getText().toString());
        // This property decides the result of the update check: set to 1.1, an alert shows the
        // latest version; cleared, a toast reports no update.
        System.setProperty("umeng.latestVersion", "1.1");
        click(g, R.id.ll_check_vison);
        assertEquals("最新版本：1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        System.clearProperty("umeng.latestVersion");
        click(g, R.id.ll_check_vison);
        assertEquals("无更新", ShadowToast.getTextOfLatestToast());

        int[] rows = {R.id.ll_production, R.id.ll_func, R.id.tv_protocal};
        // Each row passes its index, 0, 1 or 2, as the type extra to the same page class, and all
        // three pages share one title.
        for (int i = 0; i < 3; i++) {
            click(g, rows[i]);
            GuanyuJieshaoActivity page = next(g, GuanyuJieshaoActivity.class);
            assertEquals(i, page.getIntent().getIntExtra("type", -1));
            assertEquals("介绍", text(page, R.id.tv_title).getText().toString());
        }
        // Phone and website start ACTION_CALL and ACTION_VIEW intents, and their data is compared
        // as text.
        click(g, R.id.phone);
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", started(g));
        click(g, R.id.website);
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example/", started(g));
    }
}
