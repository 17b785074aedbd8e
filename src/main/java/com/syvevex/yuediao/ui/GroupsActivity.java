/*
 * Shows the groups that the local group manager holds for the user. onResume reloads the groups
 * and their names into two parallel lists, and the adapter, which is bound to the names list,
 * redraws when notified. A tap opens ChatActivity in group mode with that group's id.
 */
package com.syvevex.yuediao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.EaseConstant;
import com.syvevex.yuediao.R;

import java.util.ArrayList;
import java.util.List;

/** The groups the logged-in user is in (a trip's group once joined); a tap opens its chat. */
public class GroupsActivity extends BaseActivity {

	private final List<EMGroup> groups = new ArrayList<EMGroup>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_fragment_groups);
		ListView listView = (ListView) findViewById(R.id.list);
		// ArrayAdapter keeps the names list object it is given, so onResume clears and refills
		// that same list and then notifies, rather than replacing it.
		adapter = new ArrayAdapter<String>(this, R.layout.em_row_group, R.id.name, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_GROUP);
				// The group id, not the shown name, goes to the chat screen, together with the
				// group chat type so that the chat screen opens a group conversation.
				intent.putExtra(EaseConstant.EXTRA_USER_ID, groups.get(position).getGroupId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		groups.clear();
		// Groups and names are cleared and refilled together so that position i in each list
		// refers to the same group.
		groups.addAll(EMClient.getInstance().groupManager().getAllGroups());
		names.clear();
		for (EMGroup group : groups) {
			names.add(group.getGroupName());
		}
		adapter.notifyDataSetChanged();
	}
}
