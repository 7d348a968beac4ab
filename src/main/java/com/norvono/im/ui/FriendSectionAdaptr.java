package com.norvono.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Friend list of several sections: each section is a header row (from headers) followed by the rows of
 * its own adapter.
 */
public class FriendSectionAdaptr extends BaseAdapter implements SectionIndexer {
	private static final int TYPE_SECTION_HEADER = 0;

	ArrayAdapter<String> headers;
	LinkedHashMap<String, Integer> alpha;
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();
	private int checkedNum = 0;
	private boolean blockMode = false;

	/** Starts a new, empty list of sections. */
	public void SeparatedListAdpater(Context context) {
		headers = new ArrayAdapter<String>(context, R.layout.listview_section, R.id.list_header_title);
		alpha = new LinkedHashMap<String, Integer>();
		sections.clear();
	}

	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.add(adapter);
		if(adapter instanceof FriendListMultAdapter) ((FriendListMultAdapter) adapter).setBlockMode(blockMode);
	}

	/** Maps each section label to the row of its first header. */
	public void setAlpha() {
		alpha.clear();
		int position = 0;
		for(int i = 0; i < sections.size(); i++) {
			String label = headers.getItem(i);
			if(!alpha.containsKey(label)) alpha.put(label, position);
			position += sections.get(i).getCount() + 1;
		}
	}

	public int getCheckedNum() {
		return checkedNum;
	}

	public void increaseCheckedNum() {
		++checkedNum;
	}

	public void DecreaseCheckedNum() {
		if(checkedNum > 0) --checkedNum;
	}

	public boolean isBlockMode() {
		return blockMode;
	}

	public void setBlockMode(boolean blockMode) {
		this.blockMode = blockMode;
		for(Adapter adapter : sections) {
			if(adapter instanceof FriendListMultAdapter) ((FriendListMultAdapter) adapter).setBlockMode(blockMode);
		}
	}

	public Object getItem(int position) {
		for(int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if(position == 0) return headers.getItem(i);
			if(position < size) return sections.get(i).getItem(position - 1);
			position -= size;
		}
		return null;
	}

	public int getCount() {
		int total = 0;
		for(Adapter adapter : sections) total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for(Adapter adapter : sections) total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for(int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if(position == 0) return TYPE_SECTION_HEADER;
			if(position < size) return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		for(int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;
			if(position == 0) return headers.getView(i, convertView, parent);
			if(position < size) return adapter.getView(position - 1, convertView, parent);
			position -= size;
		}
		return null;
	}

	public int getPositionForSection(int section) {
		int position = 0;
		for(int i = 0; i < section && i < sections.size(); i++) position += sections.get(i).getCount() + 1;
		return position;
	}

	public int getSectionForPosition(int position) {
		int section = 0;
		while(section < sections.size() - 1 && (position -= sections.get(section).getCount() + 1) >= 0) section++;
		return section;
	}

	public Object[] getSections() {
		String[] labels = new String[headers.getCount()];
		for(int i = 0; i < labels.length; i++) labels[i] = headers.getItem(i);
		return labels;
	}
}
