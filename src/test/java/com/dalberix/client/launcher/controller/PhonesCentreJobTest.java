/*
 * Runs the main journeys of the phone index tab and the my-centre tab against the local server. It
 * also holds the static helpers that PhonesCentreRulesTest imports. These helpers find shown rows
 * by name, restart through StartActivity, press menu rows and confirm dialogs. They also replay
 * startActivityForResult by hand: request records what a screen asked for, the test starts that
 * editor with the same intent, answer feeds the picker, camera or cropper result to the editor,
 * and back passes the editor's result to the screen that asked. Assertions read both the views and
 * the server state, where Users[3] is the master.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.activity.*;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhonesCentreJobTest extends AppTestBase {

    /** The shown row whose nameId view reads name, or null. */
    static View row(ListView list, int nameId, String name) {
        // Searches only the children laid out now, so a row scrolled off screen gives null and
        // callers wait for it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(nameId);
            // Children without a nameId view are skipped.
            if (n != null && name.equals(n.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String txt(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The index tab's list once the phone with this name shows. */
    static ListView index(MainActivity main, String name) throws Exception {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The index fills from the server after the tab starts, so the wait ends once the named
        // row is laid out.
        waitFor(() -> row(list, R.id.tv_name, name) != null);
        return list;
    }

    /** Logs in again as the app starts, and gives the tabs' controller. */
    static ActivityController<MainActivity> tabs() throws Exception {
        // Saves the master before StartActivity runs, so its start-up finds a login and goes on to
        // the main screen.
        saveMaster();
        StartActivity start = start(StartActivity.class);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent. getNextStartedActivity removes
        // each record as it reads it, so the first one found must be kept.
        waitFor(() -> (started[0] = shadowOf(start).getNextStartedActivity()) != null);
        // Builds the main screen from the exact intent StartActivity sent. The returned controller
        // lets tests pause and resume it around the screens it opens.
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
    }

    /** The row of the tab's menu (the tab itself shares the id ll_personal). */
    static void menu(MainActivity main, int id) {
        // Searches inside the fragment in R.id.list, because findViewById on the activity would
        // first hit the tab that shares the id.
        main.getSupportFragmentManager().findFragmentById(R.id.list).getView().findViewById(id).performClick();
    }

    static void confirm() {
        // Confirms only the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** The last screen started since the last call (the record is the app's, not the activity's). */
    static IntentForResult last(Activity a) {
        IntentForResult r, last = null;
        // Drains every queued start-for-result record and keeps the newest. Draining also empties
        // the queue, which request relies on.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            last = r;
        }
        return last;
    }

    /** Taps id on screen, and returns the editor it asked for with this request code. */
    static IntentForResult request(Activity screen, int id, int code) {
        // Clears records from earlier taps, so the one checked below comes from this tap.
        last(screen);
        click(screen, id);
        IntentForResult r = last(screen);
        // If the tap started nothing, r is null and the test fails here.
        assertEquals(code, r.requestCode);
        return r;
    }

    /** Gives the picker's or cropper's answer to the photo editor. */
    static void answer(Activity editor, String action, Intent data) {
        IntentForResult r = last(editor);
        // The action checks which step the editor asked for: a gallery pick, a camera capture or a
        // crop.
        assertEquals(action, r.intent.getAction());
        // Delivered as RESULT_OK; data may be null, as it is for the camera step.
        shadowOf(editor).receiveResult(r.intent, Activity.RESULT_OK, data);
    }

    /** Sends the editor's result back to the screen that asked, as the system does. */
    static void back(Activity screen, IntentForResult asked, Activity editor) throws Exception {
        // The editor saves to the server before it finishes, so this wait covers the round trip.
        waitFor(editor::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // Replays the editor's result code and intent into the asking screen, as the system would
        // after the editor closes.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Stands in for the system's media provider, which files a camera's output file (MediaStore.scanFile). */
    public static class Media extends ContentProvider {
        /**
         * Every call answers with the same image content URI in EXTRA_STREAM, whatever the method.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        // nothing else is asked of it
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent crop() {
        // A 200 by 200 bitmap in the "data" extra acts as the cropped picture. An answer without
        // it is refused with a toast, as PhonesCentreRulesTest checks.
        return new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
    }

    /** The master as the stand-in keeps it (seeded after the three phones). */
    JsonObject master() {
        // Reads the state afresh on every call, so it reflects each save made since.
        return state().getAsJsonArray("Users").get(3).getAsJsonObject();
    }

    /** The master's binding of this phone: its name and photo, or null. */
    JsonObject bound(String uid) {
        // Slaves is keyed by phone user id. Gson gives null for an absent key, which is how the
        // unbind tests see a removed binding.
        return master().getAsJsonObject("Slaves").getAsJsonObject(uid);
    }

    static int rows(ListView list) {
        // When headers are added, a ListView's adapter counts them, so they and the footers are
        // subtracted to leave only phone rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens the tab "my centre". */
    static void centre(MainActivity main) throws Exception {
        // The menu loads into the tab after the click, so the wait checks for its manager row.
        click(main, R.id.ll_personal);
        waitFor(() -> main.findViewById(R.id.ll_manager) != null);
    }

    @Test
    public void indexListsBoundPhonesAndRowActionsStartTheirScreens() throws Exception {
        MainActivity main = startLoggedIn();
        ListView list = index(main, "妈妈");
        // The master starts with two phones bound: 爸爸 and 妈妈.
        assertEquals(2, rows(list));
        View dad = row(list, R.id.tv_name, "爸爸");
        View mum = row(list, R.id.tv_name, "妈妈");
        assertEquals("示例市示例区和平路12号", txt(dad, R.id.tv_address));
        // 爸爸's address shows in opaque black and 妈妈's in another colour.
        assertEquals(0xff000000, ((TextView) dad.findViewById(R.id.tv_address)).getCurrentTextColor());
        assertNotEquals(0xff000000, ((TextView) mum.findViewById(R.id.tv_address)).getCurrentTextColor());
        assertEquals("1", txt(dad, R.id.weilan_num)); // one report outside the fence
        assertEquals(View.GONE, dad.findViewById(R.id.weilan_waring).getVisibility()); // the newest is inside
        assertEquals("0", txt(dad, R.id.phone_status));
        // The row's action bar starts open on 爸爸's row.
        assertEquals(View.VISIBLE, dad.findViewById(R.id.hs_opration_bar).getVisibility());

        dad.findViewById(R.id.call).performClick();
        // getNextStartedActivity removes the call intent from the queue, so the next read gives
        // the SMS intent.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        dad.findViewById(R.id.message).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13900000001", sms.getDataString());

        mum.performClick(); // the bar moves to this row
        // The list rebinds its rows on the click, so the row is looked up again and the old view
        // is not trusted.
        waitFor(() -> row(list, R.id.tv_name, "妈妈").findViewById(R.id.hs_opration_bar).getVisibility() == View.VISIBLE);
        mum = row(list, R.id.tv_name, "妈妈");
        assertEquals(View.GONE, row(list, R.id.tv_name, "爸爸").findViewById(R.id.hs_opration_bar).getVisibility());
        mum.findViewById(R.id.shipin).performClick();
        OutVideoCallActivity video = next(main, OutVideoCallActivity.class);
        assertEquals("13900000002", video.getIntent().getStringExtra("data"));
        assertEquals("妈妈", video.getIntent().getStringExtra("title"));
        assertEquals("", video.getIntent().getStringExtra("url"));
        mum.findViewById(R.id.weilan).performClick();
        SetMapAreaActivity fence = next(main, SetMapAreaActivity.class);
        assertEquals("妈妈", fence.getIntent().getStringExtra("userName"));
        // The fence screen is given the phone's name and its user id, 1002 for 妈妈.
        assertEquals("1002", fence.getIntent().getStringExtra("userId"));
    }

    @Test
    public void myCentreMenuOpensItsScreens() throws Exception {
        MainActivity main = startLoggedIn();
        centre(main);
        // Pairs of menu row id and the screen it must open, read two at a time.
        Object[] items = {R.id.ll_personal, PersonalMeansActivity.class, R.id.ll_manager, UserManagerActivity.class,
                R.id.ll_quary, ChooseChildrenMachineActivity.class, R.id.ll_sos, ChooseChildrenMachineActivity.class,
                R.id.ll_insurance, InsuranceActivity.class, R.id.ll_explain, ExplainActivity.class,
                R.id.ll_guanyu, GuanyuActivity.class};
        for (int i = 0; i < items.length; i += 2) {
            menu(main, (Integer) items[i]);
            @SuppressWarnings("unchecked")
            Activity screen = next(main, (Class<Activity>) items[i + 1]);
            if (items[i + 1] == ChooseChildrenMachineActivity.class) {
                // Speed dial and SOS both open the phone chooser, told apart by the type extra: 0
                // for ll_quary (i == 4) and 1 for ll_sos.
                assertEquals(i == 4 ? 0 : 1, screen.getIntent().getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void myInfoChangesPhotoAndNicknameThenLogsOutToLogin() throws Exception {
        // Built with tabs() so that the test can pause the main screen under the info screen and
        // resume it after logout.
        ActivityController<MainActivity> tabs = tabs();
        MainActivity main = tabs.get();
        centre(main);
        menu(main, R.id.ll_personal);
        tabs.pause();
        PersonalMeansActivity me = next(main, PersonalMeansActivity.class);
        assertEquals("小明", text(me, R.id.tv_name).getText().toString());
        assertEquals(MASTER, text(me, R.id.tv_phone).getText().toString());

        // The avatar row asks for the photo editor with request code 100; the name row below uses
        // 200.
        IntentForResult asked = request(me, R.id.ll_ivuser, 100);
        EditUserPhoto photo = start(EditUserPhoto.class, asked.intent);
        // Gallery route: the editor asks for a pick, is given the picked URI, asks for a crop, and
        // is given the cropped bitmap.
        click(photo, R.id.gralley);
        answer(photo, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(photo, "com.android.camera.action.CROP", crop());
        back(me, asked, photo);
        // The photo URL saved on the master is the same one returned to the info screen, and
        // Uploads records a non-zero count for it.
        String url = master().get("Photo").getAsString();
        assertEquals(url, shadowOf(photo).getResultIntent().getStringExtra("url"));
        assertTrue(state().getAsJsonObject("Uploads").get(url).getAsInt() > 0);

        asked = request(me, R.id.ll_name, 200);
        EditPersonalNameActivity name = start(EditPersonalNameActivity.class, asked.intent);
        // The spaces around the name are trimmed before it is saved and shown.
        text(name, R.id.et_name).setText(" 小明明 ");
        click(name, R.id.tv_save);
        back(me, asked, name);
        assertEquals("小明明", text(me, R.id.tv_name).getText().toString());
        assertEquals("小明明", master().get("NickName").getAsString());
        // Changing the name leaves the saved photo URL as it was.
        assertEquals(url, master().get("Photo").getAsString());

        click(me, R.id.logout);
        confirm();
        // Logout ends the server session, clears the local login and user, and closes the info
        // screen.
        waitForToast("成功注销!");
        assertTrue(me.isFinishing());
        assertFalse(LoginManger.getInstance(app()).isLogined());
        assertNull(LoginManger.getInstance(app()).getCurrentUser(User.class));
        assertEquals(0, state().getAsJsonArray("Sessions").size());
        tabs.resume(); // back on the menu, logged out
        // On resume with no login, the main screen starts LoginActivity and finishes.
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void managePhonesListsBindsAndUnbinds() throws Exception {
        MainActivity main = startLoggedIn();
        centre(main);
        menu(main, R.id.ll_manager);
        UserManagerActivity manager = next(main, UserManagerActivity.class);
        ListView list = (ListView) manager.findViewById(R.id.list);
        // The manager's rows use R.id.name, where the index uses tv_name.
        waitFor(() -> row(list, R.id.name, "妈妈") != null);
        // The adapter counts exactly the two bound phones, so this list adds no header or footer.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13900000001", txt(row(list, R.id.name, "爸爸"), R.id.phone));

        click(manager, R.id.tv_add_switch);
        RegisterSwicth bind = next(manager, RegisterSwicth.class);
        text(bind, R.id.et_phone).setText("13900000003");
        text(bind, R.id.et_beizhu).setText("姥姥");
        // Binding 13900000003 stores it under user id 1003 with the note as its nickname, even
        // though the phone has not confirmed yet.
        click(bind, R.id.tv_register);
        waitForToast("申请成功!等待子机确认!");
        assertTrue(bind.isFinishing());
        assertEquals("姥姥", bound("1003").get("NickName").getAsString());

        ((View) row(list, R.id.name, "爸爸").findViewById(R.id.name).getParent()).performLongClick(); // inside the drag wrapper
        confirm();
        waitForToast("成功解除!!");
        assertTrue(manager.isFinishing());
        // Only 爸爸's binding is removed; 妈妈's stays.
        assertNull(bound("1001"));
        assertNotNull(bound("1002"));
    }

    @Test
    public void elderlyPhoneInfoChangesPhotoAndNameThenUnbinds() throws Exception {
        ActivityController<MainActivity> tabs = tabs();
        MainActivity main = tabs.get();
        ListView list = index(main, "爸爸");
        // The avatar on an index row opens that phone's info screen, not the row's action bar.
        row(list, R.id.tv_name, "爸爸").findViewById(R.id.iv_usericon).performClick();
        tabs.pause();
        SonPersonalMeansActivity son = next(main, SonPersonalMeansActivity.class);
        assertEquals("老年机信息", text(son, R.id.tv_title).getText().toString());
        assertEquals("爸爸", text(son, R.id.tv_name).getText().toString());
        assertEquals("13900000001", text(son, R.id.tv_phone).getText().toString());

        // The phone's info screen uses the same request codes as the master's: 100 for the photo
        // and 200 for the name.
        IntentForResult asked = request(son, R.id.ll_ivuser, 100);
        EditSonUserPhoto photo = start(EditSonUserPhoto.class, asked.intent);
        // Registered before the camera tap, so the camera route's media scan has a provider to
        // answer it.
        Robolectric.setupContentProvider(Media.class, "media");
        click(photo, R.id.camera);
        // The capture answer carries no data; the editor still goes on to ask for a crop.
        answer(photo, android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
        answer(photo, "com.android.camera.action.CROP", crop());
        back(son, asked, photo);
        String url = bound("1001").get("Photo").getAsString();
        // The new URL is also set on MyApplication.selectedContact, the contact the info screen
        // shows.
        assertEquals(url, MyApplication.selectedContact.Photo);
        assertTrue(state().getAsJsonObject("Uploads").get(url).getAsInt() > 0);

        asked = request(son, R.id.ll_name, 200);
        EditSonPersonalNameActivity name = start(EditSonPersonalNameActivity.class, asked.intent);
        text(name, R.id.et_name).setText("老爸");
        click(name, R.id.tv_save);
        back(son, asked, name);
        assertEquals("老爸", text(son, R.id.tv_name).getText().toString());
        assertEquals("老爸", bound("1001").get("NickName").getAsString());
        assertEquals(url, bound("1001").get("Photo").getAsString());

        // On a phone's info screen, logout unbinds the phone; the master stays logged in.
        click(son, R.id.logout);
        confirm();
        waitForToast("成功解除!!");
        assertTrue(son.isFinishing());
        assertNull(bound("1001"));
        tabs.resume(); // the index loads again without the phone
        // rows() leaves out headers and footers, so 1 means only 妈妈 is left.
        waitFor(() -> rows(list) == 1);
        assertNotNull(row(list, R.id.tv_name, "妈妈"));
    }
}
