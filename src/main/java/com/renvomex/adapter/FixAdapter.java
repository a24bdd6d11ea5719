/*
 * Adapts a list of arbitrary objects, but getView binds only Reminder items. For those it inflates
 * employee_simple_item and fills seven text fields through a ReminderHolder kept in the view tag.
 * Each field's text comes from a format string resource, with the matching Reminder value as its
 * argument.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Reminder;

import java.util.ArrayList;

public class FixAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Elements may be of any type; only Reminder instances receive a binding.
	 */
	private ArrayList<Object> list;
	private AbsListView.LayoutParams params_employee;

	public FixAdapter(Context context, ArrayList<Object> list) {
		this.context = context;
		this.list = list;
		params_employee = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.item_employee_height));
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are not reached with it.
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
		// The item's type is checked at each position. An item that is not a Reminder is left
		// unbound, and convertView is returned as it was passed in.
		Object o = list.get(position);
		if (o instanceof Reminder) {
			ReminderHolder holder;
			// A fresh row is inflated and its views cached in the tag; a recycled row is assumed
			// to carry a ReminderHolder.
			if (convertView == null) {
				holder = new ReminderHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.employee_simple_item, null);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.usertel = (TextView) convertView.findViewById(R.id.usertel);
				holder.babysittername = (TextView) convertView.findViewById(R.id.babysittername);
				holder.babysittertel = (TextView) convertView.findViewById(R.id.babysittertel);
				holder.seetime = (TextView) convertView.findViewById(R.id.seetime);
				holder.seeaddress = (TextView) convertView.findViewById(R.id.seeaddress);
				holder.context = (TextView) convertView.findViewById(R.id.context);
				convertView.setTag(holder);
			} else {
				holder = (ReminderHolder) convertView.getTag();
			}
			Reminder reminder = (Reminder) o;
			// getString(id, arg) formats the resource string with the value as its argument. The
			// label text lives in resources, and only the value comes from the Reminder.
			holder.username.setText(context.getString(R.string.reminder_username, reminder.getUsername()));
			holder.usertel.setText(context.getString(R.string.reminder_usertel, reminder.getUsertel()));
			holder.babysittername.setText(context.getString(R.string.reminder_babysittername, reminder.getBabysittername()));
			holder.babysittertel.setText(context.getString(R.string.reminder_babysittertel, reminder.getBabysittertel()));
			holder.seetime.setText(context.getString(R.string.reminder_seetime, reminder.getSeetime()));
			holder.seeaddress.setText(context.getString(R.string.reminder_seeaddress, reminder.getSeeaddress()));
			holder.context.setText(context.getString(R.string.reminder_context, reminder.getContext()));
		}
		return convertView;
	}


	/**
	 * Caches the seven TextViews of a reminder row. Its field named context is a TextView, not the
	 * adapter's Context.
	 */
	public class ReminderHolder {
		TextView username, usertel, babysittername, babysittertel, seetime, seeaddress, context;
	}
}
