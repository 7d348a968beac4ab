/*
 * Binds PackageItem entries to market list rows, reusing each row's cached views through
 * MarketListHolder. Each row shows a NEW badge, title, price or free text and an icon. Depending
 * on DataManager's market mode and this adapter's delete mode, the row also shows a download
 * button, an arrow or a delete label. Taps on the button or delete label are sent to the owning
 * MarketActivity's handler: code 100 with the PackageItem, or code 104 with the row index.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MarketMultAdapter extends BaseAdapter{
	
	int position;
	/**
	 * Shared across calls and reassigned by every getView, so it only ever refers to the row being
	 * bound.
	 */
	MarketListHolder viewHolder;
	boolean isDelMode = false;
	
	
	
	Context context;
	LayoutInflater mInflater;
	ArrayList<PackageItem> mPackageItemArray;
	
	public MarketMultAdapter(Context inContext, ArrayList<PackageItem> inPackageItemArray){

		context = inContext;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPackageItemArray = inPackageItemArray;
		
	}
	
	public int getCount(){ 
		
		// A null list counts as empty.
		return mPackageItemArray == null ? 0 : mPackageItemArray.size(); 
		
	}
	
	public Object getItem(int position){ 
	
		return mPackageItemArray.get(position); 
	
	}
	
	public long getItemId(int position) { 
		
		return position; 
	
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent){ 
	
		View v = null;
		
		if(mPackageItemArray == null)
		{
			return v;
		}
		
		if (position < 0 || mPackageItemArray.size() <= position)
			return v;
		
		// A recycled row brings its holder back through its tag, so findViewById runs only once
		// per inflated row.
		if (convertView == null)
		{
			v = mInflater.inflate(R.layout.marketlist_item, parent, false);
			
			viewHolder = new MarketListHolder();
			viewHolder.icon_new_img = (ImageView)v.findViewById(R.id.market_new_image);
			viewHolder.icon_img = (ImageView)v.findViewById(R.id.market_title_image);
			viewHolder.down_img = (ImageView)v.findViewById(R.id.market_down_image);
			viewHolder.title_img = (TextView)v.findViewById(R.id.market_title_textview);
			viewHolder.sub_text = (TextView)v.findViewById(R.id.market_sub_textview);
			viewHolder.delete_text = (TextView)v.findViewById(R.id.market_delete_textview);
			
			v.setTag(viewHolder);

		}
		else
		{
			v = convertView;
			viewHolder = (MarketListHolder)v.getTag();
		
		}
		
		if(mPackageItemArray.get(position).isNew()) // NEW 버튼 표
			viewHolder.icon_new_img.setVisibility(View.VISIBLE);
		else
			viewHolder.icon_new_img.setVisibility(View.GONE);
		
		
		viewHolder.title_img.setText(mPackageItemArray.get(position).getSettingDipName(context));
		
		// A cost of 0 shows the localized free text; any other cost shows its number, so a cost of
		// 300 shows "300".
		if(mPackageItemArray.get(position).getCost() == 0)
		{
			viewHolder.sub_text.setText( context.getString(R.string.market_cost_free_string) );		
		}
		else{
			viewHolder.sub_text.setText( Integer.toString(mPackageItemArray.get(position).getCost()) );
		}
	
		
		// Rows without a list picture show the placeholder background and have their image
		// cleared, so a recycled row keeps no old icon.
		if(mPackageItemArray.get(position).getListPicBt() != null == true){
			viewHolder.icon_img.setBackgroundDrawable(null);
			viewHolder.icon_img.setImageBitmap(mPackageItemArray.get(position).getListPicBt());
		}else{
			viewHolder.icon_img.setImageBitmap(null);
			viewHolder.icon_img.setBackgroundResource(R.drawable.emoticon_market_img_none);
		}
		
		// Market mode shows the download button; otherwise the price is hidden and delete mode
		// decides between the delete label and the arrow.
		if(DataManager.getIntance().isMarketMode())
		{
			viewHolder.down_img.setBackgroundResource(R.drawable.market_download_button);
		}
		else
		{
			viewHolder.sub_text.setVisibility( View.GONE );
			if(isDelMode)
			{
				viewHolder.delete_text.setVisibility(View.VISIBLE);
				viewHolder.down_img.setVisibility(View.GONE);
				
			}
			else
			{
				viewHolder.delete_text.setVisibility(View.GONE);
				viewHolder.down_img.setVisibility(View.VISIBLE);
				viewHolder.down_img.setBackgroundResource(R.drawable.emoticon_market_list_arrow);
			}
			
		}

		// The row index goes into the view's tag so the shared click listener can find which item
		// was tapped.
		viewHolder.down_img.setTag(position);
		eventButtonClick( viewHolder.down_img );
		viewHolder.delete_text.setTag(position);
		eventButtonClick( viewHolder.delete_text);
		
		return v;
	}


	public boolean isDelMode() {
		return isDelMode;
	}

	/**
	 * Only affects rows bound after this call, so the list has to be redrawn for the change to
	 * show.
	 */
	public void setDelMode(boolean isDelMode) {
		this.isDelMode = isDelMode;
	}

	/**
	 * Takes the caller's list by reference and sends no data-changed notice.
	 */
	public void setPackageItemArray(ArrayList<PackageItem> inPackageItemArray){
		mPackageItemArray = inPackageItemArray;
	}
	
	/**
	 * Sets a fresh listener on every bind; the context must be a MarketActivity, whose handler
	 * receives the messages.
	 */
	public void eventButtonClick(View button){
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = Integer.parseInt(v.getTag().toString());
				// The tag is re-read and bounds-checked against the current count, as the list may
				// have changed since the row was bound.
				if (index > -1 && index < getCount()){
					if(v.getId() == R.id.market_down_image){
						Integer position = new Integer(index);
						Message hMsg = Message.obtain();
				        // Code 100 carries the tapped PackageItem itself.
				        hMsg.what = 100;
				        hMsg.obj = mPackageItemArray.get(position);
				        ((MarketActivity)context).handlerMsg.sendMessage(hMsg);
				        
					}
					else if (v.getId() == R.id.market_delete_textview)
					{
						Integer position = new Integer(index);
						Message hMsg = Message.obtain();
				        // Code 104 carries the row index boxed as an Integer, not the item.
				        hMsg.what = 104;
				        hMsg.obj = position;
				        ((MarketActivity)context).handlerMsg.sendMessage(hMsg);
					}
				}
			}
		});
	}
}
