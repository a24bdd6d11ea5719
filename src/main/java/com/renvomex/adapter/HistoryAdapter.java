/*
 * Binds finished orders on OrderAdapter's row. It keeps only the comment button and hides every
 * button group. Whether that button can be seen depends on the order's iscommented flag. Its tag
 * carries the position for the comment listener.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.renvomex.model.Order;

import java.util.ArrayList;

public class HistoryAdapter extends OrderAdapter {
	private OnClickListener commentListener;

	public HistoryAdapter(Context context, ArrayList<Order> list) {
		super(context, list);
	}
	
	public void setBtnCommentListener(OnClickListener listener) {
		commentListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = setView(convertView, position);
		Order order = list.get(position);
		Holder holder = (Holder) view.getTag();
		// The button is reset to VISIBLE first, so a recycled row hidden for a commented order
		// shows it again for one that is not. The next test then hides it when needed: "1" gives
		// INVISIBLE, while "0" stays VISIBLE. iscommented must not be null, since equals is called
		// on it.
		if (holder.btn_comment_order.getVisibility() != View.VISIBLE)
			holder.btn_comment_order.setVisibility(View.VISIBLE);
		// already commented orders keep the button's space but hide it
		if (order.getIscommented().equals("1"))
			holder.btn_comment_order.setVisibility(View.INVISIBLE);
		if (holder.btn_preordered_employer.getVisibility() != View.GONE)
			holder.btn_preordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_preorder_employee.getVisibility() != View.GONE)
			holder.btn_group_preorder_employee.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employer.getVisibility() != View.GONE)
			holder.btn_group_ordered_employer.setVisibility(View.GONE);
		if (holder.btn_group_ordered_employee.getVisibility() != View.GONE)
			holder.btn_group_ordered_employee.setVisibility(View.GONE);
		// The tag and listener are set even when the button is invisible. An invisible view takes
		// no clicks, so only uncommented rows can fire it.
		holder.btn_comment_order.setTag(position);
		if (commentListener != null)
			holder.btn_comment_order.setOnClickListener(commentListener);
		return view;
	}

}
