/*
 * Hosts a radio tab bar that swaps one of three child list fragments into the show_content
 * container, plus an item that opens GroupsActivity. onCreateView builds all three fragments,
 * shows ContactsfensiListFragment first, and wires the radio group so each checked button replaces
 * the container's content with its fragment.
 */
package com.syvevex.yuediao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.syvevex.yuediao.R;

public class ContactsListFragment extends Fragment {
	private LinearLayout applicationItem;
	
	private View loadingView;
	private RadioGroup tab_yd_menu = null;
	ContactsfensiListFragment contactsfensiListFragment;
	ContactListFragment contactListFragment;
	ContactsguanzuListFragment contactsguanzuListFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.em_contacts_header_user, container, false);
		// Created once per view creation; the same instances are reused each time the tabs switch.
		contactsfensiListFragment = new ContactsfensiListFragment();
		contactsguanzuListFragment = new ContactsguanzuListFragment();
		contactListFragment = new ContactListFragment();
		// Shown before any tab change; it is the same fragment the yd_faqiYuediao button selects.
		// The child fragment manager keeps the swaps nested inside this fragment.
		getChildFragmentManager().beginTransaction().replace(R.id.show_content, contactsfensiListFragment).commit();
		applicationItem = (LinearLayout) view.findViewById(R.id.application_item);
		applicationItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GroupsActivity.class));
			}
		});
		tab_yd_menu = (RadioGroup) view.findViewById(R.id.tab_yd_menu);
		tab_yd_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group,	int checkedId) {
				// A checked id with no case leaves the current content in place.
				switch (checkedId) {
				case R.id.yd_faqiYuediao:
					getChildFragmentManager().beginTransaction().replace(R.id.show_content, contactsfensiListFragment).commit();
					break;
				case R.id.yd_canyuYuediao:
					getChildFragmentManager().beginTransaction().replace(R.id.show_content, contactsguanzuListFragment).commit();
					break;
				case R.id.yd_tadeyuba:
					getChildFragmentManager().beginTransaction().replace(R.id.show_content, contactListFragment).commit();
					break;
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//这里是等待view初始化完成后进行其他操作
		loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_layout_loading_data, null);
	}
}
