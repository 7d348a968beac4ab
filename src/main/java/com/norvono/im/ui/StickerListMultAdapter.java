/*
 * Feeds sticker icons to a list view and reports taps back to the chat screen. Each row is an
 * image button whose background comes from a resource id or a file, with the file's Drawable
 * cached on the StickerItem. A tap posts a Message with what 301 and the item to
 * MessageListActivity.handlerMsg. The context must be an Activity for refreshList and a
 * MessageListActivity for taps.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import java.util.ArrayList;

public class StickerListMultAdapter extends BaseAdapter {
	
	/**
	 * Held by reference, not copied, so changes to the caller's list appear after refreshList.
	 */
	ArrayList<CoontentsItem> StickerListItemArray;
	Context context;
	LayoutInflater mInflater;
	/**
	 * Overwritten on every getView, so it only refers to the last row built.
	 */
	ImageButton stickerIcon;

	public StickerListMultAdapter(Context context
			, ArrayList<CoontentsItem> in_StickerListItemArray) {
		this.context = context;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.StickerListItemArray = in_StickerListItemArray;
	}

	@Override
	public int getCount() {
		return StickerListItemArray.size();
	} 

	@Override
	public Object getItem(int position) {
		return StickerListItemArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Posts notifyDataSetChanged to the UI thread so it may be called from a worker thread. It
	 * casts context to Activity.
	 */
	public void refreshList() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
				
			}
		});
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// An out-of-range position returns a null view; otherwise a new row is inflated each time
		// and convertView is not reused.
		if( position >= 0 && StickerListItemArray.size() > position ) {
			view = mInflater.inflate(R.layout.messagelist_sticker_item, parent, false);
			stickerIcon = (ImageButton) view.findViewById(R.id.messagelist_sticker_icon_imagebut); 

			if (StickerListItemArray.get(position).isResource()) {
				// Every item is cast to StickerItem here. A stored " 123 " becomes 123, and text
				// that is not an integer throws NumberFormatException.
				int resId = Integer.parseInt(((StickerItem)StickerListItemArray.get(position)).getStickerInputBoxResId().trim());
				stickerIcon.setBackgroundResource(resId);
			} else {
				// Decodes the file once per item; if the result is null, the check repeats on the
				// next call.
				if(((StickerItem)StickerListItemArray.get(position)).getInputBoxitem() == null) {
					((StickerItem)StickerListItemArray.get(position)).setInputBoxitem(Drawable.createFromPath(((StickerItem)StickerListItemArray.get(position)).getStickerInputBoxResId().trim()));
				}
				stickerIcon.setBackgroundDrawable(((StickerItem)StickerListItemArray.get(position)).getInputBoxitem());
			}
			// The position in the tag lets the shared click code find the item.
			stickerIcon.setTag(position);
			eventButtonClick(stickerIcon);
		}
		
		return view;			
	}
	
	public void eventButtonClick(ImageButton Ib) {
		Ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				// The range check skips a tag whose position is past the end of a list that shrank
				// after the row was drawn.
				if (index > -1 && index < getCount()) {
					Message hMsg = Message.obtain();
					hMsg.what = 301;
					hMsg.obj =  StickerListItemArray.get(index);
					((MessageListActivity) context).handlerMsg.sendMessage(hMsg);						
				}
			}
		});
	}	
}
