/*
 * Feeds a list of PersonalContact rows into an Android list. Each row shows the contact's picture,
 * name and check mark, plus either a status line or a block button. The adapter also indexes the
 * list by each contact's initial sound for fast scrolling. The constructor and
 * setFriendlistItemArray both rebuild that index through setAlphaIndex, so alphaIndex and
 * indexData follow whichever Vector is current. getView binds rows through a FriendListViewHolder
 * kept in each row's tag, and stores the row position in clickable views' tags so click handlers
 * can find the contact later.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.work.IMTaskManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

class FriendListMultAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Count of checked rows, kept only through increaseCheckedNum, DecreaseCheckedNum and
	 * setCheckedNum; getView never derives it from the contacts' checking flags.
	 */
	int checkedNum = 0;
	LayoutInflater mInflater;
	Vector<PersonalContact> friendlistItemArray;
	FriendListViewHolder viewHolder;
	/**
	 * When true, rows show a block button in place of the status message.
	 */
	boolean blockMode = false;

	boolean addressMode = false;

	/**
	 * Shared adapter handed out by getInstance; only the two-argument getInstance assigns it, so
	 * the no-argument form returns null until that has run.
	 */
	private static FriendListMultAdapter instance;
	Context context;
	String[] sections;
	/**
	 * Maps each initial sound to the position of its first contact in the list, as filled by
	 * setAlphaIndex.
	 */
	LinkedHashMap<String, Integer> alphaIndex;
	String[] indexData;

	public FriendListMultAdapter(Context context,
			Vector<PersonalContact> in_friendlistItem) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		friendlistItemArray = in_friendlistItem;
		this.context = context;

		alphaIndex = new LinkedHashMap<String, Integer>();
		setAlphaIndex();
	}

	public static FriendListMultAdapter getInstance() {
		return instance;
	}

	/**
	 * Reuses the cached adapter only while both the context and the Vector are the very same
	 * objects, compared by reference; any other pair builds a new adapter that replaces the cached
	 * one.
	 */
	public static FriendListMultAdapter getInstance(Context context,
			Vector<PersonalContact> in_friendlistItem) {
		if (instance == null || instance.context != context
				|| instance.friendlistItemArray != in_friendlistItem)
			instance = new FriendListMultAdapter(context, in_friendlistItem);

		return instance;
	}
	
	/**
	 * Rebuilds alphaIndex and indexData from the current list; when the list is null both keep
	 * their previous contents.
	 */
	public synchronized void setAlphaIndex() {
		ArrayList<String> keyList = new ArrayList<String>();
		if(friendlistItemArray != null) {
			int size = friendlistItemArray.size();
			alphaIndex.clear();
			// Walk backwards so each initial maps to its first position
			for (int i = size - 1; i >= 0; i--) {
				String inital = friendlistItemArray.get(i).getInitialSound();
				// Later puts overwrite earlier ones, so each key ends at its lowest position:
				// initials [A, A, B] give B=2, then A=1, then A=0. The map keeps first-insertion
				// order, so its keys come out as B, A.
				alphaIndex.put(inital, i);
				keyList.add(0, inital);
			}
			
	        // Copy the initials into an array
	        indexData = new String[alphaIndex.keySet().size()];
	        // indexData holds one entry per distinct initial, in the map's key order.
	        alphaIndex.keySet().toArray(indexData);
		}
		
	}

	public int getCount() {
		if(friendlistItemArray != null)
			return friendlistItemArray.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		if(friendlistItemArray != null)
			return friendlistItemArray.get(position);
		else 
			return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public void increaseCheckedNum() {
		++checkedNum;
	}

	/**
	 * Stops at zero so extra decreases cannot make the count negative.
	 */
	public void DecreaseCheckedNum() {
		if (checkedNum > 0)
			--checkedNum;
	}

	/**
	 * The context is cast to FriendListActivity, so this needs that activity as context;
	 * notifyDataSetChanged is posted to its UI thread.
	 */
	public void refreshList() {
		((FriendListActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * When the list is null, the view passed in is returned unbound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (friendlistItemArray != null) {
			// View lookups happen once per inflated row; recycled rows get their holder back from
			// the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friendlist_item,
						parent, false);
				viewHolder = new FriendListViewHolder();
				viewHolder.user_img_bg = (ImageView) convertView
						.findViewById(R.id.friendlist_user_bg_image);
				viewHolder.user_img = (ImageView) convertView
						.findViewById(R.id.friendlist_user_image);
				viewHolder.check_img = (ImageView) convertView
						.findViewById(R.id.friendlist_check_image);
				viewHolder.username_text = (TextView) convertView
						.findViewById(R.id.friendlist_name_textview);
				viewHolder.message_text = (TextView) convertView
						.findViewById(R.id.friendlist_state_textview1);
				viewHolder.blockButton = (TextView) convertView
						.findViewById(R.id.frindlist_block_button);

				viewHolder.member_img = (ImageView) convertView
						.findViewById(R.id.friendlist_member_image);
				viewHolder.member_button = (TextView) convertView
						.findViewById(R.id.frindlist_member_button);
				viewHolder.llHeader = (LinearLayout) convertView.findViewById(R.id.friendlist_llHeader);
				viewHolder.tvHeader = (TextView) convertView.findViewById(R.id.friendlist_tvHeader);
				viewHolder.llHeader.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FriendListViewHolder) convertView.getTag();
			}
			

			
			String curInitial = friendlistItemArray.get(position).getInitialSound();
			String prevInitial = null;			
			
			if(position > 0){
				prevInitial = friendlistItemArray.get(position - 1).getInitialSound();
			}
			
			// The section header is hidden for every row.
			viewHolder.llHeader.setVisibility(View.GONE);

			if (friendlistItemArray.get(position) != null) {

				// A non-empty picture path selects the framed background and the contact's bitmap;
				// otherwise the empty-picture background is shown and any bitmap left on a
				// recycled row is cleared.
				if (friendlistItemArray.get(position).getPicPath() != null && friendlistItemArray.get(position).getPicPath().length() > 0) {
					viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_picture_frame);
					viewHolder.user_img.setImageBitmap(friendlistItemArray.get(position).getUserPictureBitmap());
				} else {
					viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_no_picture_nor);
					viewHolder.user_img.setImageBitmap(null);
				}

				// The check mark shows only for a contact that is checking and not blocking;
				// blocking wins over checking.
				if (friendlistItemArray.get(position).isBlocking()) {
					viewHolder.check_img.setVisibility(View.INVISIBLE);
				} else if (friendlistItemArray.get(position).isChecking()) {
					viewHolder.check_img.setVisibility(View.VISIBLE);
				} else {
					viewHolder.check_img.setVisibility(View.INVISIBLE);
				}

				String userNameStr = friendlistItemArray.get(position).getDisplayName();		
				viewHolder.username_text.setText(userNameStr);

				if (blockMode) {
					viewHolder.message_text.setVisibility(View.INVISIBLE);
					viewHolder.blockButton.setVisibility(View.VISIBLE);
					// The position goes in the tag because recycled rows are rebound to other
					// positions; onClick reads it back to find the contact.
					viewHolder.blockButton.setTag(position);
					viewHolder.blockButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							int position = Integer.parseInt(v.getTag()
									.toString());
							// Contacts already blocking are skipped, so a later tap sends nothing;
							// otherwise a progress dialog opens and the contact goes to
							// IMTaskManager with message 2021.
							if (!friendlistItemArray.get(position).isBlocking()) {
								DataManager.getIntance().showProgressDialog(context,
										context.getString(R.string.waitting_string));
								// block friend request
								IMTaskManager.getIntance().sendMessage(
										2021,
										friendlistItemArray.get(position));
							}

						}
					});
				} else {
					viewHolder.blockButton.setVisibility(View.INVISIBLE);
					
					viewHolder.member_img.setVisibility(View.GONE);
					viewHolder.member_button.setVisibility(View.GONE);
					
					// -- 상태메시지 처리
					if (friendlistItemArray.get(position).getStatusText() == null
							|| friendlistItemArray.get(position).getStatusText()
							.trim().length() == 0)
						viewHolder.message_text.setVisibility(View.GONE);
					else {
						// Reached only for a status with non-whitespace text; a null or blank
						// status hides the line with GONE, which frees its space.
						viewHolder.message_text.setVisibility(View.VISIBLE);
						viewHolder.message_text.setText(friendlistItemArray
								.get(position).getStatusText());
					}
				}

				// Both picture views carry the position so the listener set in eventButtonClick
				// can look up the contact.
				viewHolder.user_img.setTag(position);
				viewHolder.user_img_bg.setTag(position);
	
				
				eventButtonClick(viewHolder.user_img);
				eventButtonClick(viewHolder.user_img_bg);
			}
		}

		return convertView;
	}

	public boolean isBlockMode() {
		return blockMode;
	}

	public void setBlockMode(boolean blockMode) {
		this.blockMode = blockMode;
	}


	public int getCheckedNum() {
		return checkedNum;
	}

	public void setCheckedNum(int checkedNum) {
		this.checkedNum = checkedNum;
	}

	public Vector<PersonalContact> getFriendlistItemArray() {
		return friendlistItemArray;
	}

	public void setFriendlistItemArray(
			Vector<PersonalContact> friendlistItemArray) {
		this.friendlistItemArray = friendlistItemArray;
		setAlphaIndex();
	}

	/**
	 * Returns 0 when sections is null or has no entry at position; otherwise it returns the first
	 * list position recorded in alphaIndex for that section.
	 */
	@Override
	public int getPositionForSection(int position) {
		
		int index = 0;
		
		if(sections != null && sections.length > position){
			String section = sections[position];
			index = alphaIndex.get(section);
		}
		
		return index;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public String[] getIndexData() {
		return indexData;
	}

	public LinkedHashMap<String, Integer> getAlphaIndex() {

		return alphaIndex;
	}
	
	/**
	 * Replaces any earlier listener on the view. A click reads the row position from the view's
	 * tag and, only if it lies in 0..getCount()-1, sends that contact to IMTaskManager with
	 * message 2034.
	 */
	public void eventButtonClick(ImageView imageView) {

		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				if(index > -1 && index < getCount()){
					PersonalContact obj = friendlistItemArray.get(index);
					// friend profile request
					IMTaskManager.getIntance().sendMessage(2034, obj);			
				}
			}
		});
	}
}
