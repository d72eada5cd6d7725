/*
 * Shows one row per contact fetched from the server, with each contact's online state, counters
 * drawn as ring progress bars, avatar, name and current clock time. At most one row at a time
 * expands an operation bar whose call, SMS, video, fence and remote-listen buttons act on the
 * contact at mPosition. getView and the fragment-wide onClick share that index, so a row tap first
 * sets which contact the buttons target. loadData posts GetSlaveList, replaces mList, publishes it
 * as MyApplication.myContacts and rebuilds the adapter.
 */
package com.dalberix.client.launcher.controller.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.activity.OutVideoCallActivity;
import com.dalberix.client.launcher.controller.activity.SetMapAreaActivity;
import com.dalberix.client.launcher.controller.activity.SonPersonalMeansActivity;
import com.dalberix.client.launcher.controller.adapter.ListBaseAdapter;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.Constants;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.dalberix.client.launcher.controller.view.MyHorizontalScrollView;
import com.dalberix.client.launcher.controller.view.RoundProgressBar;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.http.AjaxParams;

public class IndexFragment extends ListBaseFragment<ContactsInfo> implements Constants, View.OnClickListener{

	/**
	 * Index of the row whose operation bar is open; it also picks the contact every action button
	 * uses. Starting at 0 opens the first row, and -1 matches no row.
	 */
	private int mPosition = 0;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list passes no recycled view; otherwise the recycled
		// one is rebound below.
		if(convertView == null){
			convertView = View.inflate(getActivity(), R.layout.list_index_item, null);
		}
		ImageView iv_online_status = ListBaseAdapter.ViewHolder.get(convertView, R.id.iv_online_status);
		TextView address = ListBaseAdapter.ViewHolder.get(convertView, R.id.tv_address);
		TextView weilan_num = ListBaseAdapter.ViewHolder.get(convertView, R.id.weilan_num);
		RoundProgressBar round1 = ListBaseAdapter.ViewHolder.get(convertView, R.id.round1);
		address.setText(mList.get(position).Address);
		// The server sends status flags as strings: "1" means online, and any other value is shown
		// as offline with grey text.
		if(mList.get(position).Online.equals("1")){
			iv_online_status.setBackgroundResource(R.drawable.online_tv);
			address.setTextColor(Color.parseColor("#000000"));
		}else{
			iv_online_status.setBackgroundResource(R.drawable.offline_tv);
			address.setTextColor(getResources().getColor(R.color.text_gray));
		}
		// The fence warning icon is hidden only when IsArea is "1" and shown for any other value.
		if(mList.get(position).IsArea.equals("1")){
			ListBaseAdapter.ViewHolder.get(convertView, R.id.weilan_waring).setVisibility(View.GONE);
		}else {
			ListBaseAdapter.ViewHolder.get(convertView, R.id.weilan_waring).setVisibility(View.VISIBLE);
		}
		// The ring is scaled against 2 fences: FenceNum "1" gives (1/2.0)*100 = 50, and values
		// above 2 exceed 100. Integer.parseInt throws NumberFormatException on non-numeric text,
		// and the label is capped at "99+" above 99.
		round1.setProgress((int) ((Integer.parseInt(mList.get(position).FenceNum)/2.0 )*100));
		if(Integer.parseInt(mList.get(position).FenceNum)>99){
			weilan_num.setText("99+");
		}else {
			weilan_num.setText(mList.get(position).FenceNum);
		}
		RoundProgressBar round2 = ListBaseAdapter.ViewHolder.get(convertView, R.id.round2);
		// Calls are scaled against 15, so CallNum "3" gives (3/15.0)*100 = 20.
		round2.setProgress((int)((Integer.parseInt(mList.get(position).CallNum)/15.0)*100));
		TextView phoneStatus = ListBaseAdapter.ViewHolder.get(convertView, R.id.phone_status);
		phoneStatus.setText(mList.get(position).CallNum);
		RoundProgressBar round3 = ListBaseAdapter.ViewHolder.get(convertView, R.id.round3);
		// SOS count is scaled against 3, so "3" fills the ring at 100.
		round3.setProgress((int)((Integer.parseInt(mList.get(position).SosNum)/3.0)*100));
		TextView sosStatus = ListBaseAdapter.ViewHolder.get(convertView, R.id.sos_status);
		sosStatus.setText(mList.get(position).SosNum);
		RoundProgressBar round4 = ListBaseAdapter.ViewHolder.get(convertView, R.id.round4);
		// Gallery count is scaled against 5, so "2" gives 40.
		round4.setProgress((int)((Integer.parseInt(mList.get(position).GalleryNum)/5.0)*100));
		TextView galleryStatus = ListBaseAdapter.ViewHolder.get(convertView, R.id.gallery_status);
		galleryStatus.setText(mList.get(position).GalleryNum);
		final TextView openList = ListBaseAdapter.ViewHolder.get(convertView, R.id.tv_open_opration);
		final MyHorizontalScrollView hs = ListBaseAdapter.ViewHolder.get(convertView, R.id.hs_opration_bar);
		ImageView view =  ListBaseAdapter.ViewHolder.get(convertView, R.id.left_arw);
		// All five buttons share the fragment's onClick, which cannot tell which row was tapped
		// and uses mPosition instead, so the buttons act on the expanded row's contact.
		ListBaseAdapter.ViewHolder.get(convertView, R.id.call).setOnClickListener(this);
		ListBaseAdapter.ViewHolder.get(convertView, R.id.message).setOnClickListener(this);
		ListBaseAdapter.ViewHolder.get(convertView, R.id.shipin).setOnClickListener(this);
		ListBaseAdapter.ViewHolder.get(convertView, R.id.weilan).setOnClickListener(this);
		ListBaseAdapter.ViewHolder.get(convertView, R.id.remotelistener).setOnClickListener(this);
		// Recycled views keep the previous row's state, so visibility and arrow rotation are reset
		// on every bind to match mPosition.
		if (mPosition == position) {
			hs.setVisibility(View.VISIBLE);
			openList.animate().rotation(180);
		} else {
			hs.setVisibility(View.GONE);
			openList.animate().rotation(0);
		}
		// Shows a placeholder while loading and a fallback image when the URI is empty or loading
		// fails, with a corner radius of 20 and memory caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default1)
		.showImageForEmptyUri(R.drawable.default3)
		.showImageOnFail(R.drawable.default3)
		.cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		// Photo is appended to a fixed base address to form the image URL.
		ImageLoader.getInstance().displayImage("http://album.sample-host.example" + mList.get(position).Photo, (ImageView) convertView.findViewById(R.id.iv_usericon),options);
		convertView.findViewById(R.id.iv_usericon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile activity gets its contact from this shared field, so the field must
				// be set before the activity starts.
				MyApplication.selectedContact = mList.get(position);
				startActivity(new Intent(getActivity(),SonPersonalMeansActivity.class));
			}
		});
		TextView name = ListBaseAdapter.ViewHolder.get(convertView, R.id.tv_name);
		// Names longer than 4 characters keep only the first 4, so "Margaret" shows as "Marg".
		if (mList.get(position).NickName.length() > 4) {
			name.setText(mList.get(position).NickName.substring(0, 4));
		}else {
			name.setText(mList.get(position).NickName);
		}
		// This runs after the length check and overrides it, so an empty nickname shows the
		// account instead.
		if(TextUtils.isEmpty(mList.get(position).NickName)){
			name.setText(mList.get(position).Account);
		}
	    // The time is the phone's clock at bind time, not a value from the contact. Minutes are
	    // zero-padded and hours are not, so 9:05 shows "9:05" and 14:30 shows "14:30".
	    Calendar c = Calendar.getInstance();
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    int minute = c.get(Calendar.MINUTE);
	    TextView time = ListBaseAdapter.ViewHolder.get(convertView, R.id.tv_time);
	    if(minute<=9){
	    	time.setText(hour+":"+"0"+minute);
	    }else {
		time.setText(hour+":"+minute);
	}
	    // Tapping a row toggles its operation bar; tapping another row moves the expansion there
	    convertView.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if(hs.getVisibility() == View.VISIBLE) {
	    			hs.setVisibility(View.GONE);
	    			openList.animate().rotation(0);
	    			mPosition = -1;
				}else if(mPosition != position){
					mPosition = position;
					mAdapter.notifyDataSetChanged();
				}
				else{
					hs.setVisibility(View.VISIBLE);
					openList.animate().rotation(180);
					mPosition = position;
				}
			}
		});
		return convertView;
	}
	@Override
	public void loadData() {
		// Ensures a non-null list before the request, so the error path, which still calls
		// setListAdapter, has a list to use.
		if(mList == null){
			mList = new ArrayList<ContactsInfo>();
		}
		AjaxParams params = new AjaxParams();
		params.put("FUNC","GetSlaveList");
		// The request is sent only when logged in; otherwise the list and refresh mode stay
		// unchanged.
		if(LoginManger.getInstance(getActivity()).isLogined()){
			MyApplication.httpUtils.post("http://api.sample-host.example/v1/common/ComServer", params,
					new YFAjaxCallBack() {
						@Override
						public void onReceiveData(String res, String msg) {
							// The reply can arrive after the fragment is detached; with no
							// activity the result is dropped instead of touching views.
							if(getActivity()==null){
								return;
							}
							// The parsed list replaces mList entirely, and the same list object
							// becomes the app-wide contacts.
							mList = JsonUtils.parseList(res, ContactsInfo.class);
							MyApplication.myContacts = mList;
							setListAdapter();
							mListView.onRefreshComplete();
						}
						@Override
						public void onReceiveError(int errorCode, String errorMsg) {
							if(getActivity()==null){
								return ;
							}
							setListAdapter();
						}
					});
			// The pull-down mode is set as soon as the request is sent, before any reply.
			mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
	}
	@Override
	public void onClick(View v) {
		// Every case reads mList.get(mPosition), the contact of the currently expanded row.
		switch (v.getId()) {
		case R.id.message:
			sendSms(mList.get(mPosition).Account, "");
			break;
		case R.id.call:
			Intent intent = new Intent();
			// ACTION_CALL dials straight away without a dialer confirmation and needs the
			// platform's call permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mList.get(mPosition).Account));
			getActivity().startActivity(intent);
			break;
		case R.id.shipin:
			// OutVideoCallActivity reads the account, nickname and photo path under the keys
			// "data", "title" and "url".
			startActivity(new Intent(getActivity(),OutVideoCallActivity.class)
			.putExtra("data", mList.get(mPosition).Account)
			.putExtra("title",mList.get(mPosition).NickName)
			.putExtra("url",mList.get(mPosition).Photo));
			break;
		case R.id.weilan:
			startActivity(new Intent(getActivity(),SetMapAreaActivity.class)
			.putExtra("userName",mList.get(mPosition).NickName).
			putExtra("userId",mList.get(mPosition).UserId));
			break;
		case R.id.remotelistener:
			// Opens the SMS composer with a fixed prefilled message.
			sendSms(mList.get(mPosition).Account, "您绑定的手机收到短信后会自动回拨您的电话.");
			break;
		default:
			break;
		}
	}
	/**
	 * The "smsto:" URI with ACTION_VIEW opens an SMS composer addressed to number, and "sms_body"
	 * prefills the text; the user still sends it. An empty message opens a blank body.
	 */
	private void sendSms(String number, String message) {
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}
}
