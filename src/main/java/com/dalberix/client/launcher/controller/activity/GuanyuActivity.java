/*
 * An about screen that shows the installed app's version name and sends taps on its rows to other
 * screens, a phone call, a web page or an update check. The rows with type extras 0, 1 and 2 open
 * GuanyuJieshaoActivity, which reads that extra in its onCreate. The update check registers the
 * listener field before it starts the Umeng check. Once a result arrives while getActivity() is
 * non-null, the listener shows a dialog or toast and then unregisters itself. The title view is a
 * field inherited from BaseActivity and is assigned here before use.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dalberix.client.launcher.controller.R;

public class GuanyuActivity extends BaseActivity {

    /**
     * Shows the version name followed by a suffix; it is set once in initView and not refreshed
     * later.
     */
    private TextView version;
    private TextView website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call below returns
        // null without it.
        setContentView(R.layout.activity_guanyu);
        initView();
        findViewById(R.id.ll_check_vison).setOnClickListener(this);
        // The title field is declared in BaseActivity; it is looked up here because this activity
        // sets its text directly.
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("关于小依休");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_check_vison).setOnClickListener(this);
        findViewById(R.id.ll_production).setOnClickListener(this);
        findViewById(R.id.ll_func).setOnClickListener(this);
        findViewById(R.id.tv_protocal).setOnClickListener(this);
        findViewById(R.id.phone).setOnClickListener(this);

    }

    /**
     * Fills the version label and makes the website label clickable; it is called from onCreate
     * right after the layout is set.
     */
    private void initView() {
        version = (TextView) findViewById(R.id.version);
        // getVersionName declares NameNotFoundException; catching it here leaves the label with
        // whatever text the layout gives it instead of crashing onCreate.
        try {
            version.setText(getVersionName() + "版");
        } catch (Exception e) {
            e.printStackTrace();
        }
        website = (TextView) findViewById(R.id.website);
        website.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_production:
                // GuanyuJieshaoActivity's onCreate has branches only for types 3 to 7, so types 0,
                // 1 and 2 show that layout's default content.
                startActivity(new Intent(this, GuanyuJieshaoActivity.class).putExtra("type", 0));
                break;
            case R.id.ll_func:
                startActivity(new Intent(this, GuanyuJieshaoActivity.class).putExtra("type", 1));
                break;
            case R.id.phone:
                Intent intent = new Intent();
                // ACTION_CALL places the call directly rather than opening the dialer with the
                // number filled in.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;
            case R.id.ll_check_vison:
                // The listener is registered before the check starts so that this check's result
                // reaches it; the listener clears the registration itself after handling one
                // result.
                UmengUpdateAgent.setUpdateListener(listener);
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            case R.id.website:
                Uri uri = Uri.parse("http://www.vendor.example/");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tv_protocal:
                startActivity(new Intent(this, GuanyuJieshaoActivity.class).putExtra("type", 2));
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 返回当前程序版本名
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // Reads the version name of this app's own package with flags 0, so no extra package
        // details are loaded.
        return packInfo.versionName;
    }

    /**
     * Handles one update-check result: 0 opens the Umeng update dialog, 1 and 2 show toasts, and
     * any other status is ignored. It then unregisters itself, so a later check must register it
     * again.
     */
    UmengUpdateListener listener = new UmengUpdateListener() {
        /**
         * 友盟自动更新回调执行方法
         */
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // When getActivity() returns null nothing is shown, and the listener also stays
            // registered.
            if (getActivity() != null) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1: // has no update
                        showToast("无更新");
                        break;
                    case 2: // none wifi
                        showToast("Wifi下才可以更新");
                        break;
                    default:
                        break;
                }
                UmengUpdateAgent.setUpdateListener(null);
            }
        }
    };

    /**
     * Builds an AlertDialog from layout_dialog3 and shows it; d is final so the confirm button's
     * click handler can dismiss that same dialog.
     */
    private void showDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.layout_dialog3, null);
        mBuilder.setView(v);
        final Dialog d = mBuilder.create();
        d.show();
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }
}
