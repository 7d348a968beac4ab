/*
 * Holds the views of one bookmark row so an adapter can keep them together instead of looking each
 * child view up again; it carries only public fields.
 */
package com.norvono.im.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BookmarkListHolder {
	public TextView audioMessage;
	public TextView textMessage;
	public TextView delButton;
	public ImageView picMessage;
	public ImageView userPicture;
	public ImageView userPicture_bg;
	public ImageView picAudio;
	public ImageView stickerMessage;
	public LinearLayout audiolinearLayout;
	public LinearLayout mainLinearLayout;
	public TextView userName;
	public TextView timeText;

}
