// Stand-in for the Hyphenate chat SDK (com.hyphenate): the contact lists. A contact request is
// accepted at once (the SDK's default "accept invitations always"), so both users then list
// each other.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

	EMContactManager() {
	}

	/** Asks the user to become the logged-in user's contact, with a reason the other sees. */
	public synchronized void addContact(String toAddUsername, String reason)
			throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			throw new HyphenateException(201, "not logged in");
		}
		if (toAddUsername == null || toAddUsername.trim().length() == 0
				|| toAddUsername.equals(user)) {
			throw new HyphenateException(101, "invalid user name");
		}
		listOf(user).add(toAddUsername);
		listOf(toAddUsername).add(user);
	}

	/** The logged-in user's contacts, in the order they were added. */
	public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			throw new HyphenateException(201, "not logged in");
		}
		return new ArrayList<String>(listOf(user));
	}

	private Set<String> listOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}
}
