/*
 * Shows and edits the user's own profile: phone number with country code, photo, name, status text
 * and memo. onCreate builds the views, reads the personal info from DataManager, copies its
 * non-blank fields into strings and binds them. Tapping a text row opens SettingInputActivity, and
 * its result passes through setSettingValue, which updates the row and the stored info. Tapping
 * the photo opens a context menu; gallery and camera results go through handlerMsg to process, are
 * rotated by EXIF orientation and cropped, and the crop result is saved as the profile picture.
 * Clearing ispassword before leaving for another activity keeps onPause from arming the shared
 * password flag.
 */
package com.norvono.im.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Also the click listener for the photo views and the three text rows; onClick tells them apart by
 * view id and tag.
 */
public class SettingsProfileInfoActivity extends IMActivity implements View.OnClickListener{
	
	/**
	 * Message codes for handlerMsg: a camera shot written to the temp file, and a picture chosen
	 * by Uri.
	 */
	static final int EVENT_CAMERA_ID = 1;
	static final int EVENT_PICTURE_ID = 2;

	ViewGroup mainLayout;
	ViewGroup scrollLayout;
	ViewGroup userImagelayout;
	ViewGroup usereditLayout;
	ViewGroup stateMsgLayout;
	ViewGroup memoLayout;

	TextView memoData,usernameData,stateMsgData;
	ImageView userImg,userImgBg;
	ScrollView scroll;

	Bitmap mImageBitmap;
	Uri mImageCaptureUri;

	/**
	 * Cleared just before this screen starts a picker, camera, crop or input activity, so onPause
	 * leaves DataManager.ispassword false; onRestart sets it back to true.
	 */
	public boolean ispassword = true;
	/**
	 * Set only by onBackPressed, so the onPause that follows finishing leaves the shared flag
	 * alone.
	 */
	public boolean isfinish = false;
	
	/**
	 * Filled by addPersonalInfo and never null afterwards; blank source fields become empty
	 * strings.
	 */
	String phoneNumber;
	String countryCode;
	String userName;
	String stausMsg;
	String memo;
	
	PersonalInfo personalInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Clears the shared flag so the onResume that follows creation does not open the password
		// activity.
		DataManager.getIntance().ispassword = false;
		
		// Order matters: the setting* methods look up views inside the layouts inflated here,
		// addPersonalInfo reads personalInfo, and the setting* methods read the strings that
		// addPersonalInfo fills.
		layoutMake();
		IMTaskManager.getIntance().sethTarget(handler);
		getDefaultPersonalSystemSetting();
		initSettingArrayList();
		settingUserImage();
		settingUsername();
		settingStateMsg();
		settingMemo();

	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		// After a return from an activity this screen started, the local flag is re-armed here;
		// callPasswordActivity is called on every restart in both cases.
		if(ispassword){
			
		}else{
			ispassword = true;
		}

