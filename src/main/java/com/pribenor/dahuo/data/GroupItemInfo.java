/*
 * Plain holder for one activity group in the chat list: five string fields, each with a getter and
 * a setter. There are no checks, and any field not yet set reads as null.
 */
package com.pribenor.dahuo.data;

/**
 * 聊天列表中一个活动群组的信息
 */
public class GroupItemInfo {
	private String title;// 活动标题
	private String actType;// 活动类型
	private String groupId;// 群组id
	private String headImagePath;// 发起人头像
	private String typeImagePath;// 类型图标

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActType() {
		return actType;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}

	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public String getTypeImagePath() {
		return typeImagePath;
	}

	public void setTypeImagePath(String typeImagePath) {
		this.typeImagePath = typeImagePath;
	}
}
