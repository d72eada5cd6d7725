/*
 * Drives a screen that creates or edits a reminder memo. When the "isEdit" extra is false, the
 * date and time fields start at today and the current clock time; when it is true, they come from
 * MyApplication.selectedMemory. onClick routes each tap to a date, time, text or contact picker,
 * or to addMemory, editMemory or deleteMemory. Each of those three sends one HttpUtils request
 * with a YFAjaxCallBack and finishes the activity on success. A date picked through the dialog is
 * kept both in its text view and in the startYear/endYear fields. In add mode, the contact list
 * loaded on the reminder tap and narrowed by RemindObjectDialog produces one addMemory call per
 * contact, passed through the shared selectedContact field.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.dalberix.client.launcher.controller.data.Memory;
import com.dalberix.client.launcher.controller.utils.JsonUtils;
import com.dalberix.client.launcher.controller.utils.MyDialog;
import com.dalberix.client.launcher.controller.utils.RemindObjectDialog;
import com.brisavik.muji.httputils.HttpUtils;
import com.brisavik.muji.httputils.YFAjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 功能:  添加提醒页面 <br>
 */
public class NewMemoryActivity extends BaseActivity {

	private TextView tv_add;
	private TextView delete;
	private ImageView confirm;
	private RelativeLayout startTime;
	private RelativeLayout endTime;
	private TextView startTimeStr;
	private TextView endTimeStr;
	private RelativeLayout notifyTime;
	private ImageView message;
	private RelativeLayout reminder;
	private TextView title;

	private EditText content;
	private TextView notifyTimeStr;
	private TextView reminderStr;

	private Context ctx;
	private boolean isEdit = false;
	private Memory selectedMemory;
	private ContactsInfo selectedContact;
	private boolean is_notifyTime_check = false;

