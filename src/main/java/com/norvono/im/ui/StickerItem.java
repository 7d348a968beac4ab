/*
 * Holds one sticker's display data: the input-box image id or path and its URL, a list of
 * animation frame entries, interval and repeat settings, and cached Drawables built from them.
 * setAniPath splits a comma-separated string into the frame list. The sticker adapter fills
 * inputBoxitem lazily from the input-box id.
 */
package com.norvono.im.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class StickerItem extends CoontentsItem {

	/**
	 * The sticker adapter trims this value. It parses it as an int resource id when isResource()
	 * is true, and otherwise loads it as an image file path.
	 */
	private String stickerInputBoxResId; // 입력창 스티커 눌렀을때 나타나는이미지
	private String stickerInputBoxResIdURL;
	/**
	 * Stays null until setAniPath or setAniResIdList assigns it.
	 */
	private ArrayList<String> aniResIdList = null;
	private int interval;
	private int repeat= 0 ;
	private boolean isStart;
	private AnimationDrawable stickerAnimationDrawable;
	private Drawable listitem;
	private Drawable inputBoxitem;
	/**
	 * Cached images. The sticker adapter builds inputBoxitem from the file path only when it is
	 * still null.
	 */
	private Drawable msgthumbitem;
	

	public StickerItem() {
		super();
	}

	public StickerItem(String pkgId, boolean isResource) {
		super(pkgId, isResource);
	}

	public String getStickerInputBoxResId() {
		return stickerInputBoxResId;
	}

	public void setStickerInputBoxResId(String stickerInputBoxResId) {
		this.stickerInputBoxResId = stickerInputBoxResId;
	}

	public String getStickerInputBoxResIdURL() {
		return stickerInputBoxResIdURL;
	}

	public void setStickerInputBoxResIdURL(String stickerInputBoxResIdURL) {
		this.stickerInputBoxResIdURL = stickerInputBoxResIdURL;
	}
	
	public ArrayList<String> getAniResIdList() {
		return aniResIdList;
	}

	public void setAniResIdList(ArrayList<String> aniResIdList) {
		this.aniResIdList = aniResIdList;
	}
	
	public int getInterval() {
		return interval;
	}

	/**
	 * Passes the raw string to setPath, then appends each trimmed token, so repeated calls add to
	 * the same list. Empty tokens are skipped but blank ones are kept: "a.png, ,b.png" adds
	 * "a.png", "" and "b.png". A null aniPath throws NullPointerException from the StringTokenizer
	 * constructor.
	 */
	public void setAniPath(String aniPath) {
		super.setPath(aniPath);
		if(aniResIdList == null) {
			aniResIdList = new ArrayList<String>();			
		}
		StringTokenizer stTo = new StringTokenizer(aniPath, ",");
		while (stTo.hasMoreTokens()) {
			String path = stTo.nextToken().trim();
			aniResIdList.add(path);
		}
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	
	public AnimationDrawable getStickerAnimationDrawable() {
		return stickerAnimationDrawable;
	}

	public void setStickerAnimationDrawable(AnimationDrawable stickerAnimationDrawable) {
		this.stickerAnimationDrawable = stickerAnimationDrawable;
	}

	public Drawable getListitem() {
		return listitem;
	}

	public void setListitem(Drawable listitem) {
		this.listitem = listitem;
	}

	public Drawable getInputBoxitem() {
		return inputBoxitem;
	}

	public void setInputBoxitem(Drawable inputBoxitem) {
		this.inputBoxitem = inputBoxitem;
	}

	public Drawable getMsgthumbitem() {
		return msgthumbitem;
	}

	public void setMsgthumbitem(Drawable msgthumbitem) {
		this.msgthumbitem = msgthumbitem;
	}
		
}
