/*
 * A progress panel inflated from its layout. It holds a progress text, a progress bar and a tip
 * line, which callers update through its setters.
 */
package com.lanrevik.knight.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrevik.knight.R;

public class LoadProgressLayout extends LinearLayout {
    private TextView mProgressTV;
    private ProgressBar mProgressBar;
    private TextView mTips;
    public LoadProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.knght_load_progress_layout, this, true);
        mProgressTV = findViewById(R.id.pbl_progress_text_view);
        mProgressBar = findViewById(R.id.pbl_progress_bar);
        mTips = findViewById(R.id.pbl_tip_text_view);
    }

    public void setTip(String tip) {
        mTips.setText(tip);
    }

    public void setProgressText(String text) {
        mProgressTV.setText(text);
    }

    /**
     * A negative max hides the bar and leaves its old max in place; zero or more shows the bar and
     * sets the max. Visibility is changed only when it differs from the current state.
     */
    public void setProgressMax(int max) {
        if (max < 0) {
            if (mProgressBar.getVisibility() != GONE) {
                mProgressBar.setVisibility(GONE);
            }
        } else {
            if (mProgressBar.getVisibility() != VISIBLE) {
                mProgressBar.setVisibility(VISIBLE);
            }
            mProgressBar.setMax(max);
        }

    }

    public void setProgressValue(int value) {
        mProgressBar.setProgress(value);
    }

    /**
     * The animated setProgress overload exists from API 24; earlier versions set the value without
     * animation.
     */
    public void setProgressValue(int value, boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(value, animate);
        } else {
            setProgressValue(value);
        }


    }
}
