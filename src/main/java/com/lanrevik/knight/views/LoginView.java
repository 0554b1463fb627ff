/*
 * A LinearLayout that builds the loading and login screen and gives outside code methods to update
 * its progress panel and to show or hide the progress panel and the sign-in button row. Every
 * constructor runs initView, which inflates the layout and then looks up the child views, so those
 * fields are set before any public method can use them. The feedback icon does no work itself; it
 * only posts an event on the default EventBus for whatever subscribes.
 */
package com.lanrevik.knight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.lanrevik.knight.R;
import com.lanrevik.knight.events.MessageEvent;
import com.lanrevik.knight.utils.DMUtil;

import org.greenrobot.eventbus.EventBus;

public class LoginView extends LinearLayout{

    private LoadProgressLayout mLoadProgressLayout;
    private GooglePlayLoginButton mGooglePlayLoginButton;
    private FacebookLoginButton mFacebookLoginButton;
    private LinearLayout mSignInButtonLayout;
    private ImageView mFeedBackBtn;

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout's children to this view, which is why the
        // findViewById lookups that follow in initLoginState can find them; it has to run before
        // them.
        inflate(getContext(), R.layout.activity_load, this);
        initLoginState();
    }

    public void initLoginState() {
        mLoadProgressLayout = findViewById(R.id.ll_download_pro);
        mGooglePlayLoginButton = findViewById(R.id.google_sign_in_button);
        mFacebookLoginButton = findViewById(R.id.fb_sign_in_button);
        mSignInButtonLayout = findViewById(R.id.sign_in_button_layout);
        mFeedBackBtn = findViewById(R.id.feedback_btn);
        mFacebookLoginButton.init();
        mGooglePlayLoginButton.init();
        String tipString = this.getResources().getString(R.string.loaidng_res_processing_tip);
        // Starts the panel at 0 of a maximum of 100, labelled "0%", with the processing tip as its
        // message.
        setProgress("0%", tipString, 0, 100);
        mFeedBackBtn.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A fresh event is posted on each tap, so every tap reaches the
                        // subscribers again.
                        MessageEvent event = new MessageEvent();
                        event.eventName = MessageEvent.ON_SHOW_FEEDBACK_DIALOG;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Each part is updated only when DMUtil.isNull does not flag its argument, so one call can
     * change some parts and leave the rest as they were. The maximum is applied before the value,
     * so the new value is set against the new maximum.
     */
    public void setProgress(String progressText, String tip, Integer progress, Integer max) {
        Logger.d("进度条更新,%s,%s,%d,%d", progressText, tip, progress, max);
        if (!DMUtil.isNull(tip)) {
            mLoadProgressLayout.setTip(tip);
        }
        if (!DMUtil.isNull(max)) {
            mLoadProgressLayout.setProgressMax(max);
        }
        if (!DMUtil.isNull(progress)) {
            mLoadProgressLayout.setProgressValue(progress);
        }
        if (!DMUtil.isNull(progressText)) {
            mLoadProgressLayout.setProgressText(progressText);
        }

    }

    public void onClickGooglePlayLoginButton() {
        // Simulates a tap by handing the button to its own onClick as the clicked view.
        mGooglePlayLoginButton.onClick(mGooglePlayLoginButton);
    }

    public void onClickFacebookLoginButton() {
        mFacebookLoginButton.onClick(mFacebookLoginButton);
    }

    public void showDownLoadProgressLayout() {
        // GONE rather than INVISIBLE in the hide methods also frees the space the panel or the
        // button row takes in this layout.
        mLoadProgressLayout.setVisibility(VISIBLE);
    }

    public void hideDownLoadProgressLayout() {
        mLoadProgressLayout.setVisibility(GONE);
    }

    public void showLoginBtns() {
        mSignInButtonLayout.setVisibility(VISIBLE);
    }

    public void hideLoginBtns() {
        mSignInButtonLayout.setVisibility(GONE);
    }

}
