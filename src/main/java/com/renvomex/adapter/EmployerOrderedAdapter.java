/*
 * Binds the employer's accepted orders. OrderAdapter.setView builds or recycles the row, and only
 * the employer ordered button group is then shown. Its cancel and exchange buttons are tagged with
 * the position and given the listeners set beforehand. Unlike the employee version, the buttons
 * shown here do not depend on the order state.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvomex.app.R;
import com.renvomex.model.Order;

import java.util.ArrayList;

public class EmployerOrderedAdapter extends OrderAdapter {
	private OnClickListener cancelListener , exchangeListener;

	public EmployerOrderedAdapter(Context context, ArrayList<Order> list) {
		super(context, list);
	}
	
	public void setBtnCancelListener(OnClickListener listener) {
		cancelListener = listener;
	}
	
	public void setBtnExchangeListener(OnClickListener listener) {
		exchangeListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = setView(convertView, position);
		Holder holder = (Holder) view.getTag();
		// The four other button groups are hidden and the employer ordered group is shown; each is
		// set only when its visibility differs.
		if (holder.btn_comment_order.getVisibility() != View.GONE)
			holder.btn_comment_order.setVisibility(View.GONE);
		if (holder.btn_preordered_employer.getVisibility() != View.GONE)
			holder.btn_preordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_preorder_employee.getVisibility() != View.GONE)
			holder.btn_group_preorder_employee.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employee.getVisibility() != View.GONE)
			holder.btn_group_ordered_employee.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employer.getVisibility() != View.VISIBLE)
			holder.btn_group_ordered_employer.setVisibility(View.VISIBLE);
		Button btn_cancel = (Button) holder.btn_group_ordered_employer.findViewById(R.id.btn_cancel);
		// The tag is set even when no listener exists, so it always matches the position the row
		// now shows.
		btn_cancel.setTag(position);
		if (cancelListener != null)
			btn_cancel.setOnClickListener(cancelListener);
		Button btn_exchange = (Button) holder.btn_group_ordered_employer.findViewById(R.id.btn_exchange);
		btn_exchange.setTag(position);
		if (exchangeListener != null)
			btn_exchange.setOnClickListener(exchangeListener);
		return view;
	}
}
