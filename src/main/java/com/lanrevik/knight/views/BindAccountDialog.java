/*
 * A bind-account panel inflated from its layout. Its close, Facebook and Google Play buttons each
 * post a MessageEvent with their own event name on the default EventBus, leaving all handling to
 * subscribers. A loading counter drives a loading overlay inside the panel, so overlapping
 * operations share one overlay.
 */
package com.lanrevik.knight.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrevik.knight.R;
import com.lanrevik.knight.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class BindAccountDialog extends LinearLayout {

    private ImageView mCloseBtn;
    private Button mFacebookLoginButton;
    private Button mGooglePlayLoginButton;
    /**
     * Counts showLoading calls not yet matched by destroyLoading.
     */
    private int loadingCount = 0;
    public BindAccountDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.knight_bind_account_diaog, this, true);
        mCloseBtn = this.findViewById(R.id.bind_close_btn);
        mFacebookLoginButton = findViewById(R.id.fb_bind_button);
        mGooglePlayLoginButton = findViewById(R.id.gp_bind_button);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent event = new MessageEvent();
                event.eventName = MessageEvent.ON_CLOSE_BIND_DIALOG;
                EventBus.getDefault().post(event);
            }
        });
        mFacebookLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent event = new MessageEvent();
                event.eventName = MessageEvent.ON_BIND_FB_BTN_CLICK;
                EventBus.getDefault().post(event);
            }
        });
        mGooglePlayLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent event = new MessageEvent();
                event.eventName = MessageEvent.ON_BIND_GP_BTN_CLICK;
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Example: two showLoading calls and one destroyLoading leave the count at 1, so the overlay
     * stays up until the second destroyLoading.
     */
    public void showLoading() {
        loadingCount++;
        if (loadingCount > 0) {
            findViewById(R.id.bind_account_loading_layout).setVisibility(VISIBLE);
        }

    }

    /**
     * Extra calls push the count below zero. The overlay then stays hidden until enough
     * showLoading calls bring the count back above zero.
     */
    public void destroyLoading() {
        loadingCount--;
        if (loadingCount <= 0) {
            findViewById(R.id.bind_account_loading_layout).setVisibility(GONE);
        }
    }
}
