package com.norvono.im.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageListViewHolder {

	// main in layer
	TextView inUserName_Tv;
	RelativeLayout inLayout_Rl;
	LinearLayout inTime_Ll;
	LinearLayout inMsg_Ll;
	ImageView inUserPicBg_Iv;
	ImageView inUserPic_Iv;
	ImageView inMode_Iv;
	TextView	inTime_Tv;
	
	//main out layer
	LinearLayout outLayout_Ll;
	LinearLayout outTime_Ll;
	LinearLayout outMsg_Ll;
	ImageView outMode_Iv;
	TextView	outTime_Tv;
	ProgressBar outIng_Pb;
	
	// 대화방
	TextView	tvSendMSGReadNum;
	TextView	tvRecMSGReadNum;
	
	
	//sticker in
	ImageView inStickerMsg_Iv;
	
	// sticker out
	ImageView outStickerMsg_Iv;
	
	
	TextView inTextMsg_Tv;
	TextView outTextMsg_Tv;
	
	
	
	
	//image in
	ImageView inImageMsg_Iv;
	
	//audio in
	LinearLayout inAudioMsg_Ll;
	ImageView inAudioPlay_Iv;
	TextView inAudioTime_Tv;
	
	
	
	//image out
	ImageView outImageMsg_Iv;
	
	//audio out
	LinearLayout outAudioMsg_Ll;
	ImageView outAudioPlay_Iv;
	TextView outAudioTime_Tv;
	

	
	//날짜가 바뀌는 라인
	TextView dateLine_Tv;
	
}
