/*
 * Replaces the selected contact's photo with one taken by the camera or picked from the gallery.
 * ImageTools opens the source, and the result, forwarded through onActivityResult, reaches
 * createListener. That listener scales the image to 100 by 100, saves it as a file and uploads it.
 * The upload returns the photo address, which editMeans then saves on the server along with the
 * contact's nickname. On success the shared contact's Photo is updated and the address is returned
 * with result code 100.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.utils.ImageScale;
import com.dalberix.client.launcher.controller.utils.ImageTools;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

public class EditSonUserPhoto extends BaseActivity {

    /**
     * The same name is used both for saving the scaled image and for building the upload path, so
     * the two must stay in step.
     */
    private String fileName = "temp.jpg";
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

        // createListener is built in onCreate, before any camera or gallery result can be
        // forwarded to it.
        createListener = new ImageTools.OnBitmapCreateListener() {
            @Override
            public void onBitmapCreate(Bitmap desk, String path) {
                System.out.println("改变图标!");
                // A null image means no crop came back, and the flow stops before scaling.
                if (desk == null) {
                    showToast("没有获取到剪切的图片");
                    return;
                }
                // The image is scaled to a fixed 100 by 100; a null result means scaling failed
                // and nothing is uploaded.
                desk = ImageScale.createScaledBitmap(desk, 100, 100);
                if (desk == null) {
                    showToast("压缩失败!!!");
                } else {
                    imageTools.saveBitmap2file(desk, fileName);
                    // The upload reads from "/sdcard/" plus fileName, which with the default gives
                    // /sdcard/temp.jpg.
                    upLoadImage("/sdcard/" + fileName);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to ImageTools, which decides whether it is a camera or
        // gallery result and calls createListener.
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
        // The nickname and UserId come from MyApplication.selectedContact, which must be set
        // before this screen opens.
        final ContactsInfo user = MyApplication.selectedContact;
        // An empty nickname is replaced by a placeholder in the shared contact object itself, so a
        // name is always sent with the new photo.
        if (TextUtils.isEmpty(user.NickName)) {
            user.NickName = "昵称";
        }
        showProgressDialog("正在提交..");
        HttpUtils.getInstance().editPersonalName(user.UserId, url, user.NickName, new YFAjaxCallBack() {

            @Override
            public void onReceiveError(int errorCode, String msg) {
                showToast("修改失败!");
                cancelProgressDialog();
            }

            @Override
            public void onReceiveData(String data, String msg) {
                showToast("修改成功!");
                cancelProgressDialog();
                // Result code 100 with the "url" extra gives the caller the new photo address
                // before the shared contact is updated and the screen closes.
                setResult(100, new Intent(EditSonUserPhoto.this, SonPersonalMeansActivity.class).putExtra("url", url));
                user.Photo = url;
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
                // The upload response body is used directly as the photo address passed to
                // editMeans.
                editMeans(data);
            }

            public void onReceiveError(int errorCode, String msg) {
                cancelProgressDialog();
                showToast("上传失败!");
            };
        });
    }

}
