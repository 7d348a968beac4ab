/*
 * Draws a vertical column of index labels beside a ListView and scrolls that list as the user
 * touches or drags along the column. The caller supplies the labels with setListData, the
 * label-to-row map with setAlphaIndex and the target with setListView. Drawing and touch use the
 * same row height, the view height divided by the label count plus one, so a touch lands on the
 * label drawn at that height.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.LinkedHashMap;

public class IndexBar extends View {

	private Context context;
	private String[] listData;
	private SectionIndexer sectionIndexter = null;
	private ListView list;
	
LinkedHashMap<String, Integer> alphaIndex;
	
	
	
	public IndexBar(Context context) {
		super(context);
		init();
	}

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	    // Starts with one empty label so the row-height math has a non-empty array before real
	    // labels arrive.
	    listData = new String[]{""};
	    setBackgroundResource(R.color.friendlist_index_bar_bg_color);
	}
	
	public void setListView(ListView _list) {
		list = _list;
		sectionIndexter = (SectionIndexer) _list.getAdapter();                        
    }
	
	public boolean onTouchEvent(MotionEvent event){
        super.onTouchEvent(event);
        // Row height in pixels; with a height of 270 and 26 labels this is 270 / 27 = 10.
        int i =  getMeasuredHeight() / (listData.length + 1);

        int y = (int)event.getY();
        // A touch at y = 55 with 10-pixel rows gives index 5; values past either end are clamped
        // to the first or last label.
        int idx = y / i;
        if (idx >= listData.length) {                        
            idx = listData.length - 1;
        } else if (idx < 0) {
            idx = 0;
        }
        
        // 터치하려 할때 또는 스크롤 할때
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
            // Looks the adapter up again if setListView ran before the list had an adapter.
            if (sectionIndexter == null && list != null) {
                sectionIndexter = (SectionIndexer) list.getAdapter();
            }
            
            if(alphaIndex != null && listData != null) {
            	try {
					// A label with no entry in alphaIndex returns null, and unboxing it throws, so
					// the catch below scrolls to the top instead.
					int section = alphaIndex.get(listData[idx]);
					if(list != null){
						list.setSelection(section);
					}
				} catch (Exception e) {
					list.setSelection(0);
				}

            }
           
        }
        return true;
    }
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.friendlist_index_bar_text_color));
		paint.setTextSize(15.0F);
		paint.setTextAlign(Paint.Align.CENTER);

		float widthCenter = getMeasuredWidth() / 2;
		// Label i is drawn with its baseline at (i + 1) row heights, so the first row from the top
		// is left empty.
		float height = getMeasuredHeight() / (listData.length + 1);
		for (int i = 0; i < listData.length; i++) {
			canvas.drawText(String.valueOf(listData[i]), widthCenter, height + (height * i), paint);
		}
		
		super.onDraw(canvas);
	}
	
	public void setListData(String[] listData) {
		if(listData != null) {
			int length = listData.length;
			this.listData = new String[length];
			int j=0;
			// Stores the labels in reverse order, so the last given label is drawn at the top; a
			// null array keeps the current labels.
			for(int i=length - 1; i>=0; i--)
			{
				this.listData[j++] = listData[i];
			}

		}
	}
	
	public void setListData(ArrayAdapter<String> listData) {
		if(listData != null) {
			int length = listData.getCount();
			this.listData = new String[length];
			int j=0;
			for(int i=0; i< length; i++)
			{
				// Copies the adapter's items in their own order, unlike the array overload.
				this.listData[j++] = listData.getItem(i);
			}
			
			// When DataManager reports new friends, the first label becomes a star; its row number
			// then comes from the star's own alphaIndex entry.
			if(DataManager.getIntance().isNewFriendCheck() && (length != 0))
			{
				this.listData[0] = "☆";
			}
		}
	}
	
	
	public void setAlphaIndex(LinkedHashMap<String, Integer> alphaIndex) {
		this.alphaIndex = alphaIndex;
	}

	
	
}
