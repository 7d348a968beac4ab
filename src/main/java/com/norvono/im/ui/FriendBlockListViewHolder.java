/*
 * Caches a block-list row's four child views, stored as the row view's tag.
 */
package com.norvono.im.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class FriendBlockListViewHolder {

    public ImageView user_img_bg;
    public ImageView user_img;
    public TextView username_text;
    public TextView blockButton;

}
