// Stand-in for the Hyphenate chat SDK (com.hyphenate): one user's conversation with another user
// or in a group, read from the in-process chat service's messages.
package com.hyphenate.chat;

import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String owner;
	private final String id;
	private final EMConversationType type;

	EMConversation(String owner, String id, EMConversationType type) {
		this.owner = owner;
		this.id = id;
		this.type = type;
	}

	/** The other user's name, or the group id. */
	public String conversationId() {
		return id;
	}

	public EMConversationType getType() {
		return type;
	}

	/** The messages, oldest first. */
	public List<EMMessage> getAllMessages() {
		return EMClient.getInstance().chatManager().messagesOf(owner, id, type);
	}

	/** The newest message, or null when there is none. */
	public EMMessage getLastMessage() {
		List<EMMessage> messages = getAllMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
