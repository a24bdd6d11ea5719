/*
 * Signs a user in as one of three account types (employee "0", agent "1", employer "2"), then
 * opens the main tab screen for that type. onCreate sets up the views, shows the cached logo and
 * starts the push service with a custom notification layout. When the stored autologin flag is
 * "0", onCreate replays the saved phone number, password and type straight into userLogin. The
 * login button checks the fields, stores them, builds the push id and calls userLogin. That
 * method's background task posts the request, and parseLoginXml decides success and fills
 * agentinfor, which is saved to preferences before the activity switches.
 */
package com.renvomex.activity;

import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.renvomex.app.R;
import com.renvomex.model.Agent;
import com.renvomex.push.Utils;
import com.renvomex.utils.AppConstant;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.RenvomexUtils;
import com.renvomex.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//登陆
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView button_forget_code;
	/**
	 * Filled by parseLoginXml from the first object of the returninfo array; the login task reads
	 * it only after parsing reports success.
	 */
	private Agent agentinfor;
	/**
	 * One of the AppConstant TYPE_* values. It starts as TYPE_EMPLOYER in setupViews and changes
	 * only through setSelect, and it picks the logintype code, the register screen and the
	 * user_type passed to MainTabActivity.
	 */
	private int current_type;
	private TextView tv_agent;
	private TextView tv_employee;
	private TextView tv_employer;
	private EditText et_name;
	private EditText et_code;
	/**
	 * Raw server reply, written on the background thread in doInBackground and read in
	 * onPostExecute; the task's own return value is always the empty string.
	 */
	private String result;
	private ProgressDialog pd;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView thumb;
	private String logoimg;
	private CheckBox auto_login;
	/**
	 * Stored preference string: "0" means auto-login is on and "1" means off, and it is empty if
	 * never set.
	 */
	private String autologin;
	private LinearLayout linearlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_login_layout);
		setupViews();
		
		// Logo display options: cached in memory and on disk, EXIF orientation honoured, and
		// decoded as RGB_565 at 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Only the login button path shows this dialog; the automatic login path below just
		// dismisses it when the reply arrives.
		pd = new ProgressDialog(this);
		// Only a warning: the rest of onCreate, including an automatic login, still runs without a
		// network.
		if (!CommonUtil.isNetConnected(this)) {
			CommonUtil.toast(this, getResources().getString(R.string.no_open_net));
		}
		// The logo URL saved by the last successful login, so the previous user's image appears
		// before signing in; an empty value loads nothing.
		logoimg = SharedPreferencesUtils.getParam(this, "logoimg","").toString();
		if (!CommonUtil.isEmpty(logoimg))
		{
			imageLoader.displayImage(logoimg, thumb, options);
		}

		//推送服务
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// 推送
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "com.baidu.lbsapi.API_KEY"));

		// Layout and view ids are looked up by name at run time; getIdentifier returns 0 for a
		// name the package does not contain.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				getApplicationContext(), resource.getIdentifier(
						"notification_custom_builder", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon", "drawable", pkgName));
		// Registers the custom builder under id 1.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
		//已经登陆过,直接进入
		autologin = SharedPreferencesUtils.getParam(this, "autologin","").toString();
		// Auto-login runs only when the checkbox was ticked on the last manual login, which stored
		// "0".
		if (autologin.equals("0") )
		{
			String phonenumber = SharedPreferencesUtils.getParam(this, "phonenumber","").toString();
			String pwd = SharedPreferencesUtils.getParam(this, "pwd","").toString();
			String logintype = SharedPreferencesUtils.getParam(this, "usertype","").toString();
			String userId = SharedPreferencesUtils.getParam(this, "userId","").toString();
			String channelId = SharedPreferencesUtils.getParam(this, "channelId","").toString();
			
			// Restores the tab that matches the saved type so current_type is right for the main
			// screen; any other value keeps the default employer tab.
			if (logintype.equals("0"))
			{
				setSelect(R.id.login_type_employee);
			}
			else if (logintype.equals("1"))
			{
				setSelect(R.id.login_type_agent);
			}
			else if (logintype.equals("2"))
			{
				setSelect(R.id.login_type_employer);
			}
			
			Log.e("tag", phonenumber);
			Log.e("tag", "autologin");
			
			String pushID = "|";
			// The push id is "userId|channelId", for example "u1|c9"; if either part is empty,
			// only the separator "|" is sent.
			if (CommonUtil.isEmpty(userId) || CommonUtil.isEmpty(channelId)){
				pushID = "|";
				userLogin(phonenumber, pwd,logintype, "1", pushID);
			} else {
				pushID = userId + "|" + channelId;
				userLogin(phonenumber, pwd, logintype, "1", pushID);
			}
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles an image returned for request code 1: getCircleCorner gives the bitmap a round
		// shape and it is shown as the thumb, while a load failure leaves the current image.
		if (requestCode == 1 && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				} catch (FileNotFoundException e) {
				} catch (IOException e) {

				}
				if (bitmap != null) {
					Bitmap corner = RenvomexUtils.getInstance().getCircleCorner(bitmap);
					thumb.setImageBitmap(corner);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Switching account type clears both inputs, so credentials typed for one type are not
		// sent as another.
		case R.id.login_type_employer:
			setSelect(v.getId());
			et_name.setText("");
			et_code.setText("");
			break;
		case R.id.login_type_employee:
			setSelect(v.getId());
			et_name.setText("");
			et_code.setText("");
			break;
		case R.id.login_type_agent:
			setSelect(v.getId());
			et_name.setText("");
			et_code.setText("");
			break;
		case R.id.button_login: // 登录
			// The flag is saved before the fields are checked, so it changes even when this
			// attempt is rejected for an empty field.
			if(auto_login.isChecked())
			{
				SharedPreferencesUtils.setParam(this, "autologin", "0");
			}
			else
			{
				SharedPreferencesUtils.setParam(this, "autologin", "1");
			}
	
			String phonenumber = et_name.getText().toString();
			String pwd = et_code.getText().toString();
			String logintype = "";

			// Maps current_type to the server's code: agent "1", employee "0", employer "2".
			if (current_type == AppConstant.TYPE_AGENT)
			{
				logintype = "1";
			} 
			else if (current_type == AppConstant.TYPE_EMPLOYEE) 
			{
				logintype = "0";
			}
			else if (current_type == AppConstant.TYPE_EMPLOYER)
			{
				logintype = "2";
			}
			SharedPreferencesUtils.setParam(this, "usertype", logintype); // 默认雇主页签不经 setSelect
			
			// Phone is checked before password, so with both empty only the name message appears;
			// the phone number is stored even if the password then proves empty.
			if (!CommonUtil.isEmpty(phonenumber)) 
			{
				
				
				SharedPreferencesUtils.setParam(this, "phonenumber", phonenumber);
				if (!CommonUtil.isEmpty(pwd))
				{
					SharedPreferencesUtils.setParam(this, "pwd", CommonUtil.md5(pwd)); // 只保存密码的md5，自动登录时原样发送
					String pushID = "";
					String userId = SharedPreferencesUtils.getParam(this, "userId","").toString();
					String channelId = SharedPreferencesUtils.getParam(this, "channelId","").toString();
					// Same push id rule as in onCreate; the two branches differ only in pushID.
					if (CommonUtil.isEmpty(userId) || CommonUtil.isEmpty(channelId)){
						pushID = "|";
						pd.setTitle("提示");
						pd.setMessage("正在登陆。。。。");
						pd.show();
						userLogin(phonenumber, CommonUtil.md5(pwd),logintype, "1", pushID);
					} else {
						pushID = userId + "|" + channelId;
						pd.setTitle("提示");
						pd.setMessage("正在登陆。。。。");
						pd.show();
						userLogin(phonenumber, CommonUtil.md5(pwd), logintype, "1", pushID);
					}

				}
				else 
				{
					CommonUtil.toast(this, getResources().getString(R.string.str_password_not_empty));
					return;
				}
			} 
			else 
			{
				CommonUtil.toast(this, getResources().getString(R.string.str_input_correct_name));
				return;
			}
			return;

		// Opens the register screen for the selected type, passing the type and TYPE_REGISTER as
		// the page mode.
		case R.id.button_register: // 注册

			Intent it = null;
			if (current_type == AppConstant.TYPE_AGENT) 
			{
				it = new Intent(this, AgentRegisterActivity.class);
				it.putExtra("user_type", current_type);
				it.putExtra("page_type", AppConstant.TYPE_REGISTER);
				startActivity(it);
			}
			else if (current_type == AppConstant.TYPE_EMPLOYER) 
			{
				it = new Intent(this, EmployerRegisterActivity.class);
				it.putExtra("user_type", current_type);
				it.putExtra("page_type", AppConstant.TYPE_REGISTER);
				startActivity(it);
			} 
			else if (current_type == AppConstant.TYPE_EMPLOYEE) 
			{
				it = new Intent(this, EmployeeRegisterActivity.class);
				it.putExtra("user_type", current_type);
				it.putExtra("page_type", AppConstant.TYPE_REGISTER);
				startActivity(it);
			}
			
			return;
		case R.id.button_forget_code:
			intent = new Intent();
			intent.setClass(LoginActivity.this, FindPassWordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the login form on a background thread with the keys phonenumber, pwd, logintype,
	 * mobiletype and toking; both callers pass mobiletype "1".
	 */
	private void userLogin(String phonenumber, String pwd, String logintype,
			String mobiletype, String pushID) {
		// 登陆接口，toking 为推送标识 userId|channelId
		String url = "login";
		Map<String, String> param = new HashMap<String, String>();
		param.put("phonenumber", phonenumber);
		param.put("pwd", pwd);
		param.put("logintype", logintype);
		param.put("mobiletype", mobiletype);
		param.put("toking", pushID);

		new AsyncTask<String, String, String>() {
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				result = CommonUtil.getConnectionData(url,
						param);
				return "";
			}

			protected void onPostExecute(String lResult) {
				// When serviceIsError is set, a connection error is shown and the reply is not
				// parsed.
				if (serviceIsError)
				{
					CommonUtil.toast(LoginActivity.this, getResources()
							.getString(R.string.connection_error));
					pd.dismiss();
				} 
				else 
				{
					pd.dismiss();
					// An empty reply or a failed parse only closes the dialog and leaves the user
					// on this screen; parseLoginXml shows any server errormsg itself.
					if (!CommonUtil.isEmpty(result))
					{
						// 解析
						if (parseLoginXml(result)) 
						{
							// 保存agentid
							if (logintype.equals("1"))
							{
								SharedPreferencesUtils.setParam(LoginActivity.this,"agentid", 
										agentinfor.getAgentid());
								SharedPreferencesUtils.setParam(LoginActivity.this,"tel", agentinfor.getTel());
								SharedPreferencesUtils.setParam(LoginActivity.this,"name", agentinfor.getName());
								SharedPreferencesUtils.setParam(LoginActivity.this,"logoimg", agentinfor.getLogoimg());
							}
							else if (logintype.equals("0"))
							{
								SharedPreferencesUtils.setParam(LoginActivity.this,"agentid", 
										agentinfor.getAgentid());
								SharedPreferencesUtils.setParam(LoginActivity.this,"tel", agentinfor.getTel());
								SharedPreferencesUtils.setParam(LoginActivity.this,"name", agentinfor.getName());
								SharedPreferencesUtils.setParam(LoginActivity.this,"logoimg", agentinfor.getLogoimg());
							}
							else if (logintype.equals("2"))
							{
								// Employer accounts keep the same server id under "userid" instead
								// of "agentid"; tel, name and logoimg are stored the same way for
								// all three types.
								SharedPreferencesUtils.setParam(LoginActivity.this,"userid", 
								agentinfor.getAgentid());
								SharedPreferencesUtils.setParam(LoginActivity.this,"tel", agentinfor.getTel());
								SharedPreferencesUtils.setParam(LoginActivity.this,"name", agentinfor.getName());
								SharedPreferencesUtils.setParam(LoginActivity.this,"logoimg", agentinfor.getLogoimg());
							}
							Log.e("tag", "login_startActivity");
							// AppConstant.TYPE is a global copy of the signed-in type; finish()
							// removes the login screen so Back does not return to it.
							AppConstant.TYPE = current_type;
							Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
							intent.putExtra("user_type", current_type);
							startActivity(intent);
							finish();
						}
					}
				}
			}
		}.execute(new String[] { null, null, null });
	}

	// 解析xml
	private boolean parseLoginXml(String xmlStr) {
		// Success needs a returncode element whose text is exactly "1"; any other code, or none at
		// all, returns false.
		boolean isRight = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			// 获取事件类型
			int eventType = parser.getEventType();
			// 当没有到原始xml结束时
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				// 开始元素事件
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName != null && "returncode".equals(tagName))
					{
						String returncode = parser.nextText();
						if ("1".equals(returncode))
						{
							isRight = true;
						}
					}

					// A server errormsg is shown as a toast as soon as it is read, whatever the
					// returncode.
					if (tagName != null && "errormsg".equals(tagName)) 
					{
						String errormsg = parser.nextText();
						CommonUtil.toast(this, errormsg);
						Log.e("tag", errormsg);
					}
					if (tagName != null && "returninfo".equals(tagName))
					{
						String returninfo = parser.nextText();
						
						JSONArray arr;
						try {
							// Only the first array element is used, so [{"id":"7",...}] gives
							// agentid "7"; a missing key or an empty array throws JSONException.
							arr = new JSONArray(returninfo);
							JSONObject json = arr.getJSONObject(0);
							agentinfor = new Agent();
							agentinfor.setLogoimg(json.getString("logoimg"));
							agentinfor.setAgentid(json.getString("id"));
							agentinfor.setTel(json.getString("tel"));
							agentinfor.setName(json.getString("name"));
						}
						catch (JSONException e) 
						{
							e.printStackTrace();
							// This reset applies only if returncode came before returninfo in the
							// document, since a later returncode of "1" sets isRight again.
							if (isRight) { // 成功却缺少账号信息
								isRight = false;
								CommonUtil.toast(this, getResources().getString(R.string.connection_error));
							}
						}

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// 下一个
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error ends the walk, and the method returns whatever isRight held at that
			// point.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isRight;
	}

	// 切换登录类型
	private void setSelect(int id) {

		// Clears all three tabs first so exactly one ends up selected; an id outside the three
		// leaves none selected and current_type unchanged.
		tv_employer.setSelected(false);
		tv_employee.setSelected(false);
		tv_agent.setSelected(false);

		if (id == R.id.login_type_agent)
		{
			tv_agent.setSelected(true);
			current_type = AppConstant.TYPE_AGENT;
			SharedPreferencesUtils.setParam(LoginActivity.this, "usertype", "1"); 
		}
		else if (id == R.id.login_type_employee)
		{
			tv_employee.setSelected(true);
			current_type = AppConstant.TYPE_EMPLOYEE;
			SharedPreferencesUtils.setParam(LoginActivity.this, "usertype", "0"); 
		} 
		else if (id == R.id.login_type_employer) 
		{
			tv_employer.setSelected(true);
			current_type = AppConstant.TYPE_EMPLOYER;
			SharedPreferencesUtils.setParam(LoginActivity.this, "usertype", "2");
		}
	}

	/**
	 * Must run before anything touches the view fields. It starts on the employer tab without
	 * calling setSelect, so usertype is not written here.
	 */
	private void setupViews() {

		Button btn_login = (Button) findViewById(R.id.button_login); 
		btn_login.setOnClickListener(this); 
		
		Button btn_register = (Button) findViewById(R.id.button_register);
		btn_register.setOnClickListener(this);  

		tv_employer = (TextView) findViewById(R.id.login_type_employer);
		tv_employer.setOnClickListener(this);

		tv_employee = (TextView) findViewById(R.id.login_type_employee);
		tv_employee.setOnClickListener(this);

		tv_agent = (TextView) findViewById(R.id.login_type_agent);
		tv_agent.setOnClickListener(this);
		tv_employer.setSelected(true);
		current_type = AppConstant.TYPE_EMPLOYER;
		tv_employee.setSelected(false);
		tv_agent.setSelected(false);

		thumb = (ImageView) findViewById(R.id.login_user_thumb); 
		et_name = (EditText) findViewById(R.id.login_mobile_number);
		et_code = (EditText) findViewById(R.id.login_code); 
		// Masks the password input.
		et_code.setTransformationMethod(PasswordTransformationMethod
				.getInstance()); 
		auto_login = (CheckBox) findViewById(R.id.auto_login);

		button_forget_code = (TextView) findViewById(R.id.button_forget_code);
		button_forget_code.setOnClickListener(this); 
	}
}
