package com.norvono.im.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Attachment implements Serializable {
	private static final long serialVersionUID = 8517207585382082226L;

	String name;
	String link;
	String type;
	long size;
	String path;
	int stat;
	transient Bitmap display;
	
	public Bitmap getDisplay() {
		return display;
	}

	public void setDisplay(Bitmap display) {
		if(this.display != null) {
			this.display = null;
		}
		this.display = display;
	}

	public int getStat() {
		return stat;
	}
	public void setStat(int stat) {
		this.stat = stat;
	}
	public String getName() {
		if ( name == null || name.trim().length() == 0)
			return "";
		else
			return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLink() {
		if ( link == null || link.trim().length() == 0)
			return "";
		else
			return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getType() {
		if ( type == null || type.trim().length() == 0)
			return "";
		else
			return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPath() {
		if ( path == null || path.trim().length() == 0)
			return "";
		else
			return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
}
