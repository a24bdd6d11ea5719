/*
 * Employer sign-up screen: it collects phone, verification code, password, name, age, gender, a
 * three-level region, a detail address, an optional map location and an optional head image, then
 * posts them to the server. onCreate reads the intent extras and calls setupViews, which wires
 * every listener. Tapping the workplace field starts a cascade: getRegionlist fetches a level,
 * parseRegionlistXml appends it to infoList, and the adapter shows that list. Picking an item
 * fetches the next level. The code-request button is gated by a per-day counter kept in shared
 * preferences, and getcode updates that counter. Latitude and longitude are read from preferences
 * under "latitude"/"longitude"; this screen only reads and clears them.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.adapter.RegionAdapter;
import com.renvomex.app.R;
import com.renvomex.clander.DateUtil;
import com.renvomex.model.Region;
import com.renvomex.utils.AppConstant;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.RenvomexUtils;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.RenvomexDialog;
import com.renvomex.view.PromptDialog;
import com.renvomex.view.ThumbView;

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

/**
 * 雇主注册.
 *
 */
public class EmployerRegisterActivity extends Activity implements OnClickListener {
	
	private EditText	et_mobile;
	private EditText	et_verify_code;
	private Button		btn_getcode;
	private EditText	et_login_code;
	private EditText	et_input_name;
	private EditText	et_age;
	private CheckBox	cb_male;
	private CheckBox	cb_female;
	private ListView	selectlistview;
	private EditText	et_place_detail;
	private EditText	et_location;
	private Button	btn_reg;
	private ThumbView	thumb_employer_head;
	private String userid;
	private String result;
	private CheckBox cb_agreement;
	private TextView tv_agreement;
	
	private RenvomexDialog dialog;
	PromptDialog promptDialog;
	
	/**
	 * Read from the "user_type" and "page_type" extras, with AppConstant defaults when they are
	 * absent.
	 */
	private int userType;
	private int pageType;
	
	/**
	 * Request code for the gallery pick started from the head thumbnail; onActivityResult handles
	 * only this code.
	 */
	private final int THUMB_EMPLOYER_HEAD = 1;
	private final int THUMB_EMPLOYEE_ID = 2;
	private final int THUMB_EMPLOYEE_CERT = 3;
	
	/**
	 * Compressed avatar picked from the gallery; while null, registration sends an empty
	 * "iconimg".
	 */
	private Bitmap	headbitmap;
	
	/**
	 * Stays "0" unless the launching intent carries an "agentID" extra.
	 */
	private String agentid = "0";
	
	private RegionAdapter adapter;
	/**
	 * Region ids start as "0". Tapping the workplace field resets them to "", and list selections
	 * fill them before they are sent as provincesid, cityid and districtid.
	 */
	private List<Region> provincelist = new ArrayList<Region>();
	private List<Region> citylist = new ArrayList<Region>();
	private List<Region> arealist = new ArrayList<Region>();
	private String province = "0";
	private String city = "0";
	private String area = "0";
	/**
	 * Backs the RegionAdapter; it is cleared before each level is fetched and appended to by
	 * parseRegionlistXml.
	 */
	private List<Region> infoList = new ArrayList<Region>();
	
