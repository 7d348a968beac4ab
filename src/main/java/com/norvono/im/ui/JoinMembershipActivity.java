/*
 * Runs a step-by-step sign-up screen. The user picks a country code, enters a phone number,
 * accepts two documents and confirms the number. Next they receive a verification code by SMS and
 * type it in, and finally they choose a name before a login request goes out. One activity hosts
 * every step as a LinearLayout shown one at a time, tracked by currLinearLayout and stateLayout,
 * and each state change is saved in PersonalInfo so a later start can resume at the name step.
 * Network requests are queued on IMTaskManager under numeric codes, and replies reach process(),
 * which forwards most of them to handlerMsg so the result methods update the views. On devices
 * that report a SIM, the code is first requested over HTTPS and sent by SmsManager, with the task
 * manager as fallback, while an SMS receiver tries to fill the code in automatically.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.im.work.IMError;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

public class JoinMembershipActivity extends IMActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	// Layout 정보 Enum
	enum StateLayout {
		/**
		 * Ordinals of these constants are saved by setStateLayout and compared again in
		 * serviceJoinState, so inserting or reordering constants changes how an already saved
		 * state is read back.
		 */
		ESERVER_PROVISION, EPHONE_NUMBER, EPHONE_NUMBER_CERT_POPUP,
		EPHONE_NUMBER_USEING_POPUP, ESMS_CERT, EAUTO_FRIENT_REG_POPUP, EUSERNAME
	}

	/********************************************************************************
	 * static
	 ********************************************************************************/
	static final int EVENT_INIT_MAIN_TAB = 100;
	/**
	 * Values for msg.what on handlerMsg; they are separate from the numeric task manager codes
	 * switched on in process().
	 */
	static final int EVENT_CHECK_SUBSCRIVER_RESULT = 1;
	static final int EVENT_SEND_SMS_RESULT = 2;
	static final int EVENT_SMS_VERIFICATION_RESULT = 3;
	static final int EVENT_LOGIN_ERROR = 4;
	static final int EVENT_SMS_RECEIVED_RESULT = 5;
	// SMS 인증 타이머
	static final int SMS_TIMER_MAX_TIME = 600000;
	/**
	 * 600000 ms in 1000 ms ticks gives about 600 ticks, matching PROGRESSBAR_MAX so the bar
	 * advances one step per tick.
	 */
	static final int SMS_TIMER_TICK_TIME = 1000;
	/**
	 * The countdown starts at minute 9, second 60, and each tick decrements the second before
	 * drawing, so the first time shown is "09 : 59".
	 */
	static final int SMS_TIME_MINUTE = 9;
	static final int SMS_TIME_SECOND = 60;
	// PROGRESSBAR
	static final int PROGRESSBAR_MAX = 600;
	static final int PROGRESSBAR_SET = 0;
	// sms
	int[] smsText = { R.string.app_name };
	/********************************************************************************
	 * widget
	 ********************************************************************************/
	TextView titleText;
	// output layout
	LinearLayout phoneNumberInputLayout;
	Spinner phoneCountryCodeSpinner;
	TextView phoneCountryCodeTextView;
	EditText phoneNumberEdit;
	CheckBox phoneServiceChecked;
	LinearLayout phoneServiceDetailBtn;
	CheckBox phonePrivacyPolicyChecked;
	LinearLayout phonePrivacyPolicyDetailBtn;
	TextView phoneNumberButton;
	// certification
	LinearLayout certificationLayout;
	TextView certificationSubTitle;
	EditText certificationNumberEdit;
	TextView certificationSendButton;
	LinearLayout certificationRedemandLayout;
	TextView certificationRedemandButton;
	LinearLayout certificationProgressLayout;
	TextView certificationTime;
	ProgressBar certificationProgressbar;
	// username
	LinearLayout userNameInputLayout;
	EditText userNameEdit;
	TextView userNameInputButton;
	// service_provision
	LinearLayout serviceProvisionLayout;
	TextView serviceSubTitle;
	ScrollView serviceScroll;
	TextView serviceBody;
	TextView serviceAgreeButton;
	/********************************************************************************
	 * var
	 ********************************************************************************/
	StateLayout stateLayout;
	// layout
	LinearLayout currLinearLayout;
	IMTaskManager taskMgr;
	/**
	 * Carries the isCheck flag of phoneNumberInputOk across the asynchronous send: true means a
	 * resend from the code screen, so sendVerificationSmsResult leaves the layout alone; false
	 * means the user must be moved to the code screen.
	 */
	boolean smsRedemand;
	/**
	 * Written by the SMS receiver with the first numeric token found and consumed by
	 * EVENT_SMS_RECEIVED_RESULT, which resets it to "" after filling the field.
	 */
	String confirmCode;
	/**
	 * The spinner shows CountryNameAdapter, but onItemSelected reads CountryCodeAdapter at the
	 * same position, so country_name and country_code must list countries in the same order.
	 */
	ArrayAdapter<CharSequence> CountryNameAdapter;
	ArrayAdapter<CharSequence> CountryCodeAdapter;
	InputMethodManager imm;
	String strPhoneNumber;
	//입력해야할 객체.
	EditText EditTextTemp;
	/********************************************************************************
	 * timer
	 ********************************************************************************/
	int minute = SMS_TIME_MINUTE;
	int second = SMS_TIME_SECOND;
	/**
	 * Recomputed by both isPhoneNumberButtonEnabled and the text watcher; it feeds only the enable
	 * rule of phoneNumberButton.
	 */
	boolean isPhoneNumberEditEmpty = true;
	// state
	boolean isServiceDetai = true;
	/**
	 * Filled from raw resources each time phoneNumberInput runs and displayed by serviceProvision.
	 */
	String license = "";
	String privacyPolicy = "";
	/**
	 * Both receivers are null while unregistered; usernameInput unregisters and clears them once
	 * the SMS stage is over.
	 */
	BroadcastReceiver smsSender = null;
	BroadcastReceiver rcvIncoming = null;
	/********************************************************************************
	 * function
	 ********************************************************************************/
	/**
	 * widget 초기화
	 */
	public void joinInit() {
		// All lookups assume setContentView has already loaded the join layout, which onCreate
		// does first; a missing id leaves a null field that fails at the listener calls below.
		titleText = (TextView) findViewById(R.id.join_membership_titlebar_text);
		phoneNumberInputLayout = (LinearLayout) findViewById(R.id.join_phone_number_input_linear);
		phoneCountryCodeSpinner = (Spinner) findViewById(R.id.join_phone_country_code_Spinner);
		phoneCountryCodeTextView = (TextView) findViewById(R.id.join_phone_country_code_textview);
		phoneNumberEdit = (EditText) findViewById(R.id.join_phone_number_input_edittext);
		phoneServiceChecked = (CheckBox) findViewById(R.id.join_phone_service_checkbox);
		phoneServiceDetailBtn = (LinearLayout) findViewById(R.id.join_phone_service_detail_button);
		phonePrivacyPolicyChecked = (CheckBox) findViewById(R.id.join_phone_privacy_checkbox);
		phonePrivacyPolicyDetailBtn = (LinearLayout) findViewById(R.id.join_phone_privacy_detail_button);
		phoneNumberButton = (TextView) findViewById(R.id.join_phone_input_ok_button);
		// certification
		certificationLayout = (LinearLayout) findViewById(R.id.join_certification_linear);
		certificationSubTitle = (TextView) findViewById(R.id.join_certification_sub_title_number);
		certificationNumberEdit = (EditText) findViewById(R.id.join_certification_number_input_edittext);
		certificationSendButton = (TextView) findViewById(R.id.join_certification_ok_button);
		certificationRedemandLayout = (LinearLayout) findViewById(R.id.join_certification_redemand_linear);
		certificationRedemandButton = (TextView) findViewById(R.id.join_certification_redemand_button);
		certificationProgressLayout = (LinearLayout) findViewById(R.id.join_certification_progress_linear);
		certificationProgressbar = (ProgressBar) findViewById(R.id.join_certification_progressbar);
		certificationTime = (TextView) findViewById(R.id.join_certification_time_textview);
		// username
		userNameInputLayout = (LinearLayout) findViewById(R.id.join_username_input_linear);
		userNameEdit = (EditText) findViewById(R.id.join_username_input_edittext);
		userNameInputButton = (TextView) findViewById(R.id.join_username_input_ok_button);
		// service_provision
		serviceProvisionLayout = (LinearLayout) findViewById(R.id.join_service_provision_linear);
		serviceSubTitle = (TextView) findViewById(R.id.join_service_sub_title_textview);
		serviceScroll = (ScrollView) findViewById(R.id.join_service_body_scrollview);
		serviceBody = (TextView) findViewById(R.id.join_service_body_textview);
		serviceAgreeButton = (TextView) findViewById(R.id.join_service_agree_button);
		// output listener set
		phoneCountryCodeSpinner.setOnItemSelectedListener(this);
		phoneServiceChecked.setOnClickListener(this);
		phoneServiceDetailBtn.setOnClickListener(this);
		phonePrivacyPolicyChecked.setOnClickListener(this);
		phonePrivacyPolicyDetailBtn.setOnClickListener(this);
		phoneNumberButton.setOnClickListener(this);
		// addTextChangedListener
		onTextChangedListener();
		certificationSendButton.setOnClickListener(this);
		certificationRedemandButton.setOnClickListener(this);
		userNameInputButton.setOnClickListener(this);
		serviceAgreeButton.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		CountryNameAdapter = ArrayAdapter.createFromResource(this,
				R.array.country_name, R.layout.spinner_item);

		CountryCodeAdapter = ArrayAdapter.createFromResource(this,
				R.array.country_code, R.layout.spinner_item);

		// Only the name adapter gets a drop-down layout, because the code adapter is never
		// attached to a view.
		CountryNameAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		phoneCountryCodeSpinner.setAdapter(CountryNameAdapter);
		// Points task manager replies at this activity's handler; onResume repeats this so replies
		// return here after another screen had the target.
		taskMgr = IMTaskManager.getIntance();
		taskMgr.sethTarget(this.handler);

		// With saved PersonalInfo the step is resumed through serviceJoinState; without it, phone
		// input starts with the locale's country.
		PersonalInfo pi = DataManager.getIntance().getPersonalInfo(this);
		if (pi != null) {
			// phone number 가 있는 경우
			phoneNumberEdit.setText(pi.getMobile());
			phoneCountryCodeTextView.setText("+" + pi.getTelCountry());
			serviceJoinState();
		} else {
			phoneNumberInput(StateLayout.EPHONE_NUMBER, true);
		}

		// After either branch the number field and both agreement boxes are cleared, so the OK
		// button ends up disabled until the user types and accepts again.
		phoneNumberEdit.setText("");
		phoneServiceChecked.setChecked(false);
		phonePrivacyPolicyChecked.setChecked(false);
		phoneServiceChecked.setText(R.string.join_service_provision_service_check);
		phonePrivacyPolicyChecked.setText(R.string.join_service_provision_privacy_policy_agree_check);
		// join button 활성 or 비 활성
		isPhoneNumberButtonEnabled();
		isPhoneNumberButtonEnabled();
	}

	/**
	 * 전화번호 입력 layout
	 * 
	 * @param state
	 * @param fristCountryCode
	 */
	public void phoneNumberInput(StateLayout state, boolean fristCountryCode) {
		// Saving EPHONE_NUMBER here means a restart resumes at phone input unless a later step
		// changes it.
		setStateLayout(state);
		currLinearLayout = phoneNumberInputLayout;
		phoneNumberInputLayout.setVisibility(View.VISIBLE);
		license = readLicenseFromResource(R.raw.license);
		privacyPolicy = readLicenseFromResource(R.raw.privacy_policy);
		titleText.setText(R.string.join_membership_phone_input_title);
		phoneNumberEdit.requestFocus();
		isPhoneNumberButtonEnabled();
		imm.showSoftInput(phoneNumberEdit, 0);
		// fristCountryCode true takes the country from the device locale and clears the number.
		// False matches the saved telCountry against country_code and keeps the typed number, for
		// returns from a popup or from the code screen; no match gives index 0.
		int countryCodeIndex = 0;
		strPhoneNumber = "";
		if (fristCountryCode == false) {
			PersonalInfo p = DataManager.getIntance().getPersonalInfo(this);
			if (p != null) {
				String countryCode = p.getTelCountry();
				countryCodeIndex = getCurrentCountryNumberIndex(countryCode);
			}
			strPhoneNumber = phoneNumberEdit.getText().toString().trim();
		} else {
			countryCodeIndex = getCurrentCountryNumberIndex();
			phoneNumberEdit.setText("");
		}
		phoneNumberEdit.setText(strPhoneNumber);
		phoneNumberEdit.setSelection(phoneNumberEdit.getText().toString()
				.trim().length());
		// Selecting a spinner position triggers onItemSelected, which rewrites the "+code" label
		// that later steps read back with substring(1).
		phoneCountryCodeSpinner.setSelection(countryCodeIndex);
		// The keyboard's Done action runs the same processing as the OK button.
		phoneNumberEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							phoneNumberInputProcess();
							handled = true;
						}
						return handled;
					}
				});
	}

	/**
	 * 인증 layout pass
	 * 
	 * @param state
	 */
	public void smsCertification(StateLayout state) {
		setStateLayout(state);
		// EditTextTemp is the field the delayed keyboard message 20000 shows the soft keyboard
		// for.
		EditTextTemp = certificationNumberEdit;
		currLinearLayout = certificationLayout;
		certificationLayout.setVisibility(View.VISIBLE);
		titleText.setText(R.string.join_sms_certification_title);
		certificationNumberEdit.setText("");
		certificationNumberEdit.requestFocus();
		certificationSendButton.setEnabled(true);
		// Expects a non-empty number, because charAt(0) throws on "". Example: "+82" and
		// "01012345678" give "+82 1012345678" followed by the sent-message text; without a leading
		// 0 the number is used whole.
		String mobile = phoneNumberEdit.getText().toString();
		String country = phoneCountryCodeTextView.getText().toString()
				.substring(1);
		String phoneNum = "";
		if (mobile.charAt(0) == '0') {
			phoneNum = "+" + country + " " + mobile.substring(1);
		} else {
			phoneNum = "+" + country + " " + mobile;
		}
		phoneNum = phoneNum + getString(R.string.join_sms_certification_number_send);
		certificationSubTitle.setText(phoneNum);
		certificationNumberEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							smsCertificationProcess();
							handled = true;
						}
						return handled;
					}
				});
		// 자동 친구 등록 상태면 확인 팝업을 띄운다
		if (state == StateLayout.EAUTO_FRIENT_REG_POPUP) {
			joinDialogPopup(StateLayout.EAUTO_FRIENT_REG_POPUP, getString(R.string.join_membership_title_popup3), getString(R.string.join_membership_popup3), false);
		}
		// Shows the keyboard after 500 ms; both handlerMsg and process() treat 20000 as the
		// keyboard request for EditTextTemp.
		handler.sendEmptyMessageDelayed(20000, 500);
	}

	/**
	 * 닉네임 입력 layout
	 */
	public void usernameInput() {
		// Saving EUSERNAME first is what lets serviceJoinState reopen this step after a restart.
		setStateLayout(StateLayout.EUSERNAME);
		EditTextTemp = userNameEdit;
		// The SMS stage is over, so the send-status and incoming-SMS receivers are unregistered
		// and nulled to prevent double unregistering.
		if (smsSender != null) {
			unregisterReceiver(smsSender);
			smsSender = null;
		}
		if (rcvIncoming != null) {
			unregisterReceiver(rcvIncoming);
			rcvIncoming = null;
		}
		currLinearLayout = userNameInputLayout;
		userNameInputLayout.setVisibility(View.VISIBLE);
		// Requires PersonalInfo to exist; storing it persists the state just set by
		// setStateLayout.
		DataManager.getIntance().getPersonalInfo(this).store();
		titleText.setText(R.string.join_username_input_text_title);
		userNameInputButton.setEnabled(true);
		userNameEdit.setText("");
		userNameEdit.requestFocus();
		userNameEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							usernameInputProcess();
							handled = true;
						}
						return handled;
					}
				});
		handler.sendEmptyMessageDelayed(20000, 500);
	}

	/**
	 * @param serviceGeneration true 면 이용약관, false 면 개인정보 취급방침
	 */
	public void serviceProvision(boolean serviceGeneration) {
		// Output layout 닫기
		currLinearLayout.setVisibility(View.GONE);
		// state set
		setStateLayout(StateLayout.ESERVER_PROVISION);
		// Hides whatever step was showing and swaps in the document view; onBackPressed reverses
		// this by returning to the phone input layout.
		currLinearLayout = serviceProvisionLayout;
		serviceProvisionLayout.setVisibility(View.VISIBLE);
		titleText.setText(R.string.join_service_provision_title);
		serviceScroll.smoothScrollTo(0, 0);
		if (serviceGeneration) {
			serviceSubTitle.setText(R.string.join_service_provision_text_title1);
			serviceBody.setText(license);
			isServiceDetai = true;
		} else {
			serviceSubTitle.setText(R.string.join_service_provision_text_title2);
			serviceBody.setText(privacyPolicy);
			isServiceDetai = false;
		}

		// The phone field's window token is used because this screen is opened only from the phone
		// input step's detail buttons.
		imm.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
	}

	/**
	 * Compares the locale's country code exactly against country_code_alpha2 and returns its index
	 * for the spinner; an unknown country selects entry 0.
	 */
	public int getCurrentCountryNumberIndex() {
		String str = getResources().getConfiguration().locale.getCountry();
		String[] countryCodeAlpha2 = getResources().getStringArray(
				R.array.country_code_alpha2);
		int i = 0;
		// When nothing matches the loop ends with i equal to the array length, which is turned
		// into index 0 below.
		for (i = 0; i < countryCodeAlpha2.length; i++) {
			if (countryCodeAlpha2[i].compareTo(str) == 0) {
				break;
			}
		}
		// 리스트 중 찾지 못하면 첫 항목으로 set
		if (i == countryCodeAlpha2.length) {
			i = 0;
		}
		return i;
	}

	/**
	 * @param countryNumber
	 * @return
	 */
	public int getCurrentCountryNumberIndex(String countryNumber) {
		// Same search against the numeric country_code array, using the dialling code saved in
		// PersonalInfo, such as a telCountry equal to country_code[i] giving i.
		String[] countryCode = getResources().getStringArray(
				R.array.country_code);
		int i = 0;
		for (i = 0; i < countryCode.length; i++) {
			if (countryCode[i].compareTo(countryNumber) == 0) {
				break;
			}
		}
		// 리스트 중 찾지 못하면 첫 항목으로 set
		if (i == countryCode.length) {
			i = 0;
		}
		return i;
	}

	/**
	 * @param smsCertPopup
	 * @param title
	 * @param message
	 * @param isCancel
	 */
	public void joinDialogPopup(StateLayout smsCertPopup, String title,
			String message, boolean isCancel) {

		// A child activity uses its parent as the dialog context so the dialog attaches to a
		// visible window.
		Activity ac = getParent();
		if (ac == null) {
			ac = this;
		}
		// popup init
		AlertDialog.Builder popup = new AlertDialog.Builder(ac);
		popup.setTitle(title);
		popup.setMessage(message);
		// state set
		setStateLayout(smsCertPopup);
		// ok event
		popup.setPositiveButton(getString(R.string.popup_ok_button_string),
				new DialogInterface.OnClickListener() {
					// The button handlers read stateLayout at click time, not the smsCertPopup
					// argument; the state was set just above and decides which action the OK
					// button runs.
					public void onClick(DialogInterface dialog, int which) {
						if (stateLayout == StateLayout.EPHONE_NUMBER_CERT_POPUP) {
							CheckSubscriber();
						} else if (stateLayout == StateLayout.EPHONE_NUMBER_USEING_POPUP) {
							phoneNumberInputOk(false);
						} else if (stateLayout == StateLayout.EAUTO_FRIENT_REG_POPUP) {
							// 문자 성공
							smsCertificationPopupOk();
						}
					}
				});
		// false 면 ok 만 ture 면 cancel 까지 존재
		if (isCancel) {
			// cancel event
			popup.setNegativeButton(getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						// Cancel on either confirmation popup returns to phone input and keeps the
						// typed number and saved country.
						public void onClick(DialogInterface dialog, int which) {
							if (stateLayout == StateLayout.EPHONE_NUMBER_CERT_POPUP) {
								phoneNumberInput(StateLayout.EPHONE_NUMBER, false);
							} else if (stateLayout == StateLayout.EPHONE_NUMBER_USEING_POPUP) {
								phoneNumberInput(StateLayout.EPHONE_NUMBER, false);
							}
						}
					});
		}
		// Not cancelable, so the popup closes only through one of its buttons.
		popup.setCancelable(false);
		popup.show();
	}
	public void phoneNumberInputProcess() {
		// mobile 셋
		String mobile = PhoneNumberUtils.stripSeparators(phoneNumberEdit
				.getText().toString());
		if (mobile != null && mobile.trim().length() != 0) {
			String telCountry = phoneCountryCodeTextView.getText().toString()
					.substring(1);
			// Creates PersonalInfo on first use or updates it, then stores it before the
			// confirmation popup so the number survives a restart.
			if (DataManager.getIntance().getPersonalInfo(this) == null) {
				IMManager.getInstance(this).setPersonalInfo(telCountry, mobile,
						null);
			} else {
				DataManager.getIntance().getPersonalInfo(this)
						.setTelCountry(telCountry);
				DataManager.getIntance().getPersonalInfo(this).setMobile(mobile);
			}
			DataManager.getIntance().getPersonalInfo(this).store();
			// 확인 팝업창 item 리소스
			joinDialogPopup(
					StateLayout.EPHONE_NUMBER_CERT_POPUP,
					getString(R.string.join_membership_title_popup1),
					phoneNumberEdit.getText().toString()
							+ getString(R.string.join_membership_popup1), true);
			imm.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
		} else {
			// An empty number re-enables the OK button that onClick disabled before calling this.
			phoneNumberButton.setEnabled(true);
		}
	}

	public void CheckSubscriber() {
		// Expects a non-empty number. Example: country "82" and mobile "01012345678" give
		// "82+1012345678", while "1012345678" gives "821012345678"; the result then passes through
		// Utils.stringPhoneReplaceAll.
		String mobile = PhoneNumberUtils.stripSeparators(phoneNumberEdit
				.getText().toString());
		String country = phoneCountryCodeTextView.getText().toString()
				.substring(1);
		String phoneNum = "";
		if (mobile.charAt(0) == '0') {
			phoneNum = country + "+" + mobile.substring(1);
		} else {
			phoneNum = country + mobile;
		}
		phoneNum = Utils.stringPhoneReplaceAll(phoneNum);
		// 서버와 인증 시작
		DataManager.getIntance().showProgressDialog(this,
				getString(R.string.waitting_string));
		// Queues code 2018 with the number and returns at once; the progress dialog stays open
		// until a result path cancels it.
		taskMgr.sendMessage(2018, phoneNum);
	}

	/**
	 * @param result
	 */
	public void CheckSubscriberResult(Result result) {
		// Code 0 for a number that is not registered, or registered on this device, continues
		// straight to sending the code. The progress dialog stays open until
		// sendVerificationSmsResult closes it. A number registered elsewhere asks first; any other
		// code closes the dialog with a toast.
		phoneNumberButton.setEnabled(true);
		// 확인 성공?
		if (result.getCode() == 0) {
			// 등록되어 있는 사용자?
			if (IMManager.getInstance(this).isSubscriber()) {
				// 동일 장치?
				if (IMManager.getInstance(this).isDeviceId()) {
					phoneNumberInputOk(false);
				} else {
					DataManager.getIntance().cancelProgressDialog();
					joinDialogPopup(StateLayout.EPHONE_NUMBER_USEING_POPUP,
							null,
							getString(R.string.join_membership_popup2), true);
				}
			} else {
				phoneNumberInputOk(false);
			}
		} else {
			DataManager.getIntance().cancelProgressDialog();
			// toast show
			toastMessage(getString(R.string.join_check_subscriber_fault));
		}
	}

	public void phoneNumberInputOk(final boolean isCheck) {
		// The countdown restarts on every call, which covers both the first send and resends from
		// the redemand button (isCheck true).
		this.timer_start();
		String mobile = PhoneNumberUtils.stripSeparators(phoneNumberEdit
				.getText().toString());
		String country = phoneCountryCodeTextView.getText().toString()
				.substring(1);
		if (mobile != null && mobile.trim().length() != 0) {
			String phoneNum = "";
			// Example: "82" plus "01012345678" gives "821012345678"; unlike CheckSubscriber no "+"
			// is inserted.
			if (mobile.charAt(0) == '0') {
				phoneNum = country + mobile.substring(1);
			} else {
				phoneNum = country + mobile;
			}
			phoneNum = Utils.stringPhoneReplaceAll(phoneNum);
			// With a SIM the code is requested directly and sent from this device; otherwise code
			// 2019 asks the task manager to send it.
			if(DataManager.getIntance().isSim(this)){
				// the code request goes over the network: off the UI thread
				final String[] data = { phoneNum, mobile };
				// selfSubscriver blocks on HTTPS requests, so it runs on a new thread; a false
				// result falls back to code 2019 from that thread.
				new Thread() {
					public void run() {
						boolean ret = selfSubscriver(data[0], data[1]);
						if(ret == false){
							//어쩔 수 없이 서버를 통해 발송
							smsRedemand = isCheck;
							taskMgr.sendMessage(2019, data);
						}
					}
				}.start();
			}	
			else{
				String[] data = { phoneNum, mobile };
				smsRedemand = isCheck;
				taskMgr.sendMessage(2019, data);
			}

			// Registered once per sign-up; the null check prevents a second registration on
			// resend, and usernameInput unregisters it.
			if (rcvIncoming == null) {
				rcvIncoming = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						IMLog.i("[TALKY]", "SMS received");
						Bundle extras = intent.getExtras();
						if (extras != null) {
							// The "pdus" extra holds one raw PDU per part, and parts are decoded
							// and concatenated in order; the sender is taken from the first part.
							Object[] smsExtra = (Object[]) extras.get("pdus");
							String strSms = "New message:\n";
							String senderAddress = null;
							for (int i = 0; i < smsExtra.length; i++) {
								SmsMessage sms = SmsMessage
										.createFromPdu((byte[]) smsExtra[i]);

								strSms += sms.getDisplayMessageBody();
								if (senderAddress == null) {
									senderAddress = sms.getDisplayOriginatingAddress();
								}
							}

							if (strSms != null && strSms.length() != 0) {
								// 문자 내용 중 첫 숫자 토큰을 인증번호로 사용
								String token = null;
								// A message is scanned only if it contains the text of an smsText
								// resource. Then the first space-separated token Utils.isNumber
								// accepts becomes the code; a body with the app name followed by "
								// 482913 " yields "482913".
								for (int i = 0; i < smsText.length; i++) {
									if (strSms.indexOf(getString(smsText[i])) != -1) {
										StringTokenizer stTo = new StringTokenizer(strSms,
												" ");
										while (stTo.hasMoreTokens()) {
											String temp = stTo.nextToken().trim();
											if (Utils.isNumber(temp) == true) {
												token = temp;
												confirmCode = token;
												// Message 5 is EVENT_SMS_RECEIVED_RESULT; handlerMsg
												// writes the code only into an empty certification
												// field.
												handlerMsg.sendEmptyMessage(5);
												break;
											}
										}
									}
								}
							}

							IMLog.i("[TALKY]", "SMS received1 " + strSms.length());
							IMLog.i("[TALKY]", "SMS received1 " + senderAddress);
						}
					}
				};
				this.registerReceiver(rcvIncoming, new IntentFilter(
						"android.provider.Telephony.SMS_RECEIVED"));
			}
		}
	}

	/**
	 * Returns true when this device sent the code by SMS, or when the server answered with "ec"
	 * and the exceed dialog was posted. False tells the caller to fall back to the task manager.
	 * Runs off the main thread, hence runOnUiThread for the dialog.
	 */
	public boolean selfSubscriver(String number, String mobile){
		boolean isOK = true;
		String strUrl = "https://";
		String strVc = "";
		HttpsURLConnection conn = null;
		BufferedReader in = null;

		SystemConfig sconfig = DataManager.getIntance().getSystemConfig(this);
		strUrl = strUrl
				+ sconfig.getProvServer() + ":"
				+ sconfig.getProvServerPort()
				+ "/" + sconfig.getProvChannel() + "/"
				+ "sms"
				+ "/" + "smsVerificationCodeRequest"; 
		// Continues if either argument is non-blank; with both blank nothing is requested and
		// false is returned.
		if ((number != null && number.trim().length() != 0)|| (mobile != null && mobile.trim().length() != 0)) {
			strUrl += "?" + "u=" + URLEncoder.encode(number) ;
			strUrl += "&" + "sms="+ URLEncoder.encode(mobile) ; 
			String respStr = "";
			try {
				int retryCount = 0;
				int respCode;
				//서버에 연결을 요청한다. 연결 실패시 4회까지 retry 한다.
				while (true) {
					retryCount++;
					conn = (HttpsURLConnection) new URL(strUrl).openConnection();//서버 연결
					conn.setReadTimeout(10000);//타임 아웃
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");//http 접속 방법 지정
					// Waits 100 ms after configuring the connection before reading the response
					// code.
					try {Thread.sleep(100);} catch (Exception e) {}//0.1초간 슬립
					respCode = conn.getResponseCode();
					conn.getResponseMessage();
					if (respCode == HttpURLConnection.HTTP_OK || retryCount > 4) {//정상 접속 했다면 응답값을 받을 준비를 한다.
						break;
					}
					conn.disconnect();
				}
				// Response lines are concatenated without separators into respStr for parsing
				// below.
				if (respCode == HttpURLConnection.HTTP_OK) {//응답이 정상이면 응답값을 읽는다. (인증값)
					in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 1024);
					String str = "";
					while ((str = in.readLine()) != null) {
						respStr += str;
					}
				} else {//error
					return false;
				}
			} catch (UnknownHostException e) {
				// 호스트를 찾지 못했을 때 프로비저닝 서버 IP 가 설정되어 있으면 한 번 더 요청한다.
				String provServerIp = SessionContext.getInstance().getSystemConfig().getProvServerIp();
				if (provServerIp != null && provServerIp.trim().length() != 0) {
					strUrl = "https://" + provServerIp + ":" + sconfig.getProvServerPort() + "/" + sconfig.getProvChannel() + "/sms/smsVerificationCodeRequest?u=" + URLEncoder.encode(number) + "&sms=" + URLEncoder.encode(mobile);
					in = null;
					conn = null;
					respStr = "";
					try {
						int retryCount = 0;
						int respCode;
						while (true) {
							retryCount++;
							conn = (HttpsURLConnection) new URL(strUrl).openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false);
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");
							try {Thread.sleep(100);} catch (Exception e2) {}
							respCode = conn.getResponseCode();
							conn.getResponseMessage();
							if (respCode == HttpURLConnection.HTTP_OK || retryCount > 4) {
								break;
							}
							conn.disconnect();
						}
						if (respCode == HttpURLConnection.HTTP_OK) {
							in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 1024);
							String str = "";
							while ((str = in.readLine()) != null) {
								respStr += str;
							}
						} else {
							return false;
						}
					} catch (Exception e2) {
					} finally {
						try {
							if (in != null) in.close();
						} catch (Exception e2) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				return false;
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}
			IMLog.e("[TALKY]", "sms  Subscriber  " + respStr.length());
			// Utils.makeProperties splits the response on commas into keys. "result" equal to "ok"
			// (any case) takes the code from "vc", and "ec" triggers the exceed dialog. Anything
			// else, or a missing "result", returns false.
			Properties out = Utils.makeProperties(respStr, ",");
			if(out.containsKey("result")){
				String result = out.getProperty("result").toLowerCase();
				if (result.equals("ok")) {
					// 성공 일때
					if(out.containsKey("vc") ){
						// If "vc" is absent, strVc stays "" and the message is still sent.
						strVc = out.getProperty("vc");
					}
				}
				else {
					// Error 일때
					if(out.containsKey("ec") ){
						runOnUiThread(new Runnable() {
							public void run() {
								confirmationNumberExceedDialog();
							}
						});
						return true;
					}
					isOK = false;
				}
			}
			else{
				isOK = false;
			}

			if(isOK){
				// 인증번호를 문자로 발송 해 주자
				String strFristm =  getString(R.string.subscriver_frist_string);
				String strEnd = getString(R.string.subscriver_end_string);
				String strLimit = getString(R.string.sms_effective_time);
				String messages = "" + strFristm + " " + strVc + " . " + strEnd + " ( " + strLimit +" )";		
				this.sendSMS(number, messages, mobile);
			}
		}
		else {
			isOK = false;
		}
		return isOK;
	}


	//SMS 전송 및 전송 결과 수신
	private void sendSMS(String phoneNumber, final String message, final String mobile) {
		// SMS_SENT status comes back through smsSender. RESULT_OK posts a fresh Result, and the
		// four listed radio or PDU errors post code 133, which handlerMsg answers with a resend
		// through the task manager; other status codes post nothing.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		smsSender = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				IMLog.e("[TALKY]", "sendSMS ok" + getResultCode());
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					IMLog.e("[TALKY]", "sendSMS ok");
					Message hMsg = Message.obtain();
					Result result = new Result();
					hMsg.obj = result;
					hMsg.what = EVENT_SEND_SMS_RESULT;
					handlerMsg.sendMessage(hMsg);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					IMLog.e("[TALKY]", "sendSMS fail");
					Message hMsg2 = Message.obtain();
					Result result2 = new Result();
					result2.setCode(133);
					hMsg2.obj = result2;
					hMsg2.what = EVENT_SEND_SMS_RESULT;
					handlerMsg.sendMessage(hMsg2);
					break;

				}
			}
		};

		registerReceiver(smsSender, new IntentFilter(SENT));

		SmsManager sms = SmsManager.getDefault();

		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		int simNstate = tm.getSimState();
		// With the SIM state absent nothing is sent and no status is posted; a throwing
		// sendTextMessage only shows a toast.
		if (simNstate != TelephonyManager.SIM_STATE_ABSENT) {
			try {
				sms.sendTextMessage(mobile, null, message, sentPI, deliveredPI);
			} catch (Exception e) {
				Toast.makeText(JoinMembershipActivity.this, getString(R.string.join_sms_send_fault),
				Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * @param sendSmsResult
	 * @param redemand
	 */
	public void sendVerificationSmsResult(Result sendSmsResult,
			boolean redemand) {
		// Code 0 toasts success and, unless this was a resend, swaps the phone layout for the code
		// screen. Failure shows the exceed dialog once and clears its flag, or else a toast.
		DataManager.getIntance().cancelProgressDialog();
		if (sendSmsResult.getCode() == 0) {
			// toast show
			toastMessage(getString(R.string.join_sms_send_success));
			if (!redemand) {
				phoneNumberInputLayout.setVisibility(View.GONE);
				smsCertification(StateLayout.ESMS_CERT);
			}
		} else {
			// 번호 인증 횟수 제한 초과 시 안내 팝업
			if(DataManager.getIntance().isConfirmationNumberExceed() == true){
				this.confirmationNumberExceedDialog();
				DataManager.getIntance().setConfirmationNumberExceed(false);
			}
			else{
				// toast show
				toastMessage(getString(R.string.join_sms_send_fault));
			}
		}
	}

	/**
	 * The OK button is enabled only when both agreement boxes are ticked and the trimmed number is
	 * non-empty.
	 */
	public void isPhoneNumberButtonEnabled() {
		if ((phoneNumberEdit != null)
				&& (phoneNumberEdit.getText().toString().trim().length() == 0)) {
			isPhoneNumberEditEmpty = true;
		} else {
			isPhoneNumberEditEmpty = false;
		}
		if (phoneServiceChecked.isChecked() == true
				&& phonePrivacyPolicyChecked.isChecked() == true
				&& (isPhoneNumberEditEmpty == false)) {
			phoneNumberButton.setEnabled(true);
		} else {
			phoneNumberButton.setEnabled(false);
		}
	}

	/**
	 * OK on the verification-success popup leaves the code screen for name input.
	 */
	public void smsCertificationPopupOk() {
		// Output layout 닫기
		certificationLayout.setVisibility(View.GONE);
		// usernameInput
		usernameInput();
	}

	public void smsCertificationOk() {
		// Same number formatting as phoneNumberInputOk; code 2020 receives {formatted number,
		// typed code, typed mobile} in that order.
		String mobile = PhoneNumberUtils.stripSeparators(phoneNumberEdit
				.getText().toString());
		String country = phoneCountryCodeTextView.getText().toString()
				.substring(1);
		String phoneNum = "";
		if (mobile.charAt(0) == '0') {
			phoneNum = country + mobile.substring(1);
		} else {
			phoneNum = country + mobile;
		}
		phoneNum = Utils.stringPhoneReplaceAll(phoneNum);
		String sec = certificationNumberEdit.getText().toString();
		DataManager.getIntance().showProgressDialog(this,
				getString(R.string.waitting_string));
		String data[] = { phoneNum, sec, mobile };
		taskMgr.sendMessage(2020, data);
	}

	/**
	 * @param smsVerificationResult
	 */
	public void smsVerificationResult(Result smsVerificationResult) {
		// Success opens the auto-registration popup, whose OK leads to name entry; failure
		// re-enables the send button and toasts.
		DataManager.getIntance().cancelProgressDialog();
		certificationSendButton.setEnabled(true);
		if (smsVerificationResult.getCode() == 0) {
			// 성공 이용 중 입니다 팝업
			joinDialogPopup(StateLayout.EAUTO_FRIENT_REG_POPUP, getString(R.string.join_membership_title_popup3),
					getString(R.string.join_membership_popup3), false);
		} else {
			// 실패
			// toast show
			toastMessage(getString(R.string.join_sms_verification_fault));
		}
	}

	/**
	 * 회원 등록이 완료되었습니다.
	 */
	public void MembershipJoinSuccess() {
		// Requires PersonalInfo; the name is stored before startLogin, which reads it back from
		// PersonalInfo.
		DataManager.getIntance().getPersonalInfo(this).setName(userNameEdit.getText().toString().trim());
		DataManager.getIntance().getPersonalInfo(this).setFirstStartCheck(true);
		DataManager.getIntance().getPersonalInfo(this).store();
		// 회원 가입 로그인 진행
		startLogin();
		DataManager.getIntance().isfriendwait = true;
	}

	public void usernameInputProcess() {
		// A blank name only toasts. Otherwise the button stays disabled until EVENT_LOGIN_ERROR
		// re-enables it.
		if (userNameEdit.getText().toString().trim().length() == 0) {
			toastMessage(getString(R.string.join_membership_name_input_err));
		} else {
			imm.hideSoftInputFromWindow(
					userNameEdit.getWindowToken(), 0);
			userNameInputButton.setEnabled(false);
			MembershipJoinSuccess();
		}
	}

	public void smsCertificationProcess() {
		// An empty code re-enables the send button that onClick disabled; otherwise verification
		// is requested.
		int num = certificationNumberEdit.getText().toString().trim().length();
		if (num == 0) {
			// toast show
			toastMessage(getString(R.string.join_sms_verification_number_input_fault));
			certificationSendButton.setEnabled(true);
		} else {
			imm.hideSoftInputFromWindow(certificationNumberEdit.getWindowToken(),
					0);
			smsCertificationOk();
		}
	}

	public void serviceJoinState() {
		// Only a saved EUSERNAME ordinal reopens the name step. Every other saved state, including
		// popups and the code screen, restarts phone input with the locale's country.
		int state = DataManager.getIntance()
				.getPersonalInfo(this).getServiceJoinState();
		if (StateLayout.EUSERNAME.ordinal() == state) {
			stateLayout = StateLayout.EUSERNAME;
			usernameInput();
		} else {
			stateLayout = StateLayout.EPHONE_NUMBER;
			phoneNumberInput(StateLayout.EPHONE_NUMBER, true);
		}
	}

	/**
	 * 서버 로그인
	 */
	public void startLogin() {

		// 로그인 시작
		if (taskMgr != null) {
			// Nothing happens if taskMgr is null; otherwise the progress dialog stays open until a
			// login result closes it or the activity leaves.
			DataManager.getIntance().showProgressDialog(this,
					getString(R.string.waitting_string));
			// 뽑기
			String country = DataManager.getIntance().getPersonalInfo(this)
					.getTelCountry();
			String mobile = DataManager.getIntance().getPersonalInfo(this)
					.getMobile();
			// 닉네임 전송
			String userName = DataManager.getIntance().getPersonalInfo(this)
					.getName();
			String categoryName = "android";
			String versionName = Build.VERSION.RELEASE;
			// Flags the contact database as changed in the session context before login starts.
			SessionContext.getInstance().setContactDbChanged(true);

			String phoneNum = "";

			// Without a saved mobile, sign-up returns to phone input instead of logging in.
			if (mobile == null || mobile.trim().length() == 0) {
				DataManager.getIntance().cancelProgressDialog();
				currLinearLayout.setVisibility(View.GONE);
				phoneNumberInput(StateLayout.EPHONE_NUMBER, true);
				return;
			}

			if (mobile.charAt(0) == '0') {
				phoneNum = country + mobile.substring(1);
			} else {
				phoneNum = country + mobile;
			}
			phoneNum = Utils.stringPhoneReplaceAll(phoneNum);

			// Queued as code 2003 in fixed positions: formatted number, name, "android", then the
			// OS release string.
			ArrayList<String> params = new ArrayList<String>();
			// msisdn

			if (mobile != null && mobile.trim().length() > 0) {

				params.add(0, phoneNum);
				params.add(1, userName);
				params.add(2, categoryName);
				params.add(3, versionName);
				taskMgr.sendMessage(2003,
						params);
			}
		}
	}

	/**
	 * @param resourceid
	 */
	public String readLicenseFromResource(int resourceid) {

		// Reads a raw text resource line by line; readLine drops line endings, so "\n" is added
		// back, keeping blank lines as paragraph breaks. An IOException returns "".
		BufferedReader in = new BufferedReader(new InputStreamReader(
				getResources().openRawResource(resourceid)), 1024);
		StringBuilder licenseString = new StringBuilder();
		String line;

		try {
			while ((line = in.readLine()) != null) {
				if (TextUtils.isEmpty(line)) {
					licenseString.append("\n");
				} else {
					licenseString.append(line + "\n");
				}
			}
			return licenseString.toString();

		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * timer
	 */
	public void timer_start() {
		// Cancelling before start lets a running countdown restart from the full 600000 ms; the
		// clock fields and bar are reset and the progress view replaces the resend button.
		sms_count_timer.cancel();
		sms_count_timer.start();
		minute = SMS_TIME_MINUTE;// 9
		second = SMS_TIME_SECOND;// 60
		certificationProgressbar.setProgress(PROGRESSBAR_SET);
		certificationProgressbar.setMax(PROGRESSBAR_MAX);
		certificationRedemandLayout.setVisibility(View.INVISIBLE);
		certificationProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the countdown and shows the resend option in place of the clock.
	 */
	public void timer_end() {
		sms_count_timer.cancel();
		certificationRedemandLayout.setVisibility(View.VISIBLE);
		certificationProgressLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * @param state
	 */
	public void setStateLayout(StateLayout state) {
		// Writes only on a real change; PersonalInfo is saved each time, and nothing is saved
		// before it exists.
		if (this.stateLayout != state) {
			this.stateLayout = state;
			int join_state = this.stateLayout.ordinal();
			if (DataManager.getIntance().getPersonalInfo(this) != null) {
				DataManager.getIntance().getPersonalInfo(this)
						.setServiceJoinState(join_state);
				DataManager.getIntance().getPersonalInfo(this).store();
			}
		}
	}

	CountDownTimer sms_count_timer = new CountDownTimer(SMS_TIMER_MAX_TIME,
			SMS_TIMER_TICK_TIME) {

		@Override
		public void onFinish() {
			timer_end();
		}

		@Override
		public void onTick(long millisUntilFinished) {	
			// Once progress passes the bar maximum, further ticks change nothing.
			if(certificationProgressbar.getProgress() > certificationProgressbar.getMax()){
				return;
			}
			// Example: second 1, minute 9 becomes second 0 and shows "09 : 00". The rollover below
			// then sets 60 and minute 8, so the next tick shows "08 : 59". At minute 0 the second
			// stops at 0 and "00 : 00" stays. The format assumes minute is below 10.
			if (second > 0 && minute >= 0) {
				second--;
			}
			if (second < 10 && second >= 0) {
				certificationTime.setText("0" + minute + " : " + "0" + second);
			} else {
				certificationTime.setText("0" + minute + " : " + second);
			}
			if (second == 0 && minute > 0) {
				second = 60;
				minute--;
			}
			certificationProgressbar.incrementProgressBy(1);
		}

	};

	/********************************************************************************
	 * handler
	 ********************************************************************************/
	final Handler handlerMsg = new Handler() {
		// Created on the thread that builds the activity, so these cases run on the main looper;
		// process() and the receivers post here to update views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_INIT_MAIN_TAB:
				if (userNameEdit != null) {
					userNameEdit.setText("");
				}
				Intent intent = new Intent(JoinMembershipActivity.this,
						Main_Tab.class);
				startActivity(intent);
				finish();
				break;
			case EVENT_CHECK_SUBSCRIVER_RESULT:
				Result result = (Result) msg.obj;
				CheckSubscriberResult(result);
				break;
			case EVENT_SEND_SMS_RESULT:
				Result sendSmsResult = (Result) msg.obj;

				// 133 comes from sendSMS's failure branch; the server is then asked to send the
				// code with smsRedemand false, so a success moves the user to the code screen.
				if(sendSmsResult.getCode() == 133){
					String mobile = PhoneNumberUtils.stripSeparators(phoneNumberEdit.getText().toString());
					String country = phoneCountryCodeTextView.getText().toString().substring(1);
					String phoneNum = null;
					// A cleared number field abandons the fallback.
					if(mobile==null || mobile.trim().length() == 0){
						return;
					}

					if (mobile.charAt(0) == '0') {
						phoneNum = country + mobile.substring(1);
					} else {
						phoneNum = country + mobile;
					} 
					phoneNum = Utils.stringPhoneReplaceAll(phoneNum);

					String[] data = { phoneNum, mobile };
					smsRedemand = false;
					taskMgr.sendMessage(2019, data);

				}
				else {
					sendVerificationSmsResult(sendSmsResult, smsRedemand);
				}
				break;
			case EVENT_SMS_VERIFICATION_RESULT:
				Result smsVerificationResult = (Result) msg.obj;
				smsVerificationResult(smsVerificationResult);
				break;
			case EVENT_LOGIN_ERROR:
				DataManager.getIntance().cancelProgressDialog();
				if (stateLayout == StateLayout.EUSERNAME) {
					userNameInputButton.setEnabled(true);
				}
				toastMessage(getString(R.string.join_login_fault));
				break;
			case EVENT_SMS_RECEIVED_RESULT:
				// Fills the received code only into an empty field, so a code the user is typing
				// is not overwritten; confirmCode is then reset.
				if (confirmCode != null) {
					if (confirmCode.length() != 0
							&& certificationNumberEdit.getText().length() == 0) {
						certificationNumberEdit.setText(confirmCode);
						certificationNumberEdit.setSelection(certificationNumberEdit.getText().length());
						confirmCode = "";
					}
				}
				break;
			// 키보드 표시
			case 20000:
				InputMethodManager immEditText = null;
				immEditText = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (EditTextTemp != null) {
					immEditText.showSoftInput(EditTextTemp,
							InputMethodManager.SHOW_FORCED);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void process(Message msg) {
		// hMsg is obtained for every call but sent only by the forwarding cases.
		Message hMsg = Message.obtain();

		switch (msg.what) {
		// 로그인 결과
		case 1001:
			Result loginResult = (Result) msg.obj;
			if (loginResult != null) {
				// Codes 0 and 3 open Main_Tab and close this screen; any other code queues 2002.
				if (loginResult.getCode() != 0 && loginResult.getCode() != 3) {
					taskMgr.sendMessage(2002);
					break;
				}
				// Main_Tab 으로 이동
				Intent ontent1 = new Intent(JoinMembershipActivity.this,
						Main_Tab.class);
				startActivity(ontent1);
				finish();
			}
			break;
		// 로그인 실패
		case 1002:
			Result c_reError2 = (Result) msg.obj;
			// Codes 1, 2 and 121 report a login error on this screen; every other code opens the
			// main tab.
			if (c_reError2.getCode() == 1 || c_reError2.getCode() == 2
					|| c_reError2.getCode() == 121) {
				hMsg.obj = msg.obj;
				// EVENT_LOGIN_ERROR;
				hMsg.what = EVENT_LOGIN_ERROR;
				handlerMsg.sendMessage(hMsg);
			} else {
				handlerMsg.sendEmptyMessage(EVENT_INIT_MAIN_TAB);
			}
			break;
		case 1003:
			DataManager.getIntance().cancelProgressDialog();
			IMError error = (IMError) msg.obj;
			// Only an error relating to command 1000 opens the main tab; other errors just close
			// the progress dialog.
			if (error.getRelatesToCommand() == 1000L) {
				// Main_Tab 으로 이동
				Intent ontent2 = new Intent(JoinMembershipActivity.this,
						Main_Tab.class);
				startActivity(ontent2);
				finish();
			}
			break;
		// 인증번호 확인결과
		case 1029:
			// EVENT_CHECK_SUBSCRIVER_RESULT
			Result result = (Result) msg.obj;
			hMsg.obj = result;
			hMsg.what = EVENT_CHECK_SUBSCRIVER_RESULT;
			handlerMsg.sendMessage(hMsg);
			break;
		// 인증번호전송결과
		case 1030:
			// EVENT_SEND_SMS_RESULT;
			Result sendSmsResult = (Result) msg.obj;
			hMsg.obj = sendSmsResult;
			hMsg.what = EVENT_SEND_SMS_RESULT;
			handlerMsg.sendMessage(hMsg);
			break;
		// 인증번호검증결과(회원가입결과)
		case 1031:
			// EVENT_SMS_VERIFICATION_RESULT;
			Result smsVerificationResult = (Result) msg.obj;
			hMsg.obj = smsVerificationResult;
			hMsg.what = EVENT_SMS_VERIFICATION_RESULT;
			handlerMsg.sendMessage(hMsg);
			break;
		// 키보드 표시
		case 20000:
			InputMethodManager immEditText = null;
			immEditText = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			if (EditTextTemp != null) {
				immEditText.showSoftInput(EditTextTemp,
						InputMethodManager.SHOW_FORCED);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before joinInit looks up its views.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.join_membership_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.joinInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims task manager replies for this screen and records screen id 6 in the session
		// context.
		IMTaskManager.getIntance().sethTarget(this.handler);
		SessionContext.getInstance().setCurrentScreen(6);
		DataManager.getIntance().isbackgroundPhoneBook = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (phoneNumberEdit != null) {
			// Reapplies the current number, check states and agreement labels to the views.
			phoneNumberEdit.setText(phoneNumberEdit.getText());
		}
		if (phoneServiceChecked != null) {
			phoneServiceChecked.setChecked(phoneServiceChecked.isChecked());
			phoneServiceChecked.setText(R.string.join_service_provision_service_check);
		}
		if (phonePrivacyPolicyChecked != null) {
			phonePrivacyPolicyChecked.setChecked(phonePrivacyPolicyChecked.isChecked());
			phonePrivacyPolicyChecked.setText(R.string.join_service_provision_privacy_policy_agree_check);
		}		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any progress dialog and hides the keyboard of the field EditTextTemp points to.
		DataManager.getIntance().cancelProgressDialog();
		InputMethodManager immEditText = null;
		immEditText = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (EditTextTemp != null) {
			immEditText.hideSoftInputFromWindow(EditTextTemp.getWindowToken(),0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.join_phone_service_checkbox:
		case R.id.join_phone_privacy_checkbox:
			isPhoneNumberButtonEnabled();
			break;
		case R.id.join_phone_service_detail_button:
			serviceProvision(true);
			break;
		case R.id.join_phone_privacy_detail_button:
			serviceProvision(false);
			break;
		case R.id.join_phone_input_ok_button:
			// Disabled before processing to block repeated taps; phoneNumberInputProcess or
			// CheckSubscriberResult enables it again.
			phoneNumberButton.setEnabled(false);
			phoneNumberInputProcess();
			// Timer
			sms_count_timer.cancel();
			certificationProgressbar.setProgress(0);
			break;
		case R.id.join_certification_ok_button:
			certificationSendButton.setEnabled(false);
			smsCertificationProcess();
			break;
		case R.id.join_certification_redemand_button:
			phoneNumberInputOk(true);
			break;
		case R.id.join_username_input_ok_button:
			usernameInputProcess();
			break;
		case R.id.join_service_agree_button:
			// Agreeing ticks the checkbox for the shown document, then onBackPressed returns to
			// phone input and recomputes the button.
			if (isServiceDetai) {
				phoneServiceChecked.setChecked(true);
			} else {
				phonePrivacyPolicyChecked.setChecked(true);
			}
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Documents go back to phone input without a prompt, the code screen asks first, and other
		// states fall to the default back action.
		if (stateLayout == StateLayout.ESERVER_PROVISION) {
			currLinearLayout.setVisibility(View.GONE);
			setStateLayout(StateLayout.EPHONE_NUMBER);
			currLinearLayout = phoneNumberInputLayout;
			phoneNumberInputLayout.setVisibility(View.VISIBLE);
			isPhoneNumberButtonEnabled();
		} else if (stateLayout == StateLayout.ESMS_CERT) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.backtothe_phoneNumberInput))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.button_yes),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									currLinearLayout.setVisibility(View.GONE);
									phoneNumberInput(
											StateLayout.EPHONE_NUMBER,
											false);
									// After returning to phone input the countdown stops and the
									// resend option is shown.
									timer_end();
								}
							})
					.setNegativeButton(getString(R.string.button_no),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// 아무것도 안함
								}
							}).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Example: position i shows "+" followed by country_code[i]; later steps drop the "+" with
		// substring(1).
		phoneCountryCodeTextView.setText("+"
				+ String.valueOf(CountryCodeAdapter.getItem(pos)));

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onTextChangedListener() {
		// Each edit recomputes the empty flag and the OK button's enabled state.
		phoneNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phoneNumberEdit.getText().toString().trim().length() == 0) {
					isPhoneNumberEditEmpty = true;
				} else {
					isPhoneNumberEditEmpty = false;
				}
				isPhoneNumberButtonEnabled();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void toastMessage(String message) {
		// Toasts go through the task manager as code 4003 with the text, not through Toast
		// directly.
		IMTaskManager.getIntance().sendMessage(4003,
				message);
	}
	
	/**
	 * 번호 인증 제한 팝업창
	 */
	public void confirmationNumberExceedDialog(){

		// Shown when the code request limit is exceeded; its only button closes the progress
		// dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.confirmation_failure))
		.setMessage(getString(R.string.confirmation_failure_message))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						DataManager.getIntance().cancelProgressDialog();
					}
				}).show();
	}
}
