package com.pribenor.dahuo.request;

import java.net.URI;

/**
 * Addresses of the app's own server. Everything is built from one setting, the system property
 * "dahuo.server" (default http://localhost:8080/), so the app can be pointed at any machine.
 */
public class ActionName {

	public static String SERVER = System.getProperty("dahuo.server", "http://localhost:8080/");
	/** Host of SERVER, also used by the chat connection. */
	public static String HOST = URI.create(SERVER).getHost();
	/** HttpUtils appends the action name directly. */
	public static String HOSTNAME = SERVER + "dahuo/";
	/** Reverse geocoder base, answered by the same server. */
	public static String GEOCODER = SERVER + "geocoder/v2/";

	public static String ADDACTIVITYBROADCASE = "addactivitybroadcase";
	public static String ADDACTIVITYUSER = "addactivityuser";
	public static String ADDDISCUSSION = "adddiscussion";
	public static String ADDSHARE = "addshare";
	public static String ADDSHAREMESSAGE = "addsharemessage";
	public static String ADDUSERATTENTION = "adduserattention";
	public static String ADDUSERIMAGEPRAISE = "adduserimagepraise";
	public static String CHANGEACTIVITY = "changeactivity";
	public static String CHECKUPDATE = "checkupdate";
	public static String DELETEUSERIMAGE = "deleteuserimage";
	public static String GETATTENTIONUSER = "getattentionuser";
	public static String GETCODE = "getcode";
	public static String ISATTENTIONACTIVITY = "isattentionactivity";
	public static String LOGIN = "login";
	public static String NEWADDSHARE = "newaddshare";
	public static String PRAISEACTIVITY = "praiseactivity";
	public static String QUERYACTIVITY = "queryactivity";
	public static String QUERYACTIVITYINFO = "queryactivityinfo";
	public static String QUERYACTIVITYPRAISE = "queryactivitypraise";
	public static String QUERYALLLABEL = "queryalllabel";
	public static String QUERYCHATACTIVITY = "querychatactivity";
	public static String QUERYCITY = "querycity";
	public static String QUERYCITYINFO = "querycityinfo";
	public static String QUERYDISCUSSION = "querydiscussion";
	public static String QUERYMESSAGE = "querymessage";
	public static String QUERYMYPRAISEIMAGE = "querymypraiseimage";
	public static String QUERYPRAISEUSER = "querypraiseuser";
	public static String QUERYSHARE = "queryshare";
	public static String QUERYSHAREANDNUM = "queryshareandnum";
	public static String QUERYSHAREDETAIL = "querysharedetail";
	public static String QUERYSHAREMESSAGE = "querysharemessage";
	public static String QUERYTYPE = "querytype";
	public static String QUERYUSERIMAGE = "queryuserimage";
	public static String QUERYUSERINFO = "queryuserinfo";
	public static String QUERYUSERMESSAGE = "queryusermessage";
	public static String QUXIAOPRAISEACTIVITY = "quxiaopraiseactivity";
	public static String REGISTER = "register";
	public static String RELEASEACTIVITY = "releaseactivity";
	public static String UPDATEACTIVITYUSERSTATUS = "updateactivityuserstatus";
	public static String UPDATEMESSAGE = "updatemessage";
	public static String UPDATEPASSWORD = "updatepassword";
	public static String UPDATEUSERINFO = "updateuserinfo";

	/** Picture uploads are opened as they are, so they are absolute. */
	public static String UPLOADIMAGE = HOSTNAME + "uploadimage";
	public static String NEWUPLOADIMAGE = HOSTNAME + "newuploadimage";
}
