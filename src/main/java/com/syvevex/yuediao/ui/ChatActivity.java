/*
 * Reads the chat partner from the intent, checks that someone is logged in and that this is not a
 * chat with oneself, and joins the group when needed. It then opens the chat client's
 * conversation, creating it if needed, and lists its messages. Sending builds a text message,
 * marks it as a group message when needed, passes it to the chat manager and reloads the whole
 * list. refresh is the only place that fills the message list.
 */
package com.syvevex.yuediao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.exceptions.HyphenateException;
import com.syvevex.yuediao.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Text chat with a user (extra userId) or in a group (extra chatType 2, userId = the group id).
 * Opening a group's chat puts the user in that group.
 */
public class ChatActivity extends BaseActivity {

	private String toChatUsername;
	private boolean isGroup;
	private EMConversation conversation;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toChatUsername = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
		// Any chat type other than the group value is treated as a one-to-one chat, and a missing
		// extra defaults to single.
		isGroup = getIntent().getIntExtra(EaseConstant.EXTRA_CHAT_TYPE,
				EaseConstant.CHATTYPE_SINGLE) == EaseConstant.CHATTYPE_GROUP;
		String me = EMClient.getInstance().getCurrentUser();
		// No current chat user means nobody is logged in to the chat client, so the screen opens
		// LoginActivity and closes itself.
		if (me == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		if (!isGroup && me.equals(toChatUsername)) {
			Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String title;
		if (isGroup) {
			EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
			// A group that the local group manager does not know, or that does not list the user
			// as a member, is joined before its title is read. If joining fails, the error is
			// shown and the screen closes.
			if (group == null || !group.getMembers().contains(me)) {
				try {
					EMClient.getInstance().groupManager().joinGroup(toChatUsername);
				} catch (HyphenateException e) {
					Toast.makeText(this, "加入群聊失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
			// The group is looked up again because the first lookup may have returned null before
			// the join.
			title = EMClient.getInstance().groupManager().getGroup(toChatUsername).getGroupName();
		} else {
			title = ChatUsers.nick(toChatUsername);
		}
		// The final true makes the chat manager create the conversation when none exists, so
		// refresh can read it even for a first chat.
		conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
				isGroup ? EMConversation.EMConversationType.GroupChat
						: EMConversation.EMConversationType.Chat, true);

		setContentView(R.layout.em_activity_chat);
		((TextView) findViewById(R.id.title)).setText(title);
		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Text made only of blanks is refused, but other text is sent without trimming.
				if (content.trim().length() == 0) {
					Toast.makeText(mActivity, "不能发送空白消息", Toast.LENGTH_SHORT).show();
					return;
				}
				EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
				if (isGroup) {
					message.setChatType(EMMessage.ChatType.GroupChat);
				}
				EMClient.getInstance().chatManager().sendMessage(message);
				editText.setText("");
				// No listener for incoming messages is registered here, so the list changes only
				// when refresh rereads the conversation, either here after a send or at creation.
				refresh();
			}
		});
		refresh();
	}

	private void refresh() {
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the last entry of the reloaded list, which is the newest message.
		listView.setSelection(messages.size() - 1);
	}

	private class MessageAdapter extends BaseAdapter {

		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two row layouts, so a recycled view is only handed back for a row of the
			// same type. getView relies on this and inflates by type only when convertView is
			// null.
			return 2;
		}

		/** 0 a message the user sent, 1 one received. */
		@Override
		public int getItemViewType(int position) {
			// The row side depends on whether the sender matches the current user. For example, a
			// message from "u1" while logged in as "u1" gives 0, the sent layout.
			return messages.get(position).getFrom().equals(EMClient.getInstance().getCurrentUser()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(getItemViewType(position) == 0
						? R.layout.ease_row_sent_message : R.layout.ease_row_received_message, parent, false);
			}
			// The body is read as text, and the sender's nickname comes from ChatUsers, which
			// caches one profile fetch per user. The time is shown as month-day hour:minute.
			EMMessage message = messages.get(position);
			((TextView) convertView.findViewById(R.id.timestamp)).setText(
					format.format(new Date(message.getMsgTime())));
			((TextView) convertView.findViewById(R.id.tv_userid)).setText(ChatUsers.nick(message.getFrom()));
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(
					((EMTextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}
}
