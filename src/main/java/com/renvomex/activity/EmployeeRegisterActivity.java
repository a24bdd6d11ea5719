/*
 * Registration screen for an employee account. It collects a phone number, verification code,
 * password, personal details, five picked photos, a map location and a province/city/area choice,
 * then posts them all to the server in one request. onClick handles every tap. Gallery picks come
 * back through onActivityResult, which stores a compressed bitmap per photo. Region taps chain
 * getRegionlist calls that refill infoList, which the list adapter shows. The location arrives
 * through the "latitude"/"longitude" preference keys, which this class only reads and clears, and
 * a dated counter in preferences limits verification-code requests per day.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Context;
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
 * Implements OnClickListener so one onClick serves the back button, code button, region field,
 * location field, register button, agreement link and all five thumbnails.
 */
public class EmployeeRegisterActivity extends Activity implements OnClickListener{
	
	private ThumbView thumb_employee_head;
	/**
	 * The five request codes are distinct so onActivityResult can route each gallery result to the
	 * matching bitmap field and thumbnail.
	 */
	private final int THUMB_EMPLOYEE_HEAD = 1;
	private ThumbView thumb_employee_id;
	private final int THUMB_EMPLOYEE_ID = 2;
	private ThumbView thumb_employee_cert;
	private final int THUMB_EMPLOYEE_CERT = 3;
	private ThumbView thumb_employee_cert_1;
	private final int THUMB_EMPLOYEE_CERT_1 = 4;
	private ThumbView thumb_employee_cert_2;
	private final int THUMB_EMPLOYEE_CERT_2 = 5;
	private int userType;
	private int pageType;
	private EditText et_verify_code, et_login_code, et_input_name, et_age,et_workyear;
	private Button btn_getcode;
	private CheckBox cb_male, cb_female,cb_agreement;
	private TextView tv_agreement;
	private CheckBox cb_yuesao, cb_yuersao;
	private EditText et_id, et_workplace, et_place_detail, et_train,et_location;
	private Button btn_reg;
	private EditText et_mobile;
	private String userid;
	/**
	 * Stays "0" unless the launching intent carries an "agentID" extra; sent unchanged as the
	 * agentid parameter.
	 */
	private String agentid = "0";
	/**
	 * Compressed copies of the picked photos; each stays null until a pick succeeds, and
	 * registration is refused while any of the five is null.
	 */
	private Bitmap headbitmap;
	private Bitmap idbitmap;
	private Bitmap certbitmap;
	private Bitmap certbitmap1;
	private Bitmap certbitmap2;
	private String result;
	PromptDialog promptDialog;
	private RenvomexDialog dialog;
	private ListView selectlistview;
	/**
	 * Hold area ids, not names, of the chosen level "0", "1" and "2" regions; reset to "" when the
	 * workplace field is tapped, and all three must be non-empty to register.
	 */
	private String province;
	private String city;
	private String area;
	/**
	 * Set only when a level "2" region is picked; cleared at every other step of the region
	 * selection.
	 */
	private Region globalregion;
	private List<Region> provincelist = new ArrayList<Region>();
	private List<Region> citylist = new ArrayList<Region>();
	private List<Region> arealist = new ArrayList<Region>();
	/**
	 * Backing list handed to the adapter in setupViews; it is cleared and refilled in place and
	 * then the adapter is notified, so it must not be swapped for a new list object.
	 */
	private List<Region> infoList = new ArrayList<Region>();
	private RegionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before setupViews, because every findViewById there depends on
		// it.
		setContentView(R.layout.employee_register_layout);
		
		dialog = new RenvomexDialog(this);
		promptDialog = new PromptDialog(this);
		
