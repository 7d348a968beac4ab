/*
 * Holds the views of one friend-list row, looked up once and stored in the row's tag so recycled
 * rows skip repeated findViewById calls.
 */
package com.norvono.im.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FriendListViewHolder {
	public TextView username_text;
	public TextView message_text;
	public ImageView user_img_bg;
	public ImageView user_img;
	public ImageView check_img;
	public TextView blockButton;
	public ImageView member_img;
	public TextView member_button;
	public LinearLayout llHeader;
	public TextView tvHeader;
	
	public FriendListViewHolder() {

	}

}
