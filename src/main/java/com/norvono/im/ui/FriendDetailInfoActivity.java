/*
 * Shows one friend's profile from the launching intent's extras (name, status message, memo,
 * picture file) and offers three actions: open the photo in PictureViewActivity, return a
 * conversation request to the caller, or place a phone call after a confirmation dialog. The
 * lifecycle methods share DataManager's ispassword flag with two local flags. onPause raises the
 * flag unless the screen is finishing (isfinish) or a call intent was just launched
 * (externalAppExecute false). onResume then calls callPasswordActivity when the flag is up. The
 * photo is squared, scaled to 150x150 and rounded, and any failure falls back to the no-photo
 * background.
 */
package com.norvono.im.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.Utils;

import java.io.File;

/**
 * <PRE>
 * 친구 상세 정보 Activity
 * </PRE>
 */
public class FriendDetailInfoActivity extends IMActivity implements View.OnClickListener {

	LinearLayout conversaion_btn;
	LinearLayout call_btn;

	ImageView userphoneBg;
	ImageView userImg;

	TextView usernameTitle;
	TextView usernameData;
	TextView stateMsgData;	

	String userid;
	String phoneNumber;
	String userName;
	String displayName;
	String stateMessage;

	private PersonalContact  profileUpdate;
	boolean isMessageView;

	/** 친구의 기타정보[메모필드] */
	String memo = "";
	boolean isfinish = false;

	public boolean externalAppExecute	= true;

	String picPath;
	boolean isSingle;

	TextView memoData;
	Bitmap bm ;
	String mobilePhoneNumber;
	TextView tv_memo;
	
	/**
	 * {@InheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		// Cleared before the first onResume so that opening this screen does not itself trigger
		// the password screen.
		DataManager.getIntance().ispassword = false;
		setContentView(R.layout.friend_detail_info_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InitLayout();

		// Precondition: the launching intent must carry an extras bundle, since every read below
		// calls getExtras() directly.
		userid = this.getIntent().getExtras().getString("userid");
		phoneNumber = this.getIntent().getExtras().getString("phonenumber");
		userName = this.getIntent().getExtras().getString("name");
		displayName = this.getIntent().getExtras().getString("display_name");
		stateMessage = this.getIntent().getExtras().getString("state_msg");
		memo = getIntent().getExtras().getString("memo");
		mobilePhoneNumber =getIntent().getExtras().getString("mobilephone");
		
		// A missing memo extra becomes an empty string, so the memo view shows nothing.
		if (memo == null){
			memo = "";
		}
		picPath =this.getIntent().getExtras().getString("picture");
		isMessageView = getIntent().getExtras().getBoolean("isMessageView");
		// Both booleans read as false when their extra is absent, which sends the conversation
		// button down the branch that returns a result.
		isSingle =getIntent().getExtras().getBoolean("issingle",false);

		// Both buttons and the photo share this activity as listener, and onClick tells them apart
		// by view id.
		conversaion_btn.setOnClickListener(this); // [대화하기] 클릭에 대한 클릭 리스너 설정 
		call_btn.setOnClickListener(this); // [통화하기] 클릭에 대한 클릭 리스너 설정
		
		String dp_name = displayName;

		if(dp_name.length() > 5){
			dp_name = displayName.substring(0,5);
		}

		// 친구의 상세정보를 갱신
		usernameTitle.setText(userName);  // 프로필의 제목부분을 갱신
		// The title and the name field both show the name extra, not the display name.
		usernameData.setText(userName); // 프로필의 친구 이름 부분을 갱신		
		stateMsgData.setText(stateMessage);
		tv_memo.setText(memo);
		
		// A null or blank path is allowed and leads to the placeholder background.
		setProfileImage(picPath); // 대화상대의 대표이미지 설정
	}

	/**
	 * 친구의 대표이미지를 설정하는 함수
	 * @param picPath : 설정할 친구의 대표이미지 파일 위치값
	 */	
	public void setProfileImage(String picPath){

		if(picPath == null || picPath.trim().length() == 0){
			userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l);
			userImg.setVisibility(View.GONE);
			return;
		}

