/*
 * Drives the login, register and password-reset screens end to end under Robolectric, then checks
 * the server-side records in state(): Users, Sessions and the request paths listed under Tls.
 * Screens are reached by tapping and typing as a person would. The login test checks that the
 * contacts list and the SOS phone list both fill. The SMS flows read the sent code back from
 * api.lastCode and wait for the asynchronous check to show its tick. The static helpers are reused
 * by AccountRulesTest.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.activity.ChooseChildrenMachineActivity;
import com.dalberix.client.launcher.controller.activity.LoginActivity;
import com.dalberix.client.launcher.controller.activity.RegisterActivity;
import com.dalberix.client.launcher.controller.activity.RemberPasswordActivity;
import com.dalberix.client.launcher.controller.activity.StartActivity;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobTest extends AppTestBase {

    /**
     * setText goes through the field like typing, so any listeners on it react as they would to
     * input.
     */
    static void type(Activity a, int id, String s) {
        text(a, id).setText(s);
    }

    /** Taps as a person would: only an enabled view takes the tap. */
    static void tap(Activity a, int id) {
        // Fails with the view id when the view is disabled, so a test cannot push through a button
        // the screen has locked.
        assertTrue("disabled " + id, a.findViewById(id).isEnabled());
        click(a, id);
    }

    static LoginActivity openLogin() {
        return next(start(StartActivity.class), LoginActivity.class);
    }

    /** The account's user as the stand-in keeps it, or null. */
    JsonObject user(String account) {
        // Scans the Users array for the first entry whose Account equals the given phone; no match
        // returns null.
        for (JsonElement e : state().getAsJsonArray("Users")) {
            if (account.equals(e.getAsJsonObject().get("Account").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Asks for a code, types what the SMS brought, and waits for the check's tick. */
    void enterSmsCode(final Activity a, String phone) throws Exception {
        type(a, R.id.et_phone, phone);
        tap(a, R.id.btn_getcode);
        final TextView getCode = text(a, R.id.btn_getcode);
        // A disabled button showing the countdown text shows that the code request was accepted
        // before the code is read.
        waitFor(() -> !getCode.isEnabled() && getCode.getText().toString().endsWith("秒重新获取"));
        // Typing the code the api recorded for this phone is what starts the check.
        type(a, R.id.et_code, api.lastCode(phone));
        final View statu = a.findViewById(R.id.iv_statu_bg);
        // The status image has no background until the check answers, so the assertion waits for
        // one and then expects the tick drawable.
        waitFor(() -> statu.getBackground() != null);
        assertEquals(R.drawable.queren, shadowOf(statu.getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginReachesTabsAndBothClientsGetData() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.login);
        // An empty form is refused by the screen itself: a toast and no new activity.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_phone, MASTER);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.login);
        MainActivity main = waitForNext(login, MainActivity.class);
        // Login finishes itself once the main screen is started, so back does not return to it.
        assertTrue(login.isFinishing());
        // The session holds the same uid that loginStateKeptAndCleared reads back from the saved
        // user.
        assertTrue(state().getAsJsonArray("Sessions").toString().contains("1004"));
        assertTrue(state().get("Tls").toString().contains("/v1/YxLogin/Master")); // the password went over TLS

        // the index list posts through MyApplication.httpUtils
        waitFor(() -> MyApplication.myContacts != null);
        // Two contacts arrive, and the first one's nickname also checks their order.
        assertEquals(2, MyApplication.myContacts.size());
        assertEquals("爸爸", MyApplication.myContacts.get(0).NickName);

        // the phone list of the SOS menu asks through HttpUtils.getInstance()
        click(main, R.id.ll_personal);
        // Runs pending main-looper work so the ll_personal click has taken effect before ll_sos is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.ll_sos);
        final ListView list = (ListView) next(main, ChooseChildrenMachineActivity.class).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The same two contacts show here too; reading item 1 checks the order on this path as
        // well.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("妈妈", ((ContactsInfo) list.getAdapter().getItem(1)).NickName);
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Get-code starts disabled while no phone has been typed.
        assertFalse(text(reg, R.id.btn_getcode).isEnabled());
        enterSmsCode(reg, "17712345678");
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_repassword, "abc123");
        type(reg, R.id.nickName, "小红");
        // Register stays disabled with every field filled until the agreement mark iv_see_end is
        // tapped.
        assertFalse(text(reg, R.id.btn_register).isEnabled());
        tap(reg, R.id.iv_see_end);
        tap(reg, R.id.btn_register);
        waitForToast("注册成功!");
        assertTrue(reg.isFinishing());
        JsonObject u = user("17712345678");
        assertEquals("abc123", u.get("Pwd").getAsString());
        assertEquals("小红", u.get("NickName").getAsString());
        // Exactly these two TLS requests, in this order, and nothing else in the flow.
        assertEquals("[\"/v1/common/ComServerG\",\"/v1/Register/Master\"]", state().get("Tls").toString());
        assertTrue(u.has("Slaves"));
    }

    @Test
    public void resetPasswordWithCode() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.rember_password);
        RemberPasswordActivity reset = next(login, RemberPasswordActivity.class);
        enterSmsCode(reset, MASTER);
        type(reset, R.id.et_password, "654321");
        tap(reset, R.id.btn_ok);
        waitForToast("重置成功!");
        assertEquals("654321", user(MASTER).get("Pwd").getAsString());
        assertEquals("[\"/v1/common/ComServerG\"]", state().get("Tls").toString()); // code check and reset
        // Back closes only the reset screen; the login screen underneath is still open for the
        // next step.
        tap(reset, R.id.iv_back);
        assertTrue(reset.isFinishing());

        // the new password logs in
        type(login, R.id.et_phone, MASTER);
        // Reaching the main screen with the new password shows the reset took effect for login,
        // not only in the stored record.
        type(login, R.id.et_password, "654321");
        tap(login, R.id.login);
        waitForNext(login, MainActivity.class);
    }
}
