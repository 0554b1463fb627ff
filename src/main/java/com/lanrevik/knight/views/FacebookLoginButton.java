/*
 * A button wrapper that inflates its layout and, once init() has run, posts an
 * ON_FB_LOGIN_BTN_CLICK MessageEvent on the default EventBus for each click on the inner button.
 */
package com.lanrevik.knight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrevik.knight.R;
import com.lanrevik.knight.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class FacebookLoginButton extends FrameLayout implements View.OnClickListener{

    public FacebookLoginButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.knight_facebook_login_button, this, true);
        
    }

    /**
     * Must be called before clicks are reported, because the constructor does not attach the
     * listener.
     */
    public void init() {
        findViewById(R.id.fb_login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MessageEvent event = new MessageEvent();
        event.eventName = MessageEvent.ON_FB_LOGIN_BTN_CLICK;
        EventBus.getDefault().post(event);
    }
}
