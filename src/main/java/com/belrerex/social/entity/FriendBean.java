/*
 * Mutable friend record whose identity rests on id alone: equals and hashCode ignore name,
 * nickname, avatar and status. Hash sets and maps therefore merge entries with the same id even
 * when their other fields differ. Two beans with null ids are equal and both hash to 0.
 */
package com.belrerex.social.entity;

/**
 * A friend (follower) on a social platform; friends are equal when their ids are.
 */
public class FriendBean {

	private String id;
	private String name;
	private String nickName;
	private String description;
	private String gender;
	private String headImg;
	/**
	 * Being an int, this is 0 until setOnlineStatus is called.
	 */
	private int onlineStatus;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FriendBean)) {
			return false;
		}
		FriendBean other = (FriendBean) o;
		// A null id matches only another null id. This keeps equals consistent with hashCode,
		// which gives 0 for null.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
