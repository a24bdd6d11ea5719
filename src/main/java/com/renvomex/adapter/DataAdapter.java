/*
 * Binds a list of Employee records to rows built from the item_data layout. The constructor stores
 * the list and builds one set of image options that every row reuses. getView recycles rows
 * through a Holder kept in the view tag, fills the text fields and starts an asynchronous
 * thumbnail load. It then stamps the row position onto the release and commodity views. Their
 * listeners can be set at any time, but a row picks one up only when it is next bound.
 */
package com.renvomex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.model.Employee;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Employee> list;
	/**
	 * The loader is Universal Image Loader's process-wide singleton, and it must be initialised
	 * before the first displayImage call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private OnClickListener releaseListener, commodityListener;
	
	public DataAdapter(Context context, ArrayList<Employee> list) {
		this.context = context;
		this.list = list;
		// Images are cached in memory and on disk and rotated according to EXIF data. They are
		// decoded as RGB_565, which takes two bytes per pixel instead of four and drops alpha.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public void setReleaseListener(OnClickListener listener) {
		releaseListener = listener;
	}
	
	public void setCommodityListener(OnClickListener listener) {
		commodityListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the AdapterView has no position to pass to getItem or
		// getView.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an employee when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a fresh row is inflated and searched with findViewById; a recycled row takes its
		// cached views from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_data, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.data_thumb);
			holder.name = (TextView) convertView.findViewById(R.id.data_name);
			holder.place = (TextView) convertView.findViewById(R.id.data_place);
			holder.gender = (TextView) convertView.findViewById(R.id.data_gender);
			holder.mobile = (TextView) convertView.findViewById(R.id.data_mobile);
			holder.age = (TextView) convertView.findViewById(R.id.data_age);
			holder.release = (TextView) convertView.findViewById(R.id.release);
			holder.commodity = (TextView) convertView.findViewById(R.id.commodity);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Employee e = list.get(position);
		holder.name.setText(e.getName());
		holder.place.setText(e.getAddress());
		// Gender code "0" or "1" picks one of two fixed labels. Any other value clears the field,
		// so a recycled row never keeps the previous employee's label. getGender must not return
		// null, since equals is called on it.
		if (e.getGender().equals("0"))
			holder.gender.setText("  女");
		else if (e.getGender().equals("1"))
			holder.gender.setText("  男");
		else
			holder.gender.setText("");
		holder.age.setText(e.getAge());
		holder.mobile.setText(e.getMobile());
		imageLoader.displayImage(e.getThumburl(), holder.thumb, options);
		// The position tag lets one shared listener find the tapped row through v.getTag(). It is
		// rewritten on every bind because recycled views move between positions.
		holder.release.setTag(position);
		if (releaseListener != null)
			holder.release.setOnClickListener(releaseListener);
		holder.commodity.setTag(position);
		if (commodityListener != null)
			holder.commodity.setOnClickListener(commodityListener);
		return convertView;
	}

	class Holder {
		ImageView thumb;
		TextView name, place, gender, mobile, age, release, commodity;
	}
}
