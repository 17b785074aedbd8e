// Stand-in for the Hyphenate chat SDK (com.hyphenate): a chat message (text only here).
package com.hyphenate.chat;

public class EMMessage {

	public enum ChatType {
		Chat, GroupChat
	}

	private final String from;
	private final String to;
	private final EMMessageBody body;
	private ChatType chatType = ChatType.Chat;
	private long msgTime;

	private EMMessage(String from, String to, EMMessageBody body) {
		this.from = from;
		this.to = to;
		this.body = body;
	}

	/** A text message from the logged-in user to a user, or to a group once set GroupChat. */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), username,
				new EMTextMessageBody(content));
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	/** The receiving user, or the group id of a group message. */
	public String getTo() {
		return to;
	}

	public EMMessageBody getBody() {
		return body;
	}

	/** When it was sent, in milliseconds; 0 before it is sent. */
	public long getMsgTime() {
		return msgTime;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
