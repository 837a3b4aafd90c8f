/*
 * Read-only holder of a chat contact's id, name and logo, set once through the constructor;
 * toString prints all three for logs.
 */
package com.obsaren.medical.biz.entity;

/**
 * 融云聊天好友（手机号、名称、头像）
 */
public class RongYunUser {
	private String shopid;
	private String shopname;
	private String shoplogo;

	public RongYunUser(String shopid, String shopname, String shoplogo) {
		this.shopid = shopid;
		this.shopname = shopname;
		this.shoplogo = shoplogo;
	}

	public String getShopid() {
		return shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public String getShoplogo() {
		return shoplogo;
	}

	@Override
	public String toString() {
		return "RongYunUser [shopid=" + shopid + ", shopname=" + shopname + ", shoplogo=" + shoplogo + "]";
	}
}
