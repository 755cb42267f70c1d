/*
 * Stand-in for com.valbetor.funcpub.tools.bean.ZTree: one node of a jQuery zTree, turned into JSON
 * through its getters.
 */
package com.valbetor.funcpub.tools.bean;

public class ZTree {

	private String id;
	private String pId;
	private String name;
	private String url;
	private String target;
	private String rel;
	private int level;
	private boolean isParent;

	public ZTree(String id, String pId, String name, String url, String target, String rel, int level,
			boolean isParent) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.url = url;
		this.target = target;
		this.rel = rel;
		this.level = level;
		this.isParent = isParent;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getTarget() {
		return target;
	}

	public String getRel() {
		return rel;
	}

	public int getLevel() {
		return level;
	}

	public boolean getIsParent() {
		return isParent;
	}
}
