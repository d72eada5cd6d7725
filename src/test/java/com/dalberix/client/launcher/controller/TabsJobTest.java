/*
 * Clicks each of the four bottom tabs in turn and checks, each time, that only that tab's icon is
 * selected and its label orange. It also checks the header title, the add-gallery button shown
 * only on the gallery tab, and the fragment placed in the list container. It then presses back
 * twice, which must exit the main screen and the about screen left open.
 */
package com.dalberix.client.launcher.controller;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.dalberix.client.launcher.controller.activity.GuanyuActivity;
import com.dalberix.client.launcher.controller.fragment.GralleyFragment;
import com.dalberix.client.launcher.controller.fragment.IndexFragment;
import com.dalberix.client.launcher.controller.fragment.MemorFragment;
import com.dalberix.client.launcher.controller.fragment.PersonalFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsJobTest extends AppTestBase {

    @Test
    public void fourTabsSwitchAndSecondBackExits() throws Exception {
        MainActivity main = startLoggedIn();
        // These arrays are parallel: index i of each belongs to one tab, and the order ends on the
        // index tab, so every click changes the tab.
        int[] tabs = {R.id.ll_gralley, R.id.ll_memory, R.id.ll_personal, R.id.ll_inde};
        int[] icons = {R.id.iv_gralley, R.id.iv_memory, R.id.iv_personal, R.id.iv_index};
        int[] labels = {R.id.tv_gralley, R.id.tv_memor, R.id.tv_personal, R.id.tv_index};
        // The index tab shows an empty title.
        String[] titles = {"亲情相册", "提醒", "我的", ""};
        Class<?>[] shown = {GralleyFragment.class, MemorFragment.class, PersonalFragment.class, IndexFragment.class};
        int orange = main.getResources().getColor(R.color.orange);
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // Idling completes the fragment transaction before findFragmentById is checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < icons.length; j++) {
                assertEquals(i == j, main.findViewById(icons[j]).isSelected());
                // A label counts as highlighted only when its color equals R.color.orange.
                assertEquals(i == j, text(main, labels[j]).getCurrentTextColor() == orange);
            }
            assertEquals(titles[i], text(main, R.id.head_titile).getText().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, main.findViewById(R.id.iv_add_gallery).getVisibility());
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.list).getClass());
            if (i == 2) {
                // a screen still open when the app exits
                click(main, R.id.ll_guanyu);
            }
        }
        GuanyuActivity about = next(main, GuanyuActivity.class);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the hint toast, and nothing finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertFalse(about.isFinishing());
        // The second back finishes the main screen and also the about screen that is still open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }
}