	private EditText	et_workplace;
	/**
	 * Non-null only after a level "2" (district) item is picked; province and city picks reset it
	 * to null.
	 */
	private Region globalregion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employer_register_layout);
		dialog = new RenvomexDialog(this);
		promptDialog = new PromptDialog(this);
		
		Intent intent = getIntent();
		if (intent.hasExtra("agentID")) {
			agentid = intent.getStringExtra("agentID");
		}
		userType = intent.getIntExtra("user_type", AppConstant.TYPE_EMPLOYEE);
		pageType = intent.getIntExtra("page_type", AppConstant.TYPE_MODIFY);
		
		setupActionbar();
		setupViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_back:
				finish();
				break;
			// The limit dialog shows only when the stored count is at least 20 and the stored date
			// equals today. For example, count "20" with yesterday's date still gets the normal
			// prompt.
			case R.id.btn_getcode:
				/** 获取当前已使用的验证码数量 **/
				if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString())
						&& Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString()) >= 20
						&& SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString().equals(DateUtil.getDate())){
					// Both buttons of the limit dialog only dismiss it; no request is sent.
					dialog.setMyTitle(getResources().getString(R.string.app_name));
					dialog.setMyMessage(getResources().getString(R.string.verification_hint_over));
					dialog.setMyLeftBtn(getResources().getString(R.string.determine), new OnClickListener(){

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}});
					dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new OnClickListener(){

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}});
					dialog.show();
				}else{
					// Here the confirm button calls getcode before dismissing the dialog.
					dialog.setMyTitle(getResources().getString(R.string.app_name));
					dialog.setMyMessage(getResources().getString(R.string.verification_hint));
					dialog.setMyLeftBtn(getResources().getString(R.string.determine), new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							getcode();
							dialog.dismiss();
						}});
					dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}});
					dialog.show();
				}
				break;
			case R.id.et_workplace:
				// The field acts as a button, so the soft keyboard is hidden before the region
				// list is rebuilt.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				et_workplace.setText("");
				// The ids become "" rather than "0", so a partial selection sends empty ids for
				// the missing levels.
				province = "";
				city = "";
				area = "";
				globalregion = null;
				infoList.clear();
				// Type "0" with an empty id requests the top level of regions.
				getRegionlist("0","");
				// The list empties at once; the fetched rows appear when the task's onPostExecute
				// notifies again.
				adapter.notifyDataSetChanged();
				break;
			case R.id.et_location:
				Intent locationIntent = new Intent(this, LocationMapActivity.class);
				startActivity(locationIntent);
				break;
			case R.id.btn_reg:
				// Empty strings are sent when no location has been stored.
				String latitude = SharedPreferencesUtils.getParam(this, "latitude", "").toString();
				String longitude = SharedPreferencesUtils.getParam(this, "longitude", "").toString();
				String mobile = et_mobile.getText().toString();
				String verify_code = et_verify_code.getText().toString();
				String login_code = et_login_code.getText().toString();
				String input_name = et_input_name.getText().toString();
				String age = et_age.getText().toString();
				// Gender is "1" for male and "0" for female. It stays empty if neither box is
				// checked, which blocks registration below.
				String gender = "";
				if(cb_male.isChecked()){
					gender = "1";
				}else if(cb_female.isChecked()){
					gender = "0";
				}
				String place_detail = et_place_detail.getText().toString();
				
				// The checks run nested in this order, and only the first missing field produces a
				// toast.
				if(!CommonUtil.isEmpty(mobile)){
					if(!CommonUtil.isEmpty(login_code)){
						if(!CommonUtil.isEmpty(input_name)){
							if(!CommonUtil.isEmpty(place_detail)){
								if(!CommonUtil.isEmpty(age)){
									if(!CommonUtil.isEmpty(gender)){
										if(!CommonUtil.isEmpty(verify_code)){
											if(cb_agreement.isChecked()){
												if(headbitmap != null){
													// The password is sent as CommonUtil.md5 of the
													// typed text, and the image is sent only when one
													// was picked.
													employerregister(mobile, CommonUtil.md5(login_code), input_name, age, gender, place_detail, CommonUtil.ImageToBytes(headbitmap), latitude, longitude, province, city, area, verify_code);
												}else{
													employerregister(mobile, CommonUtil.md5(login_code), input_name, age, gender, place_detail, "", latitude, longitude, province, city, area, verify_code);
												}
											}else{
												CommonUtil.toast(this, "同意用户协议才能注册！");
											}
										}else{
											CommonUtil.toast(this, getResources().getString(R.string.need_verify_code));
										}
									}else{
										CommonUtil.toast(this, getResources().getString(R.string.need_sex));
									}
								}else{
									CommonUtil.toast(this, getResources().getString(R.string.need_age));
								}
							}else{
								CommonUtil.toast(this, getResources().getString(R.string.need_place_detail));
							}
						}else{
							CommonUtil.toast(this, getResources().getString(R.string.need_input_name));
						}
					}else{
						CommonUtil.toast(this, getResources().getString(R.string.need_mobile));
					}
				}else{
					CommonUtil.toast(this, getResources().getString(R.string.need_mobile));
				}
				
				
				break;
			case R.id.tv_agreement:
				Intent intent = new Intent();
				intent.setClass(this, WebSiteActivity.class);
				intent.putExtra("url", "http://www.agreement-host.example/user_agreement.html");
				intent.putExtra("title", "用户协议");
				startActivity(intent);
				break;
			case R.id.thumb_employer_header: {
				// Keeps the clicked view so onActivityResult can draw the chosen image into it.
				if (v instanceof ThumbView) {
					thumb_employer_head = (ThumbView) v;
				}
				
				// Opens the gallery for any image type; the result returns with
				// THUMB_EMPLOYER_HEAD.
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
				startActivityForResult(intentFromGallery, THUMB_EMPLOYER_HEAD); 
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	protected void getcode(){
		// tel stays empty when the field is missing or blank, and then no request is made.
		String tel = "";
		if(et_mobile != null){
			if(!CommonUtil.isEmpty(et_mobile.getText().toString())){
				tel = et_mobile.getText().toString();
			}else{
				CommonUtil.toast(this, "请输入手机号码！");
			}
		}
		if(!CommonUtil.isEmpty(tel)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("tel", tel);
			final Map<String, String> param = params;
			AsyncTask<String, String, String> getcode = new AsyncTask<String, String, String>(){
	
				@Override
				protected void onPreExecute() {
				}
				
				@Override
				protected String doInBackground(String... values) {
					return CommonUtil.getConnectionData("createcheckcode", param);
				}
				@Override
				protected void onPostExecute(String result) {
					// BaseActivity.serviceIsError is a static flag checked after the call; when it
					// is set, only the connection-error toast appears.
					if (BaseActivity.serviceIsError) {
						CommonUtil.toast(EmployerRegisterActivity.this, getResources().getString(R.string.connection_error));
					} else {
						// The daily counter changes only when parseOperatedXml reports success.
						if(CommonUtil.parseOperatedXml(result, EmployerRegisterActivity.this)){
							// If the stored date is today, the count is incremented, for example
							// "3" becomes "4". Otherwise, or when no date is stored, the date
							// becomes today and the count restarts at "1".
							if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString())){
								String checkcode_used_today = SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString();
								if(checkcode_used_today.equals(DateUtil.getDate())){
									int checkcode_used_num_today = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString());
									checkcode_used_num_today = checkcode_used_num_today + 1;
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", String.valueOf(checkcode_used_num_today));
								}else{
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_today", DateUtil.getDate());
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", "1");
								}
							}else{
								SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_today", DateUtil.getDate());
								SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", "1");
							}
							Log.e("tag", "used : " + SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString());
							Log.e("tag", "history : " + SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString());
							Log.e("tag", "current : " + DateUtil.getDate());
						}
					}
				}}.execute();
		}
	}
	
	/**
	 * Packs the form values into the "registuserinfor" request. pwd arrives already hashed, and
	 * iconimg is the encoded image or "".
	 */
	private void employerregister(String tel, String pwd, String name, String age, String sex, String address, String iconimg, String lat, String lon, String provincesid, String cityid, String districtid, String verifycode){
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		params.put("pwd", pwd);
		params.put("name", name);
		params.put("age", age);
		params.put("sex", sex);
		params.put("address", address);
		params.put("iconimg", iconimg);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("provincesid", provincesid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("checkcode", verifycode);
		
		final Map<String, String> param = params;
		// The progress dialog is dismissed first thing in onPostExecute, whatever the outcome.
		promptDialog.show();
		AsyncTask<String, String, String> registuserinfor = new AsyncTask<String, String, String>(){

			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected String doInBackground(String... values) {
				return CommonUtil.getConnectionData("registuserinfor", param);
			}
			@Override
			protected void onPostExecute(String result) {
				promptDialog.dismiss();
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployerRegisterActivity.this, getResources().getString(R.string.connection_error));
				} else {
					// An empty reply is ignored silently. Success shows a toast and closes the
					// screen.
					if(!CommonUtil.isEmpty(result)){
						if(CommonUtil.parseOperatedXml(result, EmployerRegisterActivity.this)){
							CommonUtil.toast(EmployerRegisterActivity.this, "注册成功！");
							finish();
						}
					}
				}
			}}.execute();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null data intent (for example a cancelled pick) leaves the current image unchanged.
		if (requestCode == THUMB_EMPLOYER_HEAD) {
			if (data == null)
				return;
			
			Uri uri = null;
			
			uri = data.getData();
			
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					// The bitmap is decoded before the size check. When geturisize exceeds
					// regist_bitmap_max_size, a toast appears and the previous headbitmap is kept.
					bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
					if(CommonUtil.geturisize(this, uri) > CommonUtil.regist_bitmap_max_size){
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				
				// Decode exceptions are swallowed and leave bitmap null, so the method returns
				// here.
				if(null==bitmap) return;
				
				// The decoded bitmap is recycled after compression, and headbitmap holds the
				// compressed result.
				Bitmap compressed = CommonUtil.compressImage(bitmap);
				
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
				headbitmap = compressed;
				
				// Only the thumbnail gets the rounded copy; headbitmap keeps the unrounded
				// compressed image for upload.
				if (thumb_employer_head != null) {
					Bitmap output = RenvomexUtils.getInstance().getCircleCorner(compressed);
					thumb_employer_head.setImage(output);
				}
				
			}
		}
	}
	
	/**
	 * 设置操作条.
	 */
	private void setupActionbar() {
		// Each action-bar view is null-checked before use.
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		if(actionbar_back != null){
			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setOnClickListener(this);
		}
		
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		if(actionbar_title != null) actionbar_title.setText(R.string.reg_data);
	}

	private void setupViews() {
		
		// Makes the employer thumbnail group visible; its head thumbnail opens the gallery when
		// clicked.
		View view = findViewById(R.id.thumbgroup_employer);
		view.setVisibility(View.VISIBLE);
		
		thumb_employer_head = (ThumbView) findViewById(R.id.thumb_employer_header);
		thumb_employer_head.setOnClickListener(this);
		
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		if(btn_getcode != null) btn_getcode.setOnClickListener(this);
		
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_login_code = (EditText) findViewById(R.id.et_login_code);
		et_input_name = (EditText) findViewById(R.id.et_input_name);
		et_age = (EditText) findViewById(R.id.et_age);
		cb_male = (CheckBox) findViewById(R.id.cb_male);
		cb_female = (CheckBox) findViewById(R.id.cb_female);
		// Female is checked by default, so gender is filled until the user clears it.
		cb_female.setChecked(true);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_agreement.setOnClickListener(this);
		
		// Checking one box unchecks the other. Unchecking a box leaves both unchecked, and the
		// register check then blocks submission.
		if(cb_male != null && cb_female != null){
			cb_male.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						cb_female.setChecked(false);
					}
				}
			});
			cb_female.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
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
		// A level "0" pick sets the text to the province name, stores its id and fetches cities. A
		// level "1" pick appends two spaces and the city name, then fetches districts. A level "2"
		// pick appends the district and empties the list, for example "ProvinceA  CityB
		// DistrictC".
		selectlistview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Region region = infoList.get(position);
				if(region.getLevel().equals("0")){
					globalregion = null;
					et_workplace.setText(region.getAreaname());
					province = region.getAreaid();
					infoList.clear();
					getRegionlist("1", region.getAreaid());
					adapter.notifyDataSetChanged();
				}else if(region.getLevel().equals("1")){
					globalregion = null;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + region.getAreaname());
					city = region.getAreaid();
					infoList.clear();
					getRegionlist("2", region.getAreaid());
					adapter.notifyDataSetChanged();
				}else if(region.getLevel().equals("2")){
					globalregion = region;
					String strregion = et_workplace.getText().toString() + "  ";
					et_workplace.setText(strregion + region.getAreaname());
					area = region.getAreaid();
					infoList.clear();
				}
				// Refreshes the list after every pick, including the level "2" case where no new
				// fetch starts.
				adapter.notifyDataSetChanged();
			}});
		
		btn_reg = (Button) findViewById(R.id.btn_reg);
		if(btn_reg != null) btn_reg.setOnClickListener(this);

		et_mobile = (EditText) findViewById(R.id.et_mobile);
	}

	@Override
	protected void onDestroy() {
		// Clearing the stored coordinates means the next time this screen opens, it starts without
		// a location.
		SharedPreferencesUtils.setParam(this, "latitude", "");
		SharedPreferencesUtils.setParam(this, "longitude", "");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Runs on first display and again when returning from another screen. The text says a
		// location is chosen only when both coordinates are non-empty.
		if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(this, "latitude", "").toString())
				&& !CommonUtil.isEmpty(SharedPreferencesUtils.getParam(this, "longitude", "").toString())){
			et_location.setText("已选");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}else{
			et_location.setText("点击选择地理位置");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}
		super.onResume();
	}
	
	/**
	 * type is the level to fetch ("0", "1" or "2") and id is the parent region's id, empty for the
	 * top level.
	 */
	private void getRegionlist(final String type, String id) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				return CommonUtil.getConnectionData("findaddress", params);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployerRegisterActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					parseRegionlistXml(result);
					// When a province has exactly one city, that city is picked automatically. The
					// field text is replaced by the city name, city is stored and districts are
					// fetched at once.
					if ("1".equals(type) && infoList.size() == 1) { // 只有一个市时直接选中
						Region region = infoList.get(0);
						et_workplace.setText(region.getAreaname());
						city = region.getAreaid();
						infoList.clear();
						getRegionlist("2", region.getAreaid());
					}
					adapter.notifyDataSetChanged();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Walks the XML for each "returninfo" tag and reads its text as a JSON array of objects with
	 * "id", "name" and "lv". Each object is appended to infoList as a Region, and the list is
	 * never cleared here.
	 */
	private void parseRegionlistXml(String result_xml) {
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(new StringReader(result_xml));
			int type = parser.getEventType();
			
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if(tagName != null && "returninfo".equals(tagName)){
						String returninfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(returninfo);
							// If a JSONException is thrown partway through, the entries added
							// before it stay in infoList.
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject obj = jsonArray.getJSONObject(i);
								Region region = new Region();
								region.setAreaid(obj.getString("id"));
								region.setAreaname(obj.getString("name"));
								region.setLevel(obj.getString("lv"));
								infoList.add(region);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
