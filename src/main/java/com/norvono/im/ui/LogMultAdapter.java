/*
 * Binds a list of log strings to rows of one text view each for LogActivity. The adapter reads the
 * list it was handed on every call, so changes made to that list show up once refreshList posts a
 * data-changed notice on the UI thread.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LogMultAdapter extends BaseAdapter{
	Context context;
	LayoutInflater mInflater;
	/**
	 * The caller's list itself; the adapter reads it directly and keeps no copy.
	 */
	ArrayList<String> LogItemArray;

	/**
	 * Holds the text view of the most recently built row only.
	 */
	TextView log_tv;

	public LogMultAdapter(Context in_context, ArrayList<String> in_LogItemArray){

		context = in_context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LogItemArray = in_LogItemArray;


	}
	
	public int getCount(){ 
		
		return LogItemArray.size(); 
		
	}
	
	public Object getItem(int position){ 
	
		return LogItemArray.get(position); 
	
	}
	
	public long getItemId(int position) { 
		
		return position; 
	
	}

	public View getView(int position, View convertView, ViewGroup parent){ 
	
		View v = null;
		// A position outside the list yields no view at all.
		if (position < 0 || LogItemArray.size() <= position)
			return v;
		
		
		// A fresh row is inflated on every call; convertView is never reused.
		v = mInflater.inflate(R.layout.log_item, parent, false);
		log_tv = (TextView)v.findViewById(R.id.log_string);
	
		log_tv.setText(LogItemArray.get(position));

		return v;
	}
	
	public void refreshList()
	{
		((LogActivity)context).runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			LogMultAdapter.this.notifyDataSetChanged();
    		}
    	});
	}
	
	public void setLogList(ArrayList<String> in_LogItemArray){
		// Replaces the list reference and redraws with the new contents.
		LogItemArray = in_LogItemArray;
		refreshList();
	}
	
	
}
