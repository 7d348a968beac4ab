package com.norvono.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvono.im.data.Conversation;
import com.norvono.util.Utils;

import java.util.Vector;

class ConversationMultAdapter extends BaseAdapter {
	Vector<Conversation> conversationItemArray;
	Context context;
	LayoutInflater mInflater;
	boolean isDelMode = false;
	ConversationListHolder viewHolder;
	AlertDialog alert;
	int position;

	public ConversationMultAdapter(Context context, Vector<Conversation> in_conversationItem) {
		super();
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conversationItemArray = in_conversationItem;
	}

	public int getCount() {
		return (conversationItemArray != null) ? (conversationItemArray.size()) : 0;
	}

	public Object getItem(int position) {
		return conversationItemArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (conversationItemArray == null || position < 0 || conversationItemArray.size() <= position)
			return null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.conversation_list_item, parent, false);
			viewHolder = new ConversationListHolder();
			viewHolder.user_img = (ImageView) convertView.findViewById(R.id.conversation_user_image);
			viewHolder.user_img_bg = (ImageView) convertView.findViewById(R.id.conversation_user_bg_image);
			viewHolder.message_img = (ImageView) convertView.findViewById(R.id.conversation_message_image);
			viewHolder.new_img = (TextView) convertView.findViewById(R.id.conversation_new_textview);
			viewHolder.username_text = (TextView) convertView.findViewById(R.id.conversation_name_textview);
			viewHolder.username_text1 = (TextView) convertView.findViewById(R.id.conversation_name1_textview);
			viewHolder.message_text = (TextView) convertView.findViewById(R.id.conversation_message_textview);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.conversation_time_textview);
			viewHolder.delButton = (TextView) convertView.findViewById(R.id.conversation_list_delete_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ConversationListHolder) convertView.getTag();
		}

		// user_img
		if (conversationItemArray.get(position).getpList() != null && conversationItemArray.get(position).getpList().getSize() == 1) {
			if (conversationItemArray.get(position).getDisplayPic() == null) {
				viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_no_picture_nor);
				viewHolder.user_img.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_picture_frame);
				viewHolder.user_img.setImageBitmap(conversationItemArray.get(position).getDisplayPic());
				viewHolder.user_img.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_no_picture_group);
			viewHolder.user_img.setVisibility(View.GONE);
		}

		// message_img
		switch (conversationItemArray.get(position).getLastContentsType()) {
			case 0:
			case 3:
				viewHolder.message_img.setImageResource(R.drawable.list_icon_message);
				if (conversationItemArray.get(position).getLastText() != null) {
					SpannableString spanString = EmoticonList.getInstance(context).textToSpannableEmoticon(conversationItemArray.get(position).getLastText().trim(), false, false);
					viewHolder.message_text.setText(spanString);
				}

				viewHolder.username_text.setVisibility(View.VISIBLE);
				viewHolder.username_text1.setVisibility(View.GONE);
				viewHolder.message_text.setVisibility(View.VISIBLE);
				break;
			case 1:
				viewHolder.message_img.setImageResource(R.drawable.list_icon_speaker);

				viewHolder.username_text.setVisibility(View.GONE);
				viewHolder.username_text1.setVisibility(View.VISIBLE);
				viewHolder.message_text.setVisibility(View.GONE);
				break;
			case 2:
				if (conversationItemArray.get(position).isVideo()) {
					viewHolder.message_img.setImageResource(R.drawable.list_icon_video);
				} else {
					viewHolder.message_img.setImageResource(R.drawable.list_icon_camera);
				}

				viewHolder.username_text.setVisibility(View.GONE);
				viewHolder.username_text1.setVisibility(View.VISIBLE);
				viewHolder.message_text.setVisibility(View.GONE);
				break;
		}

		// new_img
		if (conversationItemArray.get(position).newMessageCount() == 0) {
			viewHolder.new_img.setVisibility(View.GONE);
		} else {
			viewHolder.new_img.setText(Integer.valueOf(conversationItemArray.get(position).newMessageCount()).toString());
			viewHolder.new_img.setVisibility(View.VISIBLE);
		}

		// username_text
		if (conversationItemArray.get(position).getpList() != null) {
			String username_str = conversationItemArray.get(position).getpList().toString();
			viewHolder.username_text.setText(username_str);
			viewHolder.username_text1.setText(username_str);
		}

		// time
		String time = "";
		if (conversationItemArray.get(position).getLastDateTime() != null && conversationItemArray.get(position).getLastDateTime().trim().length() != 0)
			time = Utils.getDateTime(conversationItemArray.get(position).getLastDateTime());
		viewHolder.timeText.setText(time);

		if (isDelMode) {
			viewHolder.timeText.setVisibility(View.GONE);
			viewHolder.delButton.setVisibility(View.VISIBLE);
			viewHolder.delButton.setTag(Integer.valueOf(position));
			viewHolder.delButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					conversationDeletePopup(position);
				}
			});
		} else {
			viewHolder.delButton.setVisibility(View.GONE);
			viewHolder.timeText.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public boolean isDelMode() {
		return isDelMode;
	}

	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
	}

	public void conversationDeletePopup(int pos) {
		position = pos;

		alert = new AlertDialog.Builder(context).setMessage(context.getString(R.string.conversation_select_delete)).setPositiveButton(context.getString(R.string.popup_ok_button_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(position < getCount())
							((ConversationActivity)context).removeList(position);
					}
				}).setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		}).show();
	}

	public void setConversationItemArray(Vector<Conversation> in_conversationItem) {
		this.conversationItemArray = in_conversationItem;
	}

	public void alertClose() {
		if (alert != null && alert.isShowing())
			alert.cancel();
	}	
}
