/*
 * List adapter for the region picker that shows each Region's area name in one row, caching the
 * row's TextView as the view tag.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Region;

import java.util.List;

/**
 * Region picker rows: one area name per row. The caller's list is kept, so the caller refills it
 * and calls notifyDataSetChanged().
 */
public class RegionAdapter extends BaseAdapter {
	private Context context;
	private List<Region> list;

	public RegionAdapter(Context context, List<Region> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list means no rows.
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
		TextView areaname;
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the row's layout parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.region_list_item, parent, false);
			areaname = (TextView) convertView.findViewById(R.id.areaname);
			convertView.setTag(areaname);
		} else {
			areaname = (TextView) convertView.getTag();
		}
		// Reads the caller's list at draw time, so the latest refill shows.
		areaname.setText(list.get(position).getAreaname());
		return convertView;
	}
}
