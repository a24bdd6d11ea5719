/*
 * Shows the employee's accepted orders. It reuses the row that OrderAdapter.setView builds and
 * leaves only the employee ordered button group visible. Inside that group the order state decides
 * the buttons: state 3 leaves only the end button, and any other state shows start and refuse.
 * Each button is tagged with its position, so the three listeners given through the setters can
 * tell which order was clicked.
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

public class EmployeeOrderedAdapter extends OrderAdapter {
	private OnClickListener startServeListener, refuseListener, endListener;

	public EmployeeOrderedAdapter(Context context, ArrayList<Order> list) {
		super(context, list);
	}
	
	public void setBtnStartServeListener(OnClickListener listener) {
		startServeListener = listener;
	}
	
	public void setBtnRefuseListener(OnClickListener listener) {
		refuseListener = listener;
	}
	
	public void setBtnEndListener(OnClickListener listener) {
		endListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// setView returns the row whose tag is the Holder cast below.
		View view = setView(convertView, position);
		Order order = list.get(position);
		Holder holder = (Holder) view.getTag();
		// The row holds a button group for every order list. All groups but the employee ordered
		// group are hidden, and each check skips setVisibility when the state is already right.
		if (holder.btn_comment_order.getVisibility() != View.GONE)
			holder.btn_comment_order.setVisibility(View.GONE);
		if (holder.btn_preordered_employer.getVisibility() != View.GONE)
			holder.btn_preordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_preorder_employee.getVisibility() != View.GONE)
			holder.btn_group_preorder_employee.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employer.getVisibility() != View.GONE)
			holder.btn_group_ordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employee.getVisibility() != View.VISIBLE)
			holder.btn_group_ordered_employee.setVisibility(View.VISIBLE);
		// Buttons are looked up inside the group on every bind. The state test below parses
		// orderstate as an integer, so a non-numeric value throws NumberFormatException. For
		// example, "3" leaves only end, while "2" shows start and refuse.
		Button 
			btn_start_serve = (Button) holder.btn_group_ordered_employee.findViewById(R.id.btn_start_serve),
			btn_refuse_ordered = (Button) holder.btn_group_ordered_employee.findViewById(R.id.btn_refuse_ordered),
			btn_end = (Button) holder.btn_group_ordered_employee.findViewById(R.id.btn_end);
		// state 3: service in progress, only the end button is offered
		if (Integer.parseInt(order.getOrderstate()) == 3) {
			btn_start_serve.setVisibility(View.GONE);
			btn_refuse_ordered.setVisibility(View.GONE);
			btn_end.setVisibility(View.VISIBLE);
		} else {
			btn_start_serve.setVisibility(View.VISIBLE);
			btn_refuse_ordered.setVisibility(View.VISIBLE);
			btn_end.setVisibility(View.GONE);
		}
		// All three buttons are tagged, whether visible or not, so a tag never points at an older
		// position.
		btn_end.setTag(position);
		btn_start_serve.setTag(position);
		btn_refuse_ordered.setTag(position);
		// The wrapper reads the startServeListener field when the click happens, so it forwards to
		// whichever listener the field holds at that moment.
		if (startServeListener != null)
			btn_start_serve.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startServeListener.onClick(v);
				}
			});
		if (refuseListener != null)
			btn_refuse_ordered.setOnClickListener(refuseListener);
		if (endListener != null)
			btn_end.setOnClickListener(endListener);
		return view;
	}
}
