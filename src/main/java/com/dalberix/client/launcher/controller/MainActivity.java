/*
 * Hosts the app's four-tab home screen, where a bottom bar of four clickable rows, each pairing an
 * icon and a label, swaps one fragment into the R.id.list container and restyles the shared header
 * for that tab. The icon, label and row lists are filled in the same tab order (index, gallery,
 * memory, personal), so one position number drives both the click handling and the highlight in
 * switchStatus. The current fragment is tracked in one field, and onClick checks it to ignore taps
 * on the tab already shown. The back key needs two presses within two seconds to exit.
 */
package com.dalberix.client.launcher.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.dalberix.client.launcher.controller.activity.BaseActivity;
import com.dalberix.client.launcher.controller.app.AppManager;
import com.dalberix.client.launcher.controller.fragment.GralleyFragment;
import com.dalberix.client.launcher.controller.fragment.IndexFragment;
import com.dalberix.client.launcher.controller.fragment.MemorFragment;
import com.dalberix.client.launcher.controller.fragment.PersonalFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {


    /**
     * Starts as an IndexFragment so onCreate can show the first tab; onClick later replaces it and
     * uses its runtime type to tell which tab is showing.
     */
    Fragment fragment = new IndexFragment();

    private List<ImageView> imageList;
    private List<TextView> textList;
    private List<Fragment> fragmentList;
    private List<LinearLayout> linearLayouts;
    private ImageView index;
    private ImageView gralley;
    private ImageView memory;
    private ImageView personal;
    private TextView headTitle;
    private ImageView add_grally;
    private TextView edit_gallery;
    private ImageView addmemory;
    /**
     * Static, so the two-press exit window is shared by every instance of this activity; it is
     * reset from a Timer thread in exitBy2Click.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView creates the lists, so it has to run before the rows below are added to
        // linearLayouts.
        initView();
        // Rows are added in tab order 0 to 3, matching imageList and textList, so row positions
        // line up with the numbers passed to switchStatus.
        linearLayouts.add((LinearLayout) findViewById(R.id.ll_inde));
        linearLayouts.add((LinearLayout) findViewById(R.id.ll_gralley));
        linearLayouts.add((LinearLayout) findViewById(R.id.ll_memory));
        linearLayouts.add((LinearLayout) findViewById(R.id.ll_personal));

        fragmentList.add(new IndexFragment());
        fragmentList.add(new GralleyFragment());
        fragmentList.add(new MemorFragment());
        fragmentList.add(new PersonalFragment());


        UmengUpdateAgent.update(this);//友盟升级
        // Each row sends taps to this activity's onClick, which picks the tab by view id.
        for (int i = 0; i < linearLayouts.size(); i++) {
            linearLayouts.get(i).setOnClickListener(this);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list, fragment).commit();

        // Highlights tab 0 to match the IndexFragment just committed.
        switchStatus(0);
    }

    public void initView() {
        imageList = new ArrayList<>();
        textList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        linearLayouts = new ArrayList<>();
        index = (ImageView) findViewById(R.id.iv_index);
        gralley = (ImageView) findViewById(R.id.iv_gralley);
        memory = (ImageView) findViewById(R.id.iv_memory);
        personal = (ImageView) findViewById(R.id.iv_personal);
        headTitle = (TextView) findViewById(R.id.head_titile);
        add_grally = (ImageView) findViewById(R.id.iv_add_gallery);
        edit_gallery = (TextView) findViewById(R.id.edit_gallery);
        addmemory = (ImageView) findViewById(R.id.iv_add_memory);
        imageList.add(index);
        imageList.add(gralley);
        imageList.add(memory);
        imageList.add(personal);

        textList.add((TextView) findViewById(R.id.tv_index));
        textList.add((TextView) findViewById(R.id.tv_gralley));
        textList.add((TextView) findViewById(R.id.tv_memor));
        textList.add((TextView) findViewById(R.id.tv_personal));

    }

    /**
     * Gives other code access to views in this activity's layout by id, such as the header views
     * changed in onClick.
     */
    public View getHeadViewById(int id) {

        return findViewById(id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_inde:
                // Tapping the tab already shown returns before the transaction at the end, so the
                // fragment is not rebuilt; each tab uses the same guard.
                if (!(fragment instanceof IndexFragment)) {
                    fragment = new IndexFragment();
                    // The home header uses a background image with empty text, while the other
                    // tabs clear the background and show a title at size 22.
                    headTitle.setBackgroundResource(R.drawable.index_titile);
                    headTitle.setText("");
                    headTitle.setTextSize(14);
                    add_grally.setVisibility(View.GONE);
                    addmemory.setVisibility(View.GONE);
                    edit_gallery.setVisibility(View.GONE);
                    findViewById(R.id.cut_down_time).setVisibility(View.GONE);
                    findViewById(R.id.add_time).setVisibility(View.GONE);

                    switchStatus(0);
                } else {
                    return;
                }
                break;
            case R.id.ll_gralley:
                if (!(fragment instanceof GralleyFragment)) {
                    fragment = new GralleyFragment();
                    headTitle.setText("亲情相册");
                    headTitle.setBackgroundColor(Color.TRANSPARENT);
                    headTitle.setTextSize(22);
                    // Only the gallery tab shows the add and edit controls; every branch hides the
                    // countdown and add-time views.
                    add_grally.setVisibility(View.VISIBLE);
                    addmemory.setVisibility(View.GONE);
                    edit_gallery.setVisibility(View.VISIBLE);
                    findViewById(R.id.cut_down_time).setVisibility(View.GONE);
                    findViewById(R.id.add_time).setVisibility(View.GONE);
                    switchStatus(1);
                } else {
                    return;
                }
                break;
            case R.id.ll_memory:
                if (!(fragment instanceof MemorFragment)) {
                    fragment = new MemorFragment();
                    headTitle.setBackgroundColor(Color.TRANSPARENT);
                    headTitle.setTextSize(22);
                    headTitle.setText("提醒");
                    findViewById(R.id.cut_down_time).setVisibility(View.GONE);
                    findViewById(R.id.add_time).setVisibility(View.GONE);
                    add_grally.setVisibility(View.GONE);
                    addmemory.setVisibility(View.GONE);
                    edit_gallery.setVisibility(View.GONE);
                    switchStatus(2);
                } else {
                    return;
                }
                break;
            case R.id.ll_personal:
                if (!(fragment instanceof PersonalFragment)) {
                    fragment = new PersonalFragment();
                    headTitle.setText("我的");
                    headTitle.setBackgroundColor(Color.TRANSPARENT);
                    headTitle.setTextSize(22);
                    add_grally.setVisibility(View.GONE);
                    addmemory.setVisibility(View.GONE);
                    edit_gallery.setVisibility(View.GONE);
                    findViewById(R.id.cut_down_time).setVisibility(View.GONE);
                    findViewById(R.id.add_time).setVisibility(View.GONE);

                    switchStatus(3);
                } else {
                    return;
                }
                break;
        }
        // Runs for any id that breaks out of the switch; an id that matches no case also reaches
        // here and re-commits the current fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list, fragment).commit();
    }

    /**
     * Selects the icon and colours the label orange at position i, and resets the others. For
     * example, switchStatus(2) selects the memory icon and colours tv_memor orange while the other
     * three labels turn gray. An i outside 0 to 3 leaves every tab unhighlighted.
     */
    private void switchStatus(int i) {
        for (int x = 0; x < imageList.size(); x++) {
            if (x == i) {
                imageList.get(x).setSelected(true);
            } else {
                imageList.get(x).setSelected(false);
            }
        }
        for (int x = 0; x < textList.size(); x++) {
            if (x == i) {
                textList.get(x).setTextColor(getResources().getColor(R.color.orange));
            } else {
                textList.get(x).setTextColor(getResources().getColor(R.color.text_gray));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, and it goes to exitBy2Click; the method returns false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets isExit, shows a toast and schedules a reset after 2000 ms; a second
     * press inside that window exits through AppManager and finishes. For example, presses at 0 s
     * and 1.5 s exit, while presses at 0 s and 2.5 s only show the toast twice.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling the one-shot Timer lets its background thread end after the
                    // reset.
                    tExit.cancel();
                }
            }, 2000); // 2秒钟内没有再次按下返回键，则取消退出
        } else {
            AppManager.getAppManager().AppExit(this);
            finish();
        }
    }
}
