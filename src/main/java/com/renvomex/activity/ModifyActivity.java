/*
 * Lets a logged-in user edit their profile: mobile, name, age, gender, an optional new login code,
 * address detail, a region picked in three steps, a map location and a head photo. onCreate reads
 * the user id from shared preferences and fetches the current profile in the background. When the
 * profile arrives, setupViews runs a second time to fill the fields and load the stored photo. The
 * region picker shares infoList with a RegionAdapter: each pick clears the list and requests the
 * next level, and the reply is parsed back into the same list. The location comes from the
 * "latitude" and "longitude" preferences, which onResume and the submit read and onDestroy
 * empties; submitting validates the form and posts it in one request.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.RegionAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Employer;
import com.renvomex.model.Region;
import com.renvomex.utils.AppConstant;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.RenvomexUtils;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.PromptDialog;
import com.renvomex.view.ThumbView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ModifyActivity extends Activity implements View.OnClickListener {

	private ThumbView thumb_employer_head;
	private Button btn_getcode, btn_reg;
	private EditText et_mobile, et_verify_code, et_login_code, et_input_name,
			et_age, et_workplace, et_place_detail, et_location;
	private CheckBox cb_male, cb_female;
	private ListView selectlistview;
	private RegionAdapter adapter;
	/**
	 * Request code for picking the head photo; onActivityResult handles only this code.
	 */
	private final int THUMB_EMPLOYER_HEAD = 1;
	private final int THUMB_EMPLOYEE_ID = 2;
	private final int THUMB_EMPLOYEE_CERT = 3;
	PromptDialog promptDialog;
	/**
	 * Raw reply of the profile update, written on the background thread by editinfor and read back
	 * in its onPostExecute.
	 */
	private String result;
	private String userid;

	private String agentid = "0";
	private List<Region> provincelist = new ArrayList<Region>();
	private List<Region> citylist = new ArrayList<Region>();
	private List<Region> arealist = new ArrayList<Region>();
	/**
	 * Region ids sent with the update: "0" until a region is chosen, and reset to empty strings
	 * when the picker is reopened.
	 */
	private String province = "0";
	private String city = "0";
	private String area = "0";
	private Employer employer;
	/**
	 * Holds the chosen district once the third level is picked, and is null while a pick is
	 * incomplete.
	 */
	private Region globalregion;
	private int userType;
	private int pageType;

	/**
	 * Backing list for the region ListView, shared with RegionAdapter; it is only cleared and
	 * appended to, never reassigned, so the adapter sees each change after notifyDataSetChanged.
	 */
	private List<Region> infoList = new ArrayList<Region>();

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Photo to upload: either the compressed gallery pick or the stored photo loaded for the
	 * existing profile; null sends an empty iconimg.
	 */
	private Bitmap headbitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_layout);

		// Cached in memory and on disk, and decoded as RGB_565 at two bytes per pixel; used when
		// loading the stored head photo.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		promptDialog = new PromptDialog(this);
		Intent intent = getIntent();
		userType = intent.getIntExtra("user_type", AppConstant.TYPE_EMPLOYEE);
		pageType = intent.getIntExtra("page_type", AppConstant.TYPE_MODIFY);
		userid = SharedPreferencesUtils.getParam(ModifyActivity.this,
				"userid", "").toString();
		// Runs asynchronously, so setupViews below first sees employer as null and only wires the
		// views; the reply calls setupViews again with the profile loaded.
		finduserinfor(userid);

		setupActionbar();
		setupViews();
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.et_workplace:
			// 隐藏软键盘
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Reopening the picker restarts the choice at the province level: ids become empty
			// strings and the list is emptied now, so stale entries vanish before the provinces
			// arrive.
			et_workplace.setText("");
			province = "";
			city = "";
			area = "";
			globalregion = null;
			infoList.clear();
			// Type "0" with an empty id asks for the province list.
			getRegionlist("0", "");
			adapter.notifyDataSetChanged();

			break;
		case R.id.et_location:

			intent = new Intent(ModifyActivity.this, LocationMapActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_reg:
			// Both are empty strings when no location was picked, and they are sent as-is.
			String latitude = SharedPreferencesUtils.getParam(this, "latitude", "").toString();
			String longitude = SharedPreferencesUtils.getParam(this, "longitude", "").toString();

			String mobile = et_mobile.getText().toString();
			String login_code = et_login_code.getText().toString();
			String input_name = et_input_name.getText().toString();
			String age = et_age.getText().toString();
			// Male maps to "1" and female to "0"; with neither box checked, gender stays empty and
			// the form is rejected.
			String gender = "";
			if (cb_male.isChecked()) {
				gender = "1";
			} else if (cb_female.isChecked()) {
				gender = "0";
			}
			String place_detail = et_place_detail.getText().toString();

			// Checks run in the order mobile, name, address detail, age, gender, and the first
			// empty field gives its toast; the login code is optional.
			if (!CommonUtil.isEmpty(mobile)) {
				if (!CommonUtil.isEmpty(input_name)) {
					if (!CommonUtil.isEmpty(place_detail)) {
						if (!CommonUtil.isEmpty(age)) {
							if (!CommonUtil.isEmpty(gender)) {
								// A non-empty login code is sent as its MD5 hash; an empty one is
								// sent as an empty pwd, in the else branch.
								if (!CommonUtil.isEmpty(login_code)) {

									// Without a photo, iconimg is sent as an empty string.
									if (headbitmap != null) {
										editinfor(
												userid,
												mobile,
												CommonUtil.md5(login_code),
												input_name,
												age,
												gender,
												place_detail,
												CommonUtil
														.ImageToBytes(headbitmap),
												province, city, area,
												longitude, latitude);
									} else {
										editinfor(userid, mobile,
												CommonUtil.md5(login_code),
												input_name, age, gender,
												place_detail, "", province,
												city, area, longitude, latitude);
									}

								} else {
									if (headbitmap != null) {
										editinfor(
												userid,
												mobile,
												"",
												input_name,
												age,
												gender,
												place_detail,
												CommonUtil
														.ImageToBytes(headbitmap),
												province, city, area,
												longitude, latitude);
									} else {
										editinfor(userid, mobile, "",
												input_name, age, gender,
												place_detail, "", province,
												city, area, longitude, latitude);
									}
								}
							} else {
								CommonUtil.toast(ModifyActivity.this,
										getResources().getString(
												R.string.need_sex));
							}
						} else {
							CommonUtil.toast(ModifyActivity.this, getResources()
									.getString(R.string.need_age));
						}
					} else {
						CommonUtil.toast(ModifyActivity.this, getResources()
								.getString(R.string.need_place_detail));
					}
				} else {
					CommonUtil.toast(ModifyActivity.this, getResources()
							.getString(R.string.need_input_name));
				}
			} else {
				CommonUtil.toast(ModifyActivity.this, getResources().getString(
						R.string.need_mobile));
			}
			break;

		case R.id.thumb_employer_header:
			if (v instanceof ThumbView) {
				thumb_employer_head = (ThumbView) v;
			}
			// The picked image comes back to onActivityResult under THUMB_EMPLOYER_HEAD.
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, THUMB_EMPLOYER_HEAD);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the profile to the edituserinfor action while the prompt dialog is shown. A reply that
	 * parseOperatedXml accepts gives a success toast and closes the screen. A connection error
	 * shows a toast, and an empty or rejected reply leaves the form open.
	 */
	private void editinfor(String id, String tel, String pwd, String name,
			String age, String sex, String address, String iconimg,
			String provincesid, String cityid, String districtid, String lon,
			String lat) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);
		param.put("tel", tel);
		param.put("pwd", pwd);
		param.put("name", name);
		param.put("age", age);
		param.put("sex", sex);
		param.put("address", address);
		param.put("iconimg", iconimg);

		param.put("lat", lat);
		param.put("lon", lon);
		param.put("provincesid", provincesid);
		param.put("cityid", cityid);
		param.put("districtid", districtid);

		promptDialog.show();
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// The reply goes into the field rather than the return value and is read in
				// onPostExecute on the UI thread.
				result = CommonUtil.getConnectionData("edituserinfor", param);
				return "";
			}

			@Override
			protected void onPostExecute(String info) {
				promptDialog.dismiss();
				// A shared flag on BaseActivity decides between a connection-error toast and
				// parsing the reply.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(
							ModifyActivity.this,
							getResources().getString(R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						boolean isSuccess = CommonUtil.parseOperatedXml(result,
								ModifyActivity.this);

						if (isSuccess) {
							CommonUtil.toast(ModifyActivity.this, "修改成功！");
							finish();

						}
					}
				}
			}

		}.execute(null, null, null);
	}

	/**
	 * this handler is to handle the returned pick data from gallery
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick arrives with null data and falls through without change.
		switch (requestCode) {

		case THUMB_EMPLOYER_HEAD:
			if (data != null) { // 得到图片的全路径
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap bitmap = null;
					try {
						// The bitmap is decoded before the size check, so an oversized pick is
						// read in full, then dropped with a toast, and the previous photo is kept.
						bitmap = MediaStore.Images.Media.getBitmap(
								this.getContentResolver(), uri);

						if (CommonUtil.geturisize(this, uri) > CommonUtil.regist_bitmap_max_size) {
							CommonUtil.toast(this, "图片过大，请重新选择！");
							return;
						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}

					// A read failure leaves bitmap null, and the pick is then ignored without a
					// message.
					if (bitmap != null) {

						// Only the compressed copy is kept; the full-size decode is recycled at
						// once to free its memory.
						Bitmap bit = CommonUtil.compressImage(bitmap);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}
						System.gc();
						// The compressed bitmap is what gets uploaded; the thumbnail shows a
						// round-cornered copy made from it.
						headbitmap = bit;
						if (thumb_employer_head != null) {
							Bitmap circleBitmap = RenvomexUtils.getInstance()
									.getCircleCorner(bit);
							thumb_employer_head.setImage(circleBitmap);

						}
					}
				}
			}
			break;

		}
	}

	/**
	 * Shows the back button, which onClick handles by finishing, and sets the title.
	 */
	private void setupActionbar() {
		TextView view = (TextView) findViewById(R.id.actionbar_back);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(this);
		}
		view = (TextView) findViewById(R.id.actionbar_title);
		if (view != null) {
			view.setText("编辑资料");
		}
	}

	/**
	 * Runs twice: from onCreate with employer null, and again after the profile arrives. Each run
	 * looks up the views again, re-registers the listeners and builds a new RegionAdapter over the
	 * same infoList; only the second run fills the fields.
	 */
	private void setupViews() {
		View v = null;
		v = findViewById(R.id.thumbgroup_employer);
		v.setVisibility(View.VISIBLE);

		thumb_employer_head = (ThumbView) findViewById(R.id.thumb_employer_header);
		thumb_employer_head.setOnClickListener(this);

		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		if (btn_getcode != null) {

			btn_getcode.setOnClickListener(this);
		}
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_login_code = (EditText) findViewById(R.id.et_login_code);
		et_input_name = (EditText) findViewById(R.id.et_input_name);
		et_age = (EditText) findViewById(R.id.et_age);
		cb_male = (CheckBox) findViewById(R.id.cb_male);
		cb_female = (CheckBox) findViewById(R.id.cb_female);
		// The two boxes act as a radio pair: checking one unchecks the other, while unchecking one
		// leaves both empty.
		if (cb_male != null && cb_female != null) {
			cb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						cb_female.setChecked(false);
					}
				}
			});
			cb_female
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								cb_male.setChecked(false);
							}
						}
					});
		}
		et_workplace = (EditText) findViewById(R.id.et_workplace);
		et_workplace.setOnClickListener(this);
		et_place_detail = (EditText) findViewById(R.id.et_place_detail);
		et_location = (EditText) findViewById(R.id.et_location);
		et_location.setOnClickListener(this);
		selectlistview = (ListView) findViewById(R.id.select_list);
		adapter = new RegionAdapter(this, infoList);

		selectlistview.setAdapter(adapter);

		selectlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Level "0" is a province, "1" a city and "2" a district. A province pick replaces
				// the workplace text, and each lower pick appends its name after two spaces and
				// requests the next level. Example: picking A, then B, then C leaves "A  B  C" and
				// sets province, city and area to their ids.
				Region region = infoList.get(position);
				if (region.getLevel().equals("0")) {
					globalregion = null;
					et_workplace.setText(region.getAreaname());
					province = region.getAreaid();
					infoList.clear();
					getRegionlist("1", region.getAreaid());
					adapter.notifyDataSetChanged();

				} else if (region.getLevel().equals("1")) {
					globalregion = null;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + region.getAreaname());
					city = region.getAreaid();
					infoList.clear();
					getRegionlist("2", region.getAreaid());
					adapter.notifyDataSetChanged();

				} else if (region.getLevel().equals("2")) {
					globalregion = region;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + region.getAreaname());
					area = region.getAreaid();
					// A district is the last level, so the list is emptied and no request follows;
					// globalregion keeps the pick.
					infoList.clear();
				}

				adapter.notifyDataSetChanged();
			}
		});

		btn_reg = (Button) findViewById(R.id.btn_reg);
		if (btn_reg != null) {
			btn_reg.setOnClickListener(this);
		}

		et_mobile = (EditText) findViewById(R.id.et_mobile);

		// Sex "0" checks female, and any other value checks male.
		if (employer != null) {
			et_mobile.setText(employer.getTel());
			et_input_name.setText(employer.getName());

			et_place_detail.setText(employer.getAddress());
			et_workplace.setText(employer.getProvincesname() + " "
					+ employer.getCityname() + " "
					+ employer.getDistrictname());
			et_age.setText(employer.getAge());
			if (employer.getSex().equals("0")) {
				cb_female.setChecked(true);
			} else {
				cb_male.setChecked(true);
			}

			// Loads the stored photo off the UI thread through the shared ImageLoader with the
			// cached options.
			new AsyncTask<String, String, String>() {
				private Bitmap loaded;

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected String doInBackground(String... params) {

					loaded = imageLoader.loadImageSync(
							employer.getIconimg(), options);
					return "";
				}

				@Override
				protected void onPostExecute(String result) {
					// a photo picked meanwhile is kept
					if (loaded != null && headbitmap == null) {
						headbitmap = loaded;
						thumb_employer_head.setImage(headbitmap);
					}
				}

			}.execute(null, null, null);
		}
	}

	@Override
	protected void onDestroy() {
		// Emptying the stored coordinates means the next opening of this screen starts with no
		// location chosen.
		SharedPreferencesUtils.setParam(ModifyActivity.this,
				"latitude", "");
		SharedPreferencesUtils.setParam(ModifyActivity.this,
				"longitude", "");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on each return, including from the map screen, so the label follows the
		// preferences; both values must be non-empty to show as chosen.
		if (!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(
				ModifyActivity.this, "latitude", "").toString())
				&& !CommonUtil.isEmpty(SharedPreferencesUtils.getParam(
						ModifyActivity.this, "longitude", "")
						.toString())) {
			et_location.setText("已选");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		} else {
			et_location.setText("点击选择地理位置");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}

		super.onResume();
	}

	/**
	 * Asks the findaddress action for the regions of level type under the parent id and appends
	 * the parsed entries to infoList. Callers clear the list first, so each reply lands in a fresh
	 * list.
	 */
	private void getRegionlist(final String type, String id) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		param.put("id", id);

		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("findaddress", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ModifyActivity.this, getResources().getString(
							R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						parseRegionlistXml(result);
						// a province of one city: that city is taken and its districts listed
						if ("1".equals(type) && infoList.size() == 1) {
							Region region = infoList.get(0);
							// setText replaces the province name with the city name here, rather
							// than appending it.
							et_workplace.setText(region.getAreaname());
							city = region.getAreaid();
							infoList.clear();
							getRegionlist("2", region.getAreaid());
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

		}.execute(null, null, null);
	}

	/**
	 * Reads the text of each returninfo element as a JSON array of objects with id, name and lv,
	 * and appends one Region per object. A JSON error stops at that object and keeps the ones
	 * already added; an XML or IO error ends the parse with what was read so far.
	 */
	private void parseRegionlistXml(String result_xml) {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		try {
			parser.setInput(new StringReader(result_xml)); // 设置输入流

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					String tag = parser.getName();
					if (tag != null) {
						if ("returninfo".equals(tag)) {
							String str = parser.nextText();

							try {
								JSONArray array = new JSONArray(str);
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);

									Region region = new Region();
									region.setAreaid(object.getString("id"));
									region.setAreaname(object
											.getString("name"));

									region.setLevel(object.getString("lv"));
									infoList.add(region);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				eventType = parser.next(); // 获取再下一个元素的类型
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the profile by id from finduserinforbyid. On a non-empty reply, the parsed employer
	 * is applied by a second setupViews run; a connection error leaves the form unfilled.
	 */
	private void finduserinfor(String userinforid) {
		final Map<String, String> param = new HashMap<String, String>();
		param.put("userinforid", userinforid);

		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("finduserinforbyid", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ModifyActivity.this, getResources().getString(
							R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						parsUserinforXml(result);
						setupViews();
					}
				}
			}

		}.execute(null, null, null);
	}

	/**
	 * An errormsg element is shown as a toast; returninfo is read as a JSON array, and only its
	 * first object builds employer.
	 */
	private void parsUserinforXml(String xmlStr) {
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

		try {
			parser.setInput(new StringReader(xmlStr)); // 设置输入流

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					String tag = parser.getName();
					if (tag != null) {
						if ("errormsg".equals(tag)) {
							String errormsg = parser.nextText();
							CommonUtil.toast(this, errormsg);
						}
						if ("returninfo".equals(tag)) {
							String str = parser.nextText();

							try {
								JSONArray array = new JSONArray(str);

								// Only index 0 is read; an empty array throws JSONException, which
								// is printed and leaves employer unchanged.
								for (int i = 0; i < 1; i++) {
									JSONObject object = array.getJSONObject(i);
									// employer is assigned before its fields are read, so a
									// missing key leaves a partly filled object.
									employer = new Employer();
									employer.setSex(object.getString("sex"));
									employer.setDistrictname(object
											.getString("districtname"));
									employer.setAddress(object
											.getString("address"));
									employer.setAge(object.getString("age"));
									employer.setTel(object.getString("tel"));

									employer.setName(object.getString("name"));
									// The key is "Provincesname" with a capital P, unlike the
									// other keys.
									employer.setProvincesname(object
											.getString("Provincesname"));

									employer.setIconimg((object
											.getString("iconimg")));
									employer.setCityname((object
											.getString("cityname")));

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
					break;
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}
				eventType = parser.next(); // 获取再下一个元素的类型
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
