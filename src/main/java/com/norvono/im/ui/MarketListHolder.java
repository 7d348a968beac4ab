/*
 * Caches the six child views of one market list row, kept as the row's tag so they can be reused.
 */
package com.norvono.im.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class MarketListHolder {
	public ImageView icon_new_img;
	public ImageView icon_img;
	public ImageView down_img;
	public TextView title_img;
	public TextView sub_text;
	public TextView delete_text;
}