		DataManager.getIntance().callPasswordActivity(this);	
	}

	@Override
	protected void onResume() {

		super.onResume();
		SessionContext.getInstance().setCurrentScreen(4);
		
		// onPause sets this shared flag unless the screen cleared ispassword or is finishing, so
		// only a return from the background reaches the password activity.
		if(DataManager.getIntance().ispassword)
			DataManager.getIntance().callPasswordActivity(this);

	}

	@Override
	protected void onPause() {

		super.onPause();
		
		// Three cases: ispassword true and not finishing arms the shared flag; ispassword true and
		// finishing leaves it as onBackPressed set it (false); ispassword false clears it.
		if(ispassword){
			if(isfinish)
				;
			else
				DataManager.getIntance().ispassword = true;
		}else
			DataManager.getIntance().ispassword = false;

	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismisses any progress dialog still open from image work when the screen leaves view.
		DataManager.getIntance().cancelProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Both flags are set before super so the onPause triggered by finishing sees them.
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}

	// Delays the image processing so the progress dialog can be shown first
	final Handler handlerMsg = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			// Both cases post to handler, with code 20004 for a camera shot and 20003 for a picked
			// picture; these are the same codes that process switches on.
			switch (msg.what) {
			case EVENT_CAMERA_ID : {
				ispassword = false;

				DataManager.getIntance().showProgressDialog(SettingsProfileInfoActivity.this, getString(R.string.waitting_string));
				SettingsProfileInfoActivity.this.handler.sendEmptyMessageDelayed(
						20004, 100);
			}
				break;
			case EVENT_PICTURE_ID : {

				ispassword = false;
				
				DataManager.getIntance().showProgressDialog(SettingsProfileInfoActivity.this, getString(R.string.waitting_string));
				SettingsProfileInfoActivity.this.handler.sendEmptyMessageDelayed(20003, 100);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stacks the photo, name, status and memo rows, in that order, inside the scroll layout. The
	 * three text rows inflate the same layout resource, so their views share ids and must be
	 * looked up through each row's own ViewGroup field, never through the activity.
	 */
	public void layoutMake() {
		LayoutInflater flater = null;
		flater = LayoutInflater.from(this);

		mainLayout =  (ViewGroup) flater.inflate(R.layout.settings_profile_info_activity, null);
		userImagelayout =  (ViewGroup) flater.inflate(R.layout.settings_userinfo_userimage, null);
		usereditLayout =  (ViewGroup) flater.inflate(R.layout.settings_userinfo_memoedit, null);
		stateMsgLayout =  (ViewGroup) flater.inflate(R.layout.settings_userinfo_memoedit, null);
		memoLayout =  (ViewGroup) flater.inflate(R.layout.settings_userinfo_memoedit, null);
		scrollLayout =  (ViewGroup) flater.inflate(R.layout.settings_userinfo_scroll, null);

		scroll = (ScrollView)mainLayout.findViewById(R.id.settings_profile_info_scrollview);

		scrollLayout.addView(userImagelayout);
		scrollLayout.addView(usereditLayout);
		scrollLayout.addView(stateMsgLayout);
		scrollLayout.addView(memoLayout);

		// A ScrollView takes a single direct child, so the rows are gathered in scrollLayout
		// first.
		scroll.addView(scrollLayout);

		setContentView(mainLayout);

	}

	/**
	 * Needs phoneNumber and countryCode to be filled already; also wires both photo views to
	 * onClick and draws the current picture.
	 */
	public void settingUserImage() {
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)userImagelayout.getLayoutParams();

		TextView userphone = (TextView)userImagelayout.findViewById(R.id.settings_userinfo_userphonenum_text);

		userphone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		String mobile = PhoneNumberUtils.formatNumber(phoneNumber);
		
		// Drop the leading trunk zero when showing the number after the country code
		if(mobile.length() > 0 && mobile.charAt(0)=='0'){
			// For example, with countryCode "+82" and mobile "010 1234", the text becomes "+82 10
			// 1234".
			userphone.setText(countryCode+" "+mobile.substring(1));
		}else{
			userphone.setText(countryCode+" "+mobile);
		}

		userImg = (ImageView)userImagelayout.findViewById(R.id.settings_userinfo_userphoto);
		userImgBg = (ImageView)userImagelayout.findViewById(R.id.settings_userinfo_bg_userphoto);
		
		userImg.setOnClickListener(this);
		userImgBg.setOnClickListener(this);
		
		selectPictureView();
	}
		
	/**
	 * The tags 101, 102 and 103 mark the name, status and memo rows; onClick, settingInputActivity
	 * and setSettingValue all use the same three numbers.
	 */
	public void settingUsername() {

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)usereditLayout.getLayoutParams();

		TextView textTitle = (TextView)usereditLayout.findViewById(R.id.settings_userinfo_memo_tilte);
		textTitle.setText(getString(R.string.userinfo_name));
		usernameData = (TextView)usereditLayout.findViewById(R.id.settings_userinfo_memo_edit);
		usernameData.setText(userName);
		usernameData.setTag(101);
		usernameData.setOnClickListener(this);

	}
	
	/**
	 * Gives the status row at least three lines and lets long text scroll inside the view.
	 */
	public void settingStateMsg() {

		TextView textTitle = (TextView)stateMsgLayout.findViewById(R.id.settings_userinfo_memo_tilte);
		textTitle.setText(getString(R.string.userinfo_state));
		stateMsgData = (TextView)stateMsgLayout.findViewById(R.id.settings_userinfo_memo_edit);
		stateMsgData.setText(stausMsg);
		stateMsgData.setMovementMethod(ScrollingMovementMethod.getInstance());
		stateMsgData.setMinLines(3);
		stateMsgData.setTag(102);
		stateMsgData.setOnClickListener(this);
	}
	
	public void settingMemo() {

		TextView textTitle = (TextView)memoLayout.findViewById(R.id.settings_userinfo_memo_tilte);
		textTitle.setText(getString(R.string.setting_input_title_memo));
		memoData = (TextView)memoLayout.findViewById(R.id.settings_userinfo_memo_edit);
		memoData.setText(memo);
		memoData.setMovementMethod(ScrollingMovementMethod.getInstance());
		memoData.setMinLines(6);
		memoData.setTag(103);
		memoData.setOnClickListener(this);

	}

	/**
	 * Keeps the reference used at startup; setSettingValue and setPicturePathSave fetch the info
	 * from DataManager again instead of using this field.
	 */
	public void getDefaultPersonalSystemSetting() {
		
		personalInfo = DataManager.getIntance().getPersonalInfo(this);
	}

	public void personalInfoSave() { 
		IMTaskManager.getIntance().sendMessage(2013, personalInfo);
	}

	public void initSettingArrayList() {
		addPersonalInfo();
	}
	
		/**
		 * Resets the five strings to empty, then copies each field only when it is non-null and
		 * not blank after trim, so a value of spaces shows as empty while any other value keeps
		 * its spaces. The break makes the loop run at most once, and a null personalInfo leaves
		 * all five empty.
		 */
		public void addPersonalInfo() {

		phoneNumber = "";
		countryCode = "";
		userName = "";
		stausMsg = "";
		memo = "";
	
		while (personalInfo != null) {
			if (personalInfo.getMobile() != null && personalInfo.getMobile().trim().length() != 0)
				phoneNumber = personalInfo.getMobile();
			if (personalInfo.getTelCountry() != null && personalInfo.getTelCountry().trim().length() != 0)
				countryCode = personalInfo.getTelCountry();
			if (personalInfo.getName() != null && personalInfo.getName().trim().length() != 0)
				userName = personalInfo.getName();
			if (personalInfo.getStatusText() != null && personalInfo.getStatusText().trim().length() != 0)
				stausMsg = personalInfo.getStatusText();
			if (personalInfo.getMemo() != null && personalInfo.getMemo().trim().length() != 0)
				memo = personalInfo.getMemo();
			break;
		}
	}
	
	/**
	 * Reads MyFile/MyProfile.png under the app's files directory. With no bitmap, only the
	 * background view shows, using the no-photo drawable; otherwise the photo is drawn over the
	 * edit frame.
	 */
	public void selectPictureView() {
		String path = getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+
				"MyFile"+"/MyProfile.png";
		Bitmap bm = Utils.getBitmapSquare(path);
		if(bm==null)
		{
			userImgBg.setVisibility(View.VISIBLE);
			userImgBg.setImageResource(R.drawable.settings_profile_nophote_edit);
			userImg.setVisibility(View.GONE);
			
		}
		else
		{
			userImgBg.setVisibility(View.VISIBLE);
			userImgBg.setImageResource(R.drawable.settings_profile_phote_edit);
			userImg.setVisibility(View.VISIBLE);
			userImg.setImageBitmap(bm);
			
		}
	}

	/**
	 * Stores the profile picture path in the shared personal info, using an empty path when
	 * isPicDel is true, marks the picture modified, saves the info and sends task message 2017;
	 * the progress dialog is shown and cancelled within this one call.
	 */
	public void setPicturePathSave(boolean isPicDel) {
		
		String path = getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+
				"MyFile"+"/MyProfile.png";
		
		if(isPicDel)
			path = "";
		
		DataManager
				.getIntance()
				.showProgressDialog(SettingsProfileInfoActivity.this,
						getString(R.string.waitting_string));
		DataManager.getIntance().getPersonalInfo(this).setPicPath(path);
		DataManager.getIntance().getPersonalInfo(this).setPictureModified(true);

		DataManager.getIntance().getPersonalInfo(SettingsProfileInfoActivity.this).store();
		IMTaskManager.getIntance().sendMessage(2017);
		
		DataManager.getIntance().cancelProgressDialog();
	}	

	/**
	 * Only a real change has any effect: the row's current text is compared with strData, and a
	 * differing value updates the view and the matching field, then marks the text modified, saves
	 * and sends 2017. A null strData counts as empty, so a field can be cleared. An unknown
	 * itemType changes nothing. Example: itemType 102 with "busy" while the status row already
	 * shows "busy" does nothing.
	 */
	public void setSettingValue(int itemType, String strData) { 
		
		boolean isUpdate = false;
		
		if(strData==null)
			strData = "";
		
		switch (itemType) {
		case 101:
			if(!usernameData.getText().toString().equals(strData))
			{
				isUpdate = true;
				usernameData.setText(strData);
				DataManager.getIntance().getPersonalInfo(SettingsProfileInfoActivity.this).setName(strData);
			}
			break;
		case 102:
			if(!stateMsgData.getText().toString().equals(strData))
			{
				isUpdate = true;
				stateMsgData.setText(strData);
				DataManager.getIntance().getPersonalInfo(SettingsProfileInfoActivity.this).setStatusText(strData);
			}
			break;
		case 103:
			if(!memoData.getText().toString().equals(strData))
			{
				isUpdate = true;
				memoData.setText(strData);
				DataManager.getIntance().getPersonalInfo(SettingsProfileInfoActivity.this).setMemo(strData);
			}
			break;
		default:
			break;
		}
	
		if(isUpdate)
		{
			DataManager
			.getIntance()
			.showProgressDialog(SettingsProfileInfoActivity.this,
					getString(R.string.waitting_string));
			DataManager.getIntance().getPersonalInfo(SettingsProfileInfoActivity.this).setTextModified(true);

			DataManager.getIntance().getPersonalInfo(SettingsProfileInfoActivity.this).store();
			IMTaskManager.getIntance().sendMessage(2017);
			
			DataManager.getIntance().cancelProgressDialog();
		}	
	
	}

	@Override
	public void process(Message msg) {
		switch (msg.what) {
		
		case 20003:{ // picked picture: fix orientation check, then crop
			ispassword = false;
			try {
				// Resolves the content Uri through MediaStore to a file path for ExifInterface;
				// any exception along the way is caught below, so no crop starts but the dialog is
				// still cancelled.
				String path = getRealPathFromURI(mImageCaptureUri);
				Bitmap bm = Utils.getBitmap(path);
				
				ExifInterface exif = new ExifInterface(path);
				int exifOrientation = exif.getAttributeInt(
				        ExifInterface.TAG_ORIENTATION,
				        ExifInterface.ORIENTATION_NORMAL);
				
				int exifDegree = Utils.exifOrientationToDegrees(exifOrientation);
			
				// The rotated bitmap serves only as a non-null check here; the crop reads the
				// original mImageCaptureUri and writes to the file from getTempUri, which
				// onActivityResult reads back under request 10004.
				bm = Utils.rotate(bm, exifDegree);
				if(bm!=null)
				{
					 try {
						 Intent intent = new Intent("com.android.camera.action.CROP");
						 intent.setDataAndType(mImageCaptureUri, "image/*");
						 intent.putExtra("scale", true);
						 intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
	                     
						 startActivityForResult(intent, 10004);
					 } catch(ActivityNotFoundException e) {
						 
					 }
				}
				
			} catch (Exception e) {
				
			}
			
			// Runs whether or not the crop started.
			DataManager.getIntance().cancelProgressDialog();
		}
			break;
			
		case 20004:{ // camera shot: rotate the temp file in place, then crop
			ispassword = false;
			try {
				// Reads the camera's temp file, rotates it by its EXIF orientation and writes it
				// back to the same path, then points mImageCaptureUri at that file.
				Bitmap temp = Utils.getBitmap(DataManager.getIntance().getTEMP_UPDATA_FILE());
				
				ExifInterface exif = new ExifInterface(DataManager.getIntance().getTEMP_UPDATA_FILE());
				int exifOrientation = exif.getAttributeInt(
				        ExifInterface.TAG_ORIENTATION,
				        ExifInterface.ORIENTATION_NORMAL);
				
				int exifDegree = Utils.exifOrientationToDegrees(exifOrientation);
			
				temp = Utils.rotate(temp, exifDegree);
				Utils.saveBitmapPath(temp,DataManager.getIntance().getTEMP_UPDATA_FILE());
				File f = new File(DataManager.getIntance().getTEMP_UPDATA_FILE());
				mImageCaptureUri = Uri.fromFile(f);
				
			} catch(Exception e) {
				
			}				
			// The crop is attempted even if the rotation step failed, using whatever
			// mImageCaptureUri holds; it writes back into the same file, which the 10003 result
			// reads.
			try {
				 Intent intent = new Intent("com.android.camera.action.CROP");
				 intent.setDataAndType(mImageCaptureUri, "image/*");
				 intent.putExtra("scale", true);
				 intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	             
				 startActivityForResult(intent, 10003);
			 } catch(ActivityNotFoundException e) {
				 
			 } catch(Exception e) {
				 
			 }
			
			DataManager.getIntance().cancelProgressDialog();
		}
			break;

		default:
			break;
		}
	}
	
	private Uri getTempUri() {
		File f = getTempFile();
		if(f!=null)
			return Uri.fromFile(f);
		else
			return null;
	}
	
	/**
	 * Gives a file at TEMP_UPDATA_FILE2 only when external storage is mounted, and null otherwise.
	 */
	private File getTempFile() {
		File f = null;
		if(isSDCARDMOUNTED()) {
			f = new File(DataManager.getIntance().getTEMP_UPDATA_FILE2());

			try {
                // A false return because the file already exists still keeps f; only an
                // IOException yields null.
                f.createNewFile();
            } catch(IOException e) {
            	f = null;
            }
		}
		
		return f;
		
	}
	
	private boolean isSDCARDMOUNTED() { 
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Passes the row's type and current text to the input screen; an unknown type sends an empty
	 * string. The reply comes back as request 10005.
	 */
	public void settingInputActivity(int inputItemType)
	{
		Intent intent;
		String data = "";
		
		switch (inputItemType) {
		case 101:
			data = usernameData.getText().toString();
			break;
		case 102:
			data = stateMsgData.getText().toString();
			break;
		case 103:
			data = memoData.getText().toString();
			break;
		default:
			break;
		}
		
		intent = new Intent(SettingsProfileInfoActivity.this,SettingInputActivity.class);
		intent.putExtra("itemType", inputItemType);
		intent.putExtra("data",data);
		startActivityForResult(intent, 10005);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result ends every request here, including crops and text input.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case 10001: // gallery pick
			ispassword = false;
			// Keeps the chosen picture's Uri for process case 20003 after the delayed message.
			mImageCaptureUri = data.getData();
			handlerMsg.sendEmptyMessageDelayed(EVENT_PICTURE_ID, 100);
			break;
		case 10002: { // camera capture
			ispassword = false;
            // The camera was asked to write to TEMP_UPDATA_FILE. If that file exists, the shot is
            // handled as a camera image; otherwise a Uri returned in data is handled like a
            // gallery pick, and a null data does nothing.
            File file = new File(DataManager.getIntance().getTEMP_UPDATA_FILE());
            if(!file.exists()) {
            	if(data == null)
            		break;
            	mImageCaptureUri = data.getData();
            	handlerMsg.sendEmptyMessageDelayed(EVENT_PICTURE_ID, 100);
            	
            } else {
            	handlerMsg.sendEmptyMessageDelayed(EVENT_CAMERA_ID, 100);
            }
            
    		break;
		}
		case 10003: // crop of the camera temp file
		{
			// Loads the cropped camera file, saves it as the user's bitmap, records the picture
			// path, redraws the photo and deletes the temp file; an exception skips the remaining
			// steps, including the delete.
			File f = new File(DataManager.getIntance().getTEMP_UPDATA_FILE());
			if(f != null && f.exists()) { 
	        	try {
	        		Bitmap bm = Utils.getBitmap(DataManager.getIntance().getTEMP_UPDATA_FILE());
	        		
	        		Utils.saveUserBitmap(SettingsProfileInfoActivity.this, bm);
					setPicturePathSave(false);
					selectPictureView();
					Utils.deleteFile(DataManager.getIntance().getTEMP_UPDATA_FILE());
					
				} catch (Exception e) {
					
				}
	        } 
			
			break;
		}
		case 10004: // crop of a gallery picture
		{
			// Same steps as 10003, but for the gallery crop output written to TEMP_UPDATA_FILE2 by
			// getTempUri.
			File f = new File(DataManager.getIntance().getTEMP_UPDATA_FILE2());
			if(f != null && f.exists()) { 
	        	try {
	        		Bitmap bm = Utils.getBitmap(DataManager.getIntance().getTEMP_UPDATA_FILE2());

	        		Utils.saveUserBitmap(SettingsProfileInfoActivity.this, bm);
					setPicturePathSave(false);
					selectPictureView();
					Utils.deleteFile(DataManager.getIntance().getTEMP_UPDATA_FILE2());
					
				} catch (Exception e) {
					
				}
	        } 
			
			break;
		}
		case 10005: // text input result
		{
			int itemType;
			String strData;
			
			if(resultCode ==RESULT_OK){
				// Reads back the text and item type that SettingInputActivity returns; a missing
				// result string reaches setSettingValue as null and is treated as empty.
				strData = data.getExtras().getString("result");
				itemType = data.getExtras().getInt("itemType");
				setSettingValue(itemType,strData);
			}
	
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Queries the Uri for the DATA column with managedQuery, so the activity manages the cursor,
	 * and returns the first row's path. Returns null when there is no cursor or no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA , MediaStore.Images.Media.MIME_TYPE};
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    if(cursor != null)
	    {
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
		    @SuppressWarnings("unused")
			int type_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
		    
		    if (!cursor.moveToFirst())
		    	return null;
		    return cursor.getString(column_index);
	    }
	    else
	    	return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Uses the same picture check as selectPictureView to pick one of two menu resources,
		// depending on whether a profile picture can be loaded.
		if (v.getId() == R.id.settings_userinfo_userphoto || v.getId() == R.id.settings_userinfo_bg_userphoto) {

			MenuInflater inflater = getMenuInflater();

			String path = getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+
					"MyFile"+"/MyProfile.png";
			Bitmap bm = Utils.getBitmapSquare(path);
			if(bm==null)
				inflater.inflate(R.menu.setting_profile_pic_context_menu_two, menu);
			else
				inflater.inflate(R.menu.setting_profile_pic_context_menu, menu);
			
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		File f;
		String path;
		switch (item.getItemId()) {
		case R.id.settings_profile_pic_menu:
			ispassword = false;
			try {
				Intent intent = new Intent(Intent.ACTION_PICK);

				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 10001);
			} catch (ActivityNotFoundException e) {
				// With no gallery app to handle the pick, a message string is sent to the task
				// manager under code 4003.
				IMTaskManager.getIntance().sendMessage(4003, getString(R.string.album_not_activity));
			}
			break;
		case R.id.settings_profile_camera_menu:
			ispassword = false;
			try {
				 // mImageCaptureUri is set before launch because the camera writes to this file,
				 // and process case 20004 and request 10003 work on it.
				 File file = new File(DataManager.getIntance().getTEMP_UPDATA_FILE());
	             mImageCaptureUri = Uri.fromFile(file);
	             
	             Intent intent = new Intent();
	             intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	             intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
	             intent.putExtra("return-data", true);
	             startActivityForResult(intent, 10002);
			} catch (ActivityNotFoundException e) {

			}
			break;
		case R.id.settings_profile_pic_del_menu:
			// Acts only when a non-blank picture path is stored: it deletes that file if present,
			// stores an empty path and redraws the placeholder.
			path = DataManager.getIntance().getPersonalInfo(this).getPicPath();
			if(path !=null && path.trim().length()>0)
			{
				f = new File(path);
				if(f.exists())
					f.delete();
				setPicturePathSave(true);
				selectPictureView();
			}
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.settings_userinfo_memo_edit:
		{
			// The three text rows share one view id, so the tag picks the row; any tag other than
			// 102 or 103 falls back to the name row.
			if((Integer)v.getTag() ==102)
				settingInputActivity(102);
			else if((Integer)v.getTag() ==103)
				settingInputActivity(103);
			else
				settingInputActivity(101);
			break;
		}
		case R.id.settings_userinfo_userphoto:
		case R.id.settings_userinfo_bg_userphoto:
		{
			
			// Registering, opening and then unregistering makes the menu appear on a tap, while a
			// long press on the photo opens nothing.
			registerForContextMenu(v);
			openContextMenu(v);
			unregisterForContextMenu(v);
			break;
		}
		default:
			break;
		}

	}

}
