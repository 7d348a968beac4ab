/*
 * Shows the saved messages held in the session's save box as a list, with a delete mode and a
 * delete-all option. Loading runs through the dialog machinery: onCreate shows a progress dialog,
 * onCreateDialog posts a message to handlerMsg, and that handler builds the list and dismisses the
 * dialog. The lifecycle callbacks share the password flag on DataManager so that coming back to
 * the screen after leaving it asks for a password, except after a back press. List redraws go
 * through refreshList or updateData so they run on the UI thread.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.im.work.MediaManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookmarkListActivity extends IMActivity {
    /**
     * Set only by a back press that leaves the screen, so the onPause that follows does not raise
     * the password flag.
     */
    boolean isfinish = false;
    /**
     * When false, onPause clears the password flag instead of setting it; onResume sets it back to
     * true.
     */
    public boolean externalAppExecute = true;

    static final int INIT_PROGRESS_DIALOG = 1;

    static final int EVENT_SETTRANSCRIPT_MODE = 3;

    BookmarkListMultAdapter bookmarkAdapter;
    ListView bookmarkList;
    /**
     * Stays null when the save box or its message list is absent; the menu and empty-list checks
     * treat null as empty.
     */
    CopyOnWriteArrayList<MessageInfo> bookmarkListArray;

    /**
     * Clicking a row has no effect.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    /**
     * Posts one message to the given handler; its what is INIT_PROGRESS_DIALOG only when state
     * equals that constant, otherwise it stays 0, which handlerMsg ignores.
     */
    private class ProgressThread extends Thread {
        Handler handler;
        int state;

        ProgressThread(Handler h, int state) {
            handler = h;
            this.state = state;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            if (state == BookmarkListActivity.INIT_PROGRESS_DIALOG)
                msg.what = BookmarkListActivity.INIT_PROGRESS_DIALOG;
            handler.sendMessage(msg);
        }
    }

    final Handler handlerMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_SETTRANSCRIPT_MODE: {
                    // The mode arrives in the bundle under the key written by eventListUpdate and
                    // eventListUpdateDelay.
                    int ismode = msg.getData().getInt("setTranscriptMode");
                    bookmarkList.setTranscriptMode(ismode);
                    refreshList();
                    return;
                }
                case INIT_PROGRESS_DIALOG: {
                    // Runs on the main thread after onCreateDialog queued this message, so the
                    // list is built while the progress dialog is up.
                    setBookmarkList();
                    // dismissDialog throws if no dialog with this id was shown, so failures are
                    // ignored; removeDialog drops the cached dialog, so a later showDialog creates
                    // it again and reloads the list.
                    try {
                        dismissDialog(INIT_PROGRESS_DIALOG);
                        removeDialog(INIT_PROGRESS_DIALOG);
                    } catch (Exception ex) {
                        ;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entering the screen fresh must not prompt for a password; onPause and onRestart manage
        // the flag afterwards.
        DataManager.getIntance().ispassword = false;

        setContentView(R.layout.bookmarklist_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Points the task manager at this screen's handler; onResume repeats it so the target is
        // set again whenever the screen returns.
        IMTaskManager.getIntance().sethTarget(handler);

        IMManager.getInstance(this).loadSaveBox();
        // The list is not built here but once the dialog's creation posts INIT_PROGRESS_DIALOG to
        // handlerMsg.
        showDialog(INIT_PROGRESS_DIALOG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!externalAppExecute) {
            externalAppExecute = true;
        }

        IMTaskManager.getIntance().sethTarget(handler);
        SessionContext.getInstance().setCurrentScreen(5);

        // Raised by onPause when the screen was left other than by a back press or with
        // externalAppExecute false.
        if (DataManager.getIntance().ispassword == true) {
            DataManager.getIntance().callPasswordActivity(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every restart from the stopped state asks for the password, independent of the flag
        // checked in onResume.
        DataManager.getIntance().callPasswordActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Three cases: external flag true and not finishing sets the password flag, true and
        // finishing leaves it unchanged, false clears it.
        if (externalAppExecute) {
            if (!isfinish) {
                DataManager.getIntance().ispassword = true;
            }
        } else {
            DataManager.getIntance().ispassword = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the loaded messages and any playing stream when the screen goes away.
        if (SessionContext.getInstance().getSaveBox() != null) {
            SessionContext.getInstance().getSaveBox().clearMsgList();
        }

        if (MediaManager.getInstance() != null) {
            MediaManager.getInstance().stopStream();
        }
    }

    @Override
    public void process(Message msg) {
        switch (msg.what) {
            // Each of these three task codes only triggers an adapter refresh.
            case 1007:
            case 1008:
            case 1019: {
                refreshList();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        switch (aRequestCode) {
            case 10008:
                SessionContext.getInstance().setCurrentScreen(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode the back key only leaves delete mode and the screen stays open.
        if (bookmarkAdapter != null && bookmarkAdapter.isDelMode()) {
            bookmarkAdapter.setDelMode(false);
            refreshList();

        } else {
            // Clears the flag and marks the finish so the onPause that follows does not set the
            // flag again.
            DataManager.getIntance().ispassword = false;
            isfinish = true;
            super.onBackPressed();
        }
    }

    public void toastMessage(String aString) {
        // The toast is shown by whatever handles code 4003 through the task manager, not by this
        // screen directly.
        IMTaskManager.getIntance().sendMessage(4003, aString);
    }

    public void toastMessage(int aId) {
        toastMessage(getString(aId));
    }

    public void setBookmarkList() {
        // makeMsgList is called again after the null check, so the load depends on it returning a
        // list both times.
        if (SessionContext.getInstance().getSaveBox() != null
                && SessionContext.getInstance().getSaveBox().makeMsgList() != null)
            bookmarkListArray = SessionContext.getInstance().getSaveBox().makeMsgList().saveBoxload();

        bookmarkAdapter = new BookmarkListMultAdapter(this, bookmarkListArray);
        bookmarkList = (ListView) findViewById(R.id.bookmark_list);
        bookmarkList.setAdapter(bookmarkAdapter);
        bookmarkList.setDivider(getResources().getDrawable(
                R.color.listview_line));
        bookmarkList.setDividerHeight(1);
        this.registerForContextMenu(bookmarkList);
        bookmarkList.setOnItemClickListener(onItemClickListener);

        // The second setSelection runs after the first whenever the list view was found, so the
        // list ends up at its first row.
        if (bookmarkListArray != null) {
            bookmarkList.setSelection(bookmarkListArray.size() - 1);
        }
        if (bookmarkList != null) {
            bookmarkList.setSelection(0);
        }
        // An empty or missing list still gets an adapter and list view; only a toast tells the
        // user nothing is saved.
        if (bookmarkListArray == null || bookmarkListArray.size() == 0) {
            toastMessage(R.string.bookmark_store_no_item);
        }
    }

    public void DialogPopup(String title, String message, boolean isCancelButton) {
        // When embedded in a parent activity the dialog is built on the parent's context.
        Activity ac = getParent();
        if (ac == null)
            ac = this;
        AlertDialog.Builder popup = new AlertDialog.Builder(ac);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setPositiveButton(getString(R.string.popup_ok_button_string), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK empties the whole save box and redraws; the cancel button, added only when
                // isCancelButton is true, just closes the popup.
                SessionContext.getInstance().getSaveBox().removeAll();
                refreshList();
            }
        });
        if (isCancelButton) {
            popup.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        // Outside taps and the back key cannot dismiss the popup, so one of its buttons must be
        // pressed.
        popup.setCancelable(false);
        popup.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;

        MenuInflater inflater = getMenuInflater();
        menu.clear();

        // In delete mode the menu stays cleared and false is returned, so no options menu appears;
        // this relies on bookmarkAdapter having been created by setBookmarkList.
        if (!bookmarkAdapter.isDelMode()) {
            inflater.inflate(R.menu.bookmark_button_menu, menu);

            // With nothing saved, the first two inflated items are disabled; which items those are
            // follows the order in the menu resource.
            if (bookmarkListArray == null || bookmarkListArray.size() == 0) {
                menu.getItem(0).setEnabled(false);
                menu.getItem(1).setEnabled(false);
            }
            result = super.onPrepareOptionsMenu(menu);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m_item) {
        // Any audio playback is stopped before acting on a menu choice.
        if (MediaManager.getInstance() != null) {
            MediaManager.getInstance().stopStream();
            MediaManager.getInstance().stopFileByStream();
        }
        switch (m_item.getItemId()) {
            case R.id.bookmark_delete_menu: {
                bookmarkAdapter.setDelMode(true);
                refreshList();
                break;
            }

            case R.id.bookmark_all_delete_menu: {
                DialogPopup(null, getString(R.string.bookmark_msg_all_delete), true);
                break;
            }
        }
        return super.onOptionsItemSelected(m_item);
    }

    public void refreshList() {
        // Posting to the UI thread lets callers on any thread, such as process, request a redraw.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookmarkAdapter != null) {
                    bookmarkAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        boolean isDialog = false;

        switch (id) {
            case INIT_PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.waitting_string));
                progressDialog.setCancelable(false);

                // Queued rather than run directly so the list is filled after the dialog has been
                // created and shown.
                Message msg = Message.obtain();
                msg.what = INIT_PROGRESS_DIALOG;
                handlerMsg.sendMessage(msg);

                dialog = progressDialog;
                isDialog = true;
                break;
            }
            default: {
                break;
            }
        }

        if (isDialog == false) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * Same message as eventListUpdate but delivered after delayMillis; with 300, the transcript
     * mode is set and the list refreshed about 0.3 s later.
     */
    public void eventListUpdateDelay(int TranscriptMode, int delayMillis) {
        Message hMsg = Message.obtain();
        Bundle b = new Bundle();
        b.putInt("setTranscriptMode", TranscriptMode);
        hMsg.setData(b);
        hMsg.what = EVENT_SETTRANSCRIPT_MODE;
        handlerMsg.sendMessageDelayed(hMsg, delayMillis);
    }

    public void eventListUpdate(int TranscriptMode) {
        Message hMsg = Message.obtain();
        Bundle b = new Bundle();
        b.putInt("setTranscriptMode", TranscriptMode);
        hMsg.setData(b);
        hMsg.what = EVENT_SETTRANSCRIPT_MODE;
        handlerMsg.sendMessage(hMsg);
    }

    public void updateData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookmarkAdapter != null) {
                    try {
                        // Holds the shared session lock while the adapter is notified; any
                        // exception is swallowed and the list is simply not refreshed.
                        synchronized (SessionContext.listUpdateLock) {
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        ;
                    }
                }
            }
        });
    }
}
