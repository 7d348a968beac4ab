/*
 * Lists the contacts the user has blocked and lets them be unblocked, reloading and saving the
 * contact list when an unblock result arrives. onCreate builds an adapter over the session's
 * sorted block list and attaches it to the ListView. process receives task-manager results and
 * reposts subscriber-check and unblock results to handlerMsg. Some error codes on results 1001,
 * 1002 and 1035 start a subscriber check. A failed check, or a login reported from another device,
 * opens a non-cancelable popup that resets the join state and moves to the membership-join screen.
 * Deliberate exits set isfinish, so only other departures arm a password prompt on return.
 */
package com.norvono.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.Utils;

import java.util.Vector;

public class FriendBlockListActivity extends IMActivity {
    
    ListView friendBlockList;
    private FriendBlockListMultAdapter friendBlockListAdapter;
    Vector<PersonalContact> friendBlockListArraylistData;
    
    /**
     * Raised before the back-key exit so that onPause leaves ispassword false.
     */
    public boolean isfinish = false;
    
    static final int EVENT_CHECK_SUBSCRIVER_RESULT = 401;
    static final int EVENT_UNBLOCK_RESULT = 402;
    
    /**
     * EVENT_UNBLOCK_RESULT closes the progress dialog and does not read the Result. Every time, it
     * reloads the block list, swaps the adapter's data, refreshes the rows and persists the whole
     * contact list.
     */
    final Handler handlerMsg = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Result result = null;
            
            switch (msg.what) {
            case EVENT_CHECK_SUBSCRIVER_RESULT:
                result = (Result)msg.obj;
                CheckSubscriberResult(result);
                break;
            case EVENT_UNBLOCK_RESULT:
                DataManager.getIntance().cancelProgressDialog();
                
                // ####################
                // Data Update
                FriendBlockListActivity.this.friendBlockListArraylistData =
                    SessionContext.getInstance().getPersonalContactList().getSortedBlockMemberList();
                // The adapter holds its own reference, so the new vector must be handed to it
                // before notifyDataSetChanged is called.
                friendBlockListAdapter.setFriendBlockListItemArray(FriendBlockListActivity.this.friendBlockListArraylistData);
                refreshList();
                // ####################
                
                PersonalContactList pcl = SessionContext.getInstance().getPersonalContactList();
                pcl.saveAll();
                break;
                
            default :
                break;
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.friend_block_list_activity);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        DataManager.getIntance().ispassword = false;

