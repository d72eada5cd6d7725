/*
 * Checks how the speed-dial spinners and the SOS list order their rows. It binds extra masters to
 * phone 1001 and starts the key screens directly for phone ids 1001 to 1003. Bound or saved
 * contacts come first and the rest follow. A phone with nothing saved keeps the list's own order,
 * and one whose contacts fail to load refuses to save.
 */
package com.dalberix.client.launcher.controller;

import android.os.Looper;
import android.widget.Spinner;

import com.dalberix.client.launcher.controller.activity.QuaryNumberActivity;
import com.dalberix.client.launcher.controller.activity.SOSSettingActivity;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class KeysRulesTest extends KeysTestBase {

    @Test
    public void speedDialListsPutBoundThenChosenFirst() throws Exception {
        String red = master("13800000001", "小红");
        String blue = master("13800000002", "小蓝");
        // The son key is bound to blue and the daughter key to red, so each spinner starts with a
        // different contact.
        com(red, "SetKeySonAndDaughter", "\"i_Son\":\"" + blue + "\",\"i_Daughter\":\"" + red + "\"");
        // Only the login matters here; the returned main screen is not used.
        startLoggedIn();
        QuaryNumberActivity keys = start(QuaryNumberActivity.class, intent(QuaryNumberActivity.class, "1001"));
        Spinner son = (Spinner) keys.findViewById(R.id.sp_son_quarynumber);
        Spinner dau = (Spinner) keys.findViewById(R.id.sp_dau_quarynumber);
        waitFor(() -> dau.getAdapter() != null);
        // Each spinner puts its bound contact first, then the others: son gives blue, 小明, red and
        // daughter gives red, 小明, blue.
        assertEquals("小蓝 小明 小红", names(son));
        assertEquals("小红 小明 小蓝", names(dau));
        // After picking row 2 (red), the son list is rebuilt with red first and the rest in their
        // earlier order, giving 小红 小蓝 小明.
        son.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红 小蓝 小明", names(son));
        assertEquals("小红", name(son, son.getSelectedItemPosition()));
        click(keys, R.id.tv_add_switch);
        waitForToast("键绑定成功！");
        // The daughter key was already red, so after the save both keys hold red.
        assertEquals(red, phone("Son"));
        assertEquals(red, phone("Daughter"));

        // a phone with no keys saved: its list in its own order
        Spinner fresh = (Spinner) start(QuaryNumberActivity.class, intent(QuaryNumberActivity.class, "1002"))
                .findViewById(R.id.sp_son_quarynumber);
        waitFor(() -> fresh.getAdapter() != null);
        // Phone 1002 has only the logged-in master, because master() binds new masters to 1001
        // alone.
        assertEquals("小明", names(fresh));

        // a phone whose contacts cannot be loaded: nothing chosen, nothing sent
        ShadowToast.reset();
        // For 1003 the load ends in a toast and the spinners stay empty, so save shows the
        // choose-a-contact toast and sends nothing.
        QuaryNumberActivity none = start(QuaryNumberActivity.class, intent(QuaryNumberActivity.class, "1003"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        click(none, R.id.tv_add_switch);
        assertEquals("请选择联系人!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sosListSavedFirstThenTheRest() throws Exception {
        String red = master("13800000001", "小红");
        String blue = master("13800000002", "小蓝");
        startLoggedIn();
        // none saved: the list's own order, reordered and saved whole
        DragSortListView list = sosList();
        // With nothing saved, the rows keep the list's order: 小明, 小红, 小蓝.
        assertEquals("小明 小红 小蓝", names(list));
        // Moves the last row to the top.
        list.moveItem(2, 0);
        assertEquals("小蓝 小明 小红", names(list));
        // sosList returns only the list, so the save button is found through the list's root view.
        list.getRootView().findViewById(R.id.tv_add_switch).performClick();
        waitForToast("设置成功!");
        // The saved value joins the ids in the order shown, so the middle id, 1004, is 小明's.
        assertEquals(blue + ",1004," + red, phone("SOS"));

        // one saved: it first, then the others in the list's order
        com(red, "SetKeySOS", "\"i_Value\":\"" + red + "\"");
        // With only red saved, a fresh screen shows red first and then the others in the list's
        // order.
        assertEquals("小红 小明 小蓝", names(sosList()));
    }

    /**
     * Each call starts a new SOS screen for 1001, so the saved value is loaded again; it returns
     * once the list has an adapter.
     */
    private DragSortListView sosList() throws Exception {
        SOSSettingActivity sos = start(SOSSettingActivity.class, intent(SOSSettingActivity.class, "1001"));
        DragSortListView list = (DragSortListView) sos.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
