/*
 * Collects an agent's registration details, checks them in a fixed order and sends them to the
 * server as one registcompany request. It also requests verification codes and runs a three-step
 * province, city and district picker. onCreate reads the user type and page type from the intent,
 * titles the action bar and wires the clickable views to onClick, which dispatches by view id. The
 * picker shares infoList with RegionAdapter: getRegionlist refills that list from a parsed
 * findaddress reply, and a row tap records the id and loads the next level. Picked images return
 * through onActivityResult, and the map location travels through the latitude and longitude
 * preference keys, which onResume reads and onDestroy clears.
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
 * 代理注册页面
 * pageType 区分标题：2 为注册资料，1 为修改资料
 */
public class AgentRegisterActivity extends Activity implements OnClickListener {

	/**
	 * Taken from the user_type intent extra in onCreate, with AppConstant.TYPE_EMPLOYEE when the
	 * extra is absent.
	 */
	private int userType;
	/**
	 * Chooses the action bar title in setupActionbar and defaults to AppConstant.TYPE_MODIFY when
	 * the page_type extra is missing; a value matching neither the register nor the modify
	 * constant leaves the title as the layout set it.
	 */
	private int pageType;

	/**
	 * Compressed organisation image from the THUMB_COMPANY_HEAD pick; btn_reg will not submit
	 * while it is null, and CommonUtil.ImageToBytes turns it into the logoimg parameter.
	 */
	private Bitmap headbitmap;
	private String result;

	private EditText et_mobile,et_verify_code,et_input_name,et_workplace,et_place_detail,et_login_code;
	private Button btn_reg,btn_getcode;
	private CheckBox cb_agreement;
	private TextView tv_agreement;

	private ListView selectlistview;
	private RegionAdapter adapter;

	/**
	 * Area ids, not names, of the chosen province, city and district; row taps set them, a tap on
	 * et_workplace resets them to empty, and all three must be non-empty before registration is
	 * sent.
	 */
	private String province,city,area;

	private final int THUMB_COMPANY_HEAD = 1;//机构形象照片请求码
	private final int THUMB_COMPANY_CERT = 2;//营业执照照片请求码
	private Bitmap certbitmap;//营业执照照片

