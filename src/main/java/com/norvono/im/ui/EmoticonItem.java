/*
 * Emoticon entry for lists: path and resource flag go to the CoontentsItem constructor, and an
 * input-box id string is kept here.
 */
package com.norvono.im.ui;

public class EmoticonItem extends CoontentsItem {
	
	private String emoticonInputBoxResId; 
	public EmoticonItem() {
	}
	
	public EmoticonItem(String path, boolean isResource) {
		super(path, isResource);
		
		
	}

	public String getEmoticonInputBoxResId() {
		return emoticonInputBoxResId;
	}

	public void setEmoticonInputBoxResId(String emoticonInputBoxResId) {
		this.emoticonInputBoxResId = emoticonInputBoxResId;
	}
}