	private String[] contacts;
	/**
	 * Starts empty, so tapping save before any contact load only shows the "choose a contact"
	 * toast.
	 */
	private List<ContactsInfo> contactList = new ArrayList<ContactsInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_memory);
		// In edit mode this must be non-null, because onCreate, editMemory and deleteMemory all
		// dereference it.
		selectedMemory = MyApplication.selectedMemory;

		startTime = (RelativeLayout) findViewById(R.id.rl_start_time);
		delete = (TextView) findViewById(R.id.tv_delete);
		endTime = (RelativeLayout) findViewById(R.id.rl_end_time);
		startTimeStr = (TextView) findViewById(R.id.tv_start_time);
		notifyTime = (RelativeLayout) findViewById(R.id.rl_notify_time);
		endTimeStr = (TextView) findViewById(R.id.tv_end_time);
		notifyTimeStr = (TextView) findViewById(R.id.tv_notify_time);
		reminder = (RelativeLayout) findViewById(R.id.rl_reminder);
		reminder.setOnClickListener(this);
		reminderStr = (TextView) findViewById(R.id.tv_reminder);
		content = (EditText) findViewById(R.id.et_content);
		ctx = this;

		message = (ImageView) findViewById(R.id.message);
		message.setOnClickListener(this);

		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);

		isEdit = getIntent().getBooleanExtra("isEdit", false);
		confirm = (ImageView) findViewById(R.id.iv_confirm);
		confirm.setVisibility(View.GONE);
		confirm.setOnClickListener(this);

		title = (TextView) findViewById(R.id.tv_title);
		title.setText("新建提醒");

		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		notifyTime.setOnClickListener(this);

		// Seeds the shared picker fields; minute is not set here and stays 0 until a time is
		// picked.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		monthOfYear = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);

		// Calendar months are zero-based and nothing is zero-padded, so month index 2 and day 5
		// show as "-3-5".
		String today = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		startTimeStr.setText(today);
		endTimeStr.setText(today);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		Date date = new Date();
		// In "yyyy-MM-dd-HH-mm" the characters at 11–13 are the hour and 14–16 the minute, so a
		// clock at 9:05 shows "09:05".
		notifyTimeStr.setText(sdf.format(date).substring(11, 13) + ":"
				+ sdf.format(date).substring(14, 16));

		if (isEdit) {
			content.setText(selectedMemory.Content);
			// Keeps the first 11 characters of the memo's dates and the first 5 of its reminder
			// time; a shorter string throws StringIndexOutOfBoundsException.
			startTimeStr.setText(selectedMemory.StartDate.substring(0, 11));
			endTimeStr.setText(selectedMemory.EndDate.substring(0, 11));
			notifyTimeStr.setText(selectedMemory.ReminderTime.substring(0, 5));
			reminderStr.setText(selectedMemory.ReminderNickName);

			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);

			title.setText("修改提醒");
			tv_add.setText("保存");
			is_notifyTime_check = false;
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message:
			showMessageDialog();
			break;
		case R.id.rl_start_time:
			// Type 0 picks the start date and any other value picks the end date, as branched in
			// showDateDialog.
			showDateDialog(0);
			break;
		case R.id.rl_end_time:
			showDateDialog(1);
			break;
		case R.id.rl_notify_time:
			showTimeDialog();
			break;
		case R.id.rl_reminder:
		    // Contacts are fetched again on every tap, and the parsed list replaces any earlier
		    // selection; in edit mode the list is loaded but no selection dialog is shown.
		    HttpUtils.getInstance().loadChildrenMachine(new YFAjaxCallBack() {

                    @Override
                    public void onReceiveData(String data, String msg) {
                        contactList = JsonUtils.parseList(data, ContactsInfo.class);
                        contacts = new String[contactList.size()];
                        for (int j = 0; j < contactList.size(); j++) {
                            contacts[j] = contactList.get(j).NickName;
                        }
                        if(!isEdit){
                            showContactsDialog();
                        }
                    }

                    @Override
                    public void onReceiveError(int errorCode, String msg) {
                        showToast("获取失败");
                    }
                });
			break;
		case R.id.tv_add:
			if (isEdit) {
				editMemory();
			}else{
			 if ((contactList.isEmpty()) || (contactList.size() == 0)||(contactList==null)) {
                    showToast("请选择要提醒的联系人!");
                }else{
                // addMemory reads its recipient from selectedContact, so the field is set before
                // each call; every contact starts its own request, and each success calls finish.
                for (int i = 0; i < contactList.size(); i++) {
                    selectedContact = contactList.get(i);
                    addMemory();
                }
                }
			}
			break;
		case R.id.tv_delete:
			deleteMemory();
			break;
		case R.id.iv_confirm:
			if (isEdit) {
				editMemory();
			} else {
				addMemory();
			}
			break;
		}
	}

	private void deleteMemory() {
		showProgressDialog("正在删除提醒!");
		// Only the memo ID from selectedMemory is sent; on error the server's message is shown as
		// the toast.
		HttpUtils.getInstance().deleteMemory(selectedMemory.MemoId,
				new YFAjaxCallBack() {
					public void onReceiveError(int errorNo, String strMsg) {
						cancelProgressDialog();
						showToast(strMsg);
					}

					public void onReceiveData(String info, String strMsg) {
						showToast("删除成功!");
						cancelProgressDialog();
						finish();
					}
				});
	}

	/**
	 * Recipient and memo ID come from selectedMemory, not from any contact chosen on this screen;
	 * an empty content field stops the request.
	 */
	private void editMemory() {
		String contentStr = content.getText().toString().trim();
		if (TextUtils.isEmpty(contentStr)) {
			showToast("请输入内容!");
		} else {
			String startDate = null;
			String endDate = null;
			String reminderTime = null;
			String memoId = null;
			String reminderUserId = null;

			String startTimeStr1 = startTimeStr.getText().toString().trim();
			String endTimeStr1 = endTimeStr.getText().toString().trim();
			String notifyTimeStr1 = notifyTimeStr.getText().toString().trim();
			System.out.println(reminderStr.getText().toString());
			// startYear stays 0 until a start date passes the picker's range check, so until then
			// the text in the view is sent through getStringToDate.
			if (startYear == 0) {
				startDate = getStringToDate(startTimeStr1);
			} else {
				startDate = startYear + "-" + (startMonth + 1) + "-" + startDay;
			}
			if (endYear == 0) {
				endDate = getStringToDate(endTimeStr1);
			} else {
				endDate = endYear + "-" + (endMonth + 1) + "-" + endDay;
			}
			// The field holds the current time from onCreate, the memo's time or the picked one.
			// Only when it is empty is the current clock time sent instead.
			if (TextUtils.isEmpty(notifyTimeStr1)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				Date date = new Date();
				reminderTime = sdf.format(date).substring(11, 13) + ":"
						+ sdf.format(date).substring(14, 16);
			} else {
				reminderTime = notifyTimeStr1;
			}
			memoId = selectedMemory.MemoId;
			reminderUserId = selectedMemory.ReminderUserId;
			showProgressDialog("正修改提醒!");
			HttpUtils.getInstance().editMemory(startDate, endDate, reminderTime,
					memoId, reminderUserId, contentStr, new YFAjaxCallBack() {
						public void onReceiveData(String info, String strMsg) {
							cancelProgressDialog();
							showToast("修改成功!");
							finish();
						}

						public void onReceiveError(int errorNo, String strMsg) {
							cancelProgressDialog();
							showToast("修改失败!");
						}
					});
		}
	}

	private void showContactsDialog() {
	    
		// The dialog gets the full loaded list, and its callback replaces contactList with the
		// returned subset, so a later add iterates only the chosen contacts.
		RemindObjectDialog dialog = new RemindObjectDialog(getActivity(),contactList);
		RemindObjectDialog.RemindObjectDialogcallback remindObjectDialogcallback = new RemindObjectDialog.RemindObjectDialogcallback() {
            
            @Override
            public void ascertainDo(List<ContactsInfo> returnContact) {
                contactList = returnContact;
                String s = "";
                for (int i = 0; i < contactList.size(); i++) {
                    // Each name gets a leading space, so names "A" and "B" give " A B"; an empty
                    // result shows the prompt text instead.
                    s +=" "+contactList.get(i).NickName;
                }
                    if(contactList.size() ==0){
                        s +="请选择提醒对象";
                    }
                reminderStr.setText(s);
            }
        };
        dialog.setDialogCallback(remindObjectDialogcallback);
		dialog.show();
	}

	/**
	 * Builds dates and time the same way as editMemory, but takes the recipient from
	 * selectedContact.UserId; a null contact or empty content stops the request.
	 */
	private void addMemory() {
	    if(selectedContact == null){
	        showToast("请选择要提醒的联系人!");
	    }else{
		String contentStr = content.getText().toString().trim();
		if (TextUtils.isEmpty(contentStr)) {
			showToast("请输入内容!");
		} else {
			String startDate = null;
			String endDate = null;
			String reminderTime = null;
			String reminderUserId = null;

			String startTimeStr1 = startTimeStr.getText().toString().trim();
			String endTimeStr1 = endTimeStr.getText().toString().trim();
			String notifyTimeStr1 = notifyTimeStr.getText().toString().trim();
			System.out.println(reminderStr.getText().toString());
			if (startYear == 0) {
				startDate = getStringToDate(startTimeStr1);
			} else {
				startDate = startYear + "-" + (startMonth + 1) + "-" + startDay;
			}
			if (endYear == 0) {
				endDate = getStringToDate(endTimeStr1);
			} else {
				endDate = endYear + "-" + (endMonth + 1) + "-" + endDay;
			}
			if (TextUtils.isEmpty(notifyTimeStr1)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				Date date = new Date();
				reminderTime = sdf.format(date).substring(11, 13) + ":"
						+ sdf.format(date).substring(14, 16);
			} else {
				reminderTime = notifyTimeStr1;
			}
			reminderUserId = selectedContact.UserId;
			showProgressDialog("正在在添加提醒!");
			HttpUtils.getInstance().addMemory(startDate, endDate,
					reminderTime, reminderUserId, contentStr,
					new YFAjaxCallBack() {

						@Override
						public void onReceiveError(int errorCode, String msg) {
							showToast(msg);
							cancelProgressDialog();
						}

						@Override
						public void onReceiveData(String data, String msg) {
							showToast("添加成功!");
							cancelProgressDialog();
							finish();
						}
					});
		}
	   }
	}

	/**
	 * Returns its argument unchanged; the formatted current date is only printed.
	 */
	public String getStringToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		System.out.println(sdf.format(date));
		return time;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		confirm.setVisibility(View.GONE);
	}

	/**
	 * Zero until a valid date is picked for that side; months are stored zero-based, as
	 * DatePickerDialog reports them.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;

	private int endYear;
	private int endMonth;
	private int endDay;
	/**
	 * Hold the yyyyMMdd digit strings from the last date comparison.
	 */
	String strStartTime;
	String strEndTime;

	private void showDateDialog(final int type) {
		// The dialog opens at the shared year, month and day; these are overwritten by every pick,
		// including rejected ones, so reopening starts at the last choice.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				NewMemoryActivity.this.year = year;
				NewMemoryActivity.this.monthOfYear = monthOfYear;
				NewMemoryActivity.this.dayOfMonth = dayOfMonth;
				if (type == 0) {
					strStartTime = digits(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					strEndTime = digits(endTimeStr.getText().toString());
					System.out.println("strStartTime" + strStartTime
							+ "strEndTime" + strEndTime);
					//与截止时间比较大小
					if (Integer.parseInt(strStartTime) > Integer
							.parseInt(strEndTime)) {
						showToast("请选择正确的时间段");
					} else {
						startYear = year;
						startMonth = monthOfYear;
						startDay = dayOfMonth;
						startTimeStr.setText(""
								+ year
								+ "-"
								+ (monthOfYear + 1)
								+ "-"
								+ dayOfMonth);
					}
				} else {
					// The start side is read back from its text view, so an edit-mode start date
					// loaded from the memo takes part in the check.
					strStartTime = digits(startTimeStr.getText().toString());
					strEndTime = digits(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					
					System.out.println("strStartTime" + strStartTime
							+ "strEndTime" + strEndTime);//与开始时间比较大小
					if (Integer.parseInt(strStartTime) > Integer
							.parseInt(strEndTime)) {
						showToast("请选择正确的时间段");
					} else {
						endYear = year;
						endMonth = monthOfYear;
						endDay = dayOfMonth;
						endTimeStr.setText(""
								+ year
								+ "-"
								+ (monthOfYear + 1)
								+ "-"
								+ dayOfMonth);
					}
				}
			}
		}, year, monthOfYear, dayOfMonth).show();
	}

	/** y-M-d 的日期文本（月、日补零与否均可）转成可比较大小的 yyyyMMdd */
	private static String digits(String date) {
		// Needs at least three "-" separated parts, and the month and day parts must parse as
		// integers, or an exception is thrown.
		String[] ymd = date.trim().split("-");
		return String.format("%s%02d%02d", ymd[0], Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
	}

	/**
	 * Last date or time shown or picked, used as the initial values of the date and time dialogs.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;

	/**
	 * 创建时间Dialog
	 */
	private void showTimeDialog() {
		// Opens in 24-hour mode at the shared hour with the minute fixed at 30.
		new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				NewMemoryActivity.this.hourOfDay = hourOfDay;
				NewMemoryActivity.this.minute = minute;

				Log.e("minute", "" + minute);
				System.out.println(hourOfDay + ":" + minute);

				// Written without padding, so 9 and 5 give "9:5", and that text is what the save
				// methods send as reminderTime.
				notifyTimeStr.setText(hourOfDay + ":" + minute);
			}
		}, hourOfDay, 30, true).show();
	}

	private void showMessageDialog() {
		MyDialog dialog = new MyDialog(this);
		MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {

			@Override
			public void dialogdo(String string) {
				// The text returned by MyDialog replaces the whole content field rather than being
				// appended.
				content.setText(string);
			}
		};
		dialog.setDialogCallback(dialogcallback);
		dialog.show();

	}

}