		try {
			File file = new File(picPath);
			if(!file.exists()){
				userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l); //default
				userImg.setVisibility(View.GONE);
				return;
			}

			// A bounds-only decode reads the dimensions without allocating pixels. If the file
			// cannot be decoded, outWidth and outHeight are -1, so the else branch is taken.
			BitmapFactory.Options option0 = new BitmapFactory.Options();
			option0.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, option0);


			// A 150x150 image skips scaling. For example, a 300x200 image goes to the else branch,
			// where the result of getBitmapSquare is scaled to exactly 150x150 before rounding
			// with 15.
			if(option0.outHeight == 150 && option0.outWidth == 150){
				bm = Utils.getBitmapSquare(picPath);
				if(bm == null){
					userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l);
					userImg.setVisibility(View.GONE);
					return;
				}

				Bitmap bmTemp = Utils.getRoundedBitmap(bm, 15);
				if(bmTemp == null){
					userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l);
					userImg.setVisibility(View.GONE);
					return;
				}
				userImg.setImageBitmap(bmTemp);
				userImg.setVisibility(View.VISIBLE);
				userphoneBg.setBackgroundResource(R.drawable.settings_profile_phote_l);

				// The click listener is attached only once a photo is actually shown. The
				// placeholder paths hide the view instead.
				userImg.setOnClickListener(this);
			} else {
				bm = Utils.getBitmapSquare(picPath);
				if(bm == null){
					userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l); //default
					userImg.setVisibility(View.GONE);
					return;
				}

				// The filter flag set to true smooths the downscale.
				Bitmap btBefore = Bitmap.createScaledBitmap(bm, 150, 150,true);
				if(btBefore == null){
					userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l);
					userImg.setVisibility(View.GONE);
					return;
				}

				Bitmap bmTemp = Utils.getRoundedBitmap(btBefore, 15);
				if(bmTemp == null){
					userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l);
					userImg.setVisibility(View.GONE);
					return;
				}
				userImg.setImageBitmap(bmTemp);
				userImg.setVisibility(View.VISIBLE);		
				userphoneBg.setBackgroundResource(R.drawable.settings_profile_phote_l);

				userImg.setOnClickListener(this);
			}
		} catch (Exception e) {
			// Any exception while reading or processing the file produces the same placeholder
			// state as a missing file.
			userphoneBg.setBackgroundResource(R.drawable.settings_profile_nophote_l); //default
			userImg.setVisibility(View.GONE);
			return;
		} 
	}

	/**
	 * UI 정보들에 대한 초기화를 진행한다.
	 */
	public void InitLayout(){
		
		// Must run after setContentView and before onCreate sets listeners on these views.
		usernameTitle = (TextView)findViewById(R.id.friend_detail_info_title_textview); // 타이틀 부분	
		userphoneBg = (ImageView)findViewById(R.id.friend_detail_info_pic_bg_imageview);
		userImg = (ImageView)findViewById(R.id.friend_detail_info_pic_imageview); // 친구정보이미지
		usernameData = (TextView)findViewById(R.id.friend_detail_info_neme_textview); // 친구의이름
		stateMsgData = (TextView)findViewById(R.id.friend_detail_info_state_textview); // 친구의 상태메세지
		conversaion_btn = (LinearLayout)findViewById(R.id.friend_detail_info_conversation_linear); // [대화하기] 버튼
		call_btn = (LinearLayout)findViewById(R.id.friend_detail_info_call_linear); // [통화하기] 버튼
		tv_memo  = (TextView)findViewById(R.id.tv_memo);
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	protected void onRestart() {	
		super.onRestart(); 
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// Restores the default after returning from the call screen, so the next ordinary pause
		// locks again.
		if(!externalAppExecute){
			externalAppExecute	= true;
		}

		// Records this screen in the session with the value 3.
		SessionContext.getInstance().setCurrentScreen(3);

		// Set by an earlier onPause when the user left without finishing. This shows the password
		// screen on return.
		if(DataManager.getIntance().ispassword){					
			DataManager.getIntance().callPasswordActivity(this);
		}
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	protected void onPause() {

		super.onPause();

		// For example, pressing Home raises the flag. Back or the conversation button set isfinish
		// first, so the flag is not raised. A launched call sets externalAppExecute false, which
		// clears the flag instead.
		if(externalAppExecute){
			if(!isfinish)
				DataManager.getIntance().ispassword	= true;
		} else {
			DataManager.getIntance().ispassword	= false;
		}	
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public void onStop(){

		super.onStop();
		DataManager.getIntance().cancelProgressDialog();

	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(bm != null){
			// Only drops the reference to the decoded bitmap.
			bm	= null;
		}
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public void onBackPressed(){

		// Marks the screen as finishing before super closes it, so the following onPause does not
		// request the password.
		DataManager.getIntance().ispassword	= false;
		isfinish =true;
		super.onBackPressed();
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public void process(Message msg) {

	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		// 친구의 이미지인 ImageView가 클릭된 경우
		case R.id.friend_detail_info_pic_imageview:
			
			// 개인정보리스트를 조회함
			PersonalContactList personalContactList = SessionContext.getInstance().getPersonalContactList();
			
			// 개인정보리스트가 널이 아닌경우
			if(personalContactList != null){
				// Publishes the friend's contact record through DataManager for the picture viewer
				// and for onActivityResult. If the list is null, the previous value stays in
				// place.
				DataManager.getIntance().BigUserPicture	= personalContactList.getDetailsByID(userid);
			}

			// 사용자 사진보기 액티비티 호출
			Intent intent = new Intent(FriendDetailInfoActivity.this, PictureViewActivity.class); // 사진보기 액티비티 생성
			intent.putExtra("isuser", true);

			// 사용자 이름이 지정되어 있는 경우
			if(userName != null && userName.length() > 0){
				intent.putExtra("pic_user_name", userName); // 사용자 이름이 지정되었다면 인텐트에 유저이름을 추가한다.
			}
			// The request code 10017 is matched in onActivityResult to reload the photo.
			startActivityForResult(intent,10017); // 액티비티 호출
			break;

		case R.id.friend_detail_info_conversation_linear: // 대화하기 버튼이 클릭된 경우
			// Set before finishing so onPause does not raise the password flag.
			isfinish = true;
	
			// When opened from a single chat, the screen finishes without setting a result, so the
			// caller gets RESULT_CANCELED. In every other case it returns RESULT_OK with ismove
			// and the friend's id as the conversation to move to.
			if (isMessageView) {
				if (isSingle) {	// 개인 대화창인 경우
					finish();	// 현재 창을 종료한다. 
				} else {
					Intent data = new Intent();
					data.putExtra("ismove", true);
					data.putExtra("move_conversation_id", userid);
					setResult(RESULT_OK, data);
				}
			} else {
				// 대화창으로 이동한다.		
				Intent data = new Intent();
				data.putExtra("ismove", true);
				data.putExtra("move_conversation_id", userid);
				setResult(RESULT_OK, data);
			}

			finish();
			break;

		case R.id.friend_detail_info_call_linear: // 통화하기 버튼이 클릭된 경우

			// On OK, the confirmation dialog dials the mobilephone extra, not the phonenumber
			// extra.
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
			alert_confirm.setTitle(R.string.friend_detail_call_popup_info_string);
			alert_confirm.setMessage(R.string.friend_detail_call_popup_msg_string);
			alert_confirm.setPositiveButton(R.string.ok_button_string,		// 확인
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					phone_Call(mobilePhoneNumber);	// 전화걸기
				}
			});
			// Cancel does nothing beyond the dialog's own dismissal.
			alert_confirm.setNegativeButton(R.string.join_sms_send_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
				}
			});
			alert_confirm.show(); // 팝업에 대한 확인과 취소를 결정한다.
		}
	}
	
	/**
	 * {@InheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads the photo whatever the result code, using the picture path of the record
		// published in onClick. An empty path leaves the current image as it is.
		if(requestCode ==10017){
			if(DataManager.getIntance().BigUserPicture != null){
				String imgPath = DataManager.getIntance().BigUserPicture.getPicPath();
				if(imgPath != null && imgPath.length() > 0){ 
					setProfileImage(imgPath);					
				}
			}
		}
	}

	/**
	 * <PRE>
	 * 전화를 걸기 위한 함수 
	 * 매개변수로 전달 받은 번호로 전화를 걸기 위한 함수
	 * 입력값이 입력되지 않았거나 (null 또는 0인 경우)
	 * 전화가 가능한 상태가 아닌 경우 Toast메시지가 출력된다.
	 * </PRE>
	 * @param _phoneNumber : 전화를 걸 전화번호
	 */
	public void phone_Call(String _phoneNumber) {	
		// 전화가 가능한 상태인가
		if(phoneState()) {
			// 전화번호가 입력된 경우
			if(_phoneNumber != null && _phoneNumber.length() != 0){
				try {
					// Cleared before starting the call so the pause caused by the dialer clears
					// the password flag rather than raising it. It is set back to true if no
					// activity handles the intent.
					externalAppExecute	= false;
					Uri number = Uri.parse("tel:" + _phoneNumber);
					// ACTION_CALL dials immediately rather than only opening the dialer.
					Intent dial = new Intent("android.intent.action.CALL", number);
					startActivity(dial);
				} catch (ActivityNotFoundException e) {
					externalAppExecute	= true;
					toastMessage(R.string.friend_phone_state_check);
				}
			} else {
				toastMessage(R.string.friend_phone_number_length_check);
			}
		} else {
			toastMessage(R.string.friend_phone_state_check);
		}
	}

	/**
	 * <PRE>
	 * 통화 가능 상태를 체크하기 위한 메소드이다.
	 * </PRE>
	 * @return true : 전화가능, false : 전화불가능
	 */
	public boolean phoneState() {
		// The service state is read from this newly constructed ServiceState, while the call state
		// comes from TelephonyManager.
		ServiceState serviceState = new ServiceState();
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);            
		int phoneState = telManager.getCallState();
		int serviceStateInfo = serviceState.getState();

		boolean isCall = false;
		// In service, a call is allowed only when the call state is idle. Emergency-only,
		// out-of-service and power-off also return true, and any other state value returns false.
		switch(serviceStateInfo) {
		case ServiceState.STATE_IN_SERVICE:
			// 서비스가 사용가능한 경우에는 에서의 전화상태를 체크한다.
			if(phoneState == TelephonyManager.CALL_STATE_IDLE) {
				isCall = true;
			}
			else { 
				isCall = false;
			}
			break;

		case ServiceState.STATE_EMERGENCY_ONLY:
		case ServiceState.STATE_OUT_OF_SERVICE:
		case ServiceState.STATE_POWER_OFF:
			// 이 상태들도 전화 가능으로 처리한다.
			isCall = true;
			break;
		}

		return isCall;
	}

	/**
	 * 토스트메시지 매세지
	 * @param  message_resource : 메세지 리소스번호
	 */
	public void toastMessage(int message_resource){
		// Resolves the resource to text and delegates to the String overload.
		String msg = getString(message_resource);

		toastMessage(msg);
	}

	/**
	 * 토스트메시지 매세지
	 * @param  message 표시할 메시지
	 */
	public void toastMessage(String message){
		// Hands the text to IMTaskManager as message 4003 rather than showing a Toast directly.
		IMTaskManager.getIntance().sendMessage(4003,message);
	}
}
