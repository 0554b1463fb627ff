/*
 * A FrameLayout holding one switch-login button; tapping it logs out every login through
 * LoginManager. The click listener is attached only in init, so taps do nothing before init is
 * called, and mParentActivity is always set by the time onClick runs.
 */
package com.lanrevik.knight.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanrevik.knight.LoginManager;
import com.lanrevik.knight.R;
import com.lanrevik.knight.interfaces.ILoginCallback;

public class SwitchLoginButton extends FrameLayout implements View.OnClickListener {
    private Activity mParentActivity;
    private ILoginCallback mSwitchCallback;
    private View root;
    private Button mSwitchSignInButton;

    public SwitchLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated children are added under this frame.
        root = inflater.inflate(R.layout.knght_switch_login_button, this, true);
    }

    public void init(Activity parentActivity, ILoginCallback switchCallback){
        this.mParentActivity = parentActivity;
        this.mSwitchCallback = switchCallback;

        // The lookup is here and not in the constructor, but it still needs the inflation the
        // constructor already did.
        mSwitchSignInButton = findViewById(R.id.switch_login_button);
        mSwitchSignInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 退出登录
        LoginManager.getInstance(mParentActivity.getApplicationContext()).exitAllLogin();
    }
}
