/*
 * Wraps the chat client's session for the rest of the app. Login state comes straight from
 * EMClient, while the username is a local cache that falls back to EMClient's current user when
 * empty. logout forwards each callback event to the caller and clears that cache only on success.
 * The profile manager writes the nickname into both a static field and the preferences, and the
 * avatar into the preferences only.
 */
package com.syvevex.yuediao;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.syvevex.yuediao.utils.MLSPUtil;

/**
 * Joins the app to the chat client: who is logged in, and the current user's nickname and
 * avatar.
 */
public class DemoHelper {

	/**
	 * Created eagerly when the class loads, together with the one profile manager it hands out.
	 */
	private static DemoHelper instance = new DemoHelper();
	private UserProfileManager userProfileManager = new UserProfileManager();
	/**
	 * Set only by setCurrentUserName and cleared only by a successful logout; while null, the chat
	 * client's current user is used instead.
	 */
	private String username;

	public static DemoHelper getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				// On error the cached name is kept, so getCurrentUsernName still returns it.
				username = null;
				// The caller may pass a null callback; each event is then dropped.
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	public void setCurrentUserName(String username) {
		this.username = username;
	}

	public String getCurrentUsernName() {
		// If "u1" was set, "u1" is returned even when the client reports a different user.
		return username != null ? username : EMClient.getInstance().getCurrentUser();
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	/** The current user's nickname and avatar, kept in the preferences LoginActivity writes. */
	public static class UserProfileManager {

		public boolean updateCurrentUserNickName(String nickname) {
			DemoApplication.currentUserNick = nickname == null ? "" : nickname;
			// DemoApplication.getInstance is set in its onCreate, so this must run after the
			// application has started.
			MLSPUtil.put(DemoApplication.getInstance(), "m_nickname", DemoApplication.currentUserNick);
			// Always true; no failure is reported.
			return true;
		}

		public void setCurrentUserAvatar(String avatar) {
			MLSPUtil.put(DemoApplication.getInstance(), "m_top_pic", avatar);
		}
	}
}
