/*
 * Runs a four-digit numeric passcode screen whose flow is picked by the integer intent extra
 * "MODE", which defaults to 1. A TextWatcher on the EditText lights one indicator per digit. When
 * the text reaches four digits, a delayed STATE_CHANGED message makes the handler call
 * resultPassword, which checks or stores the entry against the system config held by DataManager,
 * then resets the indicators, redraws the prompts and clears the text. Modes 5→3→4 chain inside
 * one screen: verify the current password, take a new one, then confirm it. The static
 * mPassWordActivityShowing flag is set in onResume and cleared on pause, destroy, back and each
 * successful finish.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvono.im.data.SessionContext;

public class PassWordActivity extends IMActivity  {
	
	/**
	 * Used both as a Handler message code and as the mode value 1, so main_state's default and the
	 * handler case share this one constant.
	 */
	public final static int STATE_CHANGED = 1;
	
	ImageView input1; 
	ImageView input2; 
	ImageView input3; 
	ImageView input4; 
	EditText input;
	TextView main_textview;
	TextView sub_textview;
	LinearLayout touch_linear;
	
	/**
	 * Mode 1 checks the entry and sets setPassWordOK; 2 checks and then stores an empty password;
	 * 5 checks the stored one; 3 takes a new one; 4 confirms it. resultPassword moves 5 to 3 and 3
	 * to 4.
	 */
	int main_state = STATE_CHANGED;
	/**
	 * Set after a mismatch so displayMainText shows the failure subtitle; only a match in mode 5
	 * resets it to false.
	 */
	boolean isfail = false;
	
	public static boolean mPassWordActivityShowing = false;
	/**
	 * Holds the stored password in modes 1, 2 and 5; in mode 3 it is overwritten with the first
	 * new entry, which mode 4 compares against.
	 */
	String oldPassword = "";
	String newPassword = "";
	String resultPassword = "";
	
	
	/**
	 * Runs on the main thread, so UI updates and finish() from resultPassword happen there.
	 */
	public final Handler handlerMsg = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Message 20000 only shows the soft keyboard; it is sent 500 ms late from onResume,
			// onRestart and a tap on the layout.
			case 20000 :
				
				if(input != null){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.showSoftInput(input, 2); 
				}
				
				break;
			
			
			case STATE_CHANGED :
				
				// Order matters: evaluate first (this may change main_state or isfail), then reset
				// the indicators, redraw the text for the new state, and clear the field. Clearing
				// fires onTextChanged with length 0, which only clears the indicators.
				resultPassword();
				displayClear();
				displayMainText();
				input.setText("");
				
			}
		}
	};
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
		touch_linear 	= (LinearLayout)findViewById(R.id.settings_password_main_linear);
		input 			= (EditText)findViewById(R.id.settings_password_main_edit);
		main_textview   = (TextView)findViewById(R.id.settings_password_main_textview);
		sub_textview    = (TextView)findViewById(R.id.settings_password_sub_textview);
		
		input1			= (ImageView)findViewById(R.id.settings_password_input1_imageview);
		input2			= (ImageView)findViewById(R.id.settings_password_input2_imageview);
		input3			= (ImageView)findViewById(R.id.settings_password_input3_imageview);
		input4			= (ImageView)findViewById(R.id.settings_password_input4_imageview);
		
		
		
		// Any int passes; a value outside 1 to 5 leaves blank prompts, and the entry is never
		// evaluated.
		main_state = getIntent().getIntExtra("MODE", STATE_CHANGED);
		
		// Registered after input is bound, since the watcher and displayInput read it.
		onTextChangedListener();
		touchLinearLayout(touch_linear);
    }
    
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
    	  super.onActivityResult(requestCode, resultCode, data);
    	  
    	  
    }

    
    protected void onRestart() {
    	super.onRestart();
    	
    	// Restart 시 키패드를 다시 띄움
    	handlerMsg.sendEmptyMessageDelayed(20000, 500);
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		
		SessionContext.getInstance().setCurrentScreen( 15 );
		
		// Runs on every resume, so modes 1, 2 and 5 reload the stored password. Modes 3 and 4
		// leave oldPassword untouched, which keeps the first new entry.
		initPassword();
		
		input.setInputType( InputType.TYPE_CLASS_NUMBER );
		
		handlerMsg.sendEmptyMessageDelayed(20000, 500);		
	
		displayMainText();
		
		mPassWordActivityShowing = true;
		
	}


    @Override
	protected void onPause() {
		super.onPause();
		
		mPassWordActivityShowing = false;
		
		if(input != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
		}
	
	  	
	}
	
    @Override 
	public void onStop() 
	{
		super.onStop();
		
		if(input != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
		}
	}
    
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		
		if(input != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
		}
		
		mPassWordActivityShowing = false;
	  	
	}
    

	
    public void onBackPressed() {
    	
    	// main_state may have moved from 5 to 3 or 4 by now; every mode but 1 takes the default
    	// branch, which clears ispassword instead of setting isAllpassword.
    	switch(main_state)
    	{
      		case STATE_CHANGED :
      			DataManager.getIntance().isAllpassword = true;
		    	mPassWordActivityShowing = false;
		    	FriendListActivity.popUpsInstanceDismiss();
		    	
		    	super.onBackPressed();
		    	break;
	    			
	    	default :
	    			
	    			DataManager.getIntance().ispassword = false;
	    			
	    			mPassWordActivityShowing = false;
	    	    	
	    	    	FriendListActivity.popUpsInstanceDismiss();
	    	    	
	    	    	super.onBackPressed();
	    			
	    			break;
    	}
    	
    }
    

    
	public void touchLinearLayout(LinearLayout touch_linear)
	{
		// Re-registered from onConfigurationChanged; a tap forces numeric input and asks for the
		// keyboard again.
		touch_linear.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {

    			switch(v.getId()) {
    			case R.id.settings_password_main_linear:
    				input.setInputType( InputType.TYPE_CLASS_NUMBER );
    				handlerMsg.sendEmptyMessageDelayed(20000, 500);
    			
    			
    			}
    		}
    	});
	}
	
    
	
    
	/**
     * Updates the input indicators whenever the entered text changes.
     */
    public void onTextChangedListener()
    {
    	
    	
    	// Fires for every edit, including the programmatic clear in the handler, so the indicators
    	// always follow the text length.
    	input.addTextChangedListener(new TextWatcher(){

    		
    		public void onTextChanged(CharSequence s, int start, int before, int count) {    			
    			
    			displayInput();
    		   
    		}

    
    		public void afterTextChanged(Editable s) {
    		}

    		
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}});
    	
    }
    
    
    
 public void displayInput()
    {
    	
    	
    	displayClear();		
    	
    	// 입력된 자릿수만큼 표시 (의도적인 fall-through)
    	switch(input.getText().toString().length())
    	{
    	case 4 : 
    		input4.setImageResource(R.drawable.settings_password_input_sel);
    		
    		resultPassword = input.getText().toString().trim();
    	
    		// One evaluation is queued per time the length reaches four; the handler then empties
    		// the field so the next attempt starts from zero.
    		handlerMsg.sendEmptyMessageDelayed(STATE_CHANGED, 500);
    		
    	case 3 :
    		input3.setImageResource(R.drawable.settings_password_input_sel);
    		
    	case 2 :
    		input2.setImageResource(R.drawable.settings_password_input_sel);
    		
    	case 1 : 
    		input1.setImageResource(R.drawable.settings_password_input_sel);
    	
    	}
    }
 
 
    
    public void displayClear()
    {
    	input1.setImageResource(R.drawable.settings_password_input_nor);
    	input2.setImageResource(R.drawable.settings_password_input_nor);
    	input3.setImageResource(R.drawable.settings_password_input_nor);
    	input4.setImageResource(R.drawable.settings_password_input_nor);
    }

    
    
    public void displayMainText()
    {
    	
    	switch(main_state)
    	{
    	case 1 : 	
    		
    		main_textview.setText(R.string.settings_password_main_entry_textview_string);
    		// Mode 1 and modes 2/5 differ only in the main prompt; the subtitle switches on
    		// isfail.
    		if(isfail == true)
    		{
    			sub_textview.setText(R.string.settings_password_sub_fail_textview_string);
    		}
    		else
    		{
    			sub_textview.setText(R.string.settings_password_sub_entry_textview_string);
    		}
    		
    		break;
    		
    	case 2 : 
    	case 5 : 
    		
    		main_textview.setText(R.string.settings_password_main_old_textview_string);
    		if(isfail == true)
    		{
    			sub_textview.setText(R.string.settings_password_sub_fail_textview_string);
    		}
    		else
    		{
    			sub_textview.setText(R.string.settings_password_sub_entry_textview_string);
    		}
    		
    		break;
    		
    	case 3 :  		
    		main_textview.setText(R.string.settings_password_main_new_textview_string);
    		// Mode 3 ignores isfail and shows a string from the main-text set as its subtitle.
    		sub_textview.setText(R.string.settings_password_main_entry_textview_string);  		
    		
    		break;
    	
    	case 4 : 
    		main_textview.setText(R.string.settings_password_main_reconfirm_textview_string);
    		if(isfail == true)
    		{
    			sub_textview.setText(R.string.settings_password_sub_fail_textview_string);
    		}
    		else
    		{
    			sub_textview.setText(R.string.settings_password_sub_reconfirm_textview_string);
    		}
    		
    		break;
    	
    	}
    	
  
    }
    
    
   
    
    public void initPassword()
    {
    	// Falls out of the switch after case 5, so modes 3 and 4 never load the config here.
    	switch(main_state)
    	{
    	case 1 : 
    	case 2 : 
    	case 5 : 
    		
			 DataManager.getIntance().initSystemConfig(this);
			 oldPassword = DataManager.getIntance().getSystemConfig(this).getPassword();
    	}
    	
    }
    
    
    public void resultPassword()
    {
    			
    	switch(main_state)
    	{
    	case 1 : 
    		
    		// Exact string match against the trimmed entry; on a mismatch the activity stays open
    		// for another try.
    		if(oldPassword.equals(resultPassword))
    		{
    			
    			if(input != null){
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    				imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
    			}
    		  	
    			DataManager.getIntance().ispassword = false;
    			
    			mPassWordActivityShowing = false;
    			
    			DataManager.getIntance().setPassWordOK(true);
    			
    		  	finish();
    		}
    		else
    		{
    			isfail = true;
    		}
    		
    		
    		break;
    		
    	case 2 : 
    		
    		if(oldPassword.equals(resultPassword))
    		{
    			
    			// Mode 2 stores an empty password after a correct entry rather than a new value.
    			DataManager.getIntance().getSystemConfig(this).setPassword("");
    			DataManager.getIntance().getSystemConfig(this).store();
    			
    			if(input != null){
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    				imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
    			}
    			
    			DataManager.getIntance().ispassword = false;
    			
    			mPassWordActivityShowing = false;
            	
            	finish();
    		}
    		else
    		{
    			isfail = true;
    		}
    		
    		
    		break;
    		
    	case 3 : 
    		
    		// Any four digits are accepted without a check. Example: "5678" becomes oldPassword
    		// and the state moves to 4.
    		oldPassword = resultPassword;
    		
    		main_state = 4;
    		break;
    	
    	case 4 : 		
    		
    		// Example: after "5678" in mode 3, entering "5678" stores it and finishes, while
    		// "5679" sets isfail and stays in mode 4 for another try.
    		if(oldPassword.equals(resultPassword))
    		{
    			DataManager.getIntance().getSystemConfig(this).setPassword(resultPassword);
    			DataManager.getIntance().getSystemConfig(this).store();
    			
    			if(input != null){
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    				imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
    			}
    			
    			DataManager.getIntance().ispassword = false;
    			
    			mPassWordActivityShowing = false;
    			
            	finish();
    		}
    		else
    		{
    			isfail = true;
    		}
    		
    		break;
    		
    	case 5 : 
    		
    		if(oldPassword.equals(resultPassword))
    		{
    			// Moving to 3 and clearing isfail lets the next redraw show the new-password
    			// prompt with no failure text.
    			main_state = 3;
    			isfail = false;
    		}
    		else
    		{
    			isfail = true;
    		}
    		
    		break;
    	
    	}
    	
    }


	@Override
	public void process(Message msg) {
		// Every message code falls to the default branch, so this hook does nothing.
		switch(msg.what){
		default : break;
		}
	}


	/**************************************************************************
	 * G)Refresh UI Area
	 ***************************************************************************/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Attaches a fresh click listener to the same layout after a configuration change.
		touchLinearLayout(touch_linear);
	}
    
}
