/*
 * Holds the views of one conversation list row; it has no behavior, only public fields that other
 * code fills and reads.
 */
package com.norvono.im.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class ConversationListHolder {

	public TextView username_text;
	public TextView username_text1;
	public TextView timeText;
	public TextView new_img;
	public ImageView user_img;
	public ImageView user_img_bg;
	public ImageView message_img;
	public TextView message_text;

	public TextView delButton;
}
