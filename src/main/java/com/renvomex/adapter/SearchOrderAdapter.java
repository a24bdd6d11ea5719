/*
 * Lists Employee records as item_employee rows, showing each one only in part. A row gets the
 * photo through the ImageLoader singleton, the first character of the name plus an honorific
 * chosen by gender, the address, the age and a masked mobile number. Rows are recycled through a
 * Holder kept as the view tag. Every row's question icon shares one click listener that opens a
 * RenvomexDialog with the pack_intro title and the test_intro message.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Employee;
import com.renvomex.view.RenvomexDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class SearchOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Employee> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SearchOrderAdapter(Context contxt, ArrayList<Employee> list2) {
		context = contxt;
		list = list2;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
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
	public View getView(int position, View v, ViewGroup parent) {
		Holder holder = null;
		// Inflate and look up children only for a new row; recycled rows reuse the Holder from
		// their tag.
		if (v == null) {
			holder = new Holder();
			v = LayoutInflater.from(context).inflate(R.layout.item_employee,
					null);
			holder.order_thumb = (ImageView) v.findViewById(R.id.order_thumb);
			holder.order_name = (TextView) v.findViewById(R.id.order_peoplename);
			holder.order_period = (TextView) v.findViewById(R.id.order_period);
			holder.order_place = (TextView) v.findViewById(R.id.order_place);
			holder.order_price = (TextView) v.findViewById(R.id.order_price);
			holder.question = (ImageView)v.findViewById(R.id.question);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}
		Employee employee = list.get(position);
		imageLoader.displayImage(employee.getThumburl(), holder.order_thumb,
				options);
		// Gender "0" picks one honorific and any other value the other; substring(0,1) needs a
		// non-empty name or throws StringIndexOutOfBoundsException.
		if (employee.getGender().equals("0")) {
			holder.order_name.setText(employee.getName().substring(0,1) + "阿姨");
		} else {
			holder.order_name.setText(employee.getName().substring(0,1) + "叔叔");
		}
		holder.order_period.setText(employee.getAddress());
		// The age gets two leading spaces and a suffix, so 45 shows as "  45岁".
		holder.order_place.setText("  " + employee.getAge() + "岁");
		// Keeps the first three characters and everything from index 9 on, with six x's in
		// between, so 13812345678 becomes 138xxxxxx78; a number shorter than nine characters makes
		// substring throw.
		holder.order_price.setText(employee.getMobile().substring(0,3) + "xxxxxx" + employee.getMobile().substring(9));
		// Every row gets the same listener, since the dialog it opens doesn't depend on the row.
		holder.question.setOnClickListener(l);
		return v;
	}
	/**
	 * Created once per adapter as a field initialiser.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RenvomexDialog dialog = new RenvomexDialog(context);
			dialog.setMyTitle(context.getString(R.string.pack_intro));
			dialog.setMyMessage(context.getString(R.string.test_intro));
			// Lets a tap outside the dialog dismiss it.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};

	class Holder {
		ImageView order_thumb;
		TextView order_name;
		TextView order_period;
		TextView order_place;
		TextView order_price;
		ImageView question;
	}
}
