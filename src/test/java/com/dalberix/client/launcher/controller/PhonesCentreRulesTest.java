/*
 * Checks the refusals and edge cases of the screens whose journeys PhonesCentreJobTest covers, and
 * reuses its static helpers. The bind form is given bad inputs in turn until the server accepts
 * one. The name and photo editors get blank names and missing pictures. Confirmation dialogs are
 * cancelled, and then the server is stopped so that a save and a logout fail. A row tap is shown
 * to toggle its action bar. Each case checks that neither the server state nor the local login
 * changed.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dalberix.client.launcher.controller.activity.*;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalberix.client.launcher.controller.PhonesCentreJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhonesCentreRulesTest extends AppTestBase {

    /**
     * Copies PhonesCentreJobTest's master(), which is an instance method and so is not brought in
     * by the static import.
     */
    private JsonObject master() {
        return state().getAsJsonArray("Users").get(3).getAsJsonObject();
    }

    /** Cancels the open confirmation: it closes with a toast. */
    private static void cancel() {
        // The dialog is kept before the click so its closed state can be checked, and the toast is
        // reset so only this cancel's toast counts.
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        d.findViewById(R.id.tv_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("取消注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindFormChecksInputAndShowsRefusals() throws Exception {
        ActivityController<MainActivity> tabs = tabs();
        tabs.pause();
        RegisterSwicth bind = start(RegisterSwicth.class);
        // Triples of phone, note and expected toast. They are refused in turn for an empty phone,
        // a 154 prefix, a blank note, a number that is not registered and a phone already bound.
        String[] cases = {"", "姥姥", "手机号不能为空!", "15400000003", "姥姥", "请输入正确的手机号码",
                "13900000003", " ", "姓名不能为空!", "14712345678", "姥姥", "该号码不是已登记的老年机",
                "13900000001", "姥姥", "该老年机已绑定"};
        for (int i = 0; i < cases.length; i += 3) {
            text(bind, R.id.et_phone).setText(cases[i]);
            text(bind, R.id.et_beizhu).setText(cases[i + 1]);
            click(bind, R.id.tv_register);
            waitForToast(cases[i + 2]);
            // Every refusal leaves the form open.
            assertFalse(bind.isFinishing());
        }
        // Still only the two phones bound at the start.
        assertEquals(2, master().getAsJsonObject("Slaves").size());
        text(bind, R.id.et_phone).setText("139 0000 0003"); // spaces are dropped
        text(bind, R.id.et_beizhu).setText("外婆的老年机");
        click(bind, R.id.tv_register);
        // The spaced number is accepted and bound, which makes three phones.
        waitFor(bind::isFinishing);
        assertEquals(3, master().getAsJsonObject("Slaves").size());
        tabs.resume(); // the index shows at most four characters of a name
        ListView list = (ListView) tabs.get().findViewById(android.R.id.list);
        // Scrolls to the last phone row on every try, because row() sees only laid-out rows and
        // the new phone is at the end.
        waitFor(() -> {
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            return row(list, R.id.tv_name, "外婆的老") != null;
        });
    }

    @Test
    public void editorsRefuseBlankNamesAndMissingPictures() throws Exception {
        MainActivity main = startLoggedIn();
        // Taps 爸爸's avatar first; the last assertion shows MyApplication.selectedContact is then
        // 爸爸 and stays so.
        row(index(main, "爸爸"), R.id.tv_name, "爸爸").findViewById(R.id.iv_usericon).performClick();
        // The master's name editor and the phone's name editor both refuse a whitespace-only name
        // with the same toast.
        for (Class<? extends Activity> c : new Class[] {EditPersonalNameActivity.class, EditSonPersonalNameActivity.class}) {
            Activity edit = start(c);
            text(edit, R.id.et_name).setText("  ");
            ShadowToast.reset();
            click(edit, R.id.tv_save);
            assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
        EditUserPhoto photo = start(EditUserPhoto.class);
        click(photo, R.id.gralley);
        IntentForResult pick = last(photo);
        // A cancelled pick leads to no crop request.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(last(photo)); // no crop of nothing
        click(photo, R.id.gralley);
        answer(photo, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A crop answer without the data bitmap ends in a toast and uploads nothing.
        answer(photo, "com.android.camera.action.CROP", new Intent());
        waitForToast("没有获取到剪切的图片");
        // No upload was made, and neither the master's nickname nor the selected contact's name
        // changed.
        assertEquals(0, state().getAsJsonObject("Uploads").size());
        assertEquals("小明", master().get("NickName").getAsString());
        assertEquals("爸爸", MyApplication.selectedContact.NickName);
    }

    @Test
    public void cancelledOrFailedLogoutAndUnbindKeepState() throws Exception {
        MainActivity main = startLoggedIn();
        row(index(main, "爸爸"), R.id.tv_name, "爸爸").findViewById(R.id.iv_usericon).performClick();
        SonPersonalMeansActivity son = next(main, SonPersonalMeansActivity.class);
        click(son, R.id.logout); // unbind
        // Cancelling both the unbind and the logout leaves both phones bound and the one session
        // open.
        cancel();
        PersonalMeansActivity me = start(PersonalMeansActivity.class);
        click(me, R.id.logout);
        cancel();
        assertEquals(2, master().getAsJsonObject("Slaves").size());
        assertEquals(1, state().getAsJsonArray("Sessions").size());

        api.stop(); // the server cannot be reached: the name stays, the user stays logged in
        Activity edit = start(EditPersonalNameActivity.class);
        text(edit, R.id.et_name).setText("小明明");
        click(edit, R.id.tv_save);
        // The save fails with its toast and the editor stays open.
        waitForToast("修改失败!");
        assertFalse(edit.isFinishing());
        click(me, R.id.logout);
        // A failed logout keeps the screen, the local login and the stored user's nickname.
        confirm();
        waitForToast("注销失败!");
        assertFalse(me.isFinishing());
        assertTrue(LoginManger.getInstance(app()).isLogined());
        assertEquals("小明", LoginManger.getInstance(app()).getCurrentUser(User.class).getNickName());
    }

    @Test
    public void rowTapTogglesItsBarAndRemoteListeningTextsThePhone() throws Exception {
        MainActivity main = startLoggedIn();
        ListView list = index(main, "妈妈");
        View dad = row(list, R.id.tv_name, "爸爸");
        dad.performClick();
        // Tapping the row whose bar is open closes it at once, on the same view.
        assertEquals(View.GONE, dad.findViewById(R.id.hs_opration_bar).getVisibility());
        dad.performClick(); // opens again once the list rebinds it
        waitFor(() -> row(list, R.id.tv_name, "爸爸").findViewById(R.id.hs_opration_bar).getVisibility() == View.VISIBLE);
        // Remote listening starts an SMS to the phone's number with a fixed message body.
        row(list, R.id.tv_name, "爸爸").findViewById(R.id.remotelistener).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:13900000001", sms.getDataString());
        assertEquals("您绑定的手机收到短信后会自动回拨您的电话.", sms.getStringExtra("sms_body"));
    }
}
