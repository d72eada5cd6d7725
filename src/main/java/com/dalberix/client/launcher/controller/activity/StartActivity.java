/*
 * Start screen. When LoginManger holds a saved user, it logs in again with the stored account and
 * password; otherwise it goes straight to LoginActivity. On success it saves the returned user,
 * sets the token header on both HTTP clients, resumes push and sets the alias, starts
 * VideoCallControllerService and opens MainActivity. Any error falls back to LoginActivity. Every
 * path ends in finish, so this screen is not kept on the back stack.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalberix.client.launcher.controller.MainActivity;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.User;
import com.dalberix.client.launcher.controller.service.VideoCallControllerService;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.Set;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		User user = LoginManger.getInstance(StartActivity.this).getCurrentUser(User.class);

		if (user != null) {

			autoLogin(user);

		} else {
			startActivity(new Intent(StartActivity.this, LoginActivity.class));
			finish();
		}
	}

	/**
	 * 自动登录
	 * 
	 * @param user
	 *            本地保存的用户对象
	 */
	private void autoLogin(final User user) {
		AjaxParams params = new AjaxParams();
		params.put("UserName", user.getAccount());
		params.put("Passwd", user.getPwd());
		AjaxCallBack<String> callBack = new YFAjaxCallBack() {
			@Override
			public void onReceiveError(int errorCode, String msg) {
				cancelProgressDialog();
				startActivity(new Intent(StartActivity.this, LoginActivity.class));
				finish();
			}

			@Override
			public void onReceiveData(String data, String msg) {
				cancelProgressDialog();
				showToast("登录成功");
				// The reply is parsed as a list and its first entry is used. The stored password
				// is copied into it so the next start can send it again as Passwd.
				User user1 = JsonUtils.parseList(data, User.class).get(0);
				user1.setPwd(user.getPwd());
				// 保存用户对象
				LoginManger.getInstance(StartActivity.this).saveUser(user1, true);
				// getUid serves as the token. Both the MyApplication client and the HttpUtils
				// singleton get it, so later requests through either one carry it.
				MyApplication.httpUtils.addHeader("X-YF-Token", user1.getUid());
				HttpUtils.getInstance().addHeader(user1.getUid());
				// 注册推送
				JPushInterface.resumePush(StartActivity.this);
				// The account is used as the push alias, and the callback ignores the result.
				JPushInterface.setAlias(StartActivity.this, user1.getAccount(), new TagAliasCallback() {

					@Override
					public void gotResult(int i, String s, Set<String> set) {

					}
				});
				startService(new Intent(StartActivity.this, VideoCallControllerService.class));
				// 跳转
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				finish();
			}
		};
		// The dialog opens before the post and is closed first in both callbacks.
		showProgressDialog("正在加载");
		MyApplication.httpUtils.post("https://api.sample-service.example/v1/YxLogin/Master", params, callBack);
	}

}
