/*
 * Shows orders waiting for the employee's decision. It uses OrderAdapter's row and leaves only the
 * employee preorder button group visible. The group's refuse and confirm buttons carry the row
 * position as their tag. They receive the cancel and confirm listeners if these were set before
 * the row was bound.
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

public class EmployeePreorderAdapter extends OrderAdapter {
	private OnClickListener confirmListener, cancelListener;

	public EmployeePreorderAdapter(Context context, ArrayList<Order> list) {
		super(context, list);
	}

	public void setBtnConfirmListener(OnClickListener listener) {
		confirmListener = listener;
	}
	
	public void setBtnCancelListener(OnClickListener listener) {
		cancelListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = setView(convertView, position);
		Holder holder = (Holder) view.getTag();
		// Every other button group in the shared row is hidden; each check avoids a redundant
		// setVisibility call.
		if (holder.btn_comment_order.getVisibility() != View.GONE)
			holder.btn_comment_order.setVisibility(View.GONE);
		if (holder.btn_preordered_employer.getVisibility() != View.GONE)
			holder.btn_preordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_preorder_employee.getVisibility() != View.VISIBLE)
			holder.btn_group_preorder_employee.setVisibility(View.VISIBLE);
		if (holder.btn_group_ordered_employer.getVisibility() != View.GONE)
			holder.btn_group_ordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employee.getVisibility() != View.GONE)
			holder.btn_group_ordered_employee.setVisibility(View.GONE);
		// The refuse button is held as a plain View because only its tag and listener are used.
		// The cancel listener goes onto the button with id btn_refuse_preorder.
		View btn_cancel = holder.btn_group_preorder_employee.findViewById(R.id.btn_refuse_preorder);
		btn_cancel.setTag(position);
		if (cancelListener != null)
			btn_cancel.setOnClickListener(cancelListener);
		Button btn_confirm = (Button) holder.btn_group_preorder_employee.findViewById(R.id.btn_confirm);
		btn_confirm.setTag(position);
		if (confirmListener != null)
			btn_confirm.setOnClickListener(confirmListener);
		return view;
	}
}
