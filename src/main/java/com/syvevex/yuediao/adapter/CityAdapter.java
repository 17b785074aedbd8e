package com.syvevex.yuediao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.city_widget.ContactItemInterface;
import com.syvevex.yuediao.city_widget.ContactListViewImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the city picker. Each row shows the city's display name (cityName); outside search mode
 * the first row of each index letter also shows that letter as a header (sectionTextView).
 * The adapter keeps its own copy of the given list, so a later change to the caller's list does
 * not change what an attached list view shows.
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> {

	private int resource;
	private boolean inSearchMode = false;
	private LayoutInflater inflater;

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, new ArrayList<ContactItemInterface>(items));
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	private class ViewHolder {
		TextView section;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.section = (TextView) convertView.findViewById(R.id.sectionTextView);
			holder.name = (TextView) convertView.findViewById(R.id.cityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactItemInterface item = getItem(position);
		String section = ContactListViewImpl.getSection(item);
		boolean first = position == 0
				|| !section.equals(ContactListViewImpl.getSection(getItem(position - 1)));
		if (!inSearchMode && first) {
			holder.section.setText(section);
			holder.section.setVisibility(View.VISIBLE);
		} else {
			holder.section.setVisibility(View.GONE);
		}
		holder.name.setText(item.getDisplayInfo());
		return convertView;
	}
}
