/*
 * Shows the log lines held in DataManager in a list, with buttons to redraw it or empty it. The
 * adapter holds the same ArrayList that DataManager returns, so clearing that list and then
 * refreshing empties the screen.
 */
package com.norvono.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public class LogActivity extends IMActivity implements View.OnClickListener{
	ListView mLogList;
	Button mRefresh;
	Button mClear;
	
	LogMultAdapter mLogMultadapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.log_activity);
        
        mLogList = (ListView)findViewById(R.id.log_list);
        mRefresh = (Button)findViewById(R.id.log_refresh);
        mClear = (Button)findViewById(R.id.log_clear);
        
        mRefresh.setOnClickListener(this);
        mClear.setOnClickListener(this);

        // The adapter is given DataManager's own log list, not a copy, so lines added elsewhere
        // appear on the next refresh.
        mLogMultadapter = new LogMultAdapter(this, DataManager.getIntance().getLogList());   
        mLogList.setAdapter(mLogMultadapter);
	}

	@Override
	public void process(Message inMsg) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds on every resume in case DataManager now returns a different list object.
		mLogMultadapter.setLogList(DataManager.getIntance().getLogList());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.log_refresh){
			mLogMultadapter.refreshList();
		}else if(v.getId() == R.id.log_clear){
			// Empties the shared log list itself, so the log is gone for all its readers, not only
			// this screen.
			DataManager.getIntance().getLogList().clear();
			mLogMultadapter.refreshList();
		}
	}
	
}
