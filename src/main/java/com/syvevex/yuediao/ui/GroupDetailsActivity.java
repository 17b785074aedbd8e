/*
 * Looks up the group in the local group manager using the groupId extra, then fills the header and
 * the member list. Each member's nickname and avatar come from ChatUsers into two parallel lists,
 * which the list adapter reads by position.
 */
package com.syvevex.yuediao.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevex.yuediao.R;

import java.util.ArrayList;
import java.util.List;

/** A chat group's name, id, owner and members (extra "groupId"). */
public class GroupDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_details);
		String groupId = getIntent().getStringExtra("groupId");
		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		TextView name = (TextView) findViewById(R.id.group_name);
		((TextView) findViewById(R.id.tv_group_id_value)).setText(groupId);
		final List<String> avatars = new ArrayList<String>();
		List<String> nicks = new ArrayList<String>();
		// With no local group, both lists stay empty, so the member list shows no rows and only
		// the id and the not-found text are set.
		if (group == null) {
			name.setText("群组不存在");
		} else {
			// The heading shows the group name followed by the member count, for example
			// "Trip(3人)" for a group of three.
			name.setText(group.getGroupName() + "(" + group.getMembers().size() + "人)");
			((TextView) findViewById(R.id.tv_group_owner_value)).setText(ChatUsers.nick(group.getOwner()));
			for (String member : group.getMembers()) {
				nicks.add(ChatUsers.nick(member));
				avatars.add(ChatUsers.avatar(member));
			}
		}
		ListView listView = (ListView) findViewById(R.id.list);
		// ArrayAdapter fills R.id.name from nicks, and the override adds the avatar at the same
		// position, so avatars must stay in the same order as nicks.
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.ease_row_contact, R.id.name, nicks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageLoader.getInstance().displayImage(avatars.get(position),
						(ImageView) view.findViewById(R.id.avatar));
				return view;
			}
		});
	}
}
