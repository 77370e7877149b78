/*
 * A plain holder of a friend's id, name and avatar flag, filled through setters.
 */
package com.doodlemobile.gamecenter;

// One row of FriendsView: a friend, or a marker id.
public class Friends {
	private String friendid;
	private String friendname;
	private Boolean hasavatar;

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	/**
	 * An unset avatar flag reads as false.
	 */
	public boolean getHasavatar() {
		return hasavatar != null && hasavatar;
	}

	public void setHasavatar(Boolean hasavatar) {
		this.hasavatar = hasavatar;
	}
}
