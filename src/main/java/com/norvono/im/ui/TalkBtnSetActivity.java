/*
 * Shows a screen of three checkbox settings for the talk button, each starting from a flag in the
 * personal system configuration. onCreate registers the activity's handler with IMTaskManager,
 * reads the three flags, builds the item array and adapter from them, then binds the adapter to
 * the ListView. A shared DataManager flag, ispassword, is cleared on entry and on back press and
 * set on pause, so onResume asks for the password when the user returns from elsewhere. process
 * handles task results: a successful code 1027 clears notifications and closes the screen, and
 * code 1039 is passed to a main-thread handler.
 */
package com.norvono.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;

import java.util.ArrayList;

public class TalkBtnSetActivity extends IMActivity {
    ArrayList<SettingsItem> settingsArray;
    ListView settingsList;
    SettingsMultAdapter settingsAdapter;
    boolean isfinish=false;
    /* ui 세팅 */
    boolean vibrateCheck;
    boolean soundCheck;
    boolean talkCheck;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared before onResume checks it, so arriving on this screen does not open the password
        // screen.
        DataManager.getIntance().ispassword = false;
        setContentView(R.layout.talk_btn_settings_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Task results from IMTaskManager are delivered to this activity's handler from now on.
        IMTaskManager.getIntance().sethTarget(handler);

        // Order matters: the flags must be read before the items are built, and the adapter must
        // exist before setSettingList binds it.
        getDefaultPersonalSystemSetting();
        initSettingArrayList();
        setSettingList();
    }

    public void onStop() {
        super.onStop();
        DataManager.getIntance().cancelProgressDialog();
    }

    public void getDefaultPersonalSystemSetting() {
        // Each flag is read through the same cast, which assumes getSystemConfig returns a
        // PersonalSystemConfig.
        this.vibrateCheck = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).isTalkBtnVibrate();
        this.soundCheck = ((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(this)).isTalkBPS();
        this.talkCheck = ((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(this)).isTalkBPT();
    }

    public void initSettingArrayList() {
        settingsArray = new ArrayList<SettingsItem>();
        addTalkBtnSetting();
        settingsAdapter = new SettingsMultAdapter(this, settingsArray);
    }

    /**
     * 기본 설정 정보
     */
    public void addTalkBtnSetting() {

        // Each checkbox starts in the state read by getDefaultPersonalSystemSetting, and the order
        // of these calls is the order of rows in the list.
        addArray(new SettingsItem(SettingsActivity.ItemIndex.Talk_Vibrate, SettingsItem.SettingItemType.CHECKBOX, this.getString(R.string.settings_vibrate_use), "", "", this.vibrateCheck));
        addArray(new SettingsItem(SettingsActivity.ItemIndex.Talk_Press_Sound, SettingsItem.SettingItemType.CHECKBOX, this.getString(R.string.settings_talk_press_sound_use), "", "", this.soundCheck));
        addArray(new SettingsItem(SettingsActivity.ItemIndex.Talk_Press_Talk, SettingsItem.SettingItemType.CHECKBOX, this.getString(R.string.settings_talk_press_talk_use), "", "", this.talkCheck));
    }

    public void setSettingList() {
        settingsList = (ListView) findViewById(R.id.settings_list);
        settingsList.setAdapter(settingsAdapter);
        // A one-pixel divider in the listview_line colour separates the rows.
        settingsList.setDivider(getResources().getDrawable(R.color.listview_line));
        settingsList.setDividerHeight(1);
        settingsList.setOnItemClickListener(itemClickListener);
    }

    /**
     * 리스트 삽입
     *
     * @param settingItem
     */
    public void addArray(SettingsItem settingItem) {
        // If settingsArray has not been created yet, or the item is null, the item is dropped
        // without error.
        if (settingsArray != null && settingItem != null) {
            settingsArray.add(settingItem);
        }
    }

    public void setSettingValue(SettingsActivity.ItemIndex itemIndex, String strData) {
        switch (itemIndex) {

        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only items of type BUTTON are dispatched by this listener, and other types are
            // ignored.
            switch (settingsArray.get(position).getType()) {
                case BUTTON:
                    buttonListSelect(settingsArray.get(position).getItemIndex());
                    break;
            }
        }
    };

    public void buttonListSelect(SettingsActivity.ItemIndex index) {
        switch (index) {
            case BookmarkStorage:
                Intent bookmarkIntent = new Intent(this, BookmarkListActivity.class);
                startActivity(bookmarkIntent);
                break;
        }
    }

    /**
     * Created with the activity on the main thread, so Main_Tab.setNotiCount runs on the main
     * thread when process forwards code 1039.
     */
    final Handler handlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1039:
                    Main_Tab.setNotiCount();
                    break;
            }

        }
    };

    @Override
    public void process(Message msg) {

        switch (msg.what) {
            // On result code 0 the notified conversation, all notifications and NOTI_COUNT are
            // cleared and the screen closes; any other code posts the send_fail text as message
            // 4003 and dismisses the progress dialog.
            case 1027:
                Result deleteResult = (Result) msg.obj;
                if (deleteResult.getCode() == 0) {
                    SessionContext.getInstance().setNotifiedConversation(null);
                    NotificationManager NotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    NotiManager.cancelAll();
                    MIMSConst.NOTI_COUNT = 0;
                    finish();
                } else {
                    IMTaskManager.getIntance().sendMessage(4003, getString(R.string.send_fail));
                    DataManager.getIntance().cancelProgressDialog();
                }
                break;
            case 1039:
                handlerMsg.sendEmptyMessage(1039);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshList() {
        // notifyDataSetChanged must run on the UI thread, so refreshList can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isfinish is set only in onBackPressed, so leaving in any other way, such as going home,
        // marks the password as required.
        if(!isfinish) {
            DataManager.getIntance().ispassword = true;
        }
    }

    @Override
    public void onBackPressed() {
        DataManager.getIntance().ispassword = false;
        isfinish = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onPause of a visit that was not ended with back, so returning to this screen
        // opens the password screen.
        if(DataManager.getIntance().ispassword == true) {
            DataManager.getIntance().callPasswordActivity(this);
        }
    }
}
