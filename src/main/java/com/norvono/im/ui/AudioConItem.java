/*
 * Holds the display data for one audio content entry: play, send and pre-play flags, plus a title
 * in two forms, one for Korean and one for other languages.
 */
package com.norvono.im.ui;

import android.content.Context;

import java.util.Locale;

public class AudioConItem extends CoontentsItem{

	private boolean isAudioConPlay;
	private boolean isAudioConSend;
	private String titleName;
	private String titleName_en;
	private boolean isPrePlay = false; 
	
	public AudioConItem(){
		
	}

	public AudioConItem(String settingName, boolean isResource){
		super(settingName, isResource);
	}

	public void setAudioConPlay(boolean isPlay){
		this.isAudioConPlay = isPlay;
	}

	public boolean isAudioConPlay(){
		return isAudioConPlay;
	}

	public void setAudioConSend(boolean isSend){
		this.isAudioConSend = isSend;
	}

	public boolean isAudioConSend(){
		return isAudioConSend;
	}
	
	public String getTitleName(){
		return titleName;
	}

	public void setTitleName(String name){
		this.titleName = name;
	}

	public String getTitleName_en(){
		return titleName_en;
	}

	public void setTitleName_en(String en){
		this.titleName_en = en;
	}
	
	/**
	 * A Korean locale gets titleName. Any other language gets titleName_en, falling back to
	 * titleName when the English title is null or empty, so an entry without an English title
	 * still shows its Korean one.
	 */
	public String getTitleLanguage(Context context){
		Locale systemLocale = context.getResources().getConfiguration().locale;
		if(systemLocale.getLanguage().equals("ko")){
			return getTitleName();
		}else{
			if (getTitleName_en() == null || getTitleName_en().length() == 0)
				return getTitleName();
			else
				return getTitleName_en();
		}
	}

	public boolean isPrePlay() {
		return isPrePlay;
	}

	public void setPrePlay(boolean isPrePlay) {
		this.isPrePlay = isPrePlay;
	}
}
