/*
 * Shows one address-book contact's name and formatted phone number and lets the user invite them
 * by SMS through the platform messaging app. onCreate reads the contact from the launching
 * intent's extras and builds the invite text. It then posts EVENT_INIT so that init fills in the
 * views and wires the send button to sendSMS. The screen closes once a messaging app has been
 * started. The isfinish field and the shared DataManager ispassword flag work together across
 * onPause, onResume and onRestart, so that leaving other than by a deliberate exit makes the next
 * return call callPasswordActivity.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.TextView;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class FriendAddressInviteActivity extends IMActivity {

    // TOP
    String addressName;
    String addressPhoneNumber;
    String addressPhoneCountryCode;
    /**
     * Set to true just before each deliberate exit (back key, started SMS app, confirmed success
     * dialog) so that onPause does not raise the shared ispassword flag.
     */
    boolean isfinish = false;
    String msg;

    TextView sendInviteButton;
    boolean isSendSmsSuccess;

    static final int EVENT_INIT = 501;
    static final int EVENT_TELL_A_FRIEND_RESULT = 502;
    static final int EVENT_SEND_SMS_RESULT = 2;

    /**
     * Created on the main thread, so its messages run there. EVENT_SEND_SMS_RESULT closes the
     * progress dialog and shows the success popup only for a Result code of 0, and the failure
     * popup for any other code.
     */
    final Handler handlerMsg = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_INIT:
                    init();
                    break;  
                case EVENT_SEND_SMS_RESULT:
                    DataManager.getIntance().cancelProgressDialog();
                    Result result2 = (Result) msg.obj;
                    if (result2.getCode() == 0) {
                        onPopupDlg(true);
                    } else {
                        onPopupDlg(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };  

    @Override
    public void process(Message msg) {
        // Task-manager messages are copied onto a fresh Message and reposted to handlerMsg instead
        // of being handled on the calling thread.
        Message hMsg = Message.obtain();

        switch (msg.what) {
            case 1038:
                hMsg.obj = msg.obj;
                hMsg.what = EVENT_TELL_A_FRIEND_RESULT;
                handlerMsg.sendMessage(hMsg);
                break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.getIntance().ispassword = false;

        setContentView(R.layout.friend_address_invite_activity);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // TOP
        addressName = getIntent().getExtras().getString("name");
        addressPhoneNumber = getIntent().getExtras().getString("phonenumber");
        addressPhoneCountryCode = getIntent().getExtras().getString("country_code");
        
        Locale locale = getResources().getConfiguration().locale;

        // For a Korean locale the user's own name is inserted after the line break, before the
        // closing text.
        if (locale.getLanguage().equals("ko")) {
            String username = DataManager.getIntance().getPersonalInfo(this).getName();
            msg =  getString(R.string.invite_sms_frist_string) + "\n" + username + getString(R.string.invite_sms_end_string);      
        } else {
            msg =  getString(R.string.invite_sms_frist_string) + "\n" + getString(R.string.invite_sms_end_string);      
        }
        
        // Makes this screen's handler the task manager's target; onResume sets it again each time
        // the screen comes back.
        IMTaskManager.getIntance().sethTarget(handler);

        // init is posted instead of called directly, so it runs on handlerMsg after onCreate has
        // returned.
        Message hMsg = Message.obtain();
        hMsg.what = EVENT_INIT;
        handlerMsg.sendMessage(hMsg);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DataManager.getIntance().callPasswordActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMTaskManager.getIntance().sethTarget(handler);
        
        SessionContext.getInstance().setCurrentScreen(3);

        if (DataManager.getIntance().ispassword) {
            DataManager.getIntance().callPasswordActivity(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // An interruption such as the home key leaves isfinish false, so the flag is raised and
        // onResume will call callPasswordActivity.
        if (!isfinish) {
            DataManager.getIntance().ispassword = true;
        }
    }
    
    @Override
    public void onStop(){
        super.onStop();
        
        DataManager.getIntance().cancelProgressDialog();
    }

    @Override
    public void onBackPressed() {
        DataManager.getIntance().ispassword = false;
        isfinish = true;

        super.onBackPressed();
    }

    public void init() {
        TextView nameText = (TextView) findViewById(R.id.friend_address_name);
        TextView phoneText = (TextView) findViewById(R.id.friend_address_phonenumber);

        // The watcher is added before setText so that the number is formatted as it is set.
        phoneText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        nameText.setText(addressName);
        phoneText.setText(addressPhoneNumber);

        sendInviteButton = (TextView) findViewById(R.id.friend_address_invite_send_button);
        sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS(addressPhoneNumber, msg, null);
            }
        });
    }

    public void onPopupDlg(boolean in_isSuccess) {
        
        // When this screen is hosted inside a parent activity, the dialog is built on the parent;
        // otherwise this activity is used.
        Activity ac = getParent();
        if (ac == null) {
            ac = this;
        }
        
        String message = getString(R.string.friend_address_invite_send_success);
        if( !in_isSuccess ){
            message = getString(R.string.friend_address_invite_send_fault);
        }
        
        // Kept in a field because the dialog's click listener reads it: only a successful send
        // closes the screen on OK.
        isSendSmsSuccess = in_isSuccess;

        new AlertDialog.Builder(ac)

        .setMessage(message)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {    
                if( isSendSmsSuccess ){
                    DataManager.getIntance().ispassword = false;
                    isfinish = true;
                    finish();
                }
            }
        })
        .show();
    }

    private void sendSMS(String phoneNumber, String message, String id) { 
           Uri uri = Uri.parse("smsto:" + phoneNumber); 
           Intent it = new Intent(Intent.ACTION_SENDTO, uri); 

         // The text is turned into bytes with the default charset and decoded as UTF-8. If
         // decoding throws, msg stays null and the intent carries a null body.
         byte[] temp = message.getBytes();
         String msg = null;
         
         try{
             msg = new String(temp,"UTF8");
         }catch(UnsupportedEncodingException e) {
             e.printStackTrace();
         }
           it.putExtra("sms_body", msg); 

           // If no app handles the smsto intent, the exception is swallowed and the screen stays
           // open with nothing shown. Otherwise it finishes with isfinish set, so no password
           // prompt is armed.
           boolean exceptionOccur = false;

            try {
                startActivity(it);
            } catch(ActivityNotFoundException e) {
                exceptionOccur = true;
            } 
           if (!exceptionOccur) {
               isfinish = true;
               finish(); 
           } 
        } 
}
