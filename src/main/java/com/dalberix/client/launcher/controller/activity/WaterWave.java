/*
 * Marks each touch-down and move position with a thick red anti-aliased dot. addCircle appends a
 * Circle. When the list was empty it also sets isRunning and sends the first message to the
 * handler, which then invalidates the view every 20 ms. onDraw draws every stored circle as a
 * point with the shared paint.
 */
package com.dalberix.client.launcher.controller.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WaterWave extends View {
    /**
     * The constructor applies only index 1, red.
     */
    private int[] colors ={Color.BLUE,Color.RED,Color.YELLOW,Color.GREEN};
    private boolean isRunning = false;
    /**
     * Each message redraws the view. While isRunning, it posts the next message 20 ms later, about
     * 50 frames per second. The flag clears once a tick finds circles empty.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            WaterWave.this.invalidate();
            if(isRunning) {
                handler.sendEmptyMessageDelayed(88, 20);
                if(WaterWave.this.circles.size() == 0) {
                    System.out.println("停止......");
                    isRunning = false;
                }
            }
        }
    };

    public WaterWave(Context context, AttributeSet attrs) {
        super(context, attrs);


        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);
        paint.setAntiAlias(true);
        paint.setColor(colors[1]);
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both down and move add a circle, so a drag adds one per move event.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
            float x = event.getX();
            float y = event.getY();
            addCircle(x,y);
        }

        // Returning true claims the gesture, so move events keep arriving after the down.
        return true;
    }

    private void addCircle(float x,float y){
        Circle circle = new Circle();

        circle.cx = x;
        circle.cy = y;
        // The tick loop starts only on the transition from empty, so adding circles while it runs
        // does not start a second chain of messages.
        if(circles.size() == 0){
            circles.add(circle);
            isRunning = true;
            handler.sendEmptyMessageDelayed(88,20);

        }else{
            circles.add(circle);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A point drawn with this paint's stroke width of 15 appears as a dot 15 pixels across.
        for(Circle circle:circles){
            canvas.drawPoint(circle.cx,circle.cy,paint);
        }
    }

    public class Circle{
        public float cx;public float cy;
    }

    /**
     * The handler's stop check and onDraw both read this list.
     */
    public List<Circle> circles = new ArrayList<Circle>();
    public Paint paint = new Paint();

}
