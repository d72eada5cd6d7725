/*
 * Reaches the speed-dial and SOS key screens the way a user does: the my-centre tab, the menu
 * item, then the first phone in the chooser. Each test first registers a second master bound to
 * phone 1001 and saves a key setting for it through the server. It then checks that the screen
 * loads that setting, lets it be changed, and writes the change back to the phone's record on the
 * server.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalberix.client.launcher.controller.activity.ChooseChildrenMachineActivity;
import com.dalberix.client.launcher.controller.activity.QuaryNumberActivity;
import com.dalberix.client.launcher.controller.activity.SOSSettingActivity;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class KeysJobTest extends KeysTestBase {

    @Test
    public void speedDialLoadChooseSave() throws Exception {
        String red = master("13800000001", "小红");
        // Binds the son key to the new master and leaves the daughter key empty.
        com(red, "SetKeySonAndDaughter", "\"i_Son\":\"" + red + "\",\"i_Daughter\":\"\"");
        QuaryNumberActivity keys = open(R.id.ll_quary, QuaryNumberActivity.class);
        assertEquals("爸爸的快捷拨号", text(keys, R.id.tv_title).getText());
        Spinner son = (Spinner) keys.findViewById(R.id.sp_son_quarynumber);
        Spinner dau = (Spinner) keys.findViewById(R.id.sp_dau_quarynumber);
        // An adapter on the spinner means the contacts have come back from the server.
        waitFor(() -> dau.getAdapter() != null);
        // the bound son shown first; no daughter bound, so the list's own order
        assertEquals("小红", name(son, son.getSelectedItemPosition()));
        assertEquals("小明", name(dau, dau.getSelectedItemPosition()));
        // (the one-argument form would report twice under Robolectric)
        dau.setSelection(1, false);
        // Runs the queued selection callback on the main looper before the selection is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红", name(dau, dau.getSelectedItemPosition()));
        // Saving sends both keys, and both now hold red because the daughter was switched to red.
        click(keys, R.id.tv_add_switch);
        waitForToast("键绑定成功！");
        assertEquals(red, phone("Son"));
        assertEquals(red, phone("Daughter"));
    }

    @Test
    public void sosLoadReorderSave() throws Exception {
        String red = master("13800000001", "小红");
        // The SOS value is a comma-separated list of ids with red's uid first, so red's name leads
        // the list.
        com(red, "SetKeySOS", "\"i_Value\":\"" + red + ",1004\"");
        SOSSettingActivity sos = open(R.id.ll_sos, SOSSettingActivity.class);
        assertEquals("爸爸求救电话", text(sos, R.id.tv_title).getText());
        DragSortListView list = (DragSortListView) sos.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("小红 小明", names(list));
        // moveItem(0, 1) swaps the two rows, and save writes the ids in the new order.
        list.moveItem(0, 1);
        assertEquals("小明 小红", names(list));
        click(sos, R.id.tv_add_switch);
        waitForToast("设置成功!");
        assertEquals("1004," + red, phone("SOS"));
        // Unlike the speed-dial screen, the SOS screen closes after a successful save.
        assertEquals(true, sos.isFinishing());
    }

    /** From my centre's menu item, through the list of phones, to 爸爸's screen. */
    private <T extends Activity> T open(int item, Class<T> cls) throws Exception {
        MainActivity main = startLoggedIn();
        click(main, R.id.ll_personal);
        // The centre's menu is built after the tab is clicked, so the item may not exist yet.
        waitFor(() -> main.findViewById(item) != null);
        click(main, item);
        ChooseChildrenMachineActivity choose = next(main, ChooseChildrenMachineActivity.class);
        ListView phones = (ListView) choose.findViewById(R.id.list);
        waitFor(() -> phones.getAdapter() != null);
        // Clicks a newly built view of row 0, which is the phone both screens then title as 爸爸.
        phones.getAdapter().getView(0, null, phones).performClick();
        return next(choose, cls);
    }
}
