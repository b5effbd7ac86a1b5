// Stand-in for the IM demo's local message table. The stand-in chat screen sends and stores no
// messages, so a conversation has none to delete.
package com.yuntongxun.ecdemo.storage;

public class IMessageSqlManager {

	public static void deleteChattingMessage(String contactId) {
	}
}
