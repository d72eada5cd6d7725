/*
 * Lets the logged-in user change their nickname and sends the change to the server. The save click
 * trims and checks the input and then calls editMeans. editMeans sends the user's current photo
 * along with the new name. On success it updates the in-memory user and returns the name to the
 * caller with result code 200.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.data.User;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

/*
 * 修改昵称
 */
public class EditPersonalNameActivity extends BaseActivity {
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edt_personal_name);
        findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_save).setOnClickListener(this);
        name = (EditText) findViewById(R.id.et_name);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("修改昵称");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_save) {
            String nameStr = name.getText().toString().trim();
            // A name that is empty after trimming is rejected with a toast and no request is sent.
            if (TextUtils.isEmpty(nameStr)) {
                showToast("昵称不能为空!");
            } else {
                editMeans(nameStr);
            }
        }
    }

    private void editMeans(final String nameStr) {
        // The current user object is read once here and captured by the callback, which writes the
        // new nickname back into it.
        final User user = LoginManger.getInstance(this).getCurrentUser(User.class);
        showProgressDialog("正在提交..");
        // The stored photo is sent unchanged next to the new name, so this request carries both
        // fields.
        HttpUtils.getInstance().editPersonalMeans(user.getPhoto(), nameStr, new YFAjaxCallBack() {

            @Override
            public void onReceiveError(int errorCode, String msg) {
                // On failure the screen stays open, so the user can edit the name and save again.
                showToast("修改失败!");
                cancelProgressDialog();
            }

            @Override
            public void onReceiveData(String data, String msg) {
                showToast("修改成功!");
                cancelProgressDialog();
                user.setNickName(nameStr);
                // Result code 200 with the "name" extra lets the caller show the new nickname
                // without reloading.
                EditPersonalNameActivity.this.setResult(200,
                        new Intent(EditPersonalNameActivity.this, PersonalMeansActivity.class).putExtra("name", nameStr));
                finish();
            }
        });
    }

}
