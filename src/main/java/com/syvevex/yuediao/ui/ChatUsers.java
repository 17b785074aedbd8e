package com.syvevex.yuediao.ui;

import com.hyphenate.chat.EMClient;
import com.syvevex.yuediao.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Chat user names are the app's user_ids: the nickname and avatar of one come from its profile
 * (1009), fetched once per process. Until it can be fetched the user_id itself is shown.
 */
final class ChatUsers {

	private static final Map<String, String[]> cache = new HashMap<String, String[]>();

	private ChatUsers() {
	}

	/** The user's nickname, or the user_id when the profile cannot be read. */
	static String nick(String userId) {
		String[] info = info(userId);
		return info != null ? info[0] : userId;
	}

	/** The user's avatar URL, or "" when unknown. */
	static String avatar(String userId) {
		String[] info = info(userId);
		return info != null ? info[1] : "";
	}

	private static synchronized String[] info(String userId) {
		if (userId == null) {
			return null;
		}
		String[] info = cache.get(userId);
		if (info != null) {
			return info;
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "1009");
			map.put("yueban_id", userId);
			map.put("user_id", "" + EMClient.getInstance().getCurrentUser());
			JSONObject json = new JSONObject(HttpUtil.postRequest("http://api.host.example/api/loader", map));
			JSONObject user = json.getJSONObject("data").getJSONArray("user_info").getJSONObject(0);
			info = new String[] { user.getString("nickname"), user.optString("top_pic", "") };
			cache.put(userId, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
