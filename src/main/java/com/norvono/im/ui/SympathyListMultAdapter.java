/*
 * Shows each SympathyData as an image button and opens a web page for it on tap. A row with a
 * bitmap gets it as an enabled background. A row without one gets a default image and is disabled,
 * so it takes no taps. A tap starts SympathyWebActivity with the item's url and title as extras.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.norvono.im.data.SympathyData;

import java.util.ArrayList;

public class SympathyListMultAdapter extends BaseAdapter {
	
		/**
		 * Overwritten on every getView, so it only refers to the last row built.
		 */
		ImageButton Imagebtn;
		ArrayList<SympathyData> SympathyArraylistData;
		Context context;
		LayoutInflater mInflater;


		public SympathyListMultAdapter(Context context
				, ArrayList<SympathyData> in_SympathyArraylistData) {
			this.context = context;
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			this.SympathyArraylistData = in_SympathyArraylistData;
		}

		@Override
		public int getCount() {
			return SympathyArraylistData.size();
		}

		@Override
		public Object getItem(int position) {
			return SympathyArraylistData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
				// A new row is inflated on every call. There is no range check, so a bad position
				// throws IndexOutOfBoundsException.
				View view = mInflater.inflate(R.layout.sympathylist_item, parent, false);
				
				Imagebtn = (ImageButton) view.findViewById(R.id.sympathy_list_item_button);

				// thumbnail 미다운로드 시 Default 이미지 setting
				if(SympathyArraylistData.get(position).getSympathyBt() != null){
					Drawable d = new BitmapDrawable(SympathyArraylistData.get(position).getSympathyBt());
					Imagebtn.setBackgroundDrawable(d);
					Imagebtn.setEnabled(true);
				}
				else {
					Imagebtn.setBackgroundResource(R.drawable.inapp_contents_none);
					Imagebtn.setEnabled(false);
				}
				
				// The tag carries the position so the click code can find the item.
				Imagebtn.setTag(position);
				eventButtonClick(Imagebtn);
				
				return view;
			}
			
		public void eventButtonClick(ImageButton Ib) {
			
			// Sympathy Web View 표시 event 등록
			Ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					
					// Skips taps whose position is no longer in the list.
					if (index > -1 && index < getCount()) {

						Intent intent = new Intent(context, SympathyWebActivity.class);
						intent.putExtra("url", SympathyArraylistData.get(index).getSympathyUrl());
						intent.putExtra("title", SympathyArraylistData.get(index).getSympathyTitle());	    	
						context.startActivity(intent);
					}
				}
			});
		}
		
		/**
		 * Swaps the list without calling notifyDataSetChanged. The view shows the new list only
		 * after that is called.
		 */
		public void setArrayList(ArrayList<SympathyData> in_SympathyArraylistData) {
			this.SympathyArraylistData = in_SympathyArraylistData;
		}
}
