/*
 * Binds a list of Order records to list-view rows, one inflated item_order layout per row. The
 * constructor fixes a row height from the item_height dimension and builds image options with
 * memory and disk caching and RGB_565 bitmaps. setView, called through getView, reuses the Holder
 * kept in a recycled row's tag, fills its text from the order at that position, and starts the
 * thumbnail load through the shared ImageLoader. It then applies the fixed layout params.
 * Subclasses can override setView and reach the context and list fields directly.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Order;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<Order> list;
	/**
	 * Process-wide singleton of the image library; it has to be initialised with a configuration
	 * before displayImage is first called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One instance shared by every row, so all rows get full width and the same fixed height.
	 */
	private AbsListView.LayoutParams params;
	private DisplayImageOptions options;

	public OrderAdapter(Context c, ArrayList<Order> l) {
		context = c;
		list = l;
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) context.getResources().getDimension(
						R.dimen.item_height));
		// RGB_565 takes two bytes per pixel instead of four, halving decoded thumbnail memory but
		// dropping alpha; considerExifParams rotates images by their EXIF orientation.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer())
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the order itself.
		return position;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Binding goes through setView so a subclass can change how rows are filled without
		// touching the other adapter methods.
		v = setView(v, position);

		return v;
	}

	protected View setView(View v, int position) {
		Holder holder = null;
		// Inflate only when no recycled row is offered; the id lookups then run once per row and
		// are cached in a Holder stored as the tag.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_order, null);
			holder = new Holder();
			holder.order_number = (TextView) v.findViewById(R.id.order_number);
			holder.order_date = (TextView) v.findViewById(R.id.order_date);
			holder.order_thumb = (ImageView) v.findViewById(R.id.order_thumb);
			holder.order_peoplename = (TextView) v
					.findViewById(R.id.order_peoplename);
			holder.order_period = (TextView) v.findViewById(R.id.order_period);
			holder.order_place = (TextView) v.findViewById(R.id.order_place);
			holder.order_price = (TextView) v.findViewById(R.id.order_price);
			holder.order_pack = (TextView) v.findViewById(R.id.order_pack);
			holder.order_status = (TextView) v.findViewById(R.id.order_status);
			holder.btn_group_ordered_employee = v
					.findViewById(R.id.btn_group_ordered_employee);
			holder.btn_group_ordered_employer = v
					.findViewById(R.id.btn_group_ordered_employer);
			holder.btn_group_preorder_employee = v
					.findViewById(R.id.btn_group_preorder_employee);
			holder.btn_preordered_employer = (Button) v
					.findViewById(R.id.btn_preordered_employer);
			holder.btn_comment_order = (Button) v.findViewById(R.id.btn_comment);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		final Order order = list.get(position);
		// Set on every bind, so a recycled row always gets the same background whatever it showed
		// before.
		v.setBackgroundResource(R.drawable.stroke_style);
		holder.order_number.setText(context.getString(R.string.order_number,
				order.getOcode()));
		holder.order_date.setText(order.getCreatetime());
		imageLoader.displayImage(list.get(position).getThumb_url(), holder.order_thumb,
					options);
		holder.order_peoplename.setText(order.getName());
		holder.order_place.setText(order.getPlace());
		// The pack flag is compared as a string, "1" and "0" choosing the two labels; a null pack
		// value throws NullPointerException here.
		if (order.getPack().equals("1")) {
			holder.order_pack.setText(context.getString(
					R.string.order_pack, "购买"));
		} else if (order.getPack().equals("0")) {
			holder.order_pack.setText(context.getString(
					R.string.order_pack, "未购买"));
		}
		holder.order_period.setText(context.getString(R.string.order_time,
				order.getStarttime() + "~" + order.getEndtime()));
		holder.order_price.setText(context.getString(R.string.price,
				order.getOrderprice()));
		// The state string is parsed as an integer; non-numeric text throws NumberFormatException,
		// while a number outside -2 and 0 to 4, such as -1 or 5, gets the default label.
		switch (Integer.parseInt(order.getOrderstate())) {
		case -2:
			holder.order_status.setText(context.getString(R.string.status,
					"已取消"));
			break;
		case 0:
			holder.order_status.setText(context.getString(R.string.status,
					"未付款"));
			break;
		case 1:
			holder.order_status.setText(context.getString(R.string.status,
					"已付款"));
			break;
		case 2:
			holder.order_status.setText(context.getString(R.string.status,
					"已确认"));
			break;
		case 3:
			holder.order_status.setText(context.getString(R.string.status,
					"服务中"));
			break;
		case 4:
			holder.order_status.setText(context.getString(R.string.status,
					"服务结束"));
			break;
		default:
			holder.order_status.setText(context.getString(R.string.status,
					"未知"));
		}
		
		// Inflating with a null parent gives the row no usable layout params, so the shared params
		// set here are what give it the item_height.
		v.setLayoutParams(params);
		return v;
	}

	/**
	 * Caches the child views of one inflated row, kept as that row's tag.
	 */
	class Holder {
		TextView order_number;
		TextView order_date;
		ImageView order_thumb;
		TextView order_peoplename;
		TextView order_period;
		TextView order_place;
		TextView order_price;
		TextView order_pack;
		TextView order_status;
		View btn_group_ordered_employee;
		View btn_group_ordered_employer;
		View btn_group_preorder_employee;
		Button btn_preordered_employer;
		Button btn_comment_order;
	}

	
}
