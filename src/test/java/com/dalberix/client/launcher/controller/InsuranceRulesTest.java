/*
 * Checks the insurance screens against the local server. The list screen fails to load and gets no
 * adapter. On the detail form, submit checks name, ID number and phone in that order, and the
 * server then refuses the one fully valid form. A second test posts two records for one Imei
 * straight to the server, then checks that the detail screen shows the later record as reviewed
 * and locks the form.
 */
package com.dalberix.client.launcher.controller;

import android.content.Intent;
import android.widget.ListView;

import com.dalberix.client.launcher.controller.activity.InsuranceActivity;
import com.dalberix.client.launcher.controller.activity.InsuranceDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;

public class InsuranceRulesTest extends AppTestBase {

    /**
     * Builds the detail screen's intent from the Name, Account and Imei extras; with all three
     * empty the form opens blank.
     */
    static Intent detail(String name, String account, String imei) {
        return new Intent(app(), InsuranceDetailActivity.class)
                .putExtra("Name", name).putExtra("Account", account).putExtra("Imei", imei);
    }

    @Test
    public void refusalsOfListAndForm() throws Exception {
        ListView list = (ListView) start(InsuranceActivity.class).findViewById(R.id.list);
        waitForToast("获取失败");
        assertNull(list.getAdapter());

        InsuranceDetailActivity d = start(InsuranceDetailActivity.class, detail("", "", ""));
        waitForToast("刷新成功");
        // Each row is name, ID number, phone and the expected toast. The first failing check picks
        // the toast, so the rows fill the fields one stage at a time. The 18-digit IDs fail on
        // month 13, day 32 and a lower-case x. The 15-digit ID passes. The phones fail on a 154
        // prefix and on having ten digits, and the last row reaches the server.
        String[][] cases = {
                {"", "", "", "请输入姓名"},
                {"张三", "", "", "请输入身份证号"},
                {"张三", "110101199013011234", "", "请输入正确的身份证号"},
                {"张三", "110101199001321234", "", "请输入正确的身份证号"},
                {"张三", "11010119900101123x", "", "请输入正确的身份证号"},
                {"张三", "110101900101123", "", "请输入联系方式"},
                {"张三", "110101900101123", "15412345678", "请输入正确的联系方式"},
                {"张三", "110101900101123", "1391234567", "请输入正确的联系方式"},
                {"张三", "110101900101123", "19912345678", "提交失败，请重试"}};
        for (String[] c : cases) {
            // Without the reset, the same toast left by an earlier case would satisfy waitForToast
            // at once.
            ShadowToast.reset();
            text(d, R.id.name).setText(c[0]);
            text(d, R.id.sn).setText(c[1]);
            text(d, R.id.phone).setText(c[2]);
            click(d, R.id.submit);
            waitForToast(c[3]);
        }
        // No refused or failed submit stored a record on the server.
        assertEquals(0, state().getAsJsonArray("Insurance").size());
    }

    @Test
    public void lastRecordShowsItsReview() throws Exception {
        // Two records for the same Imei, with State 0 and then State 1, posted without the app.
        for (String r : new String[] {"Name=Li&State=0", "Name=Wang&State=1"}) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://imei.service.example/BaoXiao/AddBaoXiaoInfo?"
                    + r + "&CarId=110101900101123&Phone=13900000001&Imei=860000000000011").openConnection();
            c.setRequestMethod("POST");
            assertEquals(200, c.getResponseCode());
        }
        InsuranceDetailActivity d = start(InsuranceDetailActivity.class,
                detail("爸爸", "13900000001", "860000000000011"));
        // The detail screen shows the later record: name Wang, status shown as review passed, and
        // the phone field disabled so the record cannot be edited.
        waitFor(() -> "审核成功".equals(text(d, R.id.order_status).getText().toString()));
        assertEquals("Wang", text(d, R.id.name).getText().toString());
        assertFalse(d.findViewById(R.id.phone).isEnabled());
    }
}
