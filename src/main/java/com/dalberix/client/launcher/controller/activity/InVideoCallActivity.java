/*
 * An incoming video-call screen built on UCSCall. onCreate turns on the speaker, starts ringing,
 * binds the big and small camera containers, and shows the caller's nickname from
 * MyApplication.myContacts by matching the "phoneNumber" extra. Answering starts a Timer whose
 * ticks are sent to the handler to draw an elapsed-time label. The switch row toggles between
 * video and voice, and either hang-up control ends the call and closes the screen. A screen wake
 * lock is held between onResume and onPause, and onDestroy hangs up and cancels the timer whatever
 * path led there.
 */
package com.dalberix.client.launcher.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.ContactsInfo;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;

import java.util.Timer;
import java.util.TimerTask;

public class InVideoCallActivity extends BaseVideoCallActivity {
    private TextView name;
    private FrameLayout hungup;
    private FrameLayout answer;
    private LinearLayout hungup2;
    private String phoneNum;
    ImageView ivswitch;
    private TextView tvswitch;
    private TextView time;
    /**
     * Seconds within the current minute, kept in the range 0 to 59 by the timer task.
     */
    private int mtime;
    /**
     * Number of completed minutes; the timer task increments it each time the seconds counter
     * wraps.
     */
    private int htime;

    /**
     * Formats the two counters as a two-part clock, zero-padding each part below 10. For example,
     * 0 and 7 give "00:07", 3 and 45 give "03:45", and 12 and 5 give "12:05".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no full minute yet, the first part is always "00".
            if (htime == 0) {
                if (mtime < 10) {
                    time.setText("00:0" + mtime);
                } else {
                    time.setText("00:" + mtime);
                }
            } else {
                if (htime < 10) {
                    if (mtime < 10) {
                        time.setText("0" + htime + ":0" + mtime);
                    } else {
                        time.setText("0" + htime + ":" + mtime);
                    }
                } else {
                    if (mtime < 10) {
                        time.setText(htime + ":0" + mtime);
                    } else {
                        time.setText(htime + ":" + mtime);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness during the call, and
        // ON_AFTER_RELEASE keeps it lit briefly after release. A new lock is created on every
        // resume and paired with the release in onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
        wakeLock.acquire();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_video_call);
        UCSCall.setSpeakerphone(true);
        UCSCall.startRinging(true);
        // The two camera containers are bound first, so the later camera switch and refresh have
        // views to draw into.
        UCSCall.initCameraConfig(this, (LinearLayout) findViewById(R.id.big_camera), (LinearLayout) findViewById(R.id.small_camera));
        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
        UCSCall.refreshCamera(UCSCameraType.ALL);
        name = (TextView) findViewById(R.id.name);
        hungup = (FrameLayout) findViewById(R.id.hungup);
        answer = (FrameLayout) findViewById(R.id.answer);
        hungup2 = (LinearLayout) findViewById(R.id.hungup2);
        ivswitch = (ImageView) findViewById(R.id.iv_switch);
        tvswitch = (TextView) findViewById(R.id.tv_switch);
        time = (TextView) findViewById(R.id.time);
        phoneNum = getIntent().getStringExtra("phoneNumber");
        // There is no break, so if several contacts match, the last one's nickname wins; with no
        // match, the name view keeps its layout text.
        for (ContactsInfo info : MyApplication.myContacts) {
            if (phoneNum.equals(info.Account)) {
                name.setText(info.NickName);
            }
        }
        System.out.println(phoneNum);
        findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers, silences the ring, then swaps the answer and hang-up pair for the
                // single in-call hang-up control.
                UCSCall.answer("");
                UCSCall.stopRinging();
                hungup.setVisibility(View.GONE);
                answer.setVisibility(View.GONE);
                hungup2.setVisibility(View.VISIBLE);
                // A fresh Timer is created when the call is answered; onDestroy cancels it.
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        // The counter rolls over at 60: after 61 ticks the seconds counter is 1
                        // and the minutes counter is 1.
                        mtime++;
                        if (mtime == 60) {
                            mtime = 0;
                            htime++;
                        }
                    }
                };
                // The first tick comes one second after answering, then one every second.
                timer.schedule(task, 1000, 1000);
                time.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.ll_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVideo starts true, so the first tap closes both cameras and switches the
                // labels to the voice state; the next tap reopens both cameras. Each branch
                // refreshes all cameras after changing them.
                if (isVideo) {
                    findViewById(R.id.small_camera).setBackgroundResource(R.color.black);
                    ivswitch.setBackgroundResource(R.drawable.icon_video);
                    UCSCall.closeCamera(UCSCameraType.LOCALCAMERA);
                    UCSCall.closeCamera(UCSCameraType.REMOTECAMERA);
                    UCSCall.refreshCamera(UCSCameraType.ALL);
                    tvswitch.setText("切换视频聊天");
                    isVideo = false;
                } else {
                    findViewById(R.id.small_camera).setBackgroundResource(R.color.white);
                    tvswitch.setText("切换语音聊天");
                    ivswitch.setBackgroundResource(R.drawable.icon_sound);
                    UCSCall.openCamera(UCSCameraType.LOCALCAMERA);
                    UCSCall.openCamera(UCSCameraType.REMOTECAMERA);
                    UCSCall.refreshCamera(UCSCameraType.ALL);
                    isVideo = true;
                }

            }
        });
        // Declines the call before it is answered; it does the same as the in-call hang-up below.
        findViewById(R.id.hungup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCSCall.hangUp("");
                UCSCall.stopRinging();
                finish();
            }
        });
        // The hang-up control shown only after answering.
        hungup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCSCall.hangUp("");
                UCSCall.stopRinging();

                finish();
            }
        });
    }

    TimerTask task;
    Timer timer;
    /**
     * Tracks the video/voice state for the switch row; true means both cameras are open.
     */
    boolean isVideo = true;

    /**
     * Hangs up and stops ringing again even if a button already did, so the call ends however the
     * activity closes. The timer is null if the call was never answered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UCSCall.stopRinging();
        UCSCall.hangUp("");
        if (timer != null) {
            timer.cancel();
        }
    }
}
