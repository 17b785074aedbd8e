// Stand-in for the Hyphenate chat SDK (com.hyphenate): sends messages and keeps them; the
// conversations of the logged-in user are read from the messages.
package com.hyphenate.chat;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {

	/** Every message sent in this process, oldest first. */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	/** Per user, the conversations opened with getConversation(..., true), messages or not. */
	private final Map<String, Map<String, EMConversation.EMConversationType>> opened =
			new HashMap<String, Map<String, EMConversation.EMConversationType>>();
	private long lastTime;

	EMChatManager() {
	}

	/** The conversations are kept in memory; nothing to load. */
	public void loadAllConversations() {
	}

	/**
	 * Sends a message from the logged-in user. A group message is refused unless the sender is
	 * a member of the group; nothing is sent when no one is logged in.
	 */
	public synchronized void sendMessage(EMMessage message) {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null || !user.equals(message.getFrom())) {
			Log.w("EMChatManager", "not sent: the sender is not logged in");
			return;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
			if (group == null || !group.getMembers().contains(user)) {
				Log.w("EMChatManager", "not sent: not a member of group " + message.getTo());
				return;
			}
		}
		// Strictly increasing times keep the order of messages sent within one millisecond.
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		message.setMsgTime(lastTime);
		messages.add(message);
	}

	/**
	 * The logged-in user's conversation with a user or in a group; null when it has no messages
	 * and createIfNotExists is false, or when no one is logged in.
	 */
	public synchronized EMConversation getConversation(String id,
			EMConversation.EMConversationType type, boolean createIfNotExists) {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null || id == null) {
			return null;
		}
		Map<String, EMConversation.EMConversationType> mine = opened.get(user);
		if (createIfNotExists) {
			if (mine == null) {
				mine = new HashMap<String, EMConversation.EMConversationType>();
				opened.put(user, mine);
			}
			mine.put(id, type);
		} else if ((mine == null || mine.get(id) != type) && messagesOf(user, id, type).isEmpty()) {
			return null;
		}
		return new EMConversation(user, id, type);
	}

	/** The logged-in user's conversations by id: those with messages and those opened. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		Map<String, EMConversation> all = new LinkedHashMap<String, EMConversation>();
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			return all;
		}
		Map<String, EMConversation.EMConversationType> mine = opened.get(user);
		if (mine != null) {
			for (Map.Entry<String, EMConversation.EMConversationType> e : mine.entrySet()) {
				all.put(e.getKey(), new EMConversation(user, e.getKey(), e.getValue()));
			}
		}
		Set<String> myGroups = new HashSet<String>();
		for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
			myGroups.add(group.getGroupId());
		}
		for (EMMessage m : messages) {
			if (m.getChatType() == EMMessage.ChatType.GroupChat) {
				if (myGroups.contains(m.getTo()) || user.equals(m.getFrom())) {
					all.put(m.getTo(), new EMConversation(user, m.getTo(),
							EMConversation.EMConversationType.GroupChat));
				}
			} else if (user.equals(m.getFrom())) {
				all.put(m.getTo(), new EMConversation(user, m.getTo(),
						EMConversation.EMConversationType.Chat));
			} else if (user.equals(m.getTo())) {
				all.put(m.getFrom(), new EMConversation(user, m.getFrom(),
						EMConversation.EMConversationType.Chat));
			}
		}
		return all;
	}

	/** The messages of user's conversation id, oldest first. */
	synchronized List<EMMessage> messagesOf(String user, String id,
			EMConversation.EMConversationType type) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		for (EMMessage m : messages) {
			if (type == EMConversation.EMConversationType.GroupChat) {
				if (m.getChatType() == EMMessage.ChatType.GroupChat && id.equals(m.getTo())) {
					list.add(m);
				}
			} else if (m.getChatType() == EMMessage.ChatType.Chat
					&& ((user.equals(m.getFrom()) && id.equals(m.getTo()))
					|| (id.equals(m.getFrom()) && user.equals(m.getTo())))) {
				list.add(m);
			}
		}
		return list;
	}
}
