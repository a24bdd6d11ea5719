/*
 * Binds the employer's pending orders on OrderAdapter's row. It shows a single cancel button and
 * hides every button group. The button is tagged with the position, and the listener from
 * setBtnCancelListener is attached when it is not null.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.renvomex.model.Order;

import java.util.ArrayList;

public class EmployerPreorderAdapter extends OrderAdapter {
	private OnClickListener cancelListener;

	public EmployerPreorderAdapter(Context context, ArrayList<Order> list) {
		super(context, list);
	}

	public void setBtnCancelListener(OnClickListener listener) {
		cancelListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = setView(convertView, position);
		Holder holder = (Holder) view.getTag();
		if (holder.btn_comment_order.getVisibility() != View.GONE)
			holder.btn_comment_order.setVisibility(View.GONE);
		// Only the employer preorder button is made visible; the comment button and all four
		// groups are hidden.
		if (holder.btn_preordered_employer.getVisibility() != View.VISIBLE)
			holder.btn_preordered_employer.setVisibility(View.VISIBLE);
		if (holder.btn_group_preorder_employee.getVisibility() != View.GONE)
			holder.btn_group_preorder_employee.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employer.getVisibility() != View.GONE)
			holder.btn_group_ordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employee.getVisibility() != View.GONE)
			holder.btn_group_ordered_employee.setVisibility(View.GONE);
		// This Holder field is itself the button, so no findViewById lookup inside a group is
		// needed.
		holder.btn_preordered_employer.setTag(position);
		if (cancelListener != null)
			holder.btn_preordered_employer.setOnClickListener(cancelListener);
		return view;
	}

}
