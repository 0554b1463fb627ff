/*
 * A feedback panel inflated from its layout. Its close and submit buttons post MessageEvents on
 * the default EventBus for subscribers to handle.
 */
package com.lanrevik.knight.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrevik.knight.R;
import com.lanrevik.knight.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class FeedBackDialog extends LinearLayout {
    private ImageView mCloseBtn;
    private EditText mInput;
    private Button mSubmitBtn;

    public FeedBackDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.knigh_feedback_dialog, this, true);
        mCloseBtn = this.findViewById(R.id.feedback_close_btn);
        mInput = this.findViewById(R.id.feedback_input);
        mSubmitBtn = this.findViewById(R.id.feedback_submit_btn);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only posts the event; removing the panel is left to whoever receives it.
                MessageEvent event = new MessageEvent();
                event.eventName = MessageEvent.ON_CLOSE_FEEDBACK_DIALOG;
                EventBus.getDefault().post(event);
            }
        });
        mSubmitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent event = new MessageEvent();
                event.eventName = MessageEvent.ON_SEND_FEEDBACK_BTN_CLICK;
                // The text is read at click time and sent as it is in ext, so an empty field sends
                // an empty string. The field is neither checked nor cleared here.
                event.ext = mInput.getText().toString();
                EventBus.getDefault().post(event);
            }
        });

    }
}
