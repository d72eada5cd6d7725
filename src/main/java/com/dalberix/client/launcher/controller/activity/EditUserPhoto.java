/*
 * Replaces the logged-in user's photo with one taken by the camera or picked from the gallery.
 * ImageTools opens the source, and the result, forwarded through onActivityResult, reaches
 * createListener. That listener scales the image to 100 by 100, saves it as a file and uploads it.
 * The upload returns the photo address, which editMeans saves on the server together with the
 * user's nickname. On success the in-memory user's photo is updated and the address is returned
 * with result code 100.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.data.User;
import com.dalberix.client.launcher.controller.utils.ImageScale;
import com.dalberix.client.launcher.controller.utils.ImageTools;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

public class EditUserPhoto extends BaseActivity {

    /**
     * The same name is used for saving the scaled image and for building the upload path, so
     * changing it affects both.
     */
    String fileName = "temp.jpg";
    private ImageTools.OnBitmapCreateListener createListener;
    private ImageTools imageTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edt_userphoto);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.gralley).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        imageTools = new ImageTools(this);
        // Clipping is turned on, so the listener receives the cropped image.
        imageTools.setShouldClip(true);

        createListener = new ImageTools.OnBitmapCreateListener() {
            @Override
            public void onBitmapCreate(Bitmap desk, String path) {
                System.out.println("改变图标!");
                // A null image means no crop came back, so only a toast is shown.
                if (desk == null) {
                    showToast("没有获取到剪切的图片");
                } else {
                    // The image is scaled to a fixed 100 by 100, and a null result stops the flow
                    // with a toast before saving.
                    desk = ImageScale.createScaledBitmap(desk, 100, 100);
                    if (desk == null) {
                        showToast("压缩失败!!!");
                    } else {
                        imageTools.saveBitmap2file(desk, fileName);
                        // The upload path is "/sdcard/" plus fileName, which with the default
                        // gives /sdcard/temp.jpg.
                        upLoadImage("/sdcard/" + fileName);
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to ImageTools, which calls createListener once it has
        // the image.
        imageTools.onActivityResult(requestCode, resultCode, data, createListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.camera:
            imageTools.openCamara();
            break;
        case R.id.gralley:
            imageTools.openGallery();
            break;
        case R.id.cancel:
            finish();
            break;

        }
    }

    private void editMeans(final String url) {
        // The user object read here is captured by the callback, which later writes the new photo
        // address into it.
        final User user = LoginManger.getInstance(this).getCurrentUser(User.class);
        // An empty nickname is replaced by a placeholder on the user object, so a name is always
        // sent with the new photo.
        if (TextUtils.isEmpty(user.getNickName())) {
            user.setNickName("昵称");
        }
        showProgressDialog("正在提交..");
        HttpUtils.getInstance().editPersonalMeans(url, user.getNickName(), new YFAjaxCallBack() {

            @Override
            public void onReceiveError(int errorCode, String msg) {
                showToast("修改失败!");
                cancelProgressDialog();
            }

            @Override
            public void onReceiveData(String data, String msg) {
                showToast("修改成功!");
                cancelProgressDialog();
                // Result code 100 with the "url" extra gives the caller the new address, and the
                // local user is updated before the screen closes.
                setResult(100, new Intent(EditUserPhoto.this, PersonalMeansActivity.class).putExtra("url", url));
                user.setPhoto(url);
                finish();
            }
        });
    }

    private void upLoadImage(String path) {
        showProgressDialog("正在上传...");
        HttpUtils.getInstance().upLoadImage(path, new YFAjaxCallBack() {
            @Override
            public void onReceiveData(String data, String msg) {
                cancelProgressDialog();
                // The upload response body is used directly as the photo address for the profile
                // update.
                editMeans(data);
            }

            public void onReceiveError(int errorCode, String msg) {
                // On upload failure only the progress dialog is closed and no message is shown.
                cancelProgressDialog();
            };
        });
    }

}
