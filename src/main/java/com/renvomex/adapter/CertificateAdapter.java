/*
 * List adapter that shows each TwoItem as one text line. When item2 is present, it is joined to
 * item1 with two spaces. The row's single TextView is kept as the view tag, so recycled rows skip
 * the lookup.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.TwoItem;

import java.util.List;

/**
 * One-line rows: item1, then item2 when it is not null (certificate + date, review + date, skill
 * "name:point" with no item2).
 */
public class CertificateAdapter extends BaseAdapter {
	private Context context;
	private List<TwoItem> list;

	public CertificateAdapter(Context context, List<TwoItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// The tag holds the TextView itself rather than a holder, so getTag is cast straight back
		// to it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.certificate_list_item, parent, false);
			name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		TwoItem item = list.get(position);
		// For example, item1 "First aid" with item2 "B" gives "First aid  B". With item2 null only
		// item1 is shown, and an empty item2 still adds the two spaces.
		if (item.getItem2() != null) {
			name.setText(item.getItem1() + "  " + item.getItem2());
		} else {
			name.setText(item.getItem1());
		}
		return convertView;
	}
}
