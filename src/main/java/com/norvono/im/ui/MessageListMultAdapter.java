/*
 * Binds chat messages from a shared list into rows of one recycled layout, showing each one as a
 * received or sent bubble with text, audio, image or sticker content. getView resolves a view
 * holder, hides everything with allGone, then turns on only the views the message needs through
 * the Display helpers. All of those helpers write to the holder kept in msgViewHolder, so they
 * must run inside getView after that field is set. Taps on a bubble are routed by the global
 * message mode: 30001 toggles save-box membership, 30002 asks to delete, and 30000 retries failed
 * sends, plays audio, opens pictures or replays stickers. Several helpers also write back to the
 * message objects (sticker item, nickname, profile, status, display bitmap) and re-save them
 * through the active conversation.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageListMultAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, and for the click actions a MessageListActivity, because the helpers
	 * cast it to register context menus, start the picture viewer and refresh the list.
	 */
	Context context;
	LayoutInflater mInflater;
	/**
	 * Backing list indexed by position; getCount and getItem read its current size and elements
	 * directly.
	 */
	CopyOnWriteArrayList<MessageInfo> messagelistItemArray;
	PersonalContact pContact;
	String date_line_string;
	/**
	 * Holder of the row being bound. getView sets it from init or from the row's tag, and every
	 * Display helper writes through it, so the helpers act on the current row only when called
	 * during getView.
	 */
	MessageListViewHolder msgViewHolder;
	/**
	 * Only one sticker animation is kept: building a new one stops and drops the previous one, so
	 * only the most recently built animation is driven from here.
	 */
	AnimationDrawable stickerAnimationDrawable;
	/**
	 * Position captured when a delete or retry dialog opens; each dialog's OK handler reads this
	 * field at click time rather than a local copy.
	 */
	int deletemsgposion;

	/**
	 * When true, received rows take the name and picture from singleName and singleBt instead of
	 * looking up each sender.
	 */
	boolean isSingle = false;

	String singleName = "";
	Bitmap singleBt = null;
	AudioManager audioManager;
	/**
	 * True only after a transient focus request was granted; cleared when focus is abandoned or
	 * fully lost, which keeps the play branches from requesting focus again on every redraw.
	 */
	boolean audioFocusHeld = false;
	
	/**
	 * Stores the list by reference, so later changes the owner makes to that same list appear on
	 * the next redraw.
	 */
	public MessageListMultAdapter(Context c,
			CopyOnWriteArrayList<MessageInfo> in_messagelistItem) {

		context = c;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messagelistItemArray = in_messagelistItem;

	}

	/**
	 * Swaps the backing list only; nothing here notifies the ListView, so the caller has to
	 * trigger a refresh for the new data to show.
	 */
	public void setMessageList(CopyOnWriteArrayList<MessageInfo> in_messagelistItem) {
		messagelistItemArray = in_messagelistItem;
	}

	@Override
	public int getCount() {
		return messagelistItemArray.size();
	}

	@Override
	public Object getItem(int position) {
		return messagelistItemArray.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when messages are inserted or removed ahead of
	 * a row.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All rows use one layout holding both the received and the sent bubble; getView chooses which
	 * parts to show by visibility instead of by view type.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row gets its holder built and stored as a tag by init; a recycled row reuses the
		// holder from its tag, so after this block the holder field always matches convertView.
		if (convertView == null) {

			convertView = mInflater
					.inflate(R.layout.messagelist_item, parent, false);
			init(convertView);
		} else {
			msgViewHolder = (MessageListViewHolder) convertView.getTag();
		}
		// Recycled rows keep the visibility and text of the message they showed before, so
		// everything is hidden and cleared before the branches below enable what this message
		// needs.
		allGone();

		DisplayDateLine(position);

		// Transfer type R takes the received layout; every other value, including S, takes the
		// sent layout.
		if ((messagelistItemArray.get(position)).getTransType().equals("R")) {

			msgViewHolder.inLayout_Rl.setVisibility(View.VISIBLE);
			msgViewHolder.inUserName_Tv.setVisibility(View.VISIBLE);
			msgViewHolder.inMsg_Ll.setVisibility(View.VISIBLE);
			msgViewHolder.inUserPic_Iv.setVisibility(View.VISIBLE);

			// In single mode the name and picture come from the adapter's fields; otherwise
			// searchUserInfo first fills a missing nickname or profile on the message, and the two
			// display calls then read them.
			if (isSingle) {
				receiveUserDisplayName();
				receiveUserImage();

			} else {
				searchUserInfo(position);
				receiveUserImage(position);
				receiveUserDisplayName(position);
			}

			DisplayMode(position, msgViewHolder.inMode_Iv);
			DisplayMsgTime(position, msgViewHolder.inTime_Tv);

			// These position tags are read back by the click listeners, which parse them and
			// ignore values outside 0 to getCount()-1.
			msgViewHolder.inMsg_Ll.setTag(position);
			msgViewHolder.inUserPicBg_Iv.setTag(position);
			msgViewHolder.inUserPic_Iv.setTag(position);

			eventButtonClick(msgViewHolder.inUserPicBg_Iv);
			eventButtonClick(msgViewHolder.inUserPic_Iv);

			// Contents types 0 to 3 pick text, audio, image and sticker; any other value leaves
			// only the header, mode icon and time views that were already set.
			switch (messagelistItemArray.get(position).getContentsType()) {
			case 0: // 텍스트
				msgViewHolder.inTextMsg_Tv.setVisibility(View.VISIBLE);
				displayReceiveMsgText(position);
				break;

			case 1: // 오디오
				// Type 1 items are cast to AudioMessageInfo, so a message with contents type 1
				// must be of that class. Message type 1 draws the audio as an icon in the image
				// view through DisplayAudioCon; other values use the play button and duration row.
				if (((AudioMessageInfo)messagelistItemArray.get(position)).getMessageType() == 1) {
					msgViewHolder.inImageMsg_Iv.setVisibility(View.VISIBLE);
					
					DisplayAudioCon(position,msgViewHolder.inImageMsg_Iv);
				} else {
					msgViewHolder.inAudioMsg_Ll.setVisibility(View.VISIBLE);
					msgViewHolder.inAudioPlay_Iv.setVisibility(View.VISIBLE);
					msgViewHolder.inAudioTime_Tv.setVisibility(View.VISIBLE);
	
	
					DisplayReceiveMsgAudio(position);
				}
				break;

			case 2: // 이미지
				msgViewHolder.inImageMsg_Iv.setVisibility(View.VISIBLE);
				DisplayReceiveMsgImage(position);
				break;
				
			case 3: // 스티커
				msgViewHolder.inTextMsg_Tv.setVisibility(View.VISIBLE);
				msgViewHolder.inStickerMsg_Iv.setVisibility(View.VISIBLE);
				DisplayReceiveMsgSticker(position);
				break;
			}

		} else {

			msgViewHolder.outLayout_Ll.setVisibility(View.VISIBLE);
			msgViewHolder.outMsg_Ll.setVisibility(View.VISIBLE);

			// A read count of 0 or below hides the badge; for example a count of 3 shows the text
			// 3.
			int num = messagelistItemArray.get(position).getReadNum();

			if (num <= 0) {
				msgViewHolder.tvSendMSGReadNum.setVisibility(View.GONE);
			}
			else{
				msgViewHolder.tvSendMSGReadNum.setVisibility(View.VISIBLE);
				msgViewHolder.tvSendMSGReadNum.setText(Integer.toString(messagelistItemArray.get(position).getReadNum()));
			}
			// DisplayMsgTime runs before the content helpers, so the later DisplayProgressBar call
			// for text, image and sticker messages can override the time row visibility it set
			// here.
			DisplayMode(position, msgViewHolder.outMode_Iv);
			DisplayMsgTime(position, msgViewHolder.outTime_Tv);

			msgViewHolder.outMsg_Ll.setTag(position);

			switch (messagelistItemArray.get(position).getContentsType()) {
			case 0: // 텍스트
				msgViewHolder.outTextMsg_Tv.setVisibility(View.VISIBLE);

				DisplaySendMsgText(position);
				break;

			case 1: // 오디오
				if (((AudioMessageInfo)messagelistItemArray.get(position)).getMessageType() == 1) {
					msgViewHolder.outImageMsg_Iv.setVisibility(View.VISIBLE);
					DisplayAudioCon(position,msgViewHolder.outImageMsg_Iv);
				} else {
					msgViewHolder.outAudioMsg_Ll.setVisibility(View.VISIBLE);
					msgViewHolder.outAudioPlay_Iv.setVisibility(View.VISIBLE);
					msgViewHolder.outAudioTime_Tv.setVisibility(View.VISIBLE);
					// The progress bar is hidden here and DisplaySendMsgAudio does not call
					// DisplayProgressBar, so the sent audio row never shows it.
					msgViewHolder.outIng_Pb.setVisibility(View.GONE);
	
					DisplaySendMsgAudio(position);
				}
				
				break;

			case 2: // 이미지
				msgViewHolder.outImageMsg_Iv.setVisibility(View.VISIBLE);
				DisplaySendMsgImage(position);
				break;
				
			case 3: // 스티커
				msgViewHolder.outTextMsg_Tv.setVisibility(View.VISIBLE);
				msgViewHolder.outStickerMsg_Iv.setVisibility(View.VISIBLE);
				
	
	
				DisplaySendMsgSticker(position);

				break;
			}
		}

		return convertView;
	}

	/**
	 * Looks each child view up once and caches it in a new holder stored as the row's tag, so
	 * recycled rows skip findViewById. Click listeners for the two bubble containers are attached
	 * here once per row; they read the position from the tag that getView sets on every bind.
	 */
	public void init(View convertView) {

		msgViewHolder = new MessageListViewHolder();

		msgViewHolder.dateLine_Tv = (TextView) convertView
				.findViewById(R.id.message_list_date_line_textview);

		msgViewHolder.outLayout_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_out_linear);
		msgViewHolder.outTime_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_out_time_linear);
		msgViewHolder.outTime_Tv = (TextView) convertView
				.findViewById(R.id.message_list_out_time_textview);
		msgViewHolder.tvSendMSGReadNum = (TextView) convertView.findViewById(R.id.tv_msg_read_num_out);
		msgViewHolder.outIng_Pb = (ProgressBar) convertView
				.findViewById(R.id.message_list_out_progressbar);
		msgViewHolder.outMsg_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_out_message_linear);
		msgViewHolder.outMode_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_out_mode_imageview);
		msgViewHolder.outTextMsg_Tv = (TextView) convertView
				.findViewById(R.id.message_list_out_text_message_textview);
		msgViewHolder.outImageMsg_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_out_image_message_imageview);
		msgViewHolder.outStickerMsg_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_out_sticker_message_imageview);
		msgViewHolder.outAudioMsg_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_out_audio_message_linear);
		msgViewHolder.outAudioPlay_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_out_audio_paly_imageview);
		msgViewHolder.outAudioTime_Tv = (TextView) convertView
				.findViewById(R.id.message_list_out_audio_duration_textview);

		msgViewHolder.inLayout_Rl = (RelativeLayout) convertView
				.findViewById(R.id.message_list_in_relative);
		msgViewHolder.inUserPicBg_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_in_user_pic_bg_imageview);
		msgViewHolder.inUserPic_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_in_user_pic_imageview);
		msgViewHolder.inUserName_Tv = (TextView) convertView
				.findViewById(R.id.message_list_in_user_name_textview);
		msgViewHolder.inMsg_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_in_message_linear);
		msgViewHolder.inTextMsg_Tv = (TextView) convertView
				.findViewById(R.id.message_list_in_text_message_textview);
		msgViewHolder.inImageMsg_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_in_image_message_imageview);
		msgViewHolder.inStickerMsg_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_in_sticker_message_imageview);
		msgViewHolder.inAudioMsg_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_in_audio_message_linear);
		msgViewHolder.inAudioPlay_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_in_audio_play_imageview);
		msgViewHolder.inAudioTime_Tv = (TextView) convertView
				.findViewById(R.id.message_list_in_audio_duration_textview);
		msgViewHolder.inMode_Iv = (ImageView) convertView
				.findViewById(R.id.message_list_in_mode_imageview);
		msgViewHolder.inTime_Ll = (LinearLayout) convertView
				.findViewById(R.id.message_list_in_time_linear);
		msgViewHolder.inTime_Tv = (TextView) convertView
				.findViewById(R.id.message_list_in_time_textview);
		msgViewHolder.tvRecMSGReadNum = (TextView) convertView.findViewById(R.id.tv_msg_read_num_in);
		convertView.setTag(msgViewHolder);

		touchLinearLayout(msgViewHolder.outMsg_Ll);
		touchLinearLayout(msgViewHolder.inMsg_Ll);
	}

	/**
	 * Sets every part of both bubbles, the date line and both read badges to GONE and empties the
	 * text and duration views. Images and backgrounds are not reset here, apart from the received
	 * bubble background; the helpers that draw them clear or overwrite them.
	 */
	public void allGone() {

		msgViewHolder.dateLine_Tv.setVisibility(View.GONE);

		msgViewHolder.outLayout_Ll.setVisibility(View.GONE);
		msgViewHolder.outTime_Ll.setVisibility(View.GONE);
		msgViewHolder.outTime_Tv.setVisibility(View.GONE);
		msgViewHolder.tvSendMSGReadNum.setVisibility(View.GONE);
		msgViewHolder.outIng_Pb.setVisibility(View.GONE);
		msgViewHolder.outMsg_Ll.setVisibility(View.GONE);
		msgViewHolder.outMode_Iv.setVisibility(View.GONE);
		msgViewHolder.outTextMsg_Tv.setVisibility(View.GONE);
		msgViewHolder.outImageMsg_Iv.setVisibility(View.GONE);
		msgViewHolder.outStickerMsg_Iv.setVisibility(View.GONE);
		msgViewHolder.outAudioMsg_Ll.setVisibility(View.GONE);
		msgViewHolder.outAudioPlay_Iv.setVisibility(View.GONE);
		msgViewHolder.outAudioTime_Tv.setVisibility(View.GONE);

		msgViewHolder.inLayout_Rl.setVisibility(View.GONE);
		msgViewHolder.inUserPicBg_Iv.setVisibility(View.GONE);
		msgViewHolder.inUserPic_Iv.setVisibility(View.GONE);
		msgViewHolder.inUserName_Tv.setVisibility(View.GONE);
		msgViewHolder.inMsg_Ll.setVisibility(View.GONE);
		msgViewHolder.inTextMsg_Tv.setVisibility(View.GONE);
		msgViewHolder.inImageMsg_Iv.setVisibility(View.GONE);
		msgViewHolder.inStickerMsg_Iv.setVisibility(View.GONE);
		msgViewHolder.inAudioMsg_Ll.setVisibility(View.GONE);
		msgViewHolder.inAudioPlay_Iv.setVisibility(View.GONE);
		msgViewHolder.inAudioTime_Tv.setVisibility(View.GONE);
		msgViewHolder.inMode_Iv.setVisibility(View.GONE);
		msgViewHolder.inTime_Ll.setVisibility(View.GONE);
		msgViewHolder.inTime_Tv.setVisibility(View.GONE);
		msgViewHolder.tvRecMSGReadNum.setVisibility(View.GONE);

		msgViewHolder.outAudioTime_Tv.setText("");
		msgViewHolder.inAudioTime_Tv.setText("");
		msgViewHolder.outTextMsg_Tv.setText("");
		msgViewHolder.inTextMsg_Tv.setText("");

		// The received bubble goes back to the checked background; DisplayReceiveMsgAudio switches
		// it to unchecked for unconfirmed audio.
		msgViewHolder.inMsg_Ll
				.setBackgroundResource(R.drawable.talking_bubble_bg_checked);
	}

	/**
	 * Converts the trimmed text into a SpannableString with emoticons, then registers the bubble
	 * for a context menu through the Activity.
	 */
	public void displayReceiveMsgText(int position) {
		// 받은메세지 텍스트 보이기
		SpannableString emoticonData = EmoticonList.getInstance(context)
				.textToSpannableEmoticon(
						(messagelistItemArray.get(position)).getText().trim(),
						false, true);
		msgViewHolder.inTextMsg_Tv.setText(emoticonData);
		((Activity) context).registerForContextMenu(msgViewHolder.inMsg_Ll);
	}

	/**
	 * Confirmed audio uses the checked background and the full icon and duration logic of
	 * DisplayAudioIcon. Unconfirmed audio uses the unchecked background and shows the in-progress
	 * icon while the first attachment is ATTACH_STAT_AUDIO_NONE, else the new-message icon, with
	 * no duration.
	 */
	public void DisplayReceiveMsgAudio(int position) {
		// 받은마세지 오디오 보이기

		if (((AudioMessageInfo) messagelistItemArray.get(position))
				.isConfirmYN()) {
			msgViewHolder.inMsg_Ll
					.setBackgroundResource(R.drawable.talking_bubble_bg_checked);
			DisplayAudioIcon(messagelistItemArray.get(position),
					msgViewHolder.inAudioPlay_Iv, msgViewHolder.inAudioTime_Tv);

		} else {
			msgViewHolder.inMsg_Ll
					.setBackgroundResource(R.drawable.talking_bubble_bg_unchecked);
			// 22: 스트리밍 수신중
			if (messagelistItemArray.get(position).getAttachments().get(0)
					.getStat() == MIMSConst.ATTACH_STAT_AUDIO_NONE) {
				if (messagelistItemArray.get(position).getTransType()
						.equals("R")) {
					msgViewHolder.inAudioPlay_Iv
							.setImageResource(R.drawable.talking_bubble_btn_ing);
				}
			} else {
				msgViewHolder.inAudioPlay_Iv
						.setImageResource(R.drawable.talking_bubble_btn_new_nor);
			}
		}
	}

	/**
	 * Draws the thumbnail of the first attachment; the received side has no progress bar to
	 * update.
	 */
	public void DisplayReceiveMsgImage(int position) {
		// 받은마세지 이미지 보이기

		DisplayThumbNail(messagelistItemArray.get(position),
				msgViewHolder.inImageMsg_Iv);
	}
	
	/**
	 * Resolves the sticker item, shows any caption left after sticker markup is stripped, and
	 * draws either a newly built one-shot animation or a static first frame.
	 */
	public void DisplayReceiveMsgSticker(int position) {
		// 받은마세지 스티커보이기
		String receiveSticker = messagelistItemArray.get(position).getText().trim();
		
		//아직스티커수신중인경우
		if(    messagelistItemArray.get(position).getStickerItem() == null)
		{

				// A missing sticker item is looked up by the first attachment's name and cached on
				// the message. If the sticker is not available, the row falls back to plain text
				// and posts work code 5005 with the message; the lookup runs again on the next
				// redraw.
				StickerItem stickeritem = StickerList.getInstance(context).getSticker(messagelistItemArray.get(position).getAttachments().get(0).getName(), false);
				if(stickeritem == null)
				{
					msgViewHolder.inStickerMsg_Iv.setVisibility(View.GONE);
					displayReceiveMsgText(position);
					IMTaskManager.getIntance().sendWorkMessage(5005,messagelistItemArray.get(position) );
					return;
				}
				else
				{
					messagelistItemArray.get(position).setStickerItem(stickeritem);
				}
		}
		
		// stringStickerReplace strips the sticker markup from the text; a null or blank result
		// hides the caption so only the image shows.
		receiveSticker = Utils.stringStickerReplace(receiveSticker);
		
		if(receiveSticker == null || receiveSticker.trim().length() == 0)
		{
			msgViewHolder.inTextMsg_Tv.setVisibility(View.GONE);
		}
		else
		{
			SpannableString emoticonData = EmoticonList.getInstance(context)
					.textToSpannableEmoticon(
							receiveSticker, false, false);
			msgViewHolder.inTextMsg_Tv.setText(emoticonData);
		}

		
		// Clears any image, background and animation the recycled view carries from another row
		// before this sticker is drawn.
		msgViewHolder.inStickerMsg_Iv.setImageBitmap(null);
		msgViewHolder.inStickerMsg_Iv.setBackgroundDrawable(null);
		msgViewHolder.inStickerMsg_Iv.clearAnimation();

		((Activity) context).registerForContextMenu(msgViewHolder.inMsg_Ll);
		
		// isAniStart is set by a tap in normal mode; the animation is built once and the flag is
		// cleared at the end, so later redraws show the static frame.
		if(messagelistItemArray.get(position).isAniStart() )
		{
			if(stickerAnimationDrawable != null)
			{
				stickerAnimationDrawable.stop();
				stickerAnimationDrawable = null;
			}
			stickerAnimationDrawable = new AnimationDrawable(); 
			
			// Each frame lasts the sticker interval and the whole frame list is added repeat+1
			// times. For example, repeat 1 with 3 frames adds 6 frames, and the closing frame
			// below makes 7.
			int delayedTime = messagelistItemArray.get(position).getStickerItem().getInterval();
			for(int j = 0 ; j < messagelistItemArray.get(position).getStickerItem().getRepeat() + 1; j++)
			{
				for(int i = 0 ; i <  messagelistItemArray.get(position).getStickerItem().getAniResIdList().size();i++)
				{
					// Resource stickers keep frame ids as decimal strings parsed with
					// Integer.parseInt; other stickers keep file paths decoded with
					// Drawable.createFromPath.
					if(messagelistItemArray.get(position).getStickerItem().isResource())
					{
						stickerAnimationDrawable.addFrame(context.getResources().getDrawable(Integer.parseInt(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(i).toString().trim())), delayedTime);
					}
					else
					{
						stickerAnimationDrawable.addFrame(Drawable.createFromPath(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(i)), delayedTime);
					}
				}
			}

			//0프레임으로 완료되도록
			if(messagelistItemArray.get(position).getStickerItem().isResource())
			{
				// The first frame is appended once more so the one-shot animation stops on the
				// sticker's resting image.
				stickerAnimationDrawable.addFrame(context.getResources().getDrawable(Integer.parseInt(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(0).toString().trim())), delayedTime);
			}
			else
			{
				stickerAnimationDrawable.addFrame(Drawable.createFromPath(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(0)), delayedTime);
			}
			
			
			stickerAnimationDrawable.setOneShot(true);
			
			// The drawable is also stored on the sticker item, so code holding that item can reach
			// the running animation.
			messagelistItemArray.get(position).getStickerItem().setStickerAnimationDrawable(stickerAnimationDrawable);
			
			msgViewHolder.inStickerMsg_Iv.setBackgroundDrawable(stickerAnimationDrawable);
			stickerAnimationDrawable.start();
			
			messagelistItemArray.get(position).setAniStart(false);
		}
		else
		{
				// Static view: resource stickers use the first frame id as the background; file
				// stickers use the item's thumbnail drawable.
				if(messagelistItemArray.get(position).getStickerItem().isResource())
				{
					msgViewHolder.inStickerMsg_Iv.setBackgroundResource(Integer.parseInt(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(0).toString().trim()));

				}
				else
				{
					msgViewHolder.inStickerMsg_Iv.setBackgroundDrawable(messagelistItemArray.get(position).getStickerItem().getMsgthumbitem());
				}
			
		}
		
		
	}

	/**
	 * Same emoticon conversion as the received side, after which the progress bar and time rows
	 * are set from the first attachment's status.
	 */
	public void DisplaySendMsgText(int position) {
		// 보낸메세지 텍스트 보이기

		SpannableString emoticonData = EmoticonList.getInstance(context)
				.textToSpannableEmoticon(
						(messagelistItemArray.get(position)).getText().trim(),
						false, true);
		msgViewHolder.outTextMsg_Tv.setText(emoticonData);
		((Activity) context).registerForContextMenu(msgViewHolder.outMsg_Ll);
		DisplayProgressBar((messagelistItemArray.get(position))
				.getAttachments().get(0).getStat());
	}

	/**
	 * Sent audio needs only the icon and duration; the progress bar was already hidden in getView.
	 */
	public void DisplaySendMsgAudio(int position) {
		// 보낸메세지 오디오 보이기
		DisplayAudioIcon(messagelistItemArray.get(position),
				msgViewHolder.outAudioPlay_Iv, msgViewHolder.outAudioTime_Tv);
	}

	/**
	 * Draws the thumbnail, then sets the upload progress bar and time rows from the first
	 * attachment's status.
	 */
	public void DisplaySendMsgImage(int position) {
		// 보낸메세지 이미지 보이기
		DisplayThumbNail(messagelistItemArray.get(position),
				msgViewHolder.outImageMsg_Iv);
		DisplayProgressBar((messagelistItemArray.get(position))
				.getAttachments().get(0).getStat());

	}
	
	/**
	 * Mirrors DisplayReceiveMsgSticker for the sent bubble, with two differences: an unavailable
	 * sticker falls back to DisplaySendMsgText without posting any work message, and the progress
	 * bar is set from the attachment status before the image is drawn.
	 */
	public void DisplaySendMsgSticker(int position) {
		// 보낸메세지 스티커 보이기
		
		
		String sendSticker = messagelistItemArray.get(position).getText().trim();
		
		//아직스티커수신중인경우
		if(messagelistItemArray.get(position).getStickerItem() == null)
		{
			StickerItem stickeritem = StickerList.getInstance(context).getSticker(messagelistItemArray.get(position).getAttachments().get(0).getName(), false);
			if(stickeritem == null)
			{
				msgViewHolder.outStickerMsg_Iv.setVisibility(View.GONE);
				DisplaySendMsgText(position);
				return;
			}
			messagelistItemArray.get(position).setStickerItem(stickeritem);
		}
		
		// As on the received side, text that is blank after markup removal hides the caption.
		sendSticker = Utils.stringStickerReplace(sendSticker);
		
		
		if(sendSticker == null || sendSticker.trim().length() == 0)
		{
			msgViewHolder.outTextMsg_Tv.setVisibility(View.GONE);
		}
		else
		{
			SpannableString emoticonData = EmoticonList.getInstance(context)
					.textToSpannableEmoticon(
							sendSticker.trim(), false, false);
			msgViewHolder.outTextMsg_Tv.setText(emoticonData);
		}

		
		msgViewHolder.outStickerMsg_Iv.setImageBitmap(null);
		msgViewHolder.outStickerMsg_Iv.setBackgroundDrawable(null);
		msgViewHolder.outStickerMsg_Iv.clearAnimation();
		
		

		((Activity) context).registerForContextMenu(msgViewHolder.outMsg_Ll);
		DisplayProgressBar((messagelistItemArray.get(position))
				.getAttachments().get(0).getStat());
		
		// Same frame schedule as the received side: repeat+1 passes over the frame list plus one
		// closing copy of the first frame, each shown for the sticker interval.
		if(messagelistItemArray.get(position).isAniStart() )
		{
			if(stickerAnimationDrawable != null)
			{
				stickerAnimationDrawable.stop();
				stickerAnimationDrawable = null;
			}
			stickerAnimationDrawable = new AnimationDrawable(); 
			
			int delayedTime = messagelistItemArray.get(position).getStickerItem().getInterval();
			for(int j = 0 ; j < messagelistItemArray.get(position).getStickerItem().getRepeat() + 1; j++)
			{
				for(int i = 0 ; i <  messagelistItemArray.get(position).getStickerItem().getAniResIdList().size();i++)
				{
					if(messagelistItemArray.get(position).getStickerItem().isResource())
					{
						stickerAnimationDrawable.addFrame(context.getResources().getDrawable(Integer.parseInt(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(i).toString().trim())), delayedTime);
					}
					else
					{
						stickerAnimationDrawable.addFrame(Drawable.createFromPath(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(i)), delayedTime);
					}
				}
			}

			//0프레임으로 완료되도록
			if(messagelistItemArray.get(position).getStickerItem().isResource())
			{
				stickerAnimationDrawable.addFrame(context.getResources().getDrawable(Integer.parseInt(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(0).toString().trim())), delayedTime);
			}
			else
			{
				stickerAnimationDrawable.addFrame(Drawable.createFromPath(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(0)), delayedTime);
			}
			
			
			stickerAnimationDrawable.setOneShot(true);
			
			
			messagelistItemArray.get(position).getStickerItem().setStickerAnimationDrawable(stickerAnimationDrawable);
			
			msgViewHolder.outStickerMsg_Iv.setBackgroundDrawable(stickerAnimationDrawable);
			stickerAnimationDrawable.start();
			
			messagelistItemArray.get(position).setAniStart(false);
		}
		else
		{
			if(messagelistItemArray.get(position).getStickerItem().isResource())
			{
				msgViewHolder.outStickerMsg_Iv.setBackgroundResource(Integer.parseInt(messagelistItemArray.get(position).getStickerItem().getAniResIdList().get(0).toString().trim()));

			}
			else
			{
				msgViewHolder.outStickerMsg_Iv.setBackgroundDrawable(messagelistItemArray.get(position).getStickerItem().getMsgthumbitem());
			}
			
			
		}
		
		
	}

	/**
	 * Shows the nickname stored on the message, which searchUserInfo fills in beforehand when it
	 * is missing.
	 */
	public void receiveUserDisplayName(int index) {
		// 수신한 메세지의 유저이름 보이기
		msgViewHolder.inUserName_Tv
				.setText((messagelistItemArray.get(index)).getNickName());

	}

	/**
	 * A null profile shows the placeholder background and hides the picture; otherwise the frame
	 * background sits behind the message's bitmap.
	 */
	public void receiveUserImage(int index) {
		// 수신한 메세지의 유저 이미지 보이기
		if (messagelistItemArray.get(index).getUserProfile() == null) {

			msgViewHolder.inUserPicBg_Iv
					.setBackgroundResource(R.drawable.list_pic_no_picture_nor);
			msgViewHolder.inUserPicBg_Iv.setVisibility(View.VISIBLE);
			msgViewHolder.inUserPic_Iv.setVisibility(View.GONE);

		} else {
			msgViewHolder.inUserPicBg_Iv
					.setBackgroundResource(R.drawable.list_pic_picture_frame);
			msgViewHolder.inUserPicBg_Iv.setVisibility(View.VISIBLE);
			msgViewHolder.inUserPic_Iv.setImageBitmap(messagelistItemArray
					.get(index).getUserProfile());
			msgViewHolder.inUserPic_Iv.setVisibility(View.VISIBLE);
		}
	}

	// 1:1 이미지,Name
	public void receiveUserDisplayName() {
		// Single-chat variant: singleName is shown for every received message regardless of who
		// sent it.
		msgViewHolder.inUserName_Tv.setText(singleName);

	}

	/**
	 * Single-chat variant using singleBt for every received row; a null bitmap gives the
	 * placeholder and hides the picture view.
	 */
	public void receiveUserImage() {
		if (singleBt == null) {
			msgViewHolder.inUserPicBg_Iv
					.setBackgroundResource(R.drawable.list_pic_no_picture_nor);
			msgViewHolder.inUserPic_Iv.setVisibility(View.GONE);
		} else {
			msgViewHolder.inUserPicBg_Iv
					.setBackgroundResource(R.drawable.list_pic_picture_frame);
			msgViewHolder.inUserPic_Iv.setImageBitmap(singleBt);
			msgViewHolder.inUserPic_Iv.setVisibility(View.VISIBLE);
		}
		msgViewHolder.inUserPicBg_Iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Each click parses the tag set in getView and ignores out-of-range positions; any exception,
	 * such as a missing tag, is swallowed. Both handlers run on every click, but changeSaveBox
	 * acts only in modes 30001 and 30002 and MessageNormalMode only in 30000, so a single action
	 * results.
	 */
	public void touchLinearLayout(LinearLayout touch_linear) {
		// 메세지 클릭

		touch_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int index = Integer.parseInt(v.getTag().toString());
					if (index > -1 && index < getCount()) {
						changeSaveBox(Integer
								.parseInt(v.getTag().toString()));
						MessageNormalMode(Integer
								.parseInt(v.getTag().toString()));
					}
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * Profile taps post work code 2034 with the row position boxed as an Integer; positions
	 * outside the list are ignored.
	 */
	public void eventButtonClick(ImageView Ib) {
		// 유저 프로필 클릭
		Ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int index = Integer.parseInt(v.getTag().toString());
				if (index > -1 && index < getCount()) {

					Integer integer = new Integer(index);
					IMTaskManager.getIntance().sendMessage(
							2034,
							integer);
				}

			}
		});
	}

	/**
	 * Sets the play icon and duration from the first attachment's status and the play status. For
	 * a sent message still at ATTACH_STAT_AUDIO_NONE while DataManager.isAudioSeanCh() is false,
	 * it rewrites the status to ATTACH_STAT_AUDIO_TERMINATE on the message, so later renders take
	 * the done branch and show a duration.
	 */
	public void DisplayAudioIcon(MessageInfo audioMsg, ImageView audio_icon,
			TextView audio_duration) {

		// 보이스메세지 아이콘 표시
		if (audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_NONE) {
			if (audioMsg.getTransType().equals("R")) {// 수신
				audio_icon
						.setImageResource(R.drawable.talking_bubble_btn_ing);
			} else {// 송신

				if (DataManager.getIntance().isAudioSeanCh()) {
					audio_icon
							.setImageResource(R.drawable.talking_bubble_btn_ing);
				} else {
					audioMsg.getAttachments().get(0)
							.setStat(MIMSConst.ATTACH_STAT_AUDIO_TERMINATE);
				}
			}

		} else if ((audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_DONE)
				|| (audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_TERMINATE)) {
			/* 수신 및 수신완료 */

			audio_duration.setText(Utils.displayAudioTime(DataManager
					.getIntance().getSystemConfig(context), audioMsg
					.getDuration(), (audioMsg).getAttachments().get(0)
					.getPath()));
			// Play status 1 shows the stop icon. Unless focus is already held, it abandons any old
			// focus and requests transient focus on the music stream; audioFocusHeld records
			// whether that was granted.
			if (((AudioMessageInfo) audioMsg).getPlayStatus() == 1) {
				
				if (!audioFocusHeld) {
					mAudioFocus();
					audioFocusHeld = audioManager.requestAudioFocus(mAudioFocusChangeListener,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
				}
				audio_icon
						.setImageResource(R.drawable.talking_bubble_btn_stop_nor);
			} else {
				audio_icon
						.setImageResource(R.drawable.talking_bubble_btn_play_nor);
			}

		} else if (audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_SAF) {

			// 자동수신하였으나 읽지않은 메세지
			// 수신완료이지만 전송받지않은상태.
			audio_icon
					.setImageResource(R.drawable.talking_bubble_btn_play_nor);
		}
	}

	/**
	 * Draws audio as an icon in an image view instead of the play-button row. After hiding the
	 * sent progress bar and clearing the old image and background, it shows stop while the status
	 * is ATTACH_STAT_AUDIO_NONE or the play status is 1 or 3, play or new by confirmation for play
	 * statuses 0, 2 and 4, and new for ATTACH_STAT_AUDIO_SAF; other combinations leave the view
	 * empty.
	 */
	public void DisplayAudioCon(int position,ImageView Iv) {
		
		AudioMessageInfo audioMsg = (AudioMessageInfo)messagelistItemArray
				.get(position);

		// 보이스메세지 아이콘 표시
		msgViewHolder.outIng_Pb.setVisibility(View.GONE);
		
		Iv.setImageBitmap(null);
		Iv.setBackgroundDrawable(null);
		
		if (audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_NONE) {

			Iv.setImageResource(R.drawable.audiocon_btn_stop);

		} else if ((audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_DONE)
				|| (audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_TERMINATE)) {
			/* 수신 및 수신완료 */

			if (audioMsg.getPlayStatus() == 1) {
				if (!audioFocusHeld) {
					mAudioFocus();
					audioFocusHeld = audioManager.requestAudioFocus(mAudioFocusChangeListener,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
				}
				Iv.setImageResource(R.drawable.audiocon_btn_stop);
			} else if (audioMsg.getPlayStatus() == 0
					|| audioMsg.getPlayStatus() == 2) {

				if (audioMsg.isConfirmYN()) {
					Iv.setImageResource(R.drawable.audiocon_btn_play);
				} else  {
					Iv.setImageResource(R.drawable.audiocon_btn_new);
				}

			} else if (audioMsg.getPlayStatus() == 3) {
				Iv.setImageResource(R.drawable.audiocon_btn_stop);

			}else if (audioMsg.getPlayStatus() == 4) {
				if (audioMsg.isConfirmYN()) {
					Iv.setImageResource(R.drawable.audiocon_btn_play);
				} else  {
					Iv.setImageResource(R.drawable.audiocon_btn_new);
				}

			}
			
		} else if (audioMsg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_SAF) {

			Iv.setImageResource(R.drawable.audiocon_btn_new);
		}

	}

	/**
	 * A cached display bitmap on the first attachment takes priority. Otherwise a video type shows
	 * a video icon, with separate icons for received-not-done, received-done and sent, and an
	 * image shows the placeholder until its status is ATTACH_STAT_OTHER_DONE.
	 */
	public void DisplayThumbNail(MessageInfo ImageMessgae, ImageView msg_img) {
		// 이미지 썸넬 표시
		if ((ImageMessgae).getAttachments().get(0).getDisplay() != null) {

			msg_img.setImageBitmap((ImageMessgae).getAttachments().get(0)
					.getDisplay());
		} else {

			if ((ImageMessgae).getAttachments().get(0).getType()
					.contains("video")) {

				if (((ImageMessgae).getTransType().equals("R"))) {
					if ((ImageMessgae).getAttachments().get(0).getStat() != MIMSConst.ATTACH_STAT_OTHER_DONE) {
						msg_img.setImageResource(R.drawable.talking_bubble_icon_video_sel);
					} else {
						msg_img.setImageResource(R.drawable.talking_bubble_icon_video);
					}
				} else {
					msg_img.setImageResource(R.drawable.talking_bubble_icon_video_me);
				}

			} else {

				// For a finished image the bitmap is decoded from the attachment path and cached
				// on the attachment when decoding succeeds, the message is re-saved to its
				// conversation, and the placeholder stays if decoding returned null.
				if ((ImageMessgae).getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_OTHER_DONE) {
					
					//혹시 아직 생성되지 않았을수도 있음
					Bitmap newImage = Utils.displayBitmap(ImageMessgae.getAttachments().get(0)
									.getPath());
					if(newImage != null)
					{
						ImageMessgae.getAttachments().get(0).setDisplay(newImage);
					}
					
					(ImageMessgae).getConv().addMessage(ImageMessgae, false);
					if ((ImageMessgae).getAttachments().get(0).getDisplay() != null) {

						msg_img.setImageBitmap((ImageMessgae).getAttachments().get(0)
								.getDisplay());
					} else {
						msg_img.setImageResource(R.drawable.de_photoarea_thumb);
					}
					
				} else {
					msg_img.setImageResource(R.drawable.de_photoarea_thumb);

				}
			}
		}
	}
	/**
	 * Sets the sent progress bar and both time rows from a status: 11 or 30 show the bar and hide
	 * the time rows, 12 or 31 hide the bar and show the time rows, and 13 or 32 hide all three.
	 * Other values leave the visibility that DisplayMsgTime set.
	 */
	public void DisplayProgressBar(int MsgStat) {

		// 프로그래스바 및 시간 표시
		switch (MsgStat) {

		case 11:
		case 30:
			msgViewHolder.outIng_Pb.setVisibility(View.VISIBLE);
			msgViewHolder.outTime_Ll.setVisibility(View.GONE);
			msgViewHolder.inTime_Ll.setVisibility(View.GONE);
			break;

		case 12:
		case 31:
			msgViewHolder.outIng_Pb.setVisibility(View.GONE);
			msgViewHolder.outTime_Ll.setVisibility(View.VISIBLE);
			msgViewHolder.inTime_Ll.setVisibility(View.VISIBLE);
			break;

		case 13:
		case 32:
			msgViewHolder.outIng_Pb.setVisibility(View.GONE);
			msgViewHolder.outTime_Ll.setVisibility(View.GONE);
			msgViewHolder.inTime_Ll.setVisibility(View.GONE);
			break;

		}

	}
	
	/**
	 * Handles a bubble tap in mode 30001, which toggles save-box membership, and mode 30002, which
	 * asks to delete; other modes do nothing here.
	 */
	public void changeSaveBox(int position) {

		switch (DataManager.getIntance().messageMode) {
		case 30001: // 보관함 모드

			int errorCode = (messagelistItemArray.get(position))
					.getAttachments().get(0).getStat();
			// Checks run in order and the first match wins. Status 22 and unconfirmed audio are
			// refused first; past those, a message already in the box is removed even when the box
			// is full, and only then do the capacity and status checks apply before adding.
			if (errorCode == 22) {

				IMManager.getInstance(context).showToast(
						context.getString(R.string.savebox_skip_string));

			} else if ((messagelistItemArray.get(position) instanceof AudioMessageInfo)
					&& !((AudioMessageInfo) messagelistItemArray.get(position))
							.isConfirmYN()) {

				IMManager.getInstance(context).showToast(
						context.getString(R.string.savebox_skip_new_string));

			} else {

				// Removing or adding flips the flag and re-saves the message through the active
				// conversation; the list refresh below runs after every outcome in this branch,
				// toasts included.
				if ((messagelistItemArray.get(position)).isInSaveBox()) {
					(messagelistItemArray.get(position)).setInSaveBox(false);
					SessionContext
							.getInstance()
							.getActiveConversation()
							.addMessage(messagelistItemArray.get(position),
									false);

				} else if (MessageList.getIntance().getSaveBoxCount() >= ((PersonalSystemConfig) DataManager
						.getIntance().getSystemConfig(context))
						.getMaxStorageBox()) {
					IMManager
							.getInstance(context)
							.showToast(
									context.getString(R.string.savebox_error_toast_string));

				} else if (errorCode == 20) {
					IMManager.getInstance(context).showToast(
							context.getString(R.string.savebox_not_saf));
				} else if (errorDisplayMsg(position)) {
					IMManager.getInstance(context).showToast(
							context.getString(R.string.savebox_not_error));
				} else if (errorCode == 30) {
					if ((messagelistItemArray.get(position)).getAttachments()
							.get(0).getType().contains("video")) {
						IMManager.getInstance(context).showToast(
								context.getString(R.string.savebox_not_video));
					} else {
						IMManager.getInstance(context).showToast(
								context.getString(R.string.savebox_not_image));
					}

				} else if (MessageList.getIntance().getSaveBoxCount() >= 200) {
					IMManager.getInstance(context).showToast(
							context.getString(R.string.savebox_not_max));
				} else {

					(messagelistItemArray.get(position)).setInSaveBox(true);
					SessionContext
							.getInstance()
							.getActiveConversation()
							.addMessage(messagelistItemArray.get(position),
									false);

				}
				((MessageListActivity) context)
						.eventListUpdate(1);

			}

			break;
		case 30002: // 삭제 모드

			int errorCode2 = (messagelistItemArray.get(position))
					.getAttachments().get(0).getStat();
			if (errorCode2 == 22) {

				IMManager.getInstance(context).showToast(
						context.getString(R.string.messge_delete_skip_string));
			} else {
				// 삭제또는 이동으로 메세지 삭제처리
				if (messagelistItemArray.get(position).getContentsType() == 1
						&& ((AudioMessageInfo) messagelistItemArray
								.get(position)).getPlayStatus() == 1) {
					// Audio that is playing is stopped and its play status reset before the dialog
					// opens, so playback ends whether or not the delete is confirmed.
					IMManager.getInstance().stopAudioCon();
					((AudioMessageInfo) messagelistItemArray.get(position))
							.setPlayStatus(0);
					((MessageListActivity) context).eventListUpdateDelay(
							1, 200);

				}

				// On OK the dialog removes the message at deletemsgposion from the active
				// conversation and refreshes the list; Cancel just closes it.
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
				deleteDialog
						.setTitle(R.string.messagelist_delete_msg_menu);
				deleteDialog.setMessage(R.string.messge_delete_string);
				deletemsgposion = position;
				deleteDialog.setPositiveButton(
						R.string.popup_ok_button_string,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SessionContext
										.getInstance()
										.getActiveConversation()
										.remove(messagelistItemArray.get(deletemsgposion));

								((MessageListActivity) context)
										.eventListUpdate(1);
							}
						});
				deleteDialog.setNegativeButton(R.string.button_cancel,
						null);

				deleteDialog.show();
			}

			break;

		}
	}
	
	
	
	/**
	 * Normal mode shows a fail icon only for failed sends, save-box mode shows the fail icon or a
	 * filled or empty favorite icon, and delete mode always shows the delete icon. An unknown mode
	 * keeps the view visible with whatever image it already had.
	 */
	public void DisplayMode(int position, ImageView Mode_imageView) {
		Mode_imageView.setVisibility(View.VISIBLE);
		switch (DataManager.getIntance().messageMode) {
		case 30000: // 일반 모드

			if (errorDisplayMsg(position)) {

				Mode_imageView
						.setImageResource(R.drawable.talking_bubble_btn_fail);
				Mode_imageView.setVisibility(View.VISIBLE);
			} else {
				Mode_imageView.setVisibility(View.GONE);
			}

			break;

		case 30001: // 보관함 모드
			if (errorDisplayMsg(position)) {
				Mode_imageView
						.setImageResource(R.drawable.talking_bubble_btn_fail);

			} else {
				if ((messagelistItemArray.get(position)).isInSaveBox()) {
					Mode_imageView
							.setImageResource(R.drawable.talking_bubble_btn_favorite_sel);
				} else {

					Mode_imageView
							.setImageResource(R.drawable.talking_bubble_btn_favorite_nor);

				}
			}
			Mode_imageView.setVisibility(View.VISIBLE);

			break;

		case 30002: // 삭제 모드
			Mode_imageView
					.setImageResource(R.drawable.talking_bubble_btn_delete);
			Mode_imageView.setVisibility(View.VISIBLE);
			break;

		}
	}

	/**
	 * Acts only in mode 30000 and branches on contents type. Failed text and sticker sends post
	 * work code 2009 and failed images post 2010 after OK in a retry dialog; otherwise audio
	 * toggles playback, images open the picture viewer and stickers replay their animation.
	 */
	public void MessageNormalMode(int position) {
		// 메세지 클릭시 각 타입에 맞게 분기
		if (position > -1
				&& DataManager.getIntance().messageMode == 30000) {
			MessageInfo msgTransfer = null;
			switch (messagelistItemArray.get(position).getContentsType()) {

			case 0: // 텍스트
				if (errorDisplayMsg(position)) {
					AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
					deleteDialog
							.setTitle(R.string.message_retry_title_string);
					deleteDialog.setMessage(R.string.message_retry_body_string);
					deletemsgposion = position;
					deleteDialog.setPositiveButton(
							R.string.popup_ok_button_string,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									IMTaskManager
											.getIntance()
											.sendMessage(
													2009,
													messagelistItemArray
															.get(deletemsgposion));
									((MessageListActivity) context)
											.eventListUpdate(1);
								}
							});
					deleteDialog.setNegativeButton(R.string.button_cancel,
							null);

					deleteDialog.show();
				}

				break;

			case 1: // 오디오

				IMLog.d("[TALKY]", "CONTENTS_TYPE_AUDIO == "
						+ DataManager.getIntance().messageMode);
				// 읽음 확인 처리
				msgTransfer = messagelistItemArray.get(position);
				// When the database row still has READ_YN N, a received message posts work code
				// 1043 with the message.
				if (getAudioDBReadYN(msgTransfer)) {
					
					if (msgTransfer.getTransType().equals("R")) {
					IMTaskManager.getIntance().sendMessage(
							1043, msgTransfer);
					}
					
				}

				// Unconfirmed audio still at ATTACH_STAT_AUDIO_NONE is flagged as streamed, forced
				// to terminated with duration (!), and saved. Because its status is now
				// terminated, the next block saves it again and the branch below starts playback.
				if ((!((AudioMessageInfo) messagelistItemArray.get(position)).isConfirmYN())
						&& messagelistItemArray.get(position).getAttachments()
								.get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_NONE) {

					((AudioMessageInfo) messagelistItemArray.get(position))
							.setOnStream(true);
					messagelistItemArray.get(position).getAttachments().get(0)
							.setStat(MIMSConst.ATTACH_STAT_AUDIO_TERMINATE);
					messagelistItemArray.get(position).setDuration("(!)");

					SessionContext
							.getInstance()
							.getActiveConversation()
							.addMessage(messagelistItemArray.get(position), false);

				}

				// Any other unconfirmed audio that is not in the SAF state is flagged as streamed
				// and saved.
				if ((!((AudioMessageInfo) messagelistItemArray.get(position))
						.isConfirmYN())
						&& messagelistItemArray.get(position).getAttachments()
								.get(0).getStat() != MIMSConst.ATTACH_STAT_AUDIO_SAF

				) {

					((AudioMessageInfo) messagelistItemArray.get(position))
							.setOnStream(true);
					SessionContext
							.getInstance()
							.getActiveConversation()
							.addMessage(messagelistItemArray.get(position), false);
				}

				// SAF audio requests its data with work code 2014; done or terminated audio
				// toggles between play and stop. Play sets status 1 and refreshes at once, while
				// stop sets status 0 and refreshes after 200 ms.
				if (messagelistItemArray.get(position).getAttachments().get(0)
						.getStat() == MIMSConst.ATTACH_STAT_AUDIO_SAF) {

					// 추가로 오디오 정보 수신
					IMTaskManager.getIntance().sendMessage(
							2014,
							messagelistItemArray.get(position));
				} else if (messagelistItemArray.get(position).getAttachments()
						.get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_DONE
						|| messagelistItemArray.get(position).getAttachments()
								.get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_TERMINATE) {
					if (((AudioMessageInfo) messagelistItemArray.get(position))
							.getPlayStatus() != 1) {
						// 오디오파일 플레이
						IMManager
								.getInstance()
								.playAudioFile(
										(AudioMessageInfo) messagelistItemArray
												.get(position));
						((AudioMessageInfo) messagelistItemArray.get(position))
								.setPlayStatus(1);
						((MessageListActivity) context)
								.eventListUpdate(1);

					} else {
						IMManager.getInstance().stopAudioCon();
						((AudioMessageInfo) messagelistItemArray.get(position))
								.setPlayStatus(0);
						((MessageListActivity) context)
								.eventListUpdateDelay(
										1, 200);

					}

				}

				break;

			case 2: // 이미지
				if (errorDisplayMsg(position)) {
					AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
					deleteDialog
							.setTitle(R.string.message_retry_title_string);
					deleteDialog.setMessage(R.string.message_retry_body_string);
					deletemsgposion = position;
					deleteDialog.setPositiveButton(
							R.string.popup_ok_button_string,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									IMTaskManager
											.getIntance()
											.sendMessage(
													2010,
													messagelistItemArray
															.get(deletemsgposion));
									((MessageListActivity) context)
											.eventListUpdate(1);
								}
							});
					deleteDialog.setNegativeButton(R.string.button_cancel,
							null);

					deleteDialog.show();

				} else {

					// The viewer opens for received images, or for sent ones once the status has
					// left ATTACH_STAT_OTHER_NONE. The message is handed over through
					// DataManager.pictureViewPath, and the result returns under request code
					// 10008.
					if (!messagelistItemArray.get(position).getTransType()
							.equals("S")
							|| (messagelistItemArray.get(position)
									.getAttachments().get(0).getStat() != MIMSConst.ATTACH_STAT_OTHER_NONE)) {

						DataManager.getIntance().pictureViewPath = messagelistItemArray
								.get(position);

						Intent pictureViewIntent = new Intent(context,
								PictureViewActivity.class);
						pictureViewIntent.putExtra("isuser", false);
						((MessageListActivity) context).externalAppExecute = false;
						((Activity) context).startActivityForResult(
								pictureViewIntent, 10008);
					}
				}

				break;

			case 3: // 스티커
				if (errorDisplayMsg(position)) {

					AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
					deleteDialog
							.setTitle(R.string.message_retry_title_string);
					deleteDialog.setMessage(R.string.message_retry_body_string);
					deletemsgposion = position;
					deleteDialog.setPositiveButton(
							R.string.popup_ok_button_string,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									IMTaskManager.getIntance().sendMessage(
											2009,
											messagelistItemArray
													.get(deletemsgposion));
									((MessageListActivity) context)
											.eventListUpdate(1);
								}
							});
					deleteDialog.setNegativeButton(R.string.button_cancel,
							null);
					deleteDialog.show();

				} else {
					
					IMLog.d("[TALKY]", "onclick index == " + position);
					// Setting aniStart and refreshing makes the next getView build and start the
					// one-shot animation exactly once.
					messagelistItemArray.get(position).setAniStart(true);
					((MessageListActivity) context)
					.eventListUpdate(1);
				}
				break;
			}
		}
	}

	
	/**
	 * Looks up READ_YN for the message's stream id in T_MESSAGE. Returns true only when a row
	 * exists and the value is N in either case; a null database, no row, a null value or any
	 * exception gives false, and an opened cursor is closed in finally.
	 */
	public boolean getAudioDBReadYN(
	                MessageInfo obj) {
	        Cursor cursor = null;
	        boolean ret = false;
	        String whereClause = null;

	        SQLiteDatabase db = SessionContext.getInstance().getDatabase();
	        if (db == null)
	                return ret;

	        whereClause = ((AudioMessageInfo) obj).getStreamID() + "";

	        try {
	                cursor = db.rawQuery("SELECT READ_YN FROM T_MESSAGE WHERE SID = ?",
	                                new String[] { whereClause });
	                if (cursor != null) {
	                        if (cursor.moveToFirst()) {
	                                if (cursor.getString(
	                                                cursor.getColumnIndex("READ_YN"))
	                                                .equalsIgnoreCase(
	                                                                "N"))
	                                        ret = true;
	                        }

	                }

	        } catch (Exception e) {
	                ret = false;
	        } finally {
	                if (cursor != null)
	                        cursor.close();
	        }
	        return ret;

	}

	/**
	 * A send counts as failed only when it is not audio, its transfer type is S, and the first
	 * attachment status is ATTACH_STAT_NONE_NK or ATTACH_STAT_OTHER_NK, so audio never shows the
	 * failure state.
	 */
	public boolean errorDisplayMsg(int position) {

		boolean errorDisplay = false;

		if (messagelistItemArray.get(position).getContentsType() != 1
				&& messagelistItemArray.get(position).getTransType()
						.equals("S")
				&& (messagelistItemArray.get(position).getAttachments().get(0)
						.getStat() == MIMSConst.ATTACH_STAT_NONE_NK
						|| messagelistItemArray.get(position)
								.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_OTHER_NK)) {
			errorDisplay = true;
		}
		return errorDisplay;
	}

	/**
	 * Shows the server time and both time rows unless the first attachment status is one of the
	 * four excluded values, in which case the time and both rows are hidden.
	 */
	public void DisplayMsgTime(int position, TextView msg_time) {
		// 메세지 내부 시간 보여주기
		if ((messagelistItemArray.get(position).getAttachments().get(0)
				.getStat() != MIMSConst.ATTACH_STAT_NONE)
				&& (messagelistItemArray.get(position).getAttachments().get(0)
						.getStat() != MIMSConst.ATTACH_STAT_NONE_NK)
				&& (messagelistItemArray.get(position).getAttachments().get(0)
						.getStat() != MIMSConst.ATTACH_STAT_AUDIO_NONE)
				&& (messagelistItemArray.get(position).getAttachments().get(0)
						.getStat() != MIMSConst.ATTACH_STAT_OTHER_NK)) {

			msg_time.setText(Utils.getTime(messagelistItemArray.get(position)
					.getSvrTimeStamp()));
			msg_time.setVisibility(View.VISIBLE);
			msgViewHolder.outTime_Ll.setVisibility(View.VISIBLE);
			msgViewHolder.inTime_Ll.setVisibility(View.VISIBLE);
		} else {
			msg_time.setVisibility(View.GONE);
			msgViewHolder.outTime_Ll.setVisibility(View.GONE);
			msgViewHolder.inTime_Ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the sender only when the nickname is blank or the profile is missing, then caches
	 * the result on the message. A missing contact or a blank display name gives the unknown user
	 * string; a contact without a picture leaves the profile null, so the lookup repeats on each
	 * redraw.
	 */
	public void searchUserInfo(int position) {

		if ((messagelistItemArray.get(position).getNickName() == null)
				|| (messagelistItemArray.get(position).getNickName().trim()
						.length() == 0)
				|| (messagelistItemArray.get(position).getUserProfile() == null)) {
			pContact = SessionContext
					.getInstance()
					.getPersonalContactList()
					.getDetailsByID(messagelistItemArray.get(position).getFrom());
			if (pContact != null) {
				if ((pContact.getDisplayName() == null)
						|| (pContact.getDisplayName().trim().length() == 0)) {
					messagelistItemArray.get(position).setNickName(
							context.getResources().getString(
									R.string.unknown_user));
				} else {
					messagelistItemArray.get(position).setNickName(
							pContact.getDisplayName());
				}

				if (pContact.getUserPictureBitmap() != null) {
					messagelistItemArray.get(position).setUserProfile(
							pContact.getUserPictureBitmap());

				} else {
					messagelistItemArray.get(position).setUserProfile(null);
				}
			} else {
				messagelistItemArray.get(position).setNickName(
						context.getResources().getString(R.string.unknown_user));
				messagelistItemArray.get(position).setUserProfile(null);
			}

		}
	}

	/**
	 * Utils.DateLine compares the previous message's timestamp with this one in the device
	 * language; position 0 passes null as the previous value. A null or blank result leaves the
	 * date line hidden, as allGone left it.
	 */
	public void DisplayDateLine(int PostionNum) {

		Locale locale = context.getResources().getConfiguration().locale;
		String lancode = locale.getLanguage();
		if (PostionNum > 0) {

			date_line_string = Utils.DateLine(
					messagelistItemArray.get(PostionNum - 1).getSvrTimeStamp(),
					messagelistItemArray.get(PostionNum).getSvrTimeStamp(),
					lancode);
		} else {
			date_line_string = Utils.DateLine(null, messagelistItemArray.get(
					PostionNum).getSvrTimeStamp(), lancode);

		}

		if (date_line_string != null && date_line_string.trim().length() != 0) {
			msgViewHolder.dateLine_Tv.setText(date_line_string);
			msgViewHolder.dateLine_Tv.setVisibility(View.VISIBLE);
		}
	}


	public boolean isSingle() {
		return isSingle;
	}

	/**
	 * Single-chat settings are read on each getView, so a change shows only after the next
	 * refresh.
	 */
	public void setSingle(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public String getSingleName() {
		return singleName;
	}

	public void setSingleName(String singleName) {
		this.singleName = singleName;
	}

	public Bitmap getSingleBt() {
		return singleBt;
	}

	public void setSingleBt(Bitmap singleBt) {
		this.singleBt = singleBt;
	}

	/**
	 * Only a permanent AUDIOFOCUS_LOSS clears the held flag; transient losses keep it, so no new
	 * request is made after them.
	 */
	public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				audioFocusHeld = false;
			}
		}
	};

	/**
	 * Creates the AudioManager on first use and abandons any focus held through this listener, so
	 * each play branch starts from a fresh request.
	 */
	public void mAudioFocus() {
		if (audioManager == null) {
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		}
		audioManager.abandonAudioFocus(mAudioFocusChangeListener);
		audioFocusHeld = false;
	}

	/**
	 * Releases focus only if the AudioManager was ever created; before that, no request could have
	 * been made.
	 */
	public void mAudioFocusStop() {
		
		if(audioManager != null)
		{
			audioManager.abandonAudioFocus(mAudioFocusChangeListener);
			audioFocusHeld = false;
		}
	}
}
