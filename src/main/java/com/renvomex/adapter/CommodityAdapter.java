/*
 * List adapter that turns each Commodity into one line of start time, end time and price. Each
 * value is filled into its own string resource and the three are joined by spaces. The row layout
 * is itself the TextView, so recycled rows are reused directly without a holder or tag.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Commodity;

import java.util.List;

/**
 * Goods rows: start, end and price, the same text EmployeeDetailActivity shows for the chosen slot.
 */
public class CommodityAdapter extends BaseAdapter {
	private Context context;
	private List<Commodity> list;

	public CommodityAdapter(Context context, List<Commodity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
		// The row layout is a single TextView.
		TextView text = (TextView) convertView;
		// Only a null convertView is inflated; a recycled view is taken to be the same TextView
		// layout.
		if (text == null) {
			text = (TextView) LayoutInflater.from(context).inflate(R.layout.item_commodity, parent, false);
		}
		Commodity c = list.get(position);
		// Start, end and price are formatted separately and joined with single spaces, in that
		// order.
		text.setText(context.getString(R.string.commodity_starttime, c.getStarttime()) + " "
				+ context.getString(R.string.commodity_endtime, c.getEndtime()) + " "
				+ context.getString(R.string.commodity_prices, c.getPrice()));
		return text;
	}
}
