/*
 * Keeps one shared XMPP connection to port 5222 on the app's host, built lazily and connected on
 * demand, and uses it to set up group chat rooms. getConnection and closeConnection are
 * synchronized on the class. closeConnection drops the instance, so the next getConnection builds
 * a fresh one. createMulti goes through getConnection, so it connects first if needed.
 */
package com.pribenor.dahuo.xmpp;

import android.util.Log;

import com.pribenor.dahuo.request.ActionName;

import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;

/**
 * XMPP 连接：聊天服务器与应用服务器同一主机（ActionName.HOST）。
 */
public class XmppTool {
	private static final String TAG = "XmppTool";

	/** 所有用户登录聊天服务器的统一密码 */
	public static String login_pwd = "dahuo";

	private static XMPPConnection con = null;

	/**
	 * 取得连接，未连接时先连接；连接失败只记日志，之后的 login 会抛出异常。
	 */
	public static synchronized XMPPConnection getConnection() {
		if (con == null) {
			// Plain TCP with TLS off and Smack's automatic reconnection off: a dropped link is
			// only restored by the next getConnection call.
			ConnectionConfiguration config = new ConnectionConfiguration(ActionName.HOST, 5222);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(false);
			con = new XMPPTCPConnection(config);
		}
		if (!con.isConnected()) {
			try {
				con.connect();
			} catch (Exception e) {
				Log.e(TAG, "连接聊天服务器失败", e);
			}
		}
		return con;
	}

	public static synchronized void closeConnection() {
		if (con != null) {
			try {
				con.disconnect();
			} catch (Exception e) {
				Log.e(TAG, "关闭连接失败", e);
			}
			con = null;
		}
	}

	/**
	 * 为活动建聊天室：房间名为 group_chat_id，主题为 title。失败只记日志，发布照常进行。
	 */
	public static void createMulti(Map requestMap) {
		try {
			XMPPConnection connection = getConnection();
			// The room address is the room name at the conference subdomain of the server's
			// service name; user_id is the nickname used to join.
			MultiUserChat muc = new MultiUserChat(connection,
					requestMap.get("group_chat_id") + "@conference." + connection.getServiceName());
			// Joined, then made an instant room: Smack's create() leaves a new room when the server's
			// answer carries status 110 beside 201.
			muc.join(String.valueOf(requestMap.get("user_id")));
			muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
			muc.changeSubject(String.valueOf(requestMap.get("title")));
		} catch (Exception e) {
			Log.e(TAG, "创建聊天室失败", e);
		}
	}
}
