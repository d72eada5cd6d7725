/*
 * ImageView that is measured as usual, then forced square by using its measured width as its
 * height.
 */
package com.dalberix.client.launcher.controller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度等于宽度的 ImageView (相册网格)。
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any height the parent's spec allowed is dropped; the width decides both sides.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
