/*
 * Shows the urgent notice from IMManager as HTML text, with an OK button that closes the screen.
 */
package com.norvono.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvono.im.work.IMManager;

/**
 * 긴급 공지
 */
public class UrgentNoticeActivity extends IMActivity{
    String contents;

    /**
     * No task messages are handled, because the content is read only once, in onCreate.
     */
    @Override
    public void process(Message msg) {
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urgent_notice_activity);

        contents = "";

        contents = IMManager.getInstance(this).getUrgentNoticeContent();

        TextView noticeContentsTextView = (TextView)findViewById(R.id.urgent_notice_contents);

        // Null or whitespace-only content leaves the TextView with whatever text the layout gives
        // it.
        if (contents != null && contents.trim().length() > 0) {
            // Html.fromHtml turns tags in the notice into styled text instead of showing them raw.
            noticeContentsTextView.setText(Html.fromHtml(contents));
        }

        Button noticeButton = (Button)findViewById(R.id.urgent_notice_ok);

        noticeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
