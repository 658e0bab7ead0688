/*
 * ImageView that switches between two images on each click and reports the new state to a
 * listener. setup must be called before use: it stores both images and the starting state, shows
 * the matching image and registers the view as its own click listener.
 */
package com.belbevo.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 两张图片的勾选框, 点击切换 (用于显示/隐藏密码).
 */
public class ImageCheckBox extends ImageView implements View.OnClickListener {

    /**
     * Receives the state after each click; true means the checked image is showing.
     */
    public interface OnCheckListener {
        void onPswVisibilityChanged(boolean visible);
    }

    private int checkedRes;
    private int uncheckedRes;
    private boolean checked;
    private OnCheckListener listener;

    public ImageCheckBox(Context context) {
        super(context);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is not called for the starting state, only on clicks.
     */
    public void setup(int checkedRes, int uncheckedRes, boolean checked, OnCheckListener listener) {
        this.checkedRes = checkedRes;
        this.uncheckedRes = uncheckedRes;
        this.checked = checked;
        this.listener = listener;
        setImageResource(checked ? checkedRes : uncheckedRes);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag flips before the image and listener are updated, so the listener always gets
        // the new state.
        checked = !checked;
        setImageResource(checked ? checkedRes : uncheckedRes);
        if (listener != null) {
            listener.onPswVisibilityChanged(checked);
        }
    }
}
