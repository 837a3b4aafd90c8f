/*
 * Holds fixed string values shared by other code: three action strings and a set of keys that
 * start with an underscore. Nothing here is computed. Code that reads a value under one of these
 * keys must use the same constant as the code that stored it.
 */
package com.obsaren.medical.constant;

public class Constant {
	/**
	 * Each action string is matched by exact text, so editing one changes which senders and
	 * receivers pair up.
	 */
	public final static String INTENT_ACTION_finish = "com.obsaren.medicalfinish";
	public final static String INTENT_ACTION = "com.obsaren.medicalUpdata_User";
	public final static String INTENT_ACTION_ORDER = "com.obsaren.quanliquanwaiUpdata_Order";

	public static final String ID_STRING = "_id";
	public static final String TITLE = "_title";
	public static final String URL = "_url";
	public static final String PHONE_STRING = "_phone";
	public static final String USERNAME_STRING = "_username";
	public static final String PASSWORD_STRING = "_password";
	public static final String CATEGORY_CHILD_ID = "_categorychildid";
	public static final String SPECIAL_OFFER = "_specialOffer";
	public static final String STOCK_ID = "_stockId";
	public static final String PRODUCT_ID = "_productId";

	public static final String WEB_CONTENT = "_webcontent";

	/**
	 * A key's text need not match its field name; for example, isTure_boolean holds "_isTure".
	 */
	public static final String OBJECT_LIST = "_list";
	public static final String OBJECT_STRING = "_object";
	public static final String resultCode = "_resultCode";
	public static final String isTure_boolean = "_isTure";

}
