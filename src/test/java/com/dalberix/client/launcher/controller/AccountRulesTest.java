/*
 * Covers the refusals of the account screens and the keeping of login state. Form checks must
 * refuse locally, by toast, without starting a screen or reaching the server. Server refusals show
 * the server's Msg and leave the screen open. YFAjaxCallBack must split every reply into data or a
 * numbered error. A saved login must survive a fresh LoginManger instance and be cleared on
 * logout. phoneRefusals holds the phone checks that register and reset share.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.brisavik.muji.httputils.YFAjaxCallBack;
import com.dalberix.client.launcher.controller.activity.LoginActivity;
import com.dalberix.client.launcher.controller.activity.PersonalMeansActivity;
import com.dalberix.client.launcher.controller.activity.RegisterActivity;
import com.dalberix.client.launcher.controller.activity.RemberPasswordActivity;
import com.dalberix.client.launcher.controller.activity.StartActivity;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.data.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalberix.client.launcher.controller.AccountJobTest.openLogin;
import static com.dalberix.client.launcher.controller.AccountJobTest.tap;
import static com.dalberix.client.launcher.controller.AccountJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountRulesTest extends AppTestBase {

    /** Taps and checks the refusal shown; no screen is opened. */
    static void refused(Activity a, int id, String toast) {
        // Clears earlier toasts so an old one cannot satisfy the assertion.
        ShadowToast.reset();
        tap(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A full code typed while the phone is refused: the check is not sent. */
    static void codeRefused(Activity a, String phone, String toast) {
        type(a, R.id.et_phone, phone);
        ShadowToast.reset();
        // A six-character code makes the screen act on the field, so the phone is validated here
        // before any check is sent.
        type(a, R.id.et_code, "123456");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Empties the code again so the next call starts from a blank field.
        type(a, R.id.et_code, "");
    }

    /** The phone checks before a code is asked for or checked (register and reset share them). */
    static void phoneRefusals(Activity a) {
        // Spaces alone count as empty, so the phone is trimmed before the empty check.
        type(a, R.id.et_phone, "           ");
        refused(a, R.id.btn_getcode, "手机号不能为空");
        // An eleven-digit number is still refused, so the check looks at more than length.
        type(a, R.id.et_phone, "15400000000");
        refused(a, R.id.btn_getcode, "请输入正确的手机号");
        codeRefused(a, "", "手机号不能为空");
        codeRefused(a, "15400000000", "请输入正确的手机号");
    }

    @Test
    public void loginFormRefusals() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, "   ");
        refused(login, R.id.login, "请输入手机号");
        // Ten digits fall one short and get the invalid-number message.
        type(login, R.id.et_phone, "1380000000");
        refused(login, R.id.login, "请输入有效的手机号码");
        type(login, R.id.et_phone, MASTER);
        type(login, R.id.et_password, " ");
        refused(login, R.id.login, "请输入密码");
        // No session exists, so none of the refusals above reached the server.
        assertEquals(0, state().getAsJsonArray("Sessions").size());
        // refused by the server: its Msg is shown and the screen stays
        type(login, R.id.et_password, "111111");
        tap(login, R.id.login);
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerFormRefusals() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        phoneRefusals(reg);
        // No code was recorded for the refused number, so the request never left the screen.
        assertNull(api.lastCode("15400000000"));

        // Ticks the agreement first so btn_register is enabled and tap can reach the field checks.
        tap(reg, R.id.iv_see_end);
        type(reg, R.id.et_phone, "");
        refused(reg, R.id.btn_register, "手机号不能为空");
        type(reg, R.id.et_phone, "15400000000");
        refused(reg, R.id.btn_register, "请输入正确的手机号");
        type(reg, R.id.et_phone, "13912345678");
        refused(reg, R.id.btn_register, "密码不能为空");
        // Six characters with a trailing space are refused as too short, so the password is
        // trimmed before its length is checked.
        type(reg, R.id.et_password, "12345 ");
        refused(reg, R.id.btn_register, "密码不能小于六位");
        type(reg, R.id.et_password, "123456");
        type(reg, R.id.et_repassword, "123465");
        refused(reg, R.id.btn_register, "两次输入密码不同");
        type(reg, R.id.et_repassword, "123456");
        // The checks run in this order: phone empty, phone format, password empty, password
        // length, password match, nickname.
        refused(reg, R.id.btn_register, "昵称不能为空");
        // a second tick takes the agreement back
        tap(reg, R.id.iv_see_end);
        assertFalse(reg.findViewById(R.id.btn_register).isEnabled());

        // a wrong code: the tick turns to a cross and the server refuses
        type(reg, R.id.nickName, "小红");
        // A wrong code turns the status image to the cross but does not block the register
        // request; the server refuses it instead.
        type(reg, R.id.et_code, "000000");
        final View statu = reg.findViewById(R.id.iv_statu_bg);
        waitFor(() -> statu.getBackground() != null);
        assertEquals(R.drawable.cancel, shadowOf(statu.getBackground()).getCreatedFromResId());
        // The agreement was taken back above, so it is ticked again to enable register.
        tap(reg, R.id.iv_see_end);
        tap(reg, R.id.btn_register);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        // Nothing about the refused phone reached the records.
        assertFalse(state().toString().contains("13912345678"));
    }

    @Test
    public void resetFormRefusals() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.rember_password);
        RemberPasswordActivity reset = next(login, RemberPasswordActivity.class);
        phoneRefusals(reset);
        // A code is asked for a different number; the phone is then switched, so no code was sent
        // for the account being reset.
        type(reset, R.id.et_phone, "18212345678");
        tap(reset, R.id.btn_getcode);
        waitFor(() -> api.lastCode("18212345678") != null);
        // without a sent code the reset fails and the password stays
        type(reset, R.id.et_phone, MASTER);
        type(reset, R.id.et_password, "654321");
        tap(reset, R.id.btn_ok);
        waitForToast("重置失败!");
        // The record still holds the old password string.
        assertTrue(state().toString().contains("\"Pwd\":\"123456\""));
    }

    @Test
    public void replySplitsIntoDataAndError() {
        final List<String> got = new ArrayList<String>();
        YFAjaxCallBack callBack = new YFAjaxCallBack() {
            public void onReceiveData(String data, String msg) {
                got.add(data + "|" + msg);
            }

            public void onReceiveError(int code, String msg) {
                got.add(code + "|" + msg);
            }
        };
        // Code 0 passes Data as JSON text together with Msg to onReceiveData.
        callBack.onSuccess("{\"Code\":0,\"Msg\":\"成功\",\"Data\":[{\"Uid\":\"7\"}]}");
        // A non-zero Code goes to onReceiveError with that Code and Msg.
        callBack.onSuccess("{\"Code\":3,\"Msg\":\"密码错误\",\"Data\":\"\"}");
        // A transport failure passes the HTTP status and its message.
        callBack.onFailure(new IOException("refused"), 502, "Bad Gateway");
        // A reply that is not JSON, and a Code 0 reply without Data, both report -1 with the
        // parse-failure message.
        callBack.onSuccess("<html>busy</html>");
        callBack.onSuccess("{\"Code\":0,\"Msg\":\"成功\"}");
        assertEquals(Arrays.asList("[{\"Uid\":\"7\"}]|成功", "3|密码错误", "502|Bad Gateway",
                "-1|数据解析失败", "-1|数据解析失败"), got);
    }

    @Test
    public void loginStateKeptAndCleared() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_phone, MASTER);
        // The password is typed with spaces around it; the saved one below equals PASSWORD, so it
        // is trimmed before saving.
        type(login, R.id.et_password, " " + PASSWORD + " ");
        tap(login, R.id.login);
        MainActivity main = waitForNext(login, MainActivity.class);

        // a new process reads the saved user, with the password typed, and logs in again
        setStatic(LoginManger.class, "sLoginManager", null);
        User user = LoginManger.getInstance(app()).getCurrentUser(User.class);
        assertEquals("1004", user.getUid());
        assertEquals(PASSWORD, user.getPwd());
        // A fresh start goes straight to the main screen, skipping login.
        waitForNext(start(StartActivity.class), MainActivity.class);

        // logging out on my info clears it: the next start asks to log in
        click(main, R.id.ll_personal);
        shadowOf(Looper.getMainLooper()).idle();
        // This ll_personal is the row inside the fragment on R.id.list, not the tab clicked above,
        // and it opens PersonalMeansActivity.
        main.getSupportFragmentManager().findFragmentById(R.id.list).getView().findViewById(R.id.ll_personal).performClick();
        PersonalMeansActivity means = next(main, PersonalMeansActivity.class);
        tap(means, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitForToast("成功注销!");
        // Reset again so the checks read storage, not the manager that performed the logout.
        setStatic(LoginManger.class, "sLoginManager", null);
        assertNull(LoginManger.getInstance(app()).getCurrentUser(User.class));
        assertFalse(LoginManger.getInstance(app()).isLogined());
        next(start(StartActivity.class), LoginActivity.class);
        // Logout also removed the session from the records.
        assertEquals(0, state().getAsJsonArray("Sessions").size());
    }
}
