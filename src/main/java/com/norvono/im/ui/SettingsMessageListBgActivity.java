/*
 * Settings screen that lists chat-background options and an Enter-key-send checkbox, and sends
 * each button tap to a skin screen, a gallery picker with cropping, or a reset confirmation
 * dialog. The gallery option asks the picker to write its crop into temp.jpg on external storage.
 * onActivityResult decodes that file, falling back to the returned content URI, then scales the
 * image to the screen size read at creation, fits it to the current orientation and saves it
 * through Utils. onPause copies this screen's ispassword and isfinish flags into DataManager's
 * shared ispassword flag, which onResume checks before calling the password screen.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.SettingsActivity.ItemIndex;
import com.norvono.im.ui.SettingsItem.SettingItemType;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 메시지 대화배경 설정화면
 */
public class SettingsMessageListBgActivity extends IMActivity implements OnItemClickListener {
	ListView settingsBgList;
	ArrayList<SettingsItem> settingsBgArray;
	SettingsMultAdapter settingsBgAdapter;
	/**
	 * Filled in initSettingBgArrayList; every picked image is first scaled to exactly this width
	 * and height.
	 */
	int imgWidth;
	int imgHeight;
	String path;
	// 갤러리 이미지
	private static final String TEMP_PHOTO_FILE = "temp.jpg";
	/**
	 * Kept from onCreate because onActivityResult reads its orientation when a picked image comes
	 * back.
	 */
	private Display display;
	/**
	 * Cleared just before the gallery picker opens so that onPause does not raise the shared flag;
	 * onRestart always sets it back to true.
	 */
	public boolean ispassword = true;
	/**
	 * Set only by onBackPressed, so that onPause leaves the shared flag alone when the screen is
	 * closing.
	 */
	public boolean isfinish = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_messagelist_bg_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Clears the shared flag on entry, so the first onResume does not ask for the password.
		DataManager.getIntance().ispassword = false;
		initSettingBgArrayList();
		setSettingList();
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		TextView settings_bg_title = (TextView) findViewById(R.id.settings_bg_title);
		settings_bg_title.setText(R.string.settings_all_msg_bg);		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!ispassword) {
			ispassword = true;
		}
		// Runs on every restart, whatever the flags hold.
		DataManager.getIntance().callPasswordActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionContext.getInstance().setCurrentScreen(12);
		if(DataManager.getIntance().ispassword) {			
			DataManager.getIntance().callPasswordActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cases: ispassword true and not finishing sets the shared flag true; true and finishing
		// leaves it as onBackPressed set it (false); false, after the picker was opened, sets it
		// false.
		if (ispassword) {
			if (!isfinish)
				DataManager.getIntance().ispassword = true;
		} else {
			DataManager.getIntance().ispassword = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		DataManager.getIntance().cancelProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// The shared flag is cleared before leaving, and isfinish keeps onPause from setting it
		// again.
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}
	/**
	 * Builds four rows in a fixed order, three buttons then a checkbox checked from isMsgEnter,
	 * and records the display size used later for scaling.
	 */
	public void initSettingBgArrayList() {
		//셋팅케이스
		settingsBgArray = new ArrayList<SettingsItem>();
		addArray(new SettingsItem(ItemIndex.ServiceSetting_Bg_Skin,
				SettingItemType.BG_CHANGE_BUTTON,
				getString(R.string.settings_skin_bg), "", "", false));

		addArray(new SettingsItem(ItemIndex.ServiceSetting_Bg_Picture,
				SettingItemType.BG_CHANGE_BUTTON,
				getString(R.string.settings_picture_bg), "", "", false));

		addArray(new SettingsItem(ItemIndex.ServiceSetting_Bg_Init,
				SettingItemType.BG_CHANGE_BUTTON,
				getString(R.string.settings_init_bg), "", "", false));
		addArray(new SettingsItem(ItemIndex.ServiceSetting_Enterkey_Send,
				SettingItemType.CHECKBOX, getString(R.string.settings_enterkey_send), "",
				"",
				((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this))
				.isMsgEnter()));
		// The adapter must exist before setSettingList runs, or the list gets a null adapter.
		settingsBgAdapter = new SettingsMultAdapter(this, settingsBgArray);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		imgWidth = display.getWidth();
		imgHeight = display.getHeight();
	}
	
	public void addArray(SettingsItem settingItem) {		
		if (settingsBgArray != null && settingItem != null) {
			settingsBgArray.add(settingItem);			
		}
	}
	public void setSettingList() {
		settingsBgList = (ListView) findViewById(R.id.settings_bg_list);
		settingsBgList.setAdapter(settingsBgAdapter);
		settingsBgList.setDivider(getResources().getDrawable(R.color.listview_line));
		settingsBgList.setDividerHeight(1);
		settingsBgList.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Taps on the checkbox row match no case here and do nothing in this method.
		switch(settingsBgArray.get(position).getType()) {
		case BG_CHANGE_BUTTON:
			buttonListSelect(settingsBgArray.get(position).getItemIndex());
			break;
		}
	}

	public void buttonListSelect(ItemIndex itemIndex) {
		switch (itemIndex) {
		case ServiceSetting_Bg_Skin: {
			Intent intent = new Intent(this, SettingsMessageListSkinActivity.class);
			startActivity(intent);
			break;
		}
		case ServiceSetting_Bg_Picture:
			Intent intent;

			try {
				// Cleared before launching so that the trip to the picker does not set the shared
				// password flag in onPause.
				ispassword = false;
				intent = new Intent(Intent.ACTION_GET_CONTENT,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");

				intent.putExtra("crop", "true");
				// getTempUri returns null when external storage is not mounted.
				intent.putExtra("output", getTempUri()); // 크롭된 이미지를 해당 경로에
															// 저장
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				// 10004 is the request code that onActivityResult matches. If no app can handle
				// the intent, the exception is caught, nothing opens and ispassword stays false.
				startActivityForResult(intent, 10004);
			} catch (ActivityNotFoundException e) {

			}
			break;
		case ServiceSetting_Bg_Init:
			// Only shows the confirmation; the reset itself runs in the dialog's OK handler.
			settingsDialogPopup(getString(R.string.settings_init_bg), getString(R.string.settings_init_bg_popup_body));
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed results are ignored.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) 
			{
			case 10004:
				if (resultCode == Activity.RESULT_OK && data != null) 
				{
					// Recycles the previous bitmaps before replacing them; bg_pic_l_bm is cleared
					// here but not refilled in this method.
					if(DataManager.getIntance().bg_pic_bm != null) {
						DataManager.getIntance().bg_pic_bm.recycle();
						DataManager.getIntance().bg_pic_bm = null;
					}
					if(DataManager.getIntance().bg_pic_l_bm != null) {
						DataManager.getIntance().bg_pic_l_bm.recycle();
						DataManager.getIntance().bg_pic_l_bm = null;
					}
					// The same temp.jpg that getTempUri passed to the picker as its crop output.
					String filePath = Environment.getExternalStorageDirectory()
							+ "/" + TEMP_PHOTO_FILE;
						
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					// If the picker wrote no temp file or it would not decode, the image is read
					// from the content URI that came back instead.
					if(bitmap == null && data.getData() != null) {
						try {
							InputStream in = getContentResolver().openInputStream(data.getData());
							if(in != null) {
								bitmap = BitmapFactory.decodeStream(in);
								in.close();
							}
						} catch (IOException e) {
						}
					}
						
					if(bitmap == null) {
						IMTaskManager.getIntance().sendMessage(4003,
								getString(R.string.settings_bg_changed_fail));
					} else {
						// The aspect ratio is not kept; for example, with a 720x1280 screen
						// recorded at creation, any picked image becomes 720x1280.
						Bitmap pickBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight, true);
						// For rotations 0 and 180, getBitmapBgSize gets height before width, and
						// for 90 and 270 width before height; no other value sets bg_pic_bm.
						if((display.getOrientation() == Surface.ROTATION_0) || (display.getOrientation() == Surface.ROTATION_180)) {
							if(pickBitmap != null) {
								DataManager.getIntance().bg_pic_bm = Utils.getBitmapBgSize(pickBitmap, display.getHeight(), display.getWidth());
							}
						} else if((display.getOrientation() == Surface.ROTATION_90) || (display.getOrientation() == Surface.ROTATION_270)) {
							if(pickBitmap != null) {
								DataManager.getIntance().bg_pic_bm = Utils.getBitmapBgSize(pickBitmap, display.getWidth(), display.getHeight());
							}
						}
						// Saves whatever bg_pic_bm now holds and dismisses the progress dialog; a
						// null scaled bitmap sends the failure message instead.
						if (pickBitmap != null) {
							Utils.saveBitmapBg(this, DataManager.getIntance().bg_pic_bm);
							DataManager.getIntance().cancelProgressDialog();
						} else {
							IMTaskManager.getIntance().sendMessage(4003,
									getString(R.string.settings_bg_changed_fail));
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Reads the file path and MIME type for a content URI from MediaStore and returns the path
	 * from the first row only when the type contains "image"; otherwise it returns null.
	 */
	public String getRealPathFromURI(Uri contentUri) {

        String [] proj={Images.Media.DATA , Images.Media.MIME_TYPE};

        Cursor cursor = managedQuery( contentUri, proj, null, null,null);

        if (cursor != null) {
        	int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
        	int column_index1 = cursor.getColumnIndexOrThrow(Images.Media.MIME_TYPE);
            // An empty result gives null.
            if (!cursor.moveToFirst())
            	return null;
           
            if (cursor.getString(column_index1).indexOf("image") > -1) {
            	if(column_index < cursor.getColumnCount()) {
                    return cursor.getString(column_index);
            	}
            } 	
        }
        return null;

    }
	
	public void settingsDialogPopup(String title, String body) {
		// getParent is non-null when this activity runs inside a host activity, and the dialog is
		// then built on the host.
		Activity currentActivity =  getParent();
		
		if (currentActivity == null) {
			currentActivity = this;
		}
		
		AlertDialog.Builder popup = new AlertDialog.Builder(currentActivity);
		popup.setTitle(title);
		popup.setMessage(body);
		popup.setPositiveButton(
				getString(R.string.popup_ok_button_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK deletes the saved background file, sets the message background to 0
						// and stores the config so the change persists.
						Utils.deleteFile(DataManager.getIntance().getBg_pic_path(SettingsMessageListBgActivity.this));
						((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SettingsMessageListBgActivity.this)).setMsgBg(0);
						((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SettingsMessageListBgActivity.this)).store();
					}
				});
		
		popup.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
		// Not cancelable, so only the two buttons close it.
		popup.setCancelable(false);
		popup.show();
	}
	
	@Override
	public void process(Message msg) {
		switch(msg.what) {
		case 20001 : // 배경 변경 실패
			// Sends the same failure text through IMTaskManager with 4003, as onActivityResult
			// does.
			IMTaskManager.getIntance().sendMessage(4003,
					getString(R.string.settings_bg_changed_fail));
			break;
		}
	}
	
	private boolean isSDCARDMOUNTED() {
		String status = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;

		return false;
	}

	private Uri getTempUri() {
		Uri uri = null;
		try {
			// When getTempFile returns null, Uri.fromFile throws, and the catch makes the result
			// null.
			uri = Uri.fromFile(getTempFile());
		} catch (Exception e) {
		}
		return uri;
	}

	private File getTempFile() {
		if (isSDCARDMOUNTED()) {

			File f = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				// Does nothing if the file already exists; an IOException is ignored and the File
				// is still returned.
				f.createNewFile(); // 외부메모리에 temp.jpg파일 생성
			} catch (IOException e) {

			}

			return f;
		} else
			return null;
	}
}
