/*
 * Plain data holder for one person in friend results: id, full name, avatar, email, a friend flag
 * and a conversation id.
 */
package com.ss.fashion.model;

public class Friend {
	private int id;
	private String fullName;
	private String avatar;
	private String email;
	/**
	 * A Boolean rather than a boolean, so it stays null when the JSON omits it; getFriend and
	 * setFriend read and write it.
	 */
	private Boolean isFriend;
	private String conversationId;
	public String getAvatar() {
		return avatar;
	}
	public String getConversationId() {
		return conversationId;
	}
	public String getEmail() {
		return email;
	}
	public Boolean getFriend() {
		return isFriend;
	}
	public String getFullName() {
		return fullName;
	}
	public int getId() {
		return id;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFriend(Boolean isFriend) {
		this.isFriend = isFriend;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public void setId(int id) {
		this.id = id;
	}
}
