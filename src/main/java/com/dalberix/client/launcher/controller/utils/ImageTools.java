/*
 * One instance per activity drives image capture. openCamara or openGallery starts another app for
 * a result, and the activity forwards its onActivityResult here. Each result either goes straight
 * to the listener as a bitmap and a path, or, with clipping on, launches a 1:1 crop whose answer
 * arrives as a third request. mPath carries the source path across the crop round trip, so the
 * same instance must receive the crop result.
 */
package com.dalberix.client.launcher.controller.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照 / 从相册选图, 需要时先裁剪, 得到的图片交给 OnBitmapCreateListener。
 * 界面的 onActivityResult 把结果转给这里, 只处理本类自己的请求码。
 */
public class ImageTools {

	/**
	 * The request code tells which step answered; codes not listed here fall through the switch
	 * and are ignored.
	 */
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_GALLERY = 1002;
	private static final int REQUEST_CROP = 1003;

	private Activity mActivity;
	private boolean mShouldClip;
	/** 拍照的输出文件 */
	private File mCameraFile;
	/** 正在裁剪的图片路径 */
	private String mPath;

	public ImageTools(Activity activity) {
		mActivity = activity;
		// The camera always writes to this one fixed file in external storage, so each new photo
		// replaces the previous one.
		mCameraFile = new File(Environment.getExternalStorageDirectory(), "camera_temp.jpg");
	}

	/**
	 * 是否先裁剪(1:1)再交出图片
	 */
	public void setShouldClip(boolean shouldClip) {
		mShouldClip = shouldClip;
	}

	/**
	 * 打开相机
	 */
	public void openCamara() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 打开相册选图
	 */
	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, OnBitmapCreateListener listener) {
		// Cancels and failures return without calling the listener.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// The path is known before decoding because the camera wrote its output to
			// mCameraFile.
			mPath = mCameraFile.getAbsolutePath();
			if (mShouldClip) {
				startCrop(Uri.fromFile(mCameraFile));
			} else {
				listener.onBitmapCreate(BitmapFactory.decodeFile(mPath), mPath);
			}
			break;
		case REQUEST_GALLERY:
			// A gallery result without a uri is dropped without calling the listener.
			if (data == null || data.getData() == null) {
				return;
			}
			Uri uri = data.getData();
			// Recorded before cropping, so the crop result can be reported with the original path.
			mPath = getPath(uri);
			if (mShouldClip) {
				startCrop(uri);
			} else {
				listener.onBitmapCreate(decode(uri), mPath);
			}
			break;
		case REQUEST_CROP:
			// 裁剪结果在 "data" 里; 没有时交出 null
			Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			listener.onBitmapCreate(bitmap, mPath);
			break;
		}
	}

	/**
	 * 把图片存成 JPEG: /sdcard/name
	 */
	public void saveBitmap2file(Bitmap bitmap, String name) {
		// name may include folders. For example, "a/b.jpg" becomes /sdcard/a/b.jpg, and mkdirs
		// creates /sdcard/a first. Write failures are only printed.
		File file = new File("/sdcard/", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// aspectX/aspectY force a square, and outputX/outputY size the result at 200x200.
		// return-data asks for the bitmap in the "data" extra read by the REQUEST_CROP branch.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, REQUEST_CROP);
	}

	private Bitmap decode(Uri uri) {
		// try-with-resources closes the stream. If the uri cannot be opened, the listener gets a
		// null bitmap.
		try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 相册图片的文件路径, 查不到时用 uri 本身
	 */
	private String getPath(Uri uri) {
		// Asks the provider for the DATA column. When the cursor is null or empty, the uri string
		// is returned instead, so mPath is not always a file path.
		Cursor cursor = mActivity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path != null ? path : uri.toString();
	}

	public interface OnBitmapCreateListener {
		void onBitmapCreate(Bitmap bitmap, String path);
	}
}
