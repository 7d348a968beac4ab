/*
 * Shows bookmarked chat messages as list rows and handles taps on them. getView reuses or inflates
 * a row and keeps its view holder in the shared viewHolder field. allGone then hides every content
 * view, and the row's contents type decides which views come back and which get a click listener.
 * Taps read the row position from the view's tag. They open a delete confirmation, open the
 * picture viewer, toggle audio playback, or flag a sticker to animate on its next bind. The
 * context must be a BookmarkListActivity, because refreshList and the tap handlers cast it to that
 * class.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookmarkListMultAdapter extends BaseAdapter {
	/**
	 * The caller's list object is kept as is, not copied, so changes the caller makes appear here
	 * after notifyDataSetChanged.
	 */
	CopyOnWriteArrayList<MessageInfo> bookmarkListItemArray;
	boolean isDelMode = false;
	Context context;
	LayoutInflater mInflater;
	/**
	 * Points at the holder of whichever row getView bound last, and every display method below
	 * writes into it. Each display call must therefore run inside getView, after the holder is set
	 * for that row.
	 */
	BookmarkListHolder viewHolder;
	/**
	 * Holds the one sticker animation this adapter last started, so it can be stopped before
	 * another is built.
	 */
	AnimationDrawable stickerAnimationDrawable;
	/**
	 * Set by a delete-button tap just before the confirmation dialog opens, and read when OK is
	 * pressed.
	 */
	int deleteItemIndex;

	public BookmarkListMultAdapter(Context context, CopyOnWriteArrayList<MessageInfo> bookmarkListItem) {
		
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bookmarkListItemArray = bookmarkListItem;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(bookmarkListItemArray == null){
			bookmarkListItemArray = new CopyOnWriteArrayList<MessageInfo>();
			
		}
	}

	@Override
	public int getCount() {
		return bookmarkListItemArray.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmarkListItemArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id shifts when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row stores its holder as the view's tag in init, and a reused row reads it back.
		// Either way viewHolder ends up on this row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bookmark_list_item, parent, false);
			init(convertView);
			
		} else {
			viewHolder = (BookmarkListHolder) convertView.getTag();
		}
		
		// A recycled row may still show a previous item's views, so everything is hidden before
		// the current type turns its views back on.
		allGone(position);
		// Every clickable view stores its row position as a tag, and the click handler parses it
		// back with Integer.parseInt.
		viewHolder.mainLinearLayout.setTag(Integer.valueOf(position));		
		userInfoDisplay(position);
		viewHolder.timeText.setText(Utils.getTime(bookmarkListItemArray.get(position).getSvrTimeStamp()));
		
		// Any contents type not listed here leaves all content views hidden, showing only the
		// name, picture and time.
		switch(bookmarkListItemArray.get(position).getContentsType()){
		case 0: // text
			viewHolder.textMessage.setVisibility(View.VISIBLE);
			displayMsgText(position);
			break;
		case 2: // picture or video
			viewHolder.picMessage.setVisibility(View.VISIBLE);			
			viewHolder.picMessage.setTag(Integer.valueOf(position));
			eventButtonClick(viewHolder.picMessage);
			displayMsgPicture(position);
			break;	
		case 1: // audio
			// Audio with message type 1 reuses the picture view as a play/stop button through
			// DisplayAudioCon. Other audio uses the bubble layout with its duration text.
			if ( ((AudioMessageInfo)bookmarkListItemArray.get(position)).getMessageType() == 1 ) {
				viewHolder.picMessage.setVisibility(View.VISIBLE);
				viewHolder.picMessage.setTag(Integer.valueOf(position));
				eventButtonClick(viewHolder.picMessage);
				DisplayAudioCon(position);
			} else {
				viewHolder.audiolinearLayout.setVisibility(View.VISIBLE);
				viewHolder.picAudio.setTag(Integer.valueOf(position));
				eventButtonClick(viewHolder.picAudio);
				displayMsgAudio(position);
			}
			break;	
		case 3: // sticker
			viewHolder.textMessage.setVisibility(View.VISIBLE);
			viewHolder.stickerMessage.setVisibility(View.VISIBLE);				
			viewHolder.stickerMessage.setTag(Integer.valueOf(position));
			eventButtonClick(viewHolder.stickerMessage);
			displayMsgSticker(position);
			break;	
		}
		return convertView;
	}
	
	public void init( View convertView) {
		viewHolder = new BookmarkListHolder();
		viewHolder.userPicture_bg = (ImageView) convertView.findViewById(R.id.bookmark_list_text_user_bg_imageview);
		viewHolder.userPicture = (ImageView) convertView.findViewById(R.id.bookmark_list_text_user_imageview);
		viewHolder.userName = (TextView) convertView.findViewById(R.id.bookmark_list_text_name_textview);
		viewHolder.textMessage = (TextView) convertView.findViewById(R.id.bookmark_list_text_message_textview);
		viewHolder.picMessage = (ImageView) convertView.findViewById(R.id.bookmark_list_message_imageview);
		viewHolder.stickerMessage = (ImageView) convertView.findViewById(R.id.bookmark_list_sticker_message_imageview);
		viewHolder.audiolinearLayout = (LinearLayout) convertView.findViewById(R.id.bookmark_list_audio_message_linear);
		viewHolder.picAudio = (ImageView) convertView.findViewById(R.id.bookmark_list_audio_imageview);
		viewHolder.audioMessage = (TextView) convertView.findViewById(R.id.bookmark_list_text_audio_textview);
		viewHolder.timeText = (TextView) convertView.findViewById(R.id.bookmark_list_in_text_time_textview);
		viewHolder.delButton = (TextView) convertView.findViewById(R.id.bookmark_list_delete_button);
		viewHolder.mainLinearLayout = (LinearLayout) convertView.findViewById(R.id.bookmark_list_item_linear);		
		convertView.setTag(viewHolder);
	}
	
	public void allGone(int position){
		viewHolder.textMessage.setVisibility(View.GONE);
		viewHolder.picMessage.setVisibility(View.GONE);
		viewHolder.audiolinearLayout.setVisibility(View.GONE);
		viewHolder.stickerMessage.setVisibility(View.GONE);
		
		// In delete mode the time gives way to a delete button tagged with this row's position.
		if ( isDelMode ) {			
			viewHolder.timeText.setVisibility(View.GONE);
			viewHolder.delButton.setVisibility(View.VISIBLE);
			viewHolder.delButton.setTag(Integer.valueOf(position));			
			eventButtonClick(viewHolder.delButton);
			

		} else {
			viewHolder.timeText.setVisibility(View.VISIBLE);			
			viewHolder.delButton.setVisibility(View.GONE);
		}		
	}
	
	public void userInfoDisplay(int position){
		// Only "R" messages look up a sender in the contact list, and "R" is compared with equals,
		// so a null trans type throws here. All other messages use the fixed bookmark name and
		// default picture.
		if(bookmarkListItemArray.get(position).getTransType().equals("R")) {
			PersonalContact userinfo = SessionContext.getInstance().getPersonalContactList().getDetailsByID(bookmarkListItemArray.get(position).getFrom());			
			if(userinfo == null) {
				viewHolder.userName.setText(context.getString(R.string.unknown_user));
				viewHolder.userPicture.setImageResource(R.drawable.list_pic_no_picture_nor);
			} else {
				viewHolder.userName.setText(userinfo.getDisplayName());
				if(userinfo.getUserPictureBitmap() != null){
					viewHolder.userPicture_bg.setBackgroundResource(R.drawable.list_pic_picture_frame);
					viewHolder.userPicture.setImageBitmap(userinfo.getUserPictureBitmap());
				} else {
					// Clears a frame that a recycled row might still show from a contact who had a
					// picture.
					viewHolder.userPicture_bg.setBackgroundDrawable(null);
					viewHolder.userPicture.setImageResource(R.drawable.list_pic_no_picture_nor);
				}
			}
		}
		else {
			viewHolder.userName.setText(context.getString(R.string.bookmark_username));
			viewHolder.userPicture.setImageResource(R.drawable.list_pic_no_picture_nor);
		}
	}	
	
	public void displayMsgText(int position){
		// A null text leaves whatever the recycled view held.
		if(bookmarkListItemArray.get(position).getText() != null) {
			SpannableString text = EmoticonList.getInstance(context).textToSpannableEmoticon(bookmarkListItemArray.get(position).getText().trim(), false, false);
			viewHolder.textMessage.setText(text);
		}
	}
	
	public void displayMsgAudio(int position){
		// Unconfirmed audio shows the new-message icon and hides the duration. Confirmed audio
		// shows stop while play status is 1 and play otherwise.
		if(!((AudioMessageInfo) bookmarkListItemArray.get(position)).isConfirmYN()){
			viewHolder.picAudio.setImageResource(R.drawable.talking_bubble_btn_new_nor);
			viewHolder.audioMessage.setVisibility(View.INVISIBLE);
		}
		else {
			viewHolder.audioMessage.setVisibility(View.VISIBLE);
			if(((AudioMessageInfo) bookmarkListItemArray.get(position)).getPlayStatus() == 1){
				viewHolder.picAudio.setImageResource(R.drawable.talking_bubble_btn_stop_nor);
			} else{
				viewHolder.picAudio.setImageResource(R.drawable.talking_bubble_btn_play_nor);
			}
		}
			// The duration is set in every case and reads the first attachment, so audio messages
			// need at least one attachment.
			viewHolder.audioMessage.setText(Utils.displayAudioTime(
					DataManager.getIntance().getSystemConfig(context), 
					bookmarkListItemArray.get(position).getDuration(),((AudioMessageInfo) bookmarkListItemArray.get(position)).getAttachments().get(0)
					.getPath()));
	
	}
	
	public void displayMsgPicture(int position){
		viewHolder.picMessage.setBackgroundDrawable(null);

		// Without a loaded bitmap, an attachment whose type contains "video" gets the video icon
		// and anything else gets the photo placeholder.
		if(bookmarkListItemArray.get(position).getAttachments().get(0).getDisplay() == null) {

			if( bookmarkListItemArray.get(position).getAttachments().get(0).getType().contains("video") )
				viewHolder.picMessage.setImageResource(R.drawable.talking_bubble_icon_video);
			else				
				viewHolder.picMessage.setImageResource(R.drawable.de_photoarea_thumb);
		}
		else {
			viewHolder.picMessage.setImageBitmap(bookmarkListItemArray.get(position).getAttachments().get(0).
					getDisplay());
		}
	}
	
	
	public void displayMsgSticker(int position){		
		viewHolder.textMessage.setVisibility(View.VISIBLE);
		viewHolder.audiolinearLayout.setVisibility(View.GONE);
		viewHolder.picMessage.setVisibility(View.GONE);
		viewHolder.stickerMessage.setVisibility(View.VISIBLE);
		String temp = bookmarkListItemArray.get(position).getText().trim();
		
		boolean bCheck = false;
		// The sticker found by the first attachment's name is cached on the message, so later
		// binds skip the lookup.
		if(bookmarkListItemArray.get(position).getStickerItem() == null){
			StickerItem stickerItem = 
				StickerList.getInstance(context).getSticker(bookmarkListItemArray.get(position).getAttachments().get(0).getName(),false);
			// An unknown sticker falls back to showing the message as plain text, and bCheck skips
			// all sticker drawing below.
			if (stickerItem == null) {
				IMLog.d("RSU","Sticker-name:" );

				viewHolder.stickerMessage.setVisibility(View.GONE);
				displayMsgText(position);
				bCheck = true;
			}
			else				
				bookmarkListItemArray.get(position).setStickerItem(stickerItem);
		} 

		if (!bCheck) {
			// After the sticker markup is replaced, text that is empty or only spaces hides the
			// caption entirely.
			temp = Utils.stringStickerReplace(temp);
			
			if (temp != null && temp.trim().length() != 0 ) {
				SpannableString text = EmoticonList.getInstance(context).textToSpannableEmoticon(temp, true, false);
				viewHolder.textMessage.setText(text);
			}
			else
				viewHolder.textMessage.setVisibility(View.GONE);
		
		
			viewHolder.stickerMessage.setImageBitmap(null);
			try{
				// Resource stickers keep their frames as resource ids written as strings, which
				// are parsed to ints. Other stickers keep file paths and use the message thumbnail
				// as their static image.
				if (bookmarkListItemArray.get(position).getStickerItem().isResource())
					
					viewHolder.stickerMessage.setBackgroundResource(
							Integer.parseInt(bookmarkListItemArray.get(position).getStickerItem()
									.getAniResIdList().get(0).toString().trim()));
				else
					viewHolder.stickerMessage.setBackgroundDrawable(bookmarkListItemArray.get(position).getStickerItem().
							getMsgthumbitem());
				
				// The aniStart flag is set by a sticker tap. Each bind that sees it stops the
				// previous animation, so at most one sticker animates at a time.
				if(bookmarkListItemArray.get(position).isAniStart()){	
					if(stickerAnimationDrawable != null){
						stickerAnimationDrawable.stop();
						stickerAnimationDrawable = null;
					}
					
					try{				
						stickerAnimationDrawable = new AnimationDrawable();
												
						int delayedTime = bookmarkListItemArray.get(position).getStickerItem().getInterval();
	
						// Frames are added repeat times over the whole list, plus one closing
						// frame. With repeat 2 and 3 frames that is 2 × 3 + 1 = 7 frames, each
						// lasting interval milliseconds.
						for(int j=0; j<bookmarkListItemArray.get(position).getStickerItem().getRepeat(); j++){
							for(int i=0; i<bookmarkListItemArray.get(position).getStickerItem().getAniResIdList().size(); i++){
								if (bookmarkListItemArray.get(position).getStickerItem().isResource())								
									stickerAnimationDrawable.addFrame((context.getResources().
											getDrawable(Integer.parseInt(bookmarkListItemArray.get(position).getStickerItem().
													getAniResIdList().get(i).toString().trim()))), delayedTime);
								else
									stickerAnimationDrawable.addFrame( Drawable.createFromPath (bookmarkListItemArray.get(position).getStickerItem().getAniResIdList().get(i)),delayedTime);
							}
						}														
						// final frame returns the sticker to its first image
						if (bookmarkListItemArray.get(position).getStickerItem().isResource()) 

							stickerAnimationDrawable.addFrame((context.getResources().
									getDrawable(Integer.parseInt(bookmarkListItemArray.get(position).getStickerItem()													
										.getAniResIdList().get(0).toString().trim()))),delayedTime);
						else
							stickerAnimationDrawable.addFrame(
									Drawable.createFromPath(bookmarkListItemArray
											.get(position).getStickerItem().getAniResIdList().get(0)), delayedTime);
						
						// One-shot, so the animation stops on its last frame, which is the first
						// image again.
						stickerAnimationDrawable.setOneShot(true);												
						// Stored on the sticker item, so the drawable just built is what gets
						// attached and started below.
						bookmarkListItemArray.get(position).getStickerItem().setStickerAnimationDrawable(stickerAnimationDrawable);
						
					} catch (Exception ex) {
						IMLog.d("RSU", "Sticker animation load failed: " + ex);
						// On failure the flag is cleared so the next bind does not retry. The
						// static background set above stays visible.
						bookmarkListItemArray.get(position).setAniStart(false);
						return;

					}
					
					viewHolder.stickerMessage.setBackgroundDrawable(bookmarkListItemArray.get(position)
							.getStickerItem().getStickerAnimationDrawable());			
					
					bookmarkListItemArray.get(position).getStickerItem().getStickerAnimationDrawable().start();
					// The flag is cleared right after starting, so a later rebind of this row
					// shows the static image instead of restarting.
					bookmarkListItemArray.get(position).setAniStart(false);
				
				} else{
					if (bookmarkListItemArray.get(position).getStickerItem().isResource()) 
						viewHolder.stickerMessage.setBackgroundResource(
								Integer.parseInt(bookmarkListItemArray.get(position).getStickerItem()
										.getAniResIdList().get(0).toString().trim()));
					else 
						viewHolder.stickerMessage.setBackgroundDrawable(bookmarkListItemArray.get(position).getStickerItem()
								.getMsgthumbitem());
				}
			} catch(Exception e) { IMLog.d("RSU", "Sticker display failed: " + e); }
		}
	}
	
	public void DisplayAudioCon(int position) {
		AudioMessageInfo audioMsg = (AudioMessageInfo) bookmarkListItemArray.get(position);
	
		viewHolder.picMessage.setImageBitmap(null);
		viewHolder.picMessage.setBackgroundDrawable(null);
		
		// Play status 1 shows the stop icon. Any other value shows play.
		if( audioMsg.getPlayStatus() == 1 )
			viewHolder.picMessage.setImageResource(R.drawable.audiocon_btn_stop);
		else
			viewHolder.picMessage.setImageResource(R.drawable.audiocon_btn_play);
	}

	public boolean isDelMode() {
		return isDelMode;
	}

	/**
	 * Only stores the flag. The caller must refresh the list for rows to switch between the delete
	 * button and the time.
	 */
	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;		
	}
	
	public void DialogPopup(String title, String message,boolean isCancel){
		AlertDialog.Builder popup = new AlertDialog.Builder(context);
		popup.setTitle(title);
		popup.setMessage(message);
		popup.setPositiveButton(
				context.getString(R.string.popup_ok_button_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removes the item at the index stored when the delete button was tapped,
						// passing true to the save box's remove.
						SessionContext.getInstance().getSaveBox().remove(bookmarkListItemArray.get(deleteItemIndex), true);
						
						// The adapter's own list size is checked after removal, and delete mode
						// ends once it is empty.
						if (getCount() == 0)
							isDelMode = false;
						refreshList();						
					}
				});
		if(isCancel){
		popup.setNegativeButton(
				context.getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			}
		});
		}
		// Not cancelable, so only the buttons close it. The cancel button just dismisses.
		popup.setCancelable(false);
		popup.show();		
	}	
	
	/**
	 * The notification is posted with runOnUiThread, so this works from threads other than the UI
	 * thread.
	 */
	public void refreshList() {
		((BookmarkListActivity)context).runOnUiThread(new Runnable() {
			public void run() {

				notifyDataSetChanged();
			}
		});
	}
	
	public void eventButtonClick(View view) {		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				// The bounds check drops taps on stale rows whose tagged position lies past the
				// end of a shrunk list.
				if(position <= -1 || position >= getCount())
					return;
				
				// Row views share layout ids, so comparing against the last-bound holder's delete
				// button id still matches a delete button on any row.
				if ( v.getId() == viewHolder.delButton.getId() ) {
					deleteItemIndex = position;
					DialogPopup(null, context.getString(R.string.bookmark_msg_delete),true);
					

				} else {
					// In delete mode, only the delete button reacts to taps.
					if (isDelMode)
						return;
					
					switch(bookmarkListItemArray.get(position).getContentsType()){
						case 2: // picture or video
							// An attachment with the other-none status is not opened. Message 4003
							// with a download error text goes through the task manager instead.
							if(bookmarkListItemArray.get(position).getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_OTHER_NONE){
								IMTaskManager.getIntance().sendMessage(
										4003,
										context.getString(R.string.message_img_download_view_fault));
							} else{
								// The message goes to the viewer through a shared DataManager
								// field, not through the intent. The viewer is started for a
								// result with request code 10008.
								DataManager.getIntance().pictureViewPath = bookmarkListItemArray.get(position);
								Intent picture_IntentView = new Intent(context, PictureViewActivity.class);
								picture_IntentView.putExtra("isuser", false);
								
								((BookmarkListActivity) context).externalAppExecute = false;
								((Activity)context).startActivityForResult(picture_IntentView,
										10008);
							}
							break;	
						case 1: // audio: toggle playback
							AudioMessageInfo currentAudioMsg = (AudioMessageInfo) bookmarkListItemArray.get(position);
							// Stopping sets the status to 0 here. Starting leaves the status to
							// playAudioFile. Both schedule a delayed list update with values 1 and
							// 200.
							if ( currentAudioMsg.getPlayStatus() == 1 ) {
								IMManager.getInstance().stopAudioCon();
								
								currentAudioMsg.setPlayStatus(0);
								
								((BookmarkListActivity) context).eventListUpdateDelay(1, 200);
							} else {
								IMManager.getInstance().playAudioFile(currentAudioMsg);
								
								((BookmarkListActivity) context).eventListUpdateDelay(1, 200);
							}							
							break;
						case 3: // sticker: replay animation
							// Marks the sticker to animate, then asks the activity to update the
							// list, so the animation is built on the next bind of this row.
							bookmarkListItemArray.get(position).setAniStart(true);
							((BookmarkListActivity) context).eventListUpdate(1);							
							break;	
					
					}
				}
			}
		});
	}

}
