// Stand-in for the Hyphenate chat SDK (com.hyphenate): the chat groups. Group ids are handed out
// by the app's server (a trip's groupid); the in-process service makes a group the first time
// someone joins its id, named by the id, with that user as owner.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	EMGroupManager() {
	}

	/** The groups are kept in memory; nothing to load. */
	public void loadAllGroups() {
	}

	/** The groups the logged-in user is a member of. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> mine = new ArrayList<EMGroup>();
		String user = EMClient.getInstance().getCurrentUser();
		if (user != null) {
			for (EMGroup group : groups.values()) {
				if (group.getMembers().contains(user)) {
					mine.add(group);
				}
			}
		}
		return mine;
	}

	/** The group with this id, or null. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** Puts the logged-in user in the group, making the group if no one has joined it yet. */
	public synchronized void joinGroup(String groupId) throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			throw new HyphenateException(201, "not logged in");
		}
		if (groupId == null || groupId.trim().length() == 0) {
			throw new HyphenateException(600, "invalid group id");
		}
		EMGroup group = groups.get(groupId);
		if (group == null) {
			groups.put(groupId, new EMGroup(groupId, groupId, user));
		} else {
			group.addMember(user);
		}
	}
}
