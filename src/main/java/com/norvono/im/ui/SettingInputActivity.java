/*
 * Edit screen for one settings value, which is passed back to the caller as a result. inputInit
 * reads the itemIndex, itemType, itemPosition and data extras, and itemType 101 to 104 selects the
 * name, status message, memo or bookmark-count layout with its length limit. The OK button or the
 * keyboard's Done action calls setInputOkResult, which validates the text, then returns the same
 * three keys plus "result" through setResult(RESULT_OK) and finishes. Leaving with Back sets no
 * result. The ispassword handling mirrors the other screens.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;

/**
 * 편집화면
 */ 
public class SettingInputActivity extends IMActivity implements
		View.OnClickListener {
	/**
	 * Any itemType outside 101–104 skips the mode setup, so the editor keeps its layout defaults
	 * and OK returns the text without validation.
	 */
	int inputMode = 0;
	int itemPosition = 0;
	SettingsActivity.ItemIndex itemIndex;
	String strData;
	TextView titleText;
	TextView inputTitle;
	TextView inputExplain;
	TextView inputLCount;
	TextView inputRCount;
	EditText textData;
	TextView okBtn;
	DisplayMetrics outMetrics;
	
	public boolean isfinish = false;

	// 초기화
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_input_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		DataManager.getIntance().ispassword = false;

		viewControlSetting();
		inputInit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs before onResume on a restart, so the password screen is requested here regardless
		// of the flag, and possibly again in onResume.
		DataManager.getIntance().callPasswordActivity(this);
	}

	// 화면 시작
	@Override
	protected void onResume() {
		super.onResume();
		SessionContext.getInstance().setCurrentScreen(4);
		if (DataManager.getIntance().ispassword == true) {
			DataManager.getIntance().callPasswordActivity(this);
		}
	}

	// 화면 종료
	@Override
	protected void onPause() {
		super.onPause();
		// isfinish is true only after Back or a successful OK, so any other pause, such as
		// switching apps, requires the password on return.
		if (isfinish == false) {
			DataManager.getIntance().ispassword = true;
		}
		// Hides the soft keyboard so it does not stay open over the next screen.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textData.getWindowToken(), 0);
	}

	@Override
	public void onStop() {
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}

	@Override
	public void process(Message msg) {
	}

	// 기본 화면 초기화
	public void viewControlSetting() {
		titleText = (TextView) findViewById(R.id.setting_input_titlebar_text);
		inputTitle = (TextView) findViewById(R.id.setting_input_title);
		inputExplain = (TextView) findViewById(R.id.setting_input_explain);
		inputLCount = (TextView) findViewById(R.id.setting_input_lcount);
		inputRCount = (TextView) findViewById(R.id.setting_input_rcount);
		textData = (EditText) findViewById(R.id.setting_input_editbox);
		okBtn = (TextView) findViewById(R.id.setting_input_ok);
	}

	// 기본 화면 셋팅
	public void inputInit() {
		titleText.setText(R.string.friend_detail_info);
		outMetrics = new DisplayMetrics();
    	// outMetrics is used only by dipToPixel, which therefore must not be called before
    	// inputInit.
    	getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		// The caller's itemIndex and itemPosition are returned unchanged, so the caller can tell
		// which entry was edited.
		itemIndex = (SettingsActivity.ItemIndex) getIntent().getExtras()
				.get("itemIndex");
		inputMode = getIntent().getExtras().getInt("itemType");
		itemPosition = getIntent().getExtras().getInt("itemPosition");
		strData = getIntent().getExtras().getString("data");

		if (inputMode > 0) {
			inputModeSetting();
		}

		okBtn.setOnClickListener(this);
		textData.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean returnedValue = false;
				// Only the Done action submits; returning false for other actions leaves them to
				// the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setInputOkResult();
					returnedValue = true;
				}

				return returnedValue;
			}
		});
	}

	// 모드 값 셋팅
	public void inputModeSetting() {
		switch (inputMode) {
		case 101:
			// 사용자 이름 셋팅
			setUsername();
			break;
		case 102:
			// 상태 메세지 셋팅
			setStateMessage();
			break;
		case 103:
			// 메모 셋팅
			setMemo();
			break;
		case 104:
			// 폴더별 대화보관수 셋팅
			titleText.setText(R.string.settings_bookmark_save_num);
			setBookmarkSaveCountSetting();
			break;
		}
	}

	// 토스트 메세지 출력 
	public void toastMessage(String msg) {
		// Toasts are sent as task 4003 with the text rather than shown directly from this screen.
		IMTaskManager.getIntance().sendMessage(
				4003,
				msg);
	}

	// 편집 완료후 셋팅값 전송
	public void setInputOkResult() {
		Intent intent = new Intent();

		String data = textData.getText().toString();
		switch (inputMode) {
		// 빈 사용자 이름 방지
		case 101:
			// toString() never returns null, so the trim check is what rejects names such as "
			// "; an accepted name is returned untrimmed.
			if (data == null || data.trim().length() == 0) {
				toastMessage(getString(R.string.settings_username_length_limited));
				return;
			}
			break;
		case 104:
			// An empty count is ignored silently, with no toast, and the screen stays open.
			if (data.length() == 0) {
				return;
			} else {
				// The 3-character filter and number input type limit the text to at most three
				// digits; the range check then rejects "0" or "250" and accepts "150".
				int bookmark_count = Integer.parseInt(data);
				if (bookmark_count <= 0 || bookmark_count > 200) {
					toastMessage(getString(R.string.settings_bookmark_count_limited));
					return;
				}
			}
			break;
		}
		intent.putExtra("itemIndex", itemIndex);
		intent.putExtra("itemType", inputMode);
		intent.putExtra("itemPosition", itemPosition);
		intent.putExtra("result", data);
		setResult(RESULT_OK, intent);
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		finish();
	}

	public int dipToPixel(float dip) {
    	// The result is truncated by the cast, e.g. 10 dip at density 1.5 gives 15, and 3 dip at
    	// density 1.5 gives 4.
    	float result = dip * outMetrics.density;
    	return (int)result;
    }
	
	// 에디트 박스 값 변경 셋팅
	public void onTextChangedListener() {
		textData.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refreshes the left counter after every edit, shown beside the fixed "/40" or
				// "/300" maximum.
				Integer textlength = textData.length();
				inputLCount.setText(textlength.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 사용자 모드 셋팅
	public void setUsername() {
		inputTitle.setText(R.string.setting_input_title_user);
		inputExplain.setVisibility(View.GONE);
		inputLCount.setVisibility(View.INVISIBLE);
		inputRCount.setVisibility(View.INVISIBLE);
		textData.setText(strData);
		// The cursor is placed at the trimmed length, e.g. "abc  " puts it after "c" rather than
		// after the trailing spaces.
		textData.setSelection(textData.getText().toString().trim().length());

		// The filter is set after the initial text, so it limits later edits to 20 characters.
		textData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
	}

	// 상태 모드 셋팅
	public void setStateMessage() {
		inputTitle.setText(R.string.setting_input_title_state_msg);
		inputExplain.setText(R.string.setting_input_title_state_msg_ex);
		inputLCount.setVisibility(View.VISIBLE);
		inputRCount.setVisibility(View.VISIBLE);
		inputLCount.setText("0");
		inputRCount.setText("/40");
		textData.setText(strData);
		textData.setMinLines(2);
		textData.setGravity(Gravity.TOP);
		textData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				40) });
		// The counter starts from the preloaded text's length before the watcher takes over.
		inputLCount.setText(new StringBuilder().append(
				textData.getText().toString().length()).toString());
		textData.setSelection(textData.getText().toString().trim().length());
		onTextChangedListener();
	}

	// 메모 모드 셋팅
	public void setMemo() {
		inputTitle.setText(R.string.setting_input_title_memo);
		inputExplain.setText(R.string.setting_input_title_memo_ex);
		inputLCount.setVisibility(View.VISIBLE);
		inputRCount.setVisibility(View.VISIBLE);
		inputLCount.setText("0");
		inputRCount.setText("/300");
		textData.setText(strData);
		textData.setMinLines(4);
		textData.setGravity(Gravity.TOP);
		textData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				300) });
		inputLCount.setText(new StringBuilder().append(
				textData.getText().toString().length()).toString());
		textData.setSelection(textData.getText().toString().trim().length());
		onTextChangedListener();
	}

	// 폴더별 대화보관 횟수 셋팅
	public void setBookmarkSaveCountSetting() {
		inputTitle.setText(R.string.settings_default_setting_bookmark_title);
		inputExplain.setText(R.string.settings_default_setting_bookmark_ex);
		inputLCount.setVisibility(View.INVISIBLE);
		inputRCount.setVisibility(View.INVISIBLE);
		textData.setText(strData);
		textData.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		textData.setSingleLine(true);
		textData.setInputType(InputType.TYPE_CLASS_NUMBER);
		textData.setSelection(textData.getText().toString().trim().length());
		// At most three digits can be typed, which together with setInputOkResult's check keeps
		// the count within 1–200.
		textData.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

	}

	// 버튼 클릭시 이벤트
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 확인 버튼
		case R.id.setting_input_ok:
			setInputOkResult();
			break;
		}
	}
}
