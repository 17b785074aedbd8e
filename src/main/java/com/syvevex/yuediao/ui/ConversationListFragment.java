/*
 * Builds the recent-chats list on each resume. It takes every conversation that has a last message
 * from the chat manager, sorts them newest first, and resolves a name and avatar for each into
 * lists that run parallel to the conversation list. A tap passes the conversation id to
 * ChatActivity and adds the group chat type for group conversations, so the chat screen opens the
 * same kind of conversation.
 */
package com.syvevex.yuediao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevex.yuediao.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 最近: the logged-in user's conversations that hold messages, the newest last message first.
 * A tap opens the chat.
 */
public class ConversationListFragment extends Fragment {

	private ListView listView;
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private final List<String> names = new ArrayList<String>();
	private final List<String> avatars = new ArrayList<String>();
	private ConversationAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.em_fragment_conversation_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversations.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra(EaseConstant.EXTRA_USER_ID, conversation.conversationId());
				// Without the chat type extra, ChatActivity treats the id as a one-to-one chat, so
				// group conversations have to add it.
				if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
					intent.putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP);
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		conversations.clear();
		for (EMConversation conversation : EMClient.getInstance().chatManager()
				.getAllConversations().values()) {
			// Conversations with no last message are left out. This lets the comparator and the
			// rows call getLastMessage without a null check.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts in descending order of last message time. For example, times 200 and 100
				// give -1, so the 200 conversation comes first. Equal times keep their order
				// because Collections.sort is stable.
				return ta > tb ? -1 : (ta < tb ? 1 : 0);
			}
		});
		// Names and avatars are rebuilt after sorting so that index i in each list still matches
		// conversation i.
		names.clear();
		avatars.clear();
		for (EMConversation conversation : conversations) {
			String id = conversation.conversationId();
			// Group rows take the group's name from the local group manager, or the id when the
			// group is not known locally, and have no avatar. One-to-one rows go through
			// ChatUsers.
			if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
				EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
				names.add(group != null ? group.getGroupName() : id);
				avatars.add("");
			} else {
				names.add(ChatUsers.nick(id));
				avatars.add(ChatUsers.avatar(id));
			}
		}
		// The adapter is notified only once all three lists are filled, so it never reads lists of
		// different lengths.
		adapter.notifyDataSetChanged();
	}

	private class ConversationAdapter extends BaseAdapter {

		/**
		 * One formatter serves the whole adapter, and each row shows the month-day and hour:minute
		 * of its last message.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.ease_conversation_item, parent, false);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			// The row reads its last message from the conversation again, and the text is taken
			// from the message body read as text.
			EMMessage last = conversations.get(position).getLastMessage();
			name.setText(names.get(position));
			message.setText(((EMTextMessageBody) last.getBody()).getMessage());
			time.setText(format.format(new Date(last.getMsgTime())));
			ImageLoader.getInstance().displayImage(avatars.get(position), avatar);
			return convertView;
		}
	}
}
