/*
 * Shows the logged-in user's profile (photo, nickname and account) from the user stored by
 * LoginManger. Tapping the photo or name row opens an editor for a result. onActivityResult then
 * updates the view from the editor's reply, choosing by result code. Logout asks for confirmation
 * in a dialog, then calls the server; only a successful reply clears the login state and closes
 * the screen.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.data.User;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

public class PersonalMeansActivity extends BaseActivity {

    private ImageView ivuser;
    private TextView name,phone;
    private User selectedContact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_means);
        // The fields of this user are read below without a null check, so a logged-in user must
        // exist when this screen opens.
        selectedContact = LoginManger.getInstance(getActivity()).getCurrentUser(User.class);
        title = (TextView)findViewById(R.id.tv_title);
        title.setText("个人信息");
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivuser = (ImageView)findViewById(R.id.iv_user);
        name = (TextView)findViewById(R.id.tv_name);
        phone = (TextView)findViewById(R.id.tv_phone);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.ll_ivuser).setOnClickListener(this);
        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);

        // An empty or null photo path shows the "add photo" drawable; otherwise the path is
        // appended to the fixed album host and loaded, with default1 shown while loading or on
        // failure.
        if (TextUtils.isEmpty(selectedContact.getPhoto())){
            ivuser.setBackgroundResource(R.drawable.personal_means_add);
        }else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default1)
                    .showImageForEmptyUri(R.drawable.default1)
                    .showImageOnFail(R.drawable.default1)

                    .cacheInMemory(true).build();
            ImageLoader.getInstance().displayImage("http://album.example"+selectedContact.getPhoto(),ivuser,options);
        }
        // When no nickname is set, a fixed placeholder label is shown instead.
        if (!TextUtils.isEmpty(selectedContact.getNickName())){
            name.setText(selectedContact.getNickName());
        }else {
            name.setText("昵称");
        }
        phone.setText(selectedContact.getAccount());

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ll_ivuser:
                // Request codes 100 and 200 match the result codes that onActivityResult checks,
                // so the editors must reply with those same values.
                startActivityForResult(new Intent(this,EditUserPhoto.class),100);
                break;
            case R.id.ll_name:
                startActivityForResult(new Intent(this,EditPersonalNameActivity.class),200);
                break;

            case R.id.logout:
                showDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode; a photo reply (100) carries a "url"
        // extra relative to the album host, and a name reply (200) carries "name".
        if (data!=null){
            if (resultCode==100){
                ImageLoader.getInstance().displayImage("http://album.example"+data.getExtras().getString("url"),ivuser);
            }
            if (resultCode==200){
               name.setText(data.getExtras().getString("name"));
            }
        }
    }
    private void showDialog(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.layout_dialog4, null);
        mBuilder.setView(v);
        // The dialog is kept in a final local so that both button listeners can dismiss it.
        final Dialog d = mBuilder.create();
        d.show();
        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "取消注销", Toast.LENGTH_SHORT).show();
                d.dismiss();
            }
        });
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes as soon as the request is sent; the outcome is reported later
                // only by toast.
                logout();
                d.dismiss();
            }
        });

    }
    private void logout(){
        HttpUtils.getInstance().logout(new YFAjaxCallBack() {
            @Override
            public void onReceiveError(int errorCode, String msg) {
                Toast.makeText(getActivity(), "注销失败!", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onReceiveData(String data, String msg) {
                Toast.makeText(getActivity(), "成功注销!", Toast.LENGTH_SHORT).show();
                // Login state is cleared only on success; on error the user stays logged in and
                // the screen stays open.
                LoginManger.getInstance(PersonalMeansActivity.this).clearLoginState();
                finish();

            }
        });
    }


}
