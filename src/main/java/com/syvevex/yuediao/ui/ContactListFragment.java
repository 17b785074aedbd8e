/*
 * Lists the user's chat contacts with a nickname and avatar for each. onResume reloads the contact
 * ids from the chat server and resolves each id's nickname and avatar through ChatUsers into
 * parallel lists. The adapter and the click handler read these lists by position, so all three are
 * cleared and refilled together to keep the same length and order.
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
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevex.yuediao.R;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's chat contacts; a tap opens the chat with that contact. */
public class ContactListFragment extends Fragment {

	private final List<String> contacts = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private final List<String> avatars = new ArrayList<String>();
	private ContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.em_fragment_contact_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The contact id, not the nickname shown in the row, goes to the chat screen as
				// its user id.
				startActivity(new Intent(getActivity(), ChatActivity.class)
						.putExtra(EaseConstant.EXTRA_USER_ID, contacts.get(position)));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		contacts.clear();
		names.clear();
		avatars.clear();
		// If the server call fails, the contact list stays empty after the clear and the error is
		// only logged.
		try {
			contacts.addAll(EMClient.getInstance().contactManager().getAllContactsFromServer());
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		// ChatUsers may fetch a profile on this thread for each contact not yet cached. A failed
		// fetch gives the id as the name and an empty avatar.
		for (String contact : contacts) {
			names.add(ChatUsers.nick(contact));
			avatars.add(ChatUsers.avatar(contact));
		}
		// The adapter is notified only after all three lists are refilled.
		adapter.notifyDataSetChanged();
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.ease_row_contact, parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(names.get(position));
			ImageLoader.getInstance().displayImage(avatars.get(position),
					(ImageView) convertView.findViewById(R.id.avatar));
			return convertView;
		}
	}
}
