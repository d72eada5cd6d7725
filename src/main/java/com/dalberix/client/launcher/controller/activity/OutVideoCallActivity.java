/*
 * Places an outgoing video call through UCSCall and shows its progress on screen. onCreate turns
 * on the speakerphone and ringing, binds the big and small camera layouts, dials the callee from
 * the "data" extra, and registers a receiver for the answered and hung-up broadcasts. When the
 * call is answered, the receiver's timer ticks once a second and advances the time counters. Each
 * tick posts a message to the main-thread handler, which formats both time labels. A screen wake
 * lock is held from onResume to onPause, and the receiver stays registered until onDestroy.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.data.User;
import com.yzx.api.CallType;
import com.yzx.api.RotateType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;

import java.util.Timer;
import java.util.TimerTask;

public class OutVideoCallActivity extends BaseVideoCallActivity {

    User user;
    /**
     * A new lock is made on each resume and released on each pause, so at most one is held while
     * the activity is in the foreground.
     */
    PowerManager.WakeLock wakeLock;
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm= (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness during the call;
        // ON_AFTER_RELEASE leaves it on briefly after onPause releases the lock.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock!=null)
            wakeLock.release();
}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_video_call);
        time = (TextView)findViewById(R.id.tv_time);
        time2 = (TextView)findViewById(R.id.tv_time2);
        user_icon = (ImageView)findViewById(R.id.user_icon);
        UCSCall.setSpeakerphone(true);
        UCSCall.startRinging(true);
        // The camera views must be bound before the device is switched and the call is dialled, so
        // that both video streams have somewhere to render.
        UCSCall.initCameraConfig(this,(LinearLayout) findViewById(R.id.big_camera),(LinearLayout)findViewById(R.id.small_camera));
        UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
        // The callee id comes from the "data" extra of the launching intent; the "title" and "url"
        // extras below supply the display name and the avatar.
        UCSCall.dial(getActivity(), CallType.VIDEO, getIntent().getStringExtra("data"));
        UCSCall.refreshCamera(UCSCameraType.ALL);
        // The answered and hung-up actions share one receiver, which tells them apart by action
        // string in onReceive.
        IntentFilter intentFilter = new IntentFilter("com.dalberix.client.launcher.answered");
        intentFilter.addAction("com.dalberix.client.launcher.hung.up");
        registerReceiver(mReceiver,intentFilter);
        tvswitch = (TextView)findViewById(R.id.tv_switch);
        ivswitch = (ImageView)findViewById(R.id.iv_switch);
        name = (TextView)findViewById(R.id.name);
        name2 = (TextView)findViewById(R.id.name2);
        name.setText(getIntent().getStringExtra("title"));
        name2.setText(getIntent().getStringExtra("title"));
        user =  LoginManger.getInstance(this).getCurrentUser(User.class);
        photoUrl = getIntent().getStringExtra("url");
        ImageLoader.getInstance().displayImage(photoUrl,user_icon,MyApplication.options);
        findViewById(R.id.hungup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hanging up stops both kinds of ringing before finishing, so the ring tone does
                // not keep playing after the screen closes.
                UCSCall.hangUp("");
                UCSCall.stopCallRinging();
                UCSCall.stopRinging();
                finish();
            }
        });

        findViewById(R.id.ll_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // isVideo starts as true, so the first tap closes both cameras and switches
                    // the layout to voice mode with the loudspeaker row; the next tap reopens the
                    // cameras and refreshes them.
                    if (isVideo){
                        UCSCall.closeCamera(UCSCameraType.LOCALCAMERA);
                        UCSCall.closeCamera(UCSCameraType.REMOTECAMERA);
                        ivswitch.setBackgroundResource(R.drawable.icon_video);
                        findViewById(R.id.ll_switch_srceen).setVisibility(View.GONE);
                        findViewById(R.id.ll_switch_loudspeaker).setVisibility(View.VISIBLE);
                        findViewById(R.id.loud_type).setVisibility(View.VISIBLE);
                        time.setVisibility(View.GONE);
                        tvswitch.setText("切换视频聊天");
                        name.setVisibility(View.GONE);
                        isVideo = false;
                }else {
                        UCSCall.openCamera(UCSCameraType.LOCALCAMERA);
                        UCSCall.openCamera(UCSCameraType.REMOTECAMERA);
                       UCSCall.refreshCamera(UCSCameraType.ALL);
                        findViewById(R.id.ll_switch_srceen).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_switch_loudspeaker).setVisibility(View.GONE);
                        findViewById(R.id.loud_type).setVisibility(View.GONE);
                        time.setVisibility(View.VISIBLE);
                        tvswitch.setText("切换语音聊天");
                        ivswitch.setBackgroundResource(R.drawable.icon_sound);
                        name.setVisibility(View.VISIBLE);
                        isVideo = true;
                }
            }
        });

        findViewById(R.id.iv_loudspeaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                }
        });
        findViewById(R.id.ll_switch_loudspeaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current speaker state is read from UCSCall on each tap rather than from a
                // field, so the icon always follows the real audio route.
                if (UCSCall.isSpeakerphoneOn()) {
                    UCSCall.setSpeakerphone(false);
                    findViewById(R.id.iv_loudspeaker2).setBackgroundResource(R.drawable.close_loud);
                }else {
                    UCSCall.setSpeakerphone(true);
                    findViewById(R.id.iv_loudspeaker2).setBackgroundResource(R.drawable.open_loud);
                }
            }
        });
    }


    /**
     * Reacts to the call-state broadcasts registered in onCreate: answered starts the call clock
     * and hung-up stops it and closes the screen.
     */
    class AnswerReceiver extends BroadcastReceiver{
        /**
         * There is one Timer per receiver; once it is cancelled, it accepts no further tasks.
         */
        private final Timer timer = new Timer();
        private TimerTask task;
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalberix.client.launcher.answered".equals(intent.getAction())){
                findViewById(R.id.tips).setVisibility(View.GONE);
                // 创建定时器
               task = new TimerTask() {
                    @Override
                    public void run() {
                        // 需要做的事:发送消息
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        mtime++;
                        // mtime rolls over at 60 into htime; for example, mtime 59 plus one tick
                        // becomes mtime 0 and htime 1.
                        if (mtime==60){
                            mtime =0;
                            htime++;
                        }
                    }
                };
                // The first run comes 1000 ms after scheduling and then repeats every 1000 ms on
                // the Timer's own thread, not the UI thread.
                timer.schedule(task,1000 ,1000);
                time.setVisibility(View.VISIBLE);
            }else if ("com.dalberix.client.launcher.hung.up".equals(intent.getAction())){
                timer.cancel();
                finish();
            }
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    AnswerReceiver mReceiver = new AnswerReceiver();
    private int htime;
    private int mtime;
    TextView time,tvswitch,name,time2,name2;
    ImageView ivswitch,user_icon;
    String photoUrl;

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch the TextViews that the timer thread cannot.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each unit is zero-padded to two digits; for example, htime 0 and mtime 7 gives
            // "00:07", htime 3 and mtime 45 gives "03:45", and htime 12 and mtime 5 gives "12:05".
            if (htime == 0) {
                if (mtime < 10) {
                    time.setText("00" + ":0" + mtime);
                    time2.setText("00" + ":0" + mtime);
                } else {
                    time.setText("00:" + mtime);
                    time2.setText("00:" + mtime);
                }

            } else {
                if (htime < 10) {
                    if (mtime < 10) {
                        time.setText("0" + htime + ":0" + mtime);
                        time2.setText("0" + htime + ":0" + mtime);
                    } else {
                        time.setText("0" + htime + ":" + mtime);
                        time2.setText("0" + htime + ":" + mtime);
                    }

                } else {
                    if (mtime < 10) {
                        time.setText(htime + ":0" + mtime);
                        time2.setText(htime + ":0" + mtime);
                    } else {
                        time.setText(htime + ":" + mtime);
                        time2.setText(htime + ":" + mtime);
                    }

                }
            }
        }
    };

    AudioManager audioManager;
    boolean isVideo = true;
    boolean isLoudSpeaker = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver no longer gets broadcasts once
        // the activity is gone.
        unregisterReceiver(mReceiver);
    }
}