	/**
	 * Holds the district Region after a level 2 row is tapped, and is reset to null on a province
	 * or city tap or when the picker restarts.
	 */
	private Region globalregion;//已选中的区级区域
	private List<Region> provincelist = new ArrayList<Region>();//省临时
	private List<Region> citylist = new ArrayList<Region>();//市临时
	private List<Region> arealist = new ArrayList<Region>();//区临时
	/**
	 * Backing list of RegionAdapter holding the rows of the level being picked; parseRegionlistXml
	 * appends to it, so callers clear it before each fetch.
	 */
	private List<Region> infoList = new ArrayList<Region>();//区域数据
	private ThumbView thumb_company_cert,thumb_company_head;
	private RenvomexDialog dialog;
	private EditText et_location;
	PromptDialog promptDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_register_layout);

		Intent intent = getIntent();
		userType = intent.getIntExtra("user_type", AppConstant.TYPE_EMPLOYEE);
		// page_type picks the title, so it has to be read before setupActionbar runs; onClick and
		// agentregister reuse these two dialog instances.
		pageType = intent.getIntExtra("page_type",AppConstant.TYPE_MODIFY);		dialog = new RenvomexDialog(this);
		promptDialog = new PromptDialog(this);
		setupActionbar();
		// setupViews looks views up by id, so it must come after setContentView has inflated the
		// layout.
		setupViews();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.btn_getcode:
			// Blocks another request when the stored daily count is at least 20 and the stored day
			// equals DateUtil.getDate(). For example, a count of 20 stored today shows the limit
			// dialog, while a count of 25 stored on an earlier day falls to the else branch and
			// allows a new request. The empty-string check keeps parseInt from running on a
			// missing count.
			if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString())&&Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString()) >= 20&&SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString().equals(DateUtil.getDate())){
				  dialog.setMyTitle(getResources().getString(R.string.app_name));
				  dialog.setMyMessage(getResources().getString(R.string.verification_hint_over));
				  // On the limit dialog, both buttons only close it and no code is requested.
				  dialog.setMyLeftBtn(getResources().getString(R.string.determine),new OnClickListener() {
					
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
			}else{
			
			dialog.setMyTitle(getResources().getString(R.string.app_name));
			dialog.setMyMessage(getResources().getString(R.string.verification_hint));
			// Confirming starts getcode, whose network call runs in the background, and then
			// closes the dialog.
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
		case R.id.et_workplace:
			// Hides the keyboard, because et_workplace is used here as a tap target that opens the
			// region picker.
			View view = getWindow().peekDecorView();//关闭输入
	         if(view != null){  
	             InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	             inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);  
	         }  
			// Restarts the picker from scratch by clearing the text, all three ids and the
			// district, then asks for type 0 with an empty parent id, which loads the province
			// list.
			et_workplace.setText("");
			province = "";
			city = "";
			area = "";
			globalregion = null;
			infoList.clear();
			getRegionlist("0", "");
			// Shows the emptied list at once; the fetch notifies the adapter again when its rows
			// arrive.
			adapter.notifyDataSetChanged();
			break;
		case R.id.et_location:
			// When the user comes back from this screen, onResume shows whether the latitude and
			// longitude preference keys are now filled.
			Intent locationIntent = new Intent(this, LocationMapActivity.class);
			startActivity(locationIntent);
			break;
		case R.id.btn_reg:
			// The location is not held in a field, so it is read from preferences at submit time.
			String latitude = SharedPreferencesUtils.getParam(this, "latitude", "").toString();
			String longitude = SharedPreferencesUtils.getParam(this, "longitude", "").toString();
			
			String mobile = et_mobile.getText().toString();
			String login_code = et_login_code.getText().toString();
			String input_name = et_input_name.getText().toString();
			String verifycode = et_verify_code.getText().toString();
			String workplace = et_workplace.getText().toString();
			String place_detail = et_place_detail.getText().toString();
			// Each check runs in turn and only the first failing one is reported by a toast;
			// agentregister is called only when every check passes.
			if (!CommonUtil.isEmpty(mobile) && mobile.matches(CommonUtil.phoneNUmberRegular)) {
				if (!CommonUtil.isEmpty(login_code)) {
					if (!CommonUtil.isEmpty(input_name)) {
						if (!CommonUtil.isEmpty(workplace)) {
							if (!CommonUtil.isEmpty(place_detail)) {
								if (headbitmap != null) {
									if(certbitmap != null){
										if (!CommonUtil.isEmpty(province) && !CommonUtil.isEmpty(city)&&!CommonUtil.isEmpty(area)) {
											if(!CommonUtil.isEmpty(latitude)&&!CommonUtil.isEmpty(longitude)){
												if(cb_agreement.isChecked()){
													if (!CommonUtil.isEmpty(verifycode)) {
														// The password is sent as CommonUtil.md5 of the
														// typed text, and both images as
														// CommonUtil.ImageToBytes output. Argument order
														// must match agentregister, where province, city and
														// area become provincesid, cityid and districtid.
														agentregister(mobile, CommonUtil.md5(login_code), input_name, workplace, place_detail, CommonUtil.ImageToBytes(headbitmap), CommonUtil.ImageToBytes(certbitmap), latitude, longitude, province, city,area,verifycode);
													}else{
														CommonUtil.toast(this, "请获取并填写验证码！");
													}
												}else{
													CommonUtil.toast(this, "同意用户协议才能注册！");
												}
											}else{
												CommonUtil.toast(this, getResources().getString(R.string.need_location));
											}
										}else{
											CommonUtil.toast(this, getResources().getString(R.string.need_province_city_area));
										}
									}else{
										CommonUtil.toast(this, getResources().getString(R.string.need_picture));
									}
								}else{
									CommonUtil.toast(this, getResources().getString(R.string.need_picture));
								}
							}else{
								CommonUtil.toast(this, getResources().getString(R.string.need_place_detail));
							}
						}else{
							CommonUtil.toast(this, getResources().getString(R.string.need_workplace));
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
		case R.id.tv_agreement:// 用户协议
			Intent intent = new Intent();
			intent.setClass(this, WebSiteActivity.class);
			 intent.putExtra("url", "http://www.service.example/agreement.html");//协议网址
			 intent.putExtra("title","用户协议");
			 startActivity(intent);			 
			break;
			
		case R.id.thumb_company_head:// 头像点击设置
			if(v instanceof ThumbView){
				// Keeps the tapped view so onActivityResult can show the picked image in it.
				thumb_company_head = (ThumbView)v;
			}
			// Opens an image picker over external media; the request code tells onActivityResult
			// which image slot the result fills.
			Intent headIntent = new Intent("android.intent.action.PICK",null);
			headIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
			startActivityForResult(headIntent, THUMB_COMPANY_HEAD);
			break;
		case R.id.thumb_company_cert:// 营业执照点击设置
			if(v instanceof ThumbView){
				thumb_company_cert = (ThumbView)v;
			}
			Intent certIntent = new Intent("android.intent.action.PICK",null);
			certIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");  
			startActivityForResult(certIntent, THUMB_COMPANY_CERT);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取验证码的方法
	 */
	protected void getcode(){
		// tel stays empty when the field is missing or blank, which skips the request; a blank
		// field also shows a toast.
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
			new AsyncTask<String, String, String>() {

				@Override
				protected void onPreExecute() {
					
					super.onPreExecute();
				}
				@Override
				protected String doInBackground(String... params) {
					// Runs the createcheckcode call off the main thread; onPostExecute then
					// handles the reply on the main thread.
					return CommonUtil.getConnectionData("createcheckcode", param);
				}
				@Override
				protected void onPostExecute(String result) {
					// Failure is read from the static flag BaseActivity.serviceIsError after the
					// call returns, not from the result string.
					if (!BaseActivity.serviceIsError) {
						if (CommonUtil.parseOperatedXml(result,AgentRegisterActivity.this)) {
							// Only a successful send updates the daily counter. A stored day equal
							// to today increments the count, so 3 becomes 4, while a missing or
							// older day stores today's date and restarts the count at 1.
							if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString())){
								String checkcode_used_today = SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString();
								if(checkcode_used_today.equals(DateUtil.getDate())){
									int checkcode_used_num_today = Integer.parseInt(SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString());
									checkcode_used_num_today++;
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", String.valueOf(checkcode_used_num_today));//当日已申请验证码次数
								}else{
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_today", DateUtil.getDate());//当日日期
									SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", "1");//当日已申请验证码次数
								}
								
							}else{//当日已申请验证码次数
								SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_today", DateUtil.getDate());//当日日期
								SharedPreferencesUtils.setParam(getApplicationContext(), "checkcode_used_num_today", "1");
							}
							
							Log.e("tag", "used : "+SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_num_today", "").toString());
							Log.e("tag", "history : "+SharedPreferencesUtils.getParam(getApplicationContext(), "checkcode_used_today", "").toString());
							Log.e("tag", "current : "+DateUtil.getDate());
						}
					}else{
						CommonUtil.toast(AgentRegisterActivity.this, getResources().getString(R.string.connection_error));
					}
				}
			}.execute(null, null, null);
		}
	}
	
	/**
	 * Sends every registration field in one registcompany request, with the map keys as the
	 * server's field names. The prompt dialog stays up until onPostExecute, which closes the
	 * activity on success.
	 */
	private void agentregister(final String phonenumber, final String pwd, final String name, final String workarea,
			final String address, final String logo_img, final String register_img, 
			final String lat, final String lon, final String provincesid, final String cityid,final String districtid,final String checkcode) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("phonenumber", phonenumber);
		params.put("pwd", pwd);
		params.put("name", name);
		params.put("workarea", workarea);
		params.put("address", address);
		params.put("logoimg", logo_img);
		params.put("registerimg", register_img);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("provincesid", provincesid);
		params.put("cityid", cityid);
		params.put("districtid", districtid);
		params.put("checkcode",checkcode);
		final Map<String, String> param = params;
		// Shown before execute and dismissed first thing in onPostExecute, so it closes on every
		// outcome.
		promptDialog.show();
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("registcompany", param);
			}
			@Override
			protected void onPostExecute(String result) {
				promptDialog.dismiss();
				if (!BaseActivity.serviceIsError) {
					// Nothing is shown here for an empty reply; a parsed success shows a toast and
					// finishes the activity.
					if (!CommonUtil.isEmpty(result)) {
						if (CommonUtil.parseOperatedXml(result,AgentRegisterActivity.this)) {
								CommonUtil.toast(AgentRegisterActivity.this, getResources().getString(R.string.register_success));
								finish();
						}
					}
				}else{
					CommonUtil.toast(AgentRegisterActivity.this, getResources().getString(R.string.connection_error));
				}
			}
		}.execute(null, null, null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//选择图片回显
		super.onActivityResult(requestCode, resultCode, data);
		 // Both branches follow the same steps: decode the picked image, leave without storing it
		 // when CommonUtil.geturisize exceeds CommonUtil.regist_bitmap_max_size, compress it,
		 // recycle the decoded original and keep the compressed copy. A null intent or URI leaves
		 // the stored image unchanged.
		 if(requestCode == THUMB_COMPANY_HEAD){
				if(data != null){
					Uri uri = data.getData();
					if(uri != null){
						Bitmap mbitmap = null;
						try {
							mbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							if(CommonUtil.geturisize(this, uri) > CommonUtil.regist_bitmap_max_size){//超过图片允许大小时 返回重选
								CommonUtil.toast(this, "图片过大，请重新选择！");
								return;
							}
						} catch (FileNotFoundException e) {
							
						} catch (IOException e) {
						
						}
						if(mbitmap != null){
							//压缩
							Bitmap bitmap = CommonUtil.compressImage(mbitmap);
							if (!mbitmap.isRecycled()&&mbitmap!=null) { // 回收图片；判断如果当前的图片没有被回收时，则进行回收
								mbitmap.recycle();
							}
							System.gc();
							
							headbitmap = bitmap;
							if(thumb_company_head != null){
								//圆角
							    Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
								thumb_company_head.setImage(output);
							}
						}
					}
				}
			}else if(requestCode == THUMB_COMPANY_CERT){
				if(data != null){
					Uri uri = data.getData();
					if(uri != null){
						Bitmap mbitmap = null;
						try {
							mbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							if(CommonUtil.geturisize(this, uri) > CommonUtil.regist_bitmap_max_size){//超过图片允许大小时 返回重选
								CommonUtil.toast(this, "图片过大，请重新选择！");
								return;
							}
						} catch (FileNotFoundException e) {
							
						} catch (IOException e) {
						
						}
						if(mbitmap != null){
							//压缩
							Bitmap bitmap = CommonUtil.compressImage(mbitmap);
							if (!mbitmap.isRecycled()&&mbitmap!=null) { // 回收图片；判断如果当前的图片没有被回收时，则进行回收
								mbitmap.recycle();
							}
							System.gc();
							
							// Kept for upload as the registerimg parameter; btn_reg refuses to
							// submit while it is null.
							certbitmap = bitmap;
							if(thumb_company_cert != null){
								//圆角
							    Bitmap output = RenvomexUtils.getInstance().getCircleCorner(bitmap);
								thumb_company_cert.setImage(output);
							}
						}
					}
				}
			}
	}
	
	private void setupActionbar() {
		TextView actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		if (actionbar_back != null) {
			actionbar_back.setVisibility(View.VISIBLE);
			actionbar_back.setOnClickListener(this);
		}
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		if (actionbar_title != null ) {
		    // Register and modify modes get different title strings from resources.
		    if(pageType == AppConstant.TYPE_REGISTER){
				actionbar_title.setText(R.string.reg_data);
		    }else if(pageType == AppConstant.TYPE_MODIFY){
		    	actionbar_title.setText(R.string.modify_data);
		    }
		}
	}
		
	private void setupViews() {
		thumb_company_head = (ThumbView) findViewById(R.id.thumb_company_head);
		thumb_company_cert = (ThumbView) findViewById(R.id.thumb_company_cert);

		// The thumbnails take clicks whatever the page mode.
		thumb_company_head.setOnClickListener(this);//无论何时都需添加点击
		thumb_company_cert.setOnClickListener(this);//无论何时都需添加点击

		et_mobile = (EditText)findViewById(R.id.et_mobile);
		btn_getcode = (Button)findViewById(R.id.btn_getcode);
		if(btn_getcode != null){
			btn_getcode.setOnClickListener(this);
		}
		et_verify_code = (EditText)findViewById(R.id.et_verify_code);
		et_login_code = (EditText)findViewById(R.id.et_login_code);
		et_input_name = (EditText)findViewById(R.id.et_input_name);
		et_workplace = (EditText)findViewById(R.id.et_workplace);
		et_workplace.setOnClickListener(this);
		et_place_detail = (EditText)findViewById(R.id.et_place_detail);
		
		// register button
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(this);
		
		selectlistview = (ListView)findViewById(R.id.select_list);
		// RegionAdapter is given the same infoList, which the picker code clears and refills
		// before calling notifyDataSetChanged.
		adapter = new RegionAdapter(this,infoList);
		selectlistview.setAdapter(adapter);
		cb_agreement = (CheckBox)findViewById(R.id.cb_agreement);
		// 用户协议
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		// Underlines the agreement text so it reads as a link; tapping it opens WebSiteActivity
		// with the agreement page.
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_agreement.setOnClickListener(this);
		
		selectlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				   // Level 0, 1 and 2 rows are handled as province, city and district. A province
				   // tap starts the text and loads its cities, a city tap appends two spaces and
				   // its name and loads districts, and a district tap appends its name and empties
				   // the list. Tapping P, then C, then D leaves the text as "P  C  D" with the
				   // three ids stored.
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
					   String strregion = et_workplace.getText().toString()+"  ";
					   et_workplace.setText(strregion+region.getAreaname());
					   city = region.getAreaid();
					   infoList.clear();
					   getRegionlist("2", region.getAreaid());
					   adapter.notifyDataSetChanged();
				   }else if(region.getLevel().equals("2")){
					   globalregion = region;
					   String strregion = et_workplace.getText().toString()+"  ";
					   et_workplace.setText(strregion+region.getAreaname());
					   area = region.getAreaid();
					   infoList.clear();
				   }
				   adapter.notifyDataSetChanged();
			}
		});
		et_location = (EditText)findViewById(R.id.et_location);
		et_location.setOnClickListener(this);
		
	}
	@Override
	protected void onDestroy() {
		
		// Clears the stored coordinates so a later visit to this screen starts without a location.
		SharedPreferencesUtils.setParam(this, "latitude", "");
		SharedPreferencesUtils.setParam(this, "longitude","");
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Runs on every return to the screen, including from LocationMapActivity, and only shows
		// whether both coordinates are stored; both branches use the same colour.
		if(!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(this, "latitude","").toString())&&
				!CommonUtil.isEmpty(SharedPreferencesUtils.getParam(this, "longitude","").toString())){
			et_location.setText("已选");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}else{
			et_location.setText("点击选择地理位置");
			et_location.setTextColor(getResources().getColor(R.color.bg_gray));
		}
		super.onResume();
	}
	/**
	 * type is the level to fetch (0 provinces, 1 cities, 2 districts) and id is the parent area
	 * id. Results are appended to infoList, so callers clear it first.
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
					CommonUtil.toast(AgentRegisterActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					parseRegionlistXml(result);
					// A province with exactly one city is selected automatically: the city name
					// replaces the picker text, its id goes into city, and its districts are
					// requested at once.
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
	 * Walks the XML reply. For each returninfo element it reads the text as a JSON array of
	 * objects with id, name and lv and appends one Region per object to infoList. A JSON error
	 * stops at the bad item and keeps the rows added before it; an XML error ends the parse with
	 * whatever was already added.
	 */
	private void parseRegionlistXml(String result_xml) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result_xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName != null && "returninfo".equals(tagName)) {
							// nextText moves the parser to the matching end tag, so the next
							// parser.next() continues after this element.
							String returninfo = parser.nextText();
							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONArray(returninfo);
								for(int i = 0;i < jsonArray.length();i++){
									JSONObject item = jsonArray.getJSONObject(i);
									Region region = new Region();
									region.setAreaid(item.getString("id"));
									region.setAreaname(item.getString("name"));
									region.setLevel(item.getString("lv"));
									infoList.add(region);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
