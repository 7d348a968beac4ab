/*
 * Shows either a full-size picture or video attachment from a chat message, or a contact's profile
 * picture, and lets the user save an attachment to device storage. The "isuser" extra picks the
 * source: DataManager's BigUserPicture for a profile, or the first attachment of DataManager's
 * pictureViewPath for a message. When the file is not ready yet, a delayed message to handlerMsg
 * starts a download: a worker thread for profile pictures, or task 2011 through IMTaskManager for
 * attachments, whose result comes back through process() as message 1019. handlerMsg is stored in
 * DataManager in onCreate, and the save flow also runs through it, behind a progress dialog.
 */
package com.norvono.im.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.im.work.S2CAllPresence;
import com.norvono.im.work.URLFileDownload;
import com.norvono.util.IMLog;
import com.norvono.util.ImgViewTouch;
import com.norvono.util.Utils;

import java.io.File;

/**
 * 사진뷰 화면
 */ 
public class PictureViewActivity extends IMActivity implements View.OnClickListener,
		ServiceConnection {
	Thread thread;
	TextView title;
	ImgViewTouch bigImageView;
	ImageView videoImageView;
	Button saveButton;
	/**
	 * Set in onBackPressed before the activity pauses, so onPause does not raise DataManager's
	 * ispassword flag when the user leaves on purpose.
	 */
	boolean isfinish = false;
	// 결과확인 변수
	boolean isSaveDone = true;
	/**
	 * Destination returned by the video copy on the worker thread; EVENT_SAVE_DONE reads it only
	 * when isSaveDone is true.
	 */
	String videoPath = null;
	boolean isUserMode = false;
	/**
	 * Set before the profile download starts, so the second imageViewUserChange call after
	 * EVENT_DOWNLOD_USER_DONE decodes the current path instead of scheduling another download,
	 * even when the download failed and the path still names a thumbnail.
	 */
	boolean userDownloadTried = false;
	/**
	 * Decoded full-size picture; it is also what the save button writes for non-video attachments,
	 * and it is recycled in onDestroy.
	 */
	Bitmap bigBitmap = null;
	Bitmap vidoeThumb = null;
	LinearLayout download_linear = null;
	FrameLayout video_frame;
	ImageView videoplayImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view_activity);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 최초 핸들러 셋팅
		DataManager.getIntance().handlerMsg = handlerMsg;
		SessionContext.getInstance().setCurrentScreen(7);

		initlayout();
		DataManager.getIntance().ispassword = false;
		// getExtras() must be non-null here; the screen expects to be started with at least the
		// "isuser" extra.
		isUserMode = getIntent().getExtras().getBoolean("isuser");
		if (isUserMode) {
			String name = getIntent().getExtras().getString("pic_user_name");
			if (name != null && name.length() > 0) {
				title.setText(name);
			}
			saveButton.setVisibility(View.GONE);
			imageViewUserChange();
		} else {
			// Only the first attachment of the message is ever used, here and in every other
			// branch of this class.
			if(DataManager.getIntance().pictureViewPath.getAttachments().get(0).
					getType().contains("video")){
				title.setText(R.string.video);
			}else{
				title.setText(R.string.picture_view_title_string);	
			}			
			imageViewChange();
			saveButton.setOnClickListener(this);
			bigImageView.setOnClickListener(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// externalAppExecute is false only after onClick launched the external video player;
		// resuming restores it to true, so later pauses raise the password flag again.
		if(!externalAppExecute)
		{
			externalAppExecute = true;
		}
		SessionContext.getInstance().setCurrentScreen(7);
		if (DataManager.getIntance().ispassword == true) {
			DataManager.getIntance().callPasswordActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving for the video player clears ispassword, so coming back from it does not open the
		// password screen in onResume.
		if(externalAppExecute)
		{
			if (isfinish == false) {
				DataManager.getIntance().ispassword = true;
			}
		}
		else
		{
			DataManager.getIntance().ispassword = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismisses any save progress dialog so it does not outlive the screen when the user
		// leaves mid-save.
		DataManager.getIntance().cancelProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bigBitmap!=null){
			bigBitmap.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}

	static final int EVENT_DOWNLOAD_DONE = 1;
	static final int EVENT_FILE_SAVE = 2;
	static final int EVENT_DOWNLOD_START = 3;
	static final int EVENT_SAVE_DONE = 4;
	static final int EVENT_DOWNLOD_USER_START = 5;
	static final int EVENT_DOWNLOD_USER_DONE = 6;

	Message hMsg = Message.obtain();
	public boolean externalAppExecute = true;
	
	// 공통핸들러
	public final Handler handlerMsg = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case EVENT_DOWNLOAD_DONE:

				// "down" carries the attachment status copied in process(); any value other than
				// 31 closes the screen with a network error toast.
				int down = msg.getData().getInt("down");
				// 31: 다운로드 완료
				if (down == 31) {
					imageViewChange();
					// After the image is shown, the file is decoded again with Utils.displayBitmap
					// and attached to the message with setDisplay, but only when decoding
					// succeeded.
					Bitmap temp = Utils.displayBitmap(DataManager
							.getIntance()
							.pictureViewPath
							.getAttachments().get(0)
							.getPath());
					if (temp != null)
						DataManager.getIntance().pictureViewPath.getAttachments().get(0).setDisplay(temp);
				} else {
					finish();
					IMManager.getInstance(PictureViewActivity.this).showToast(
							getString(R.string.error_msg_network));
				}

				break;
			case EVENT_DOWNLOD_USER_DONE:
				imageViewUserChange();
				break;
			case EVENT_DOWNLOD_USER_START:
				// Set before the thread runs, so the imageViewUserChange call that follows the
				// download cannot queue a second download.
				userDownloadTried = true;

				/* thread 를 돌린다. */
				thread = new Thread(new Runnable() {
					public void run() {
						try {
							// The old file path is remembered so it is deleted only after the new
							// file downloaded successfully.
							String deleteFile = DataManager.getIntance().BigUserPicture.getPicPath();

							String picURL = DataManager.getIntance().BigUserPicture.getPicUrl();
							// Target is the picture directory, MIMSConst.FILE_SP, the contact's
							// mobile value, then the extension taken from the URL by
							// S2CAllPresence.picExtension.
							String filePath = DataManager.getIntance().BigUserPicture.getPath() + MIMSConst.FILE_SP + DataManager.getIntance().BigUserPicture.getMobile()
									+ S2CAllPresence.picExtension(picURL);
							IMLog.w("[TALKY]", "S2CUserProfile picURL = " + picURL);
							IMLog.w("[TALKY]", "S2CUserProfile filePath = " + filePath);
							URLFileDownload picFile = new URLFileDownload(picURL, filePath);
							// On failure or exception the contact keeps its old path, and the done
							// message below is still sent, so the screen falls back to showing the
							// existing picture.
							if (picFile.doIt()) {
								Utils.deleteFile(deleteFile);
								DataManager.getIntance().BigUserPicture.setPicPath(filePath);
								SessionContext.getInstance().getPersonalContactList()
										.contactUpdate(DataManager.getIntance().BigUserPicture);
							}
						} catch (Exception e) {
							IMLog.w("[TALKY]", "S2CUserProfile download error = " + e);
						}
						handlerMsg.sendEmptyMessage(EVENT_DOWNLOD_USER_DONE);
					}
				});
				thread.start();
				break;
			case EVENT_DOWNLOD_START:
				// Asks the task manager to download the attachment; completion arrives in
				// process() as message 1019.
				IMTaskManager.getIntance().sendMessage(2011,
						DataManager.getIntance().pictureViewPath);
				break;

			case EVENT_FILE_SAVE:
				
				if(DataManager.getIntance().pictureViewPath.getAttachments().get(0).
						getType().contains("video"))
				{
					// The video copy runs off the UI thread and only records videoPath and
					// isSaveDone; the toast and media scan happen when EVENT_SAVE_DONE is handled
					// on the UI thread.
					thread = new Thread(new Runnable() {
						public void run() {
							videoPath = null;
							isSaveDone = false;
							videoPath = Utils.sdFileCopy(DataManager.getIntance().pictureViewPath
									.getAttachments().get(0).getPath(),DataManager.getIntance().pictureViewPath.
									getAttachments().get(0).getName());
							if (videoPath != null) {
								isSaveDone = true;
							}
							handlerMsg.sendEmptyMessage(EVENT_SAVE_DONE);
						}
					});
					thread.start();
				}
				else
				{
					// Pictures are saved from the decoded bitmap, not copied from the file, so a
					// failed or missing decode means nothing can be saved.
					if (bigBitmap == null) {
						DataManager.getIntance().toastMessage(PictureViewActivity.this,
								getString(R.string.picture_view_save_no), Gravity.CENTER);
						DataManager.getIntance().cancelProgressDialog();
						break;
					}
					String path = Utils.savephoneBitmap(bigBitmap);
					if (path != null) {
						DataManager.getIntance().toastMessage(PictureViewActivity.this,
								getString(R.string.picture_view_save_ok), Gravity.CENTER);
						// The media scanner broadcast makes the newly written file visible to
						// gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new java.io.File(path))));
						DataManager.getIntance().cancelProgressDialog();
					} else {
						DataManager.getIntance().toastMessage(PictureViewActivity.this,
								getString(R.string.picture_view_save_no), Gravity.CENTER);
						DataManager.getIntance().cancelProgressDialog();
					}
				}				
				break;

			case EVENT_SAVE_DONE:
				if (thread != null) {
					thread = null;
				}

				if (isSaveDone) {
					DataManager.getIntance().toastMessage(PictureViewActivity.this,
							getString(R.string.picture_view_save_ok), Gravity.CENTER);
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(videoPath))));
					DataManager.getIntance().cancelProgressDialog();
				} else {
					DataManager.getIntance().toastMessage(PictureViewActivity.this,
							getString(R.string.picture_view_save_no), Gravity.CENTER);
					DataManager.getIntance().cancelProgressDialog();
				}   
				break;
			}
		}
	};

	// 이부분에서 각각의 핸들러 및 작업 처리
	@Override
	public void process(Message msg) {
		// A fresh Message is obtained on every call because a Message cannot be queued while
		// another send still holds it.
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		switch (msg.what) {
		case 1019:
			b.putInt("down", ((MessageInfo) msg.obj).getAttachments().get(0)
					.getStat());
			hMsg.setData(b);
			hMsg.what = EVENT_DOWNLOAD_DONE;
			handlerMsg.sendMessageDelayed(hMsg, 500);
			break;
		}
	}

	// 이미지뷰 셋팅
	public void imageViewUserChange() {

		// A path containing "_thumb" is treated as a thumbnail; on the first visit the full
		// picture download is scheduled 500 ms later and the view stays hidden until it finishes.
		if (!userDownloadTried && DataManager.getIntance().BigUserPicture.getPicPath().trim().contains("_thumb")) {
			handlerMsg.sendEmptyMessageDelayed(EVENT_DOWNLOD_USER_START, 500);
			bigImageView.setVisibility(View.INVISIBLE);
		} else {
			download_linear.setVisibility(View.GONE);
			bigImageView.setVisibility(View.VISIBLE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (bigBitmap != null) {
				bigBitmap = null;
			}
			// inSampleSize 1 decodes at full resolution; when decodeFile returns null, the view
			// keeps whatever it showed before.
			bigBitmap = BitmapFactory.decodeFile(DataManager.getIntance().BigUserPicture.getPicPath(),options);
			if (bigBitmap != null){
				bigImageView.setImageBitmap(bigBitmap);
			}
		}
	}
    // 이미지뷰 셋팅
	public void imageViewChange() {
		// Any status other than ATTACH_STAT_OTHER_DONE schedules a download and hides the image
		// and save button until EVENT_DOWNLOAD_DONE redraws the screen.
		if (DataManager.getIntance().pictureViewPath.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_OTHER_DONE) {
			download_linear.setVisibility(View.GONE);
			bigImageView.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (bigBitmap != null) {
				bigBitmap = null;
			}
			// 동영상과 이미지 첨부는 다르게 표시
			if(DataManager.getIntance().pictureViewPath.getAttachments().get(0).
					getType().contains("video")){
				video_frame.setVisibility(View.VISIBLE);
				videoplayImageView.setVisibility(View.VISIBLE);
				videoImageView.setVisibility(View.VISIBLE);
				// Videos show only a thumbnail and never fill bigBitmap; saving a video copies the
				// file instead.
				vidoeThumb = Utils.getVideoThumb(DataManager.getIntance().pictureViewPath
						.getAttachments().get(0).getPath(), false);
				if(vidoeThumb != null)
				{
					videoImageView.setImageBitmap(vidoeThumb);
					videoplayImageView.setImageResource(R.drawable.talking_video_play);
				}
				else
				{
					videoImageView.setBackgroundResource(R.drawable.talking_video_play_bg);
					videoplayImageView.setImageResource(R.drawable.talking_video_play);
				}
			}
			else
			{
				bigBitmap = BitmapFactory.decodeFile(DataManager.getIntance().pictureViewPath.getAttachments().get(0).getPath(), options);
				// If decoding fails, bigBitmap is null and the view shows no image, and a later
				// save reports failure.
				bigImageView.setImageBitmap(bigBitmap);
			}
		} else {
			handlerMsg.sendEmptyMessageDelayed(EVENT_DOWNLOD_START, 500);
			bigImageView.setVisibility(View.INVISIBLE);
			saveButton.setVisibility(View.INVISIBLE);			
		}
	}

	// xml 기본 초기화
	public void initlayout() {
		title = (TextView) findViewById(R.id.title);
		bigImageView = (ImgViewTouch) findViewById(R.id.picture_view_image);
		saveButton = (Button) findViewById(R.id.picture_view_save_button);
		download_linear = (LinearLayout) findViewById(R.id.picture_view_linear);
		video_frame = (FrameLayout) findViewById(R.id.video_view_frame);
		videoImageView = (ImageView) findViewById(R.id.video_view_image);
		videoplayImageView = (ImageView) findViewById(R.id.video_play_image);

		// These listeners are attached in both modes; onCreate's attachment branch sets the same
		// two again.
		saveButton.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		videoplayImageView.setOnClickListener(this);
	}

	// 버튼 클릭 이벤트
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.picture_view_image:
		case R.id.video_play_image:{
			if(DataManager.getIntance().pictureViewPath.getAttachments().get(0).
					getType().contains("video")){
				File temp = new File(DataManager.getIntance().pictureViewPath
						.getAttachments().get(0).getPath());
				// A missing local file only shows an error toast; no player is launched.
				if(!temp.exists()){
					IMManager.getInstance(this).showToast(getString(R.string.video_play_error_string));
					return;
				}
				else
				{
					externalAppExecute = false;
					try {
						Intent intentToPlayVideo = new Intent(Intent.ACTION_VIEW);
						intentToPlayVideo.setDataAndType(Uri.fromFile(temp), "video/*");
						startActivity(intentToPlayVideo);
					} catch (ActivityNotFoundException e) {
						return;
					}
				}

			}
			break;
		}
		case R.id.picture_view_save_button:{
			// The dialog is dismissed by whichever save branch ends, or by onStop if the screen
			// goes away first.
			DataManager.getIntance().showProgressDialog(this,getString(R.string.waitting_string));
			// The save itself runs 500 ms later as EVENT_FILE_SAVE on handlerMsg.
			handlerMsg.sendEmptyMessageDelayed(EVENT_FILE_SAVE, 500);
			break;
		}		
		}
	}

	// 서비스 바인딩
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
