package com.norvono.im.data;

import java.io.Serializable;

public class Contact implements Serializable, Comparable<Contact> {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String nickName;
	private String email;
	private boolean invisible;
	private String name;
	private int relationship;
	private int devCapability;
	private int[] group;

	@Override
	public int compareTo(Contact another) {
		return String.valueOf(name).compareTo(String.valueOf(another.name));
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public int getDevCapability() {
		return devCapability;
	}

	public void setDevCapability(int devCapability) {
		this.devCapability = devCapability;
	}

	public int[] getGroup() {
		return group;
	}

	public void setGroup(int[] group) {
		this.group = group;
	}
}
