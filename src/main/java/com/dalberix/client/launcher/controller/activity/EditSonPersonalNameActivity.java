/*
 * Changes the nickname of the contact currently selected in MyApplication rather than the
 * logged-in user. The save click trims and checks the input and then calls editMeans. editMeans
 * sends the contact's UserId and existing Photo together with the new name. On success it writes
 * the name into the shared contact and returns it to the caller with result code 200.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

public class EditSonPersonalNameActivity extends BaseActivity {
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
        // MyApplication.selectedContact has to be set before this screen opens, because its UserId
        // and Photo are read straight away.
        final ContactsInfo user = MyApplication.selectedContact;
        showProgressDialog("正在提交..");
        // The contact's current photo is passed through unchanged next to the new nickname.
        HttpUtils.getInstance().editPersonalName(user.UserId, user.Photo, nameStr, new YFAjaxCallBack() {

            @Override
            public void onReceiveError(int errorCode, String msg) {
                showToast("修改失败!");
                cancelProgressDialog();
            }

            @Override
            public void onReceiveData(String data, String msg) {
                showToast("修改成功!");
                cancelProgressDialog();
                // The name is written into the shared selectedContact object, so other screens
                // holding the same reference see it too.
                user.NickName = nameStr;
                // Result code 200 with the "name" extra matches the key used by the screen that
                // edits the logged-in user's own name.
                EditSonPersonalNameActivity.this.setResult(200, new Intent(EditSonPersonalNameActivity.this,
                        SonPersonalMeansActivity.class).putExtra("name", nameStr));
                finish();
            }
        });
    }

}
