// Stand-in for the Hyphenate chat SDK (com.hyphenate): the chat client. Here the chat service
// runs in this process: accounts, messages, groups and contacts live in memory for as long as
// the process does, shared by every user who logs in to it. Nothing goes over the network.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMContactManager contactManager = new EMContactManager();

	/** The chat accounts: user name to password. An account is made at its first log-in. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** The name each user shows in notifications. */
	private final Map<String, String> nicks = new HashMap<String, String>();

	private Context appContext;
	private String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	/** Starts the client; log-in is refused until this has run. */
	public synchronized void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Logs in. The first log-in of a user name makes its account with that password; later ones
	 * must give the same password. The callback runs on the caller's thread before this returns.
	 */
	public void login(String username, String password, EMCallBack callback) {
		int code = 0;
		String error = null;
		synchronized (this) {
			if (appContext == null) {
				code = 1;
				error = "the chat client is not initialised";
			} else if (username == null || username.trim().length() == 0) {
				code = 101;
				error = "invalid user name";
			} else if (password == null || password.length() == 0) {
				code = 102;
				error = "invalid password";
			} else if (currentUser != null && !currentUser.equals(username)) {
				code = 200;
				error = "another user is logged in";
			} else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
				code = 202;
				error = "wrong user name or password";
			} else {
				accounts.put(username, password);
				currentUser = username;
			}
		}
		if (error != null) {
			callback.onError(code, error);
		} else {
			callback.onSuccess();
		}
	}

	/** Logs out; the callback runs on the caller's thread before this returns. */
	public void logout(boolean unbindToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The logged-in user's name, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean isLoggedInBefore() {
		return currentUser != null;
	}

	/** Sets the logged-in user's display name; false when no one is logged in or it is empty. */
	public synchronized boolean updateCurrentUserNick(String nickname) {
		if (currentUser == null || nickname == null || nickname.length() == 0) {
			return false;
		}
		nicks.put(currentUser, nickname);
		return true;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}
}
