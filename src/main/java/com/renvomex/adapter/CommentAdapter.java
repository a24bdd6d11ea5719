/*
 * List adapter that shows each Comment's content and time in an item_comment row. It uses a view
 * holder, so reused rows keep their two TextView references in the tag. The list passed in is kept
 * by reference, so later changes show after notifyDataSetChanged.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Comment;

import java.util.List;

/**
 * Comment rows: text and time.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;

	public CommentAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are then never asked for a
		// position.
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
		Holder holder;
		if (convertView == null) {
			// A holder is built only for newly inflated rows; recycled rows carry theirs in the
			// tag.
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = list.get(position);
		holder.content.setText(comment.getContent());
		holder.time.setText(comment.getTime());
		return convertView;
	}

	/**
	 * Caches the two text views of one row.
	 */
	class Holder {
		TextView content, time;
	}
}