		Intent intent = getIntent();
		// Without the extra, agentid keeps its default "0".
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
		case R.id.btn_getcode:
			// Refuses a new code only when the stored count is non-empty, at least 20, and the
			// stored date equals today's DateUtil.getDate(); e.g. a count of "20" stored on an
			// earlier date passes, and a successful request then resets it to 1.
			if (!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString()) && Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString()) >= 20 
					&& SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString().equals(DateUtil.getDate())) {
				dialog.setMyTitle(getResources().getString(R.string.app_name));
				dialog.setMyMessage(getResources().getString(R.string.verification_hint_over));
				// In the over-limit dialog both buttons only dismiss it.
				dialog.setMyLeftBtn(getResources().getString(R.string.determine), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				dialog.setMyTitle(getResources().getString(R.string.app_name));
				dialog.setMyMessage(getResources().getString(R.string.verification_hint));
				// Only the confirm button starts the request; the counter itself is updated later
				// in getcode after the server answers.
				dialog.setMyLeftBtn(getResources().getString(R.string.determine), new OnClickListener() {

					@Override
					public void onClick(View v) {
						getcode();
						dialog.dismiss();
					}
				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		// The workplace field acts as a button that restarts region selection from the province
		// level.
		case R.id.et_workplace:
			// peekDecorView can return null before the window exists; the keyboard is hidden
			// through the decor view's window token so the region list is not covered.
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			et_workplace.setText("");
			province = "";
			city = "";
			area = "";
			globalregion = null;
			// Clearing and notifying right away empties the list on screen; the province list from
			// getRegionlist("0", "") is appended and shown when the async call returns.
			infoList.clear();
			getRegionlist("0", "");
			adapter.notifyDataSetChanged();
			break;
		case R.id.et_location:
			// The map screen is started without a result code; its choice is picked up from
			// preferences in onResume.
			Intent llintent = new Intent(this, LocationMapActivity.class);
			startActivity(llintent);
			break;
		case R.id.btn_reg:
			// Coordinates come from shared preferences, not from the form; empty strings mean no
			// location has been chosen.
			String latitude = SharedPreferencesUtils.getParam(EmployeeRegisterActivity.this, "latitude", "").toString();
			String longitude = SharedPreferencesUtils.getParam(EmployeeRegisterActivity.this, "longitude", "").toString();
			String mobile = et_mobile.getText().toString();
			String verify_code = et_verify_code.getText().toString();
			String login_code = et_login_code.getText().toString();
			String input_name = et_input_name.getText().toString();
			String age = et_age.getText().toString();
			String workyear = et_workyear.getText().toString();
			// gender is "1" for male, "0" for female, or "" when neither box is checked, which the
			// validation below rejects.
			String gender = "";
			if (cb_male.isChecked()) {
				gender = "1";
			} else if (cb_female.isChecked()) {
				gender = "0";
			}
			// employee_type is "0" for cb_yuesao, "1" for cb_yuersao, "" for neither.
			String employee_type = "";
			if (cb_yuesao.isChecked()) {
				employee_type = "0";
			} else if (cb_yuersao.isChecked()) {
				employee_type = "1";
			}
			String id = et_id.getText().toString();
			String workplace = et_workplace.getText().toString();
			String place_detail = et_place_detail.getText().toString();
			String train = et_train.getText().toString();
			
			// Checks run in this order and stop at the first failure, showing only that toast;
			// et_id and et_train are not checked and may be sent empty.
			if (CommonUtil.isEmpty(mobile)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_mobile));
			} else if (CommonUtil.isEmpty(login_code)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_mobile));
			} else if (CommonUtil.isEmpty(input_name)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_input_name));
			} else if (CommonUtil.isEmpty(workplace)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_workplace));
			} else if (CommonUtil.isEmpty(place_detail)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_place_detail));
			}  else if (headbitmap == null) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_picture));
			} else if (idbitmap == null) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_picture));
			} else if (certbitmap == null) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_picture));
			} else if (certbitmap1 == null) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_picture));
			} else if (certbitmap2 == null) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_picture));
			} else if (CommonUtil.isEmpty(age)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_age));
			} else if (CommonUtil.isEmpty(gender)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_sex));
			} else if (CommonUtil.isEmpty(employee_type)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_employee_type));
			} else if (CommonUtil.isEmpty(verify_code)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_verify_code));
			} else if (CommonUtil.isEmpty(latitude) || CommonUtil.isEmpty(longitude)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_location));
			} else if (CommonUtil.isEmpty(province) || CommonUtil.isEmpty(city) || CommonUtil.isEmpty(area)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.need_province_city_area));
			} else if (CommonUtil.isEmpty(workyear)) {
				CommonUtil.toast(EmployeeRegisterActivity.this, "请输入工作年限！");
			} else if (!cb_agreement.isChecked()) {
				CommonUtil.toast(EmployeeRegisterActivity.this, "同意用户协议才能注册！");
			} else {
				// The password is hashed with CommonUtil.md5 before sending; the id and first
				// certificate images are joined with "|" into one value, and the two extra
				// certificates likewise, so the server receives three image fields for five
				// pictures.
				employeeregister(mobile, verify_code, CommonUtil.md5(login_code),input_name,age,gender,id,workplace,place_detail,agentid,train
						,employee_type,CommonUtil.ImageToBytes(headbitmap)
						,CommonUtil.ImageToBytes(idbitmap) + "|" + CommonUtil.ImageToBytes(certbitmap)
						,CommonUtil.ImageToBytes(certbitmap1) + "|" + CommonUtil.ImageToBytes(certbitmap2)
						,latitude,longitude,province,city,area,workyear);
			}
			break;
		// Opens WebSiteActivity with "url" and "title" extras to show the user agreement.
		case R.id.tv_agreement:
			Intent intent = new Intent();
			intent.setClass(EmployeeRegisterActivity.this, WebSiteActivity.class);
			intent.putExtra("url", "http://www.register-portal.example/agreement.html");
			intent.putExtra("title", "用户协议");
			startActivity(intent);
			break;
		case R.id.thumb_employee_head:
			// Keeps the tapped view as the thumbnail to update, then opens the gallery filtered to
			// images with this photo's request code.
			if (v instanceof ThumbView) {
				thumb_employee_head = (ThumbView) v;
			}
			Intent imageintent = new Intent(Intent.ACTION_PICK, null);
			imageintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(imageintent, THUMB_EMPLOYEE_HEAD);
			break;
		case R.id.thumb_employee_id:
			if (v instanceof ThumbView) {
				thumb_employee_id = (ThumbView) v;
			}
			imageintent = new Intent(Intent.ACTION_PICK, null);
			imageintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(imageintent, THUMB_EMPLOYEE_ID);
			break;
		case R.id.thumb_employee_cert:
			if (v instanceof ThumbView) {
				thumb_employee_cert = (ThumbView) v;
			}
			imageintent = new Intent(Intent.ACTION_PICK, null);
			imageintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(imageintent, THUMB_EMPLOYEE_CERT);
			break;
		case R.id.thumb_cert_1:
			if (v instanceof ThumbView) {
				thumb_employee_cert_1 = (ThumbView) v;
			}
			imageintent = new Intent(Intent.ACTION_PICK, null);
			imageintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(imageintent, THUMB_EMPLOYEE_CERT_1);
			break;
		case R.id.thumb_cert_2:
			if (v instanceof ThumbView) {
				thumb_employee_cert_2 = (ThumbView) v;
			}
			imageintent = new Intent(Intent.ACTION_PICK, null);
			imageintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(imageintent, THUMB_EMPLOYEE_CERT_2);
			break;	
		default:
			break;
		}
	}

	/**
	 * Requests an SMS verification code for the number in et_mobile; with an empty field it only
	 * shows a toast and sends nothing.
	 */
	protected void getcode() {
		String tel = "";
		if (et_mobile != null) {
			if (!CommonUtil.isEmpty(et_mobile.getText().toString())) {
				tel = et_mobile.getText().toString();
			} else {
				CommonUtil.toast(EmployeeRegisterActivity.this, "请输入手机号码！");
			}
		}
		if (!CommonUtil.isEmpty(tel)) {
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("tel", tel);
			final Map<String, String> param = params;
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected String doInBackground(String... params) {
					// Runs off the main thread; the request parameters come from the captured map,
					// not from the execute arguments.
					return CommonUtil.getConnectionData("createcheckcode", param);
				}

				@Override
				protected void onPostExecute(String result) {
					// BaseActivity.serviceIsError is a shared static flag; when set, the
					// connection error toast is shown and the response is ignored.
					if (BaseActivity.serviceIsError) {
						CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.connection_error));
					} else {
						// The daily counter changes only when CommonUtil.parseOperatedXml reports
						// success.
						if (CommonUtil.parseOperatedXml(result, EmployeeRegisterActivity.this)) {
							
							// Same stored date as today adds one to the count, e.g. 19 becomes 20
							// and the next tap on btn_getcode is refused; a different or missing
							// date restarts the count at 1 for today.
							if (!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString())) {
								String checkcode_used_today = SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString();
								if (checkcode_used_today.equals(DateUtil.getDate())) {
									int checkcode_used_num_today = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString());
									checkcode_used_num_today = checkcode_used_num_today + 1;
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", String.valueOf(checkcode_used_num_today));
								} else {
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_today", DateUtil.getDate());
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", "1");
								}
							} else {
								SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_today", DateUtil.getDate());
								SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", "1");
							}
							// Logs the stored count, stored date and today's date after the
							// update.
							Log.e("tag", "used : " + SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString());
							Log.e("tag", "history : " + SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString());
							Log.e("tag", "current : " + DateUtil.getDate());
						}
					}
				}
			}.execute(new String[] { null, null, null });
		}
	}

	/**
	 * Sends the whole registration as 21 string parameters to the "registbabysitter" call; on
	 * success it shows a toast and closes the screen, otherwise it stays open so the user can
	 * retry.
	 */
	private void employeeregister(String phonenumber,String verifycode,String pwd,String name,String age,String gender,String idnumber,String workarea,String address
			,String agentid,String train,String type,String headimg,String idimg,String certificateimg,String lat,String lon,String provincesid,String cityid,String districtid,String workyear) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("phonenumber", phonenumber);
		params.put("checkcode", verifycode);
		params.put("pwd", pwd);
		params.put("name", name);
		params.put("age", age);
		params.put("gender", gender);
		params.put("idnumber", idnumber);
		params.put("workarea", workarea);
		params.put("address", address);
		params.put("agentid", agentid);
		params.put("train", train);
		params.put("type", type);
		params.put("headimg", headimg);
		params.put("idimg", idimg);
		params.put("certificateimg", certificateimg);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("provincesid", provincesid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("workyears", workyear);
		final Map<String, String> param = params;
		
		// The progress dialog covers the request and is dismissed first in onPostExecute, so it
		// closes whatever the outcome.
		promptDialog.show();
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("registbabysitter", param);
			}

			@Override
			protected void onPostExecute(String result) {
				promptDialog.dismiss();
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result) && CommonUtil.parseOperatedXml(result, EmployeeRegisterActivity.this)) {
					CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.register_success));
					finish();
				}
			}
		}.execute(new String[] { null, null, null });
	}

	/**
	 * resultCode is not checked; each branch acts only when data and its Uri are non-null, which
	 * filters out most cancelled picks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Head photo: load the full bitmap, reject it if the source is larger than
		// CommonUtil.regist_bitmap_max_size, compress it, free the original and keep the
		// compressed copy.
		if (requestCode == THUMB_EMPLOYEE_HEAD && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					// An oversized pick returns before headbitmap is assigned, so any photo chosen
					// earlier stays in place.
					if (CommonUtil.geturisize(EmployeeRegisterActivity.this, uri) > CommonUtil.regist_bitmap_max_size) {
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				if (bitmap != null) {
					// The compressed bitmap is what gets uploaded; the full-size original is
					// recycled at once to free its memory.
					Bitmap compressbitmap = CommonUtil.compressImage(bitmap);
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					System.gc();
					headbitmap = compressbitmap;
					if (thumb_employee_head != null) {
						//设置圆角
						Bitmap roundedBitmap=RenvomexUtils.getInstance().getCircleCorner(compressbitmap);
						thumb_employee_head.setImage(roundedBitmap);
					}
				} 
			}
		} else if (requestCode == THUMB_EMPLOYEE_ID && data != null) {
			// Same steps as the head photo, storing into idbitmap and updating thumb_employee_id.
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					if (CommonUtil.geturisize(EmployeeRegisterActivity.this, uri) > CommonUtil.regist_bitmap_max_size) {
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				if (bitmap != null) {
					Bitmap compressbitmap = CommonUtil.compressImage(bitmap);
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					System.gc();
					idbitmap = compressbitmap;
					if (thumb_employee_id != null) {
						//设置圆角
						Bitmap roundedBitmap=RenvomexUtils.getInstance().getCircleCorner(compressbitmap);					
						thumb_employee_id.setImage(roundedBitmap);
					}
				}
			}
		} else if (requestCode == THUMB_EMPLOYEE_CERT && data != null) {
			// Same steps as the head photo, storing into certbitmap and updating
			// thumb_employee_cert.
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					if (CommonUtil.geturisize(EmployeeRegisterActivity.this, uri) > CommonUtil.regist_bitmap_max_size) {
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				if (bitmap != null) {
					Bitmap compressbitmap = CommonUtil.compressImage(bitmap);
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					System.gc();
					certbitmap = compressbitmap;				
					if (thumb_employee_cert != null) {
						//设置圆角
						Bitmap roundedBitmap=RenvomexUtils.getInstance().getCircleCorner(compressbitmap);	
						thumb_employee_cert.setImage(roundedBitmap);
					}
				}
			}
		} else if (requestCode == THUMB_EMPLOYEE_CERT_1 && data != null) {
			// Same steps as the head photo, storing into certbitmap1 and updating
			// thumb_employee_cert_1.
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					if (CommonUtil.geturisize(EmployeeRegisterActivity.this, uri) > CommonUtil.regist_bitmap_max_size) {
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
				if (bitmap != null) {
					Bitmap compressbitmap = CommonUtil.compressImage(bitmap);
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					System.gc();
					certbitmap1 = compressbitmap;
					
					if (thumb_employee_cert_1 != null) {
						//设置圆角
						Bitmap roundedBitmap=RenvomexUtils.getInstance().getCircleCorner(compressbitmap);	
						thumb_employee_cert_1.setImage(roundedBitmap);
					}
				}
			}
		} else if (requestCode == THUMB_EMPLOYEE_CERT_2 && data != null) {
			// Same steps as the head photo, storing into certbitmap2 and updating
			// thumb_employee_cert_2.
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					if (CommonUtil.geturisize(EmployeeRegisterActivity.this, uri) > CommonUtil.regist_bitmap_max_size) {
						CommonUtil.toast(this, "图片过大，请重新选择！");
						return;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
	
				if (bitmap != null) {
					Bitmap compressbitmap = CommonUtil.compressImage(bitmap);
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					System.gc();
					certbitmap2 = compressbitmap;
					if (thumb_employee_cert_2 != null) {
						//设置圆角
						Bitmap roundedBitmap=RenvomexUtils.getInstance().getCircleCorner(compressbitmap);
						thumb_employee_cert_2.setImage(roundedBitmap);
					}
				}
			}
		}
	}

	/**
	 * setup actionbar
	 */
	private void setupActionbar() {
		// Shows the back button and routes it to onClick, which finishes the activity.
		TextView tv = (TextView) findViewById(R.id.actionbar_back);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(this);
		}
		tv = (TextView) findViewById(R.id.actionbar_title);
		if (tv != null) {
			tv.setText(R.string.reg_data);
		}
	}

	/**
	 * set views of special content
	 */
	private void setupViews() {
		
		// Shows the thumbnail group, which the layout may hide by default.
		findViewById(R.id.thumbgroup_employee).setVisibility(View.VISIBLE);
		
		thumb_employee_head = (ThumbView) findViewById(R.id.thumb_employee_head);
		thumb_employee_id = (ThumbView) findViewById(R.id.thumb_employee_id);
		thumb_employee_cert = (ThumbView) findViewById(R.id.thumb_employee_cert);
		thumb_employee_cert_1 = (ThumbView) findViewById(R.id.thumb_cert_1);
		thumb_employee_cert_2 = (ThumbView) findViewById(R.id.thumb_cert_2);
		
		// These calls have no null checks, so the layout must contain all five thumbnail views.
		thumb_employee_head.setOnClickListener(this);
		thumb_employee_id.setOnClickListener(this);
		thumb_employee_cert.setOnClickListener(this);
		thumb_employee_cert_1.setOnClickListener(this);
		thumb_employee_cert_2.setOnClickListener(this);
		
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		if (btn_getcode != null) {
			btn_getcode.setOnClickListener(this);
		}
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_login_code = (EditText) findViewById(R.id.et_login_code);
		et_input_name = (EditText) findViewById(R.id.et_input_name);
		et_age = (EditText) findViewById(R.id.et_age);
		et_workyear = (EditText) findViewById(R.id.et_workyear);
		cb_male = (CheckBox) findViewById(R.id.cb_male);
		cb_female = (CheckBox) findViewById(R.id.cb_female);
		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		// Underlines the agreement text so it reads as a link.
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_agreement.setOnClickListener(this);
		// Checking one gender box unchecks the other; unchecking does nothing, so both may end up
		// unchecked and registration then asks for a gender.
		if (cb_male != null && cb_female != null) {
			cb_male.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cb_female.setChecked(false);
					}
				}
			});
			cb_female.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cb_male.setChecked(false);
					}
				}
			});
		}
		cb_yuesao = (CheckBox) findViewById(R.id.cb_yuesao);
		cb_yuersao = (CheckBox) findViewById(R.id.cb_yuersao);
		// The same mutual exclusion applies to the two employee type boxes.
		if (cb_yuesao != null && cb_yuersao != null) {
			cb_yuesao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cb_yuersao.setChecked(false);
					}
				}
			});
			cb_yuersao.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cb_yuesao.setChecked(false);
					}
				}
			});
		}
		et_id = (EditText) findViewById(R.id.et_id);
		et_workplace = (EditText) findViewById(R.id.et_workplace);
		// et_workplace and et_location are clicked like buttons rather than typed into.
		et_workplace.setOnClickListener(this);
		et_place_detail = (EditText) findViewById(R.id.et_place_detail);
		et_location = (EditText) findViewById(R.id.et_location);
		et_location.setOnClickListener(this);
		selectlistview = (ListView) findViewById(R.id.select_list);
		// The adapter is built over infoList itself, so changes to that list appear after
		// notifyDataSetChanged.
		adapter = new RegionAdapter(this, infoList);
		selectlistview.setAdapter(adapter);
		selectlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap moves one level down: level "0" stores the province id and loads
				// cities, level "1" appends the city and loads areas, and level "2" appends the
				// area and ends with an empty list; e.g. picking P, C and A gives the text "P  C
				// A" with province, city and area holding their ids.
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
					infoList.clear();
				}
				// Notifying after every branch shows the cleared list at once, before the next
				// level's results arrive.
				adapter.notifyDataSetChanged();
			}
		});
		et_train = (EditText) findViewById(R.id.et_train);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		if (btn_reg != null) {
			btn_reg.setOnClickListener(this);
		}
		et_mobile = (EditText) findViewById(R.id.et_mobile);
	}

	@Override
	protected void onDestroy() {
		
		// Clearing the coordinates means the next registration screen starts with no location and
		// asks for one again.
		SharedPreferencesUtils.setParam(EmployeeRegisterActivity.this, "latitude", "");
		SharedPreferencesUtils.setParam(EmployeeRegisterActivity.this, "longitude", "");
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		
		// onResume also runs on returning from the map screen, so the label reflects whether both
		// coordinates are now stored.
		if (!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(EmployeeRegisterActivity.this, "latitude", "").toString()) 
				&& !CommonUtil.isEmpty(SharedPreferencesUtils.getParam(EmployeeRegisterActivity.this, "longitude", "").toString())) {
			et_location.setText("已选");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		} else {
			et_location.setText("点击选择地理位置");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}
		
		super.onResume();
	}
	
	/**
	 * 获得地区
	 */
	private void getRegionlist(final String type, String id) {
		// type is the level to fetch ("0" provinces, "1" cities of id, "2" areas of id); type is
		// final because the callback reads it again.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("id", id);
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				// Results are appended to infoList by parseRegionlistXml, so callers clear the
				// list first.
				return CommonUtil.getConnectionData("findaddress", params);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(EmployeeRegisterActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					parseRegionlistXml(result);
					// When a province has exactly one city, it is chosen automatically: the field
					// text is replaced by the city name, city is set and areas are loaded,
					// skipping the city list.
					if ("1".equals(type) && infoList.size() == 1) { // 只有一个市时直接选中
						Region region = infoList.get(0);
						et_workplace.setText(region.getAreaname());
						city = region.getAreaid();
						infoList.clear();
						getRegionlist("2", region.getAreaid());
					}
					// Refreshes the list after parsing; in the single-city case it briefly shows
					// the cleared list until the areas arrive.
					adapter.notifyDataSetChanged();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Pull-parses the response, reads the text of each returninfo element as a JSON array, and
	 * appends one Region per object with "id", "name" and "lv" as area id, name and level.
	 */
	private void parseRegionlistXml(String result_xml) {

		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(result_xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName();
					if (tagName != null) {
						if ("returninfo".equals(tagName)) {
							// nextText leaves the parser on the closing tag, so the next() at the
							// loop end moves past this element.
							String returninfo = xpp.nextText();
							try {
								JSONArray jsonArray = new JSONArray(returninfo);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray.getJSONObject(i);
									Region region = new Region();
									region.setAreaid(item.getString("id"));
									region.setAreaname(item.getString("name"));
									// The "lv" value is what the item click handler compares with
									// "0", "1" and "2" to decide the next step.
									region.setLevel(item.getString("lv"));
									infoList.add(region);
								}
							} catch (JSONException e) {
								// A JSON error stops this array, but regions added before it stay
								// in infoList.
								e.printStackTrace();
							}
						}
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			// On XML or read errors parsing stops, keeping any regions already added.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
