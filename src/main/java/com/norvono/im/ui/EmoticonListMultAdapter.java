/*
 * Feeds emoticon buttons to a list view from a shared list of content items, one button per
 * position. Each button stores its position as its tag; a click reads it back and sends the
 * matching item in a Message with what 302 to MessageListActivity's handler. refreshList has the
 * list redraw on the UI thread after the backing list changes.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import java.util.ArrayList;

public class EmoticonListMultAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	ArrayList<CoontentsItem> EmoticonListItemArray;
	Context context;
	
	public EmoticonListMultAdapter(Context c, ArrayList<CoontentsItem> EmoticonItemArray) {
		context = c;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.EmoticonListItemArray = EmoticonItemArray;
	}
	
	@Override
	public int getCount() {
		return EmoticonListItemArray.size();
	}
	@Override
	public Object getItem(int position) {
		return EmoticonListItemArray.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The Context must be a BookmarkListActivity, or the cast throws ClassCastException.
	 */
	public void refreshList() {
		((BookmarkListActivity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	ImageButton emoticonIcon;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (position >= 0 && EmoticonListItemArray.size() > position) {
			view = mInflater.inflate(R.layout.messagelist_emoticon_item, parent, false);
			emoticonIcon = (ImageButton)view.findViewById(R.id.messagelist_emoticon_icon_imagebut);
			
			if( EmoticonListItemArray.get(position).isResource())
			emoticonIcon.setBackgroundResource(Integer.parseInt(EmoticonListItemArray.get(position).getPath()));
			emoticonIcon.setTag(position);
			eventButtonClick(emoticonIcon);
			
		}
		
		return view;
	}
	
	
	
	public void eventButtonClick(ImageButton Ib){
		Ib.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The bounds check guards against the list shrinking after the button was bound.
				int index = Integer.parseInt(v.getTag().toString());
				
				if (index >-1 && index < getCount()) {
					Message	hMsg	= Message.obtain();
					hMsg.what	= 302; 
					hMsg.obj = EmoticonListItemArray.get(index);
					
					((MessageListActivity)context).handlerMsg.sendMessage(hMsg);
				}
			}
		});
	}
}
