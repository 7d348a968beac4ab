package com.norvono.im.data;

import java.io.Serializable;

public class Group implements Serializable, Comparable<Group> {
	private static final long serialVersionUID = 1L;
	private int index;
	private String name;

	public Group(int index, String name) {
		this.index = index;
		this.name = name;
	}

	@Override
	public int compareTo(Group another) {
		return index - another.index;
	}

	@Override
	public String toString() {
		return name;
	}
}
