/*
 * Inflates a layout holding one message TextView and lets callers replace its text. A null message
 * is ignored and leaves the previous text on screen, while an empty string clears it.
 */
package com.mivatra.main.content.top.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivatra.R;

public class CompositionMessageView extends FrameLayout {

    private TextView messageText;

    public CompositionMessageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.composition_home_message_view, this);
        messageText = findViewById(R.id.messageTextView);
    }

    public void setMessage(String message) {
        if (message != null) {
            messageText.setText(message);
        }
    }

    public CompositionMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompositionMessageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
