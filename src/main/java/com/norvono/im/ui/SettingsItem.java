/*
 * Holds one row of a settings list: which setting it is, its SettingItemType, a title, two data
 * strings and a boolean. The constructor sets every field, and the setters replace them without
 * checks.
 */
package com.norvono.im.ui;

import com.norvono.im.ui.SettingsActivity.ItemIndex;

class SettingsItem{
	SettingItemType itemType;
	boolean isData;
	String strTitle;
	String strData1;
	String strData2;
	ItemIndex itemIndex;

	/**
	 * The type decides how a tapped row is dispatched; SettingsEmoticonListActivity acts only on
	 * BG_CHANGE_BUTTON.
	 */
	public static enum SettingItemType {
		TITLE, USER_IMAGE, USERNAME, STATE_MSG, MEMO, BMTEXTBOX, CHECKBOX, BUTTON, ABOUT_LIST, ABOUT_VERSION, BG_CHANGE_BUTTON, BUTTON_OTHER
	}

	SettingsItem(ItemIndex in_index, SettingItemType in_Type, String in_strTitle, String in_strData1, String in_strData2, boolean in_isData){
		itemIndex = in_index;
		itemType = in_Type;
		strTitle = in_strTitle;
		strData1 = in_strData1;
		strData2 = in_strData2;
		isData = in_isData;
	}
	
	public SettingItemType getType() {
		return itemType;
	}

	public void setType(SettingItemType type) {
		this.itemType = type;
	}
	
	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String editTitle) {
		this.strTitle = editTitle;
	}

	public String getStrData1() {
		return strData1;
	}

	public void setStrData1(String editData) {
		this.strData1 = editData;
	}
	
	public String getStrData2() {
		return strData2;
	}

	/**
	 * Whatever string is passed is stored as strData2.
	 */
	public void setStrData2(String userName) {
		this.strData2 = userName;
	}

	public ItemIndex getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(ItemIndex itemIndex) {
		this.itemIndex = itemIndex;
	}
	
	public boolean isData() {
		return isData;
	}

	/**
	 * Changes the same flag that isData() returns.
	 */
	public void setData(boolean isData) {
		this.isData = isData;
	}
}
