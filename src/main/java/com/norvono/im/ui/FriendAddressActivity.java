/*
 * Shows the address book contacts from SessionContext in a searchable list, with an index bar and
 * a count in the title; tapping a contact whose div is not 1 opens FriendAddressInviteActivity.
 * onCreate shows a progress dialog and posts INIT_PROGRESS_DIALOG. handlerMsg then loads the list
 * on a worker thread and, on EVENT_ADDRESS_END, builds the adapter, list, index bar and count and
 * hides the dialog. Each change in the search box filters the loaded list into
 * friendSearchListData for the adapter. ispassword and isfinish make onResume show the password
 * screen after the activity was left without finishing.
 */
package com.norvono.im.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.SearchUtils;

import java.util.Vector;

/** UI Display Class */
public class FriendAddressActivity extends IMActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    
    /**
     * Message codes handled by handlerMsg. INIT_PROGRESS_DIALOG starts the load and
     * EVENT_ADDRESS_END completes it on the main thread.
     */
    static final int INIT_PROGRESS_DIALOG = 102;

    static final int EVENT_INDEX_BAR_HIDE = 311;

    static final int EVENT_ADDRESS_FINISH = 312;

    static final int EVENT_ADDRESS_END = 313;

    LinearLayout recordButtonLayout;

    TextView titleView;

    TextView initialText;

    /**
     * Holds the latest search box text, read by searchCompareResult; it is null before the first
     * edit.
     */
    String searchKeyword;

    String friendListTitle;

    EditText searchEdit;

    ListView friendList;

    private FriendListAddressMultAdapter friendlistAdapter;

    IndexBar indexBar;

    /**
     * Holds the full address list, loaded by setFriendListAdapter on the worker thread or lazily
     * by searchResult. Every search draws its results from it.
     */
    Vector<PersonalContact> friendlistArraylistData;

    Thread thread ;

    /**
     * Reused for every search: it is cleared and refilled rather than reallocated.
     */
    Vector<PersonalContact> friendSearchListData;

    /**
     * Set when the activity is leaving on purpose, so that onPause does not request the password
     * screen.
     */
    boolean isfinish = false;
    
    LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Clears any pending password request at creation; onPause sets it again when the user
        // leaves without finishing.
        DataManager.getIntance().ispassword = false;
        setContentView(R.layout.friendlist_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        IMTaskManager.getIntance().sethTarget(handler);
        recordButtonLayout = (LinearLayout) findViewById(R.id.friend_record_button_linear);
        titleView = (TextView) findViewById(R.id.left_text);
        initialText = (TextView) findViewById(R.id.friendlist_initial_sound_tv);
        
        titleView.setText(R.string.friend_address_info);
        recordButtonLayout.setVisibility(View.GONE);
        setSearchEdit();
        // The dialog stays up until EVENT_ADDRESS_END cancels it, unless onPause cancels it first.
        DataManager.getIntance().showProgressDialog(
                FriendAddressActivity.this, getString(R.string.waitting_string));
        // Loading is posted to handlerMsg rather than started here, so it begins only after
        // onCreate returns.
        Message hMsg = Message.obtain();
        hMsg.what = INIT_PROGRESS_DIALOG;
        handlerMsg.sendMessage(hMsg);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Redraws the list when the activity comes back after being stopped.
        refreshList();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DataManager.getIntance().initEffectSound(this);
        // address book screen
        SessionContext.getInstance().setCurrentScreen(3);
        IMTaskManager.getIntance().sethTarget(handler);
        // onPause sets ispassword whenever the activity was paused without isfinish, so coming
        // back opens the password screen.
        if (DataManager.getIntance().ispassword)
        {
            DataManager.getIntance().callPasswordActivity(
                    FriendAddressActivity.this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the loading dialog if the activity is paused before the load finishes.
        DataManager.getIntance().cancelProgressDialog();
        if (!isfinish)
        {
            DataManager.getIntance().ispassword = true;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // If the box held text, clearing it fires the text watcher, which reruns the search with
        // an empty keyword so the full list shows on return.
        searchEdit.setText("");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the effect sounds set up by initEffectSound in onResume.
        DataManager.getIntance().clearEffectSound();
        
       
    }

    /**
     * 친구 목록을 초기화
     */
    public void init(boolean isTosat)
    {
        /** 친구 List */
        setFriendListAdapter(isTosat);
    }

    /**
     * Friend목록 Adapter 설정
     */
    public void setFriendListAdapter(boolean isTosat)
    {
        // Runs on the worker thread from INIT_PROGRESS_DIALOG and only loads the data; the adapter
        // is built later on the main thread in EVENT_ADDRESS_END.
        friendlistArraylistData = SessionContext.getInstance()
                .getPersonalContactList().getAddressList();
        
    }

    /**
     * Friend목록 설정
     */
    public void setFriendList()
    {
        // Must run after friendlistAdapter exists, because the index bar reads its alpha index and
        // index data; EVENT_ADDRESS_END calls it right after setting the adapter.
        friendList = (ListView) findViewById(R.id.friendlist_list);
        friendList.setAdapter(friendlistAdapter);
        friendList.setDivider(getResources().getDrawable(R.color.listview_line));
        friendList.setDividerHeight(1);
        // no automatic scrolling to the end of the list
        friendList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        registerForContextMenu(friendList);
        friendList.setOnItemClickListener(this);
        friendList.setFastScrollEnabled(true);
        friendList.setOnScrollListener(this);
        indexBar = (IndexBar) findViewById(R.id.indexbar);
        indexBar.setAlphaIndex(friendlistAdapter.getAlphaIndex());
        indexBar.setListData(friendlistAdapter.getIndexData());
        indexBar.setListView(friendList);
    }

    public void setFriendlistItemArray(
            Vector<PersonalContact> friendlistItemArray)
    {
        // The first call creates the adapter through getInstance, and later calls only swap its
        // data. The index bar is updated only once setFriendList has found it.
        if (friendlistAdapter != null)
        {
            friendlistAdapter.setFriendlistItemArray(friendlistItemArray);
        }
        else
        {
            friendlistAdapter = FriendListAddressMultAdapter.getInstance(
                    FriendAddressActivity.this, friendlistItemArray);
        }
        if (indexBar != null)
        {
            indexBar.setListData(friendlistAdapter.getIndexData());
        }

    }

    /**
     * 주소록 검색창(editText) 설정
     */
    public void setSearchEdit()
    {
        searchEdit = (EditText)findViewById(R.id.friend_search_edit);
        searchEdit.setTextColor(getResources().getColor(R.color.searchbar_text_color));
        searchEdit.setFocusable(true);
        onTextChangedListener();
    }

    /**
     * 주소록 개수 설정
     */
    public void setFriendListCount()
    {
        if (friendlistAdapter != null)
        {
            Vector<PersonalContact> friendListData = friendlistAdapter
                    .getFriendlistItemArray();
            if (friendListData != null)
            {
                // Example: 12 contacts give the title friend_address_info followed by "(12)". The
                // count reaches the UI runnable through initialText's tag.
                int friendListCount = friendListData.size();
                String title = getString(R.string.friend_address_info);
                friendListTitle = title + "(" + friendListCount + ")";
                initialText.setTag(friendListCount);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        titleView.setText(friendListTitle);
                        int count = 0;
                        try
                        {
                            // onScroll also stores a string in this tag, so a non-numeric tag
                            // leaves count at 0 and hides the label; a real count of 0 hides it as
                            // well.
                            count = Integer.parseInt(initialText.getTag()
                                    .toString());
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        if (count == 0)
                        {
                            initialText.setVisibility(View.GONE);
                        }
                        else
                        {
                            initialText.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }
    }

    /**
     * 키패드 입력값 체크.
     */
    public void onTextChangedListener()
    {
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Every keystroke reruns the full filter over the loaded list.
                searchKeyword = searchEdit.getText().toString();
                searchResult();
            }
        });
    }

    /** 친구 초대 */
    public void friendInviteActivity(int position)
    {
        // position indexes the adapter's current data, which after a search is the filtered list,
        // so the extras come from the contact shown in that row.
        Vector<PersonalContact> friendListData = friendlistAdapter
                .getFriendlistItemArray();
        if (friendListData != null)
        {
            Intent intent = new Intent(FriendAddressActivity.this,
                    FriendAddressInviteActivity.class);
            intent.putExtra("name", friendListData.get(position)
                    .getDisplayName());
            intent.putExtra("phonenumber", friendListData.get(position)
                    .getMobile());
            intent.putExtra("country_code", friendListData.get(position)
                    .getTelCountry());
            startActivity(intent);
        }
    }

    /**
     * 주소록 검새결과
     */
    public void searchResult()
    {
        // Clearing first keeps results from piling up across keystrokes.
        if (friendSearchListData == null)
        {
            friendSearchListData = new Vector<PersonalContact>();
        }
        else
        {
            friendSearchListData.clear();
        }

        // The text can change before the worker thread has loaded the list, so the list is fetched
        // here while it is still null.
        if (friendlistArraylistData == null)
        {
            friendlistArraylistData = SessionContext.getInstance()
                    .getPersonalContactList().getAddressList();
        }
        if (friendlistArraylistData != null)
        {
            for (int i = 0; i < friendlistArraylistData.size(); i++)
            {
                if (searchCompareResult(friendlistArraylistData.get(i)))
                {
                    friendSearchListData.add(friendlistArraylistData.get(i));
                }
            }

            if (friendSearchListData != null)
            {
                setFriendlistItemArray(friendSearchListData);
            }

            // The title count and the list then reflect the filtered contacts; for example, 3
            // matches show "(3)".
            setFriendListCount();
            refreshList();
        }
    }

    public boolean searchCompareResult(PersonalContact pc)
    {
        boolean isAdd = false;
        // A null or blank keyword matches every contact. trim is used only for this test, so a
        // keyword with spaces around text keeps those spaces when matching.
        if (searchKeyword == null || "".equals(searchKeyword.trim()))
        {
            isAdd = true;
        }
        else
        {
            // The lowercased display name and keyword go through
            // SearchUtils.getHangulInitialSound. Any occurrence of the lowercased keyword in its
            // result counts as a match.
            String iniName = SearchUtils.getHangulInitialSound(pc
                    .getDisplayName().toLowerCase(),
                    searchKeyword.toLowerCase());

            if (iniName.indexOf(searchKeyword.toLowerCase()) >= 0)
            {
                isAdd = true;
            }
            if (!isAdd)
            {
                // The fallback match on the user name is case-sensitive; for example, keyword
                // "Kim" does not match user name "kim01" here.
                if (pc.getUserName().contains(searchKeyword))
                {
                    isAdd = true;
                }
            }
        }
        return isAdd;
    }

    @Override
    public void process(Message message)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        // firstVisibleItem indexes the adapter data, so the label shows the initial sound of the
        // top visible contact. The text is set inside runOnUiThread, which runs at once when
        // called on the main thread.
        if (friendlistAdapter != null)
        {
            Vector<PersonalContact> friendListData = friendlistAdapter
                    .getFriendlistItemArray();
            if (friendListData != null && friendListData.size() > 0)
            {
                String text = friendListData.get(firstVisibleItem)
                        .getInitialSound();
                initialText.setTag(text);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String text = initialText.getTag().toString();
                        initialText.setText(text);
                    }
                });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
        /** 손을 뗌 혹은 클릭 후 손을 뗌 2초 뒤 index bar를 없앤다. */
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // When scrolling goes idle, the index bar is scheduled to hide 2000 ms later.
                Message hMsg = Message.obtain();
                hMsg.what = EVENT_INDEX_BAR_HIDE;
                handlerMsg.sendMessageDelayed(hMsg, 2000);
                break;
            /** List를 spin함 index bar 설정 */
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // A fling cancels a pending hide so the bar stays visible while the list moves;
                // touch scrolling leaves a pending hide in place.
                handlerMsg.removeMessages(EVENT_INDEX_BAR_HIDE);
                indexBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Vector<PersonalContact> friendListData = friendlistAdapter.getFriendlistItemArray();
        // Taps on contacts whose div is 1 are ignored; any other contact opens the invite screen.
        if (friendListData != null && friendListData.get(position).getDiv() != 1)
        {
            friendInviteActivity(position);
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is constructed, so it
     * handles messages on the main thread. This includes EVENT_ADDRESS_END sent from the worker
     * thread.
     */
    final Handler handlerMsg = new Handler()
    {
        public void handleMessage(Message hMsg)
        {
            switch (hMsg.what)
            {
                case INIT_PROGRESS_DIALOG:
                    // The worker only loads data; all view work happens after it sends
                    // EVENT_ADDRESS_END.
                    thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            init(true);
                            handlerMsg.sendEmptyMessage(EVENT_ADDRESS_END);
                        }
                    });
                    thread.start();
                    break;
                case EVENT_INDEX_BAR_HIDE:
                    indexBar.setVisibility(View.GONE);
                    break;
                case EVENT_ADDRESS_FINISH:
                    // Clears the password request and sets isfinish before finish, so the onPause
                    // that follows leaves ispassword false.
                    DataManager.getIntance().ispassword = false;
                    isfinish = true;
                    finish();
                    break;
                case EVENT_ADDRESS_END:
                    thread = null;
                    // getInstance receives the loaded list, and setFriendlistItemArray then hands
                    // it the same list, so the full list is shown before any search. setFriendList
                    // must come next so the index bar reads a ready adapter.
                    friendlistAdapter = FriendListAddressMultAdapter.getInstance(
                            FriendAddressActivity.this, friendlistArraylistData);
                    setFriendlistItemArray(friendlistArraylistData);
                    setFriendList();
                    setFriendListCount();
                    DataManager.getIntance().cancelProgressDialog(); // Dialog
                                                                     // 숨기기.
                    break;
            }
        };

    };
    
    /**
     * runOnUiThread lets callers on any thread use this, and on the main thread the notify runs at
     * once. Without an adapter, for example before loading ends, it does nothing.
     */
    public void refreshList()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(friendlistAdapter != null)
                {
                    friendlistAdapter.notifyDataSetChanged();
                }
                
            }
        });    
    }
    
    
    @Override
    public void onBackPressed()
    {
        // onPause still runs after super.onBackPressed returns, so setting isfinish here keeps it
        // from requesting the password screen.
        super.onBackPressed();
        DataManager.getIntance().ispassword = false;
        isfinish = true;
        
        // Clearing the box reruns the search through the text watcher.
        if(searchEdit != null && searchEdit.length() != 0)
        {
            searchEdit.setText("");
        }
        
        
    }
}