        IMTaskManager.getIntance().sethTarget(handler);
        init();
    }
    
    @Override
    protected void onRestart(){
        super.onRestart();
        
        DataManager.getIntance().callPasswordActivity(this);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        
        IMTaskManager.getIntance().sethTarget(handler);
        
        SessionContext.getInstance().setCurrentScreen(11);
        
        // The other-device flag is cleared before the popup is shown, so each report produces one
        // popup.
        if (SessionContext.getInstance().isOtherDeviceLogin()) {
            SessionContext.getInstance().setOtherDeviceLogin(false);
            dataAllDeletePopup(getString(R.string.join_membership_title_popup5), 
                               getString(R.string.join_membership_popup5));
        }
        
        if (DataManager.getIntance().ispassword) {
            DataManager.getIntance().callPasswordActivity(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataManager.getIntance().cancelProgressDialog();
        if(!isfinish){
            DataManager.getIntance().ispassword = true;
        }
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        
        DataManager.getIntance().cancelProgressDialog();
    }
    
    @Override
    public void onBackPressed() {
        DataManager.getIntance().ispassword = false;
        isfinish = true;

        super.onBackPressed();
    }

    public void init(){
        setFriendBlockListAdapter();
        setFriendBlockList();
    }
    
    public void setFriendBlockListAdapter(){
        // With no contact list the data stays null. A null or empty block list produces a "no
        // member" toast, but the adapter is still built.
        if(SessionContext.getInstance().getPersonalContactList()!=null){
            friendBlockListArraylistData 
                = SessionContext.getInstance().getPersonalContactList().getSortedBlockMemberList();

            if(friendBlockListArraylistData==null || friendBlockListArraylistData.size()==0){
                toastMessage(R.string.friend_block_list_no_member);
            }
        }
        friendBlockListAdapter =
            new FriendBlockListMultAdapter(FriendBlockListActivity.this, friendBlockListArraylistData);
    }
    
    public void setFriendBlockList(){
        
        friendBlockList = (ListView) findViewById(R.id.friend_block_list_view);
        friendBlockList.setAdapter(friendBlockListAdapter);
        friendBlockList.setDivider(getResources().getDrawable(R.color.listview_line));
        friendBlockList.setDividerHeight(1);
        friendBlockList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }
    
    public void toastMessage(String msg){
        // No toast is shown here; the text is handed to the task manager as request 4003.
        IMTaskManager.getIntance().sendMessage(4003, msg);
    }
    
    public void toastMessage(int msgId){
        toastMessage(getString(msgId));
    }

    @Override
    public void process(Message msg) {
        Message hMsg = Message.obtain();

        Bundle bundle = new Bundle();

        switch (msg.what) {
        case 1029:
            hMsg.obj = msg.obj;
            hMsg.what = EVENT_CHECK_SUBSCRIVER_RESULT;
            handlerMsg.sendMessage(hMsg);
            break; 
        case 1001:
        case 1002:
        case 1035:
            Result result = (Result)msg.obj;
            // The condition reduces to a non-null result whose code is 108 or 200 through 204,
            // since those codes already differ from 0 and 3. For example, code 202 starts
            // checkSubscriver, while code 0, code 3 or a null result do nothing. The check runs on
            // the thread that called process.
            if((result == null || result.getCode() != 0 && result.getCode() != 3 )
            && result != null && (result.getCode() == 108
            || (result.getCode()>=200
            && result.getCode()<=204))){
                bundle.putBoolean("error", true);
                hMsg.setData(bundle);
                checkSubscriver();
            }
            break;
        case 1033:
        case 1034:
            hMsg.obj = msg.obj;
            hMsg.what = EVENT_UNBLOCK_RESULT;
            handlerMsg.sendMessage(hMsg);
            break;
        default:
            break;
        }
    }
    
    public void checkSubscriver(){
        // The stored mobile number must be non-empty, because charAt(0) throws on an empty string.
        String mobile = DataManager.getIntance().getPersonalInfo(this).getMobile();
        String country = DataManager.getIntance().getPersonalInfo(this).getTelCountry();

        // A leading zero is replaced by the country code: country "82" and mobile "01012345678"
        // give "821012345678". Otherwise the code is prefixed unchanged. The result is then
        // normalized and sent as request 2018.
        if(mobile.charAt(0) == '0'){
            mobile = country + mobile.substring(1);
        }else{
            mobile = country + mobile;
        }
        
        mobile = Utils.stringPhoneReplaceAll(mobile);
        
        IMTaskManager.getIntance().sendMessage(
                2018, mobile);
    }
    
    public void CheckSubscriberResult(Result result){

        // On code 0 the popup appears unless the user is a subscriber and isDeviceId is true. Any
        // other code only shows the network-error toast.
        if(result.getCode() == 0 ){

            if(IMManager.getInstance(this).isSubscriber()){
                if(!IMManager.getInstance(this).isDeviceId()){
                    dataAllDeletePopup(getString(R.string.join_membership_title_popup5), 
                            getString(R.string.join_membership_popup5));
                }
            }else{
                dataAllDeletePopup(getString(R.string.join_membership_title_popup5), 
                        getString(R.string.join_membership_popup5));
            }
        }
        else{
            toastMessage(getString(R.string.error_msg_network));
        }
    }
    
    public void dataAllDeletePopup(String title, String message){
        
        // Built on getParent(), so this screen needs a hosting parent activity for the popup.
        AlertDialog.Builder popup = new AlertDialog.Builder(getParent());
        popup.setTitle(title);
        popup.setMessage(message);
        // With cancelable false, OK is the only way out. It shows a progress dialog, sends request
        // 2024, resets the join state to 0 and moves to the join screen.
        popup.setPositiveButton(getString(R.string.popup_ok_button_string),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataManager.getIntance().showProgressDialog(FriendBlockListActivity.this,
                                  getString(R.string.waitting_string));
                
                IMTaskManager.getIntance().sendMessage(2024);
                
                DataManager.getIntance().getPersonalInfo(FriendBlockListActivity.this).setServiceJoinState(0);
    
                joinMembership();
            }
        });
        popup.setCancelable(false);
        popup.show();
    }
    
    public void joinMembership(){

        // Starting the join screen is queued on the UI thread, while finish is called at once, so
        // this screen closes either way.
        runOnUiThread(new Runnable(){
            public void run() {

                Intent intent = new Intent(FriendBlockListActivity.this,JoinMembershipActivity.class);
                startActivity(intent);
            }
        });                 
        
        finish();
    }

    public void refreshList() {
        // notifyDataSetChanged is posted to the UI thread, so any thread can call this; a null
        // adapter is skipped.
        runOnUiThread(new Runnable() {
            public void run() {
                if(friendBlockListAdapter != null) {
                    friendBlockListAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
