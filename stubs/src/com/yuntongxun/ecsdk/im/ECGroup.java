// Stand-in for the IM SDK's group: id, name, description, scope, owner and notice switch.
package com.yuntongxun.ecsdk.im;

public class ECGroup {

	public enum Scope {
		TEMP
	}

	private String groupId;
	private String name;
	private String declare;
	private Scope scope;
	private String owner;
	private boolean isNotice;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setIsNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}
}
