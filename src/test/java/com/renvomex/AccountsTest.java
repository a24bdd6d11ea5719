package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvomex.activity.EmployeeRegisterActivity;
import com.renvomex.activity.EmployerRegisterActivity;
import com.renvomex.activity.AgentRegisterActivity;
import com.renvomex.activity.FindPassWordActivity;
import com.renvomex.activity.LoginActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.WebSiteActivity;
import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;

import java.util.Objects;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stub.service.SmsGateway;

/** Issue 4: log in per role, auto-login, forgot password, register employer / nanny / agency. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest extends AppTest {
	static final String EMPLOYER_TABS = "NearbyShopActivity ClientOrderActivity SearchActivity MoreActivity";
	static final String NANNY_TABS = "OrderActivity EmployeeDataActivity AgentFundActivity EmployeeMoreActivity";
	static final String AGENCY_TABS = "OrderActivity AgentDataActivity AgentFundActivity AgentMoreActivity";

	@Test
	public void logsInOnEachRoleTab() {
		register("registuserinfor", "13900041001", "tel", "13900041001", "pwd", CommonUtil.md5("pw41001"), "name", "雇主甲");
		register("registbabysitter", "13900041002", "phonenumber", "13900041002", "pwd", CommonUtil.md5("pw41002"),
				"name", "保姆乙", "type", "0", "agentid", "0");
		register("registcompany", "13900041003", "phonenumber", "13900041003", "pwd", CommonUtil.md5("pw41003"), "name", "中介丙");

		// employer: the tab selected by default, not tapped
		LoginActivity login = launch();
		type(login, R.id.login_mobile_number, "13900041001");
		type(login, R.id.login_code, "pw41001");
		click(login, R.id.button_login);
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainTabActivity main = next(login);
		assertEquals(EMPLOYER_TABS, tabs(main));
		assertEquals("2", pref(main, "usertype"));
		assertTrue(call("finduserinforbyid", "userinforid", pref(main, "userid")).contains("雇主甲"));

		main = login(R.id.login_type_employee, "13900041002", "pw41002");
		assertEquals(NANNY_TABS, tabs(main));
		assertTrue(call("babysitterbyid", "employeeid", pref(main, "agentid")).contains("保姆乙"));

		main = login(R.id.login_type_agent, "13900041003", "pw41003");
		assertEquals(AGENCY_TABS, tabs(main));
		assertTrue(call("findcompanybyid", "companyid", pref(main, "agentid")).contains("中介丙"));
	}

	@Test
	public void logsInByItselfOnNextStart() {
		register("registbabysitter", "13900042001", "phonenumber", "13900042001", "pwd", CommonUtil.md5("pw42001"),
				"name", "保姆丁", "type", "1", "agentid", "0");
		assertEquals(NANNY_TABS, tabs(login(R.id.login_type_employee, "13900042001", "pw42001", true)));

		LoginActivity again = launch(); // next start: no input
		assertEquals(CommonUtil.md5("pw42001"), pref(again, "pwd")); // kept as sent, not as typed
		until(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertTrue(again.findViewById(R.id.login_type_employee).isSelected());
		MainTabActivity main = next(again);
		assertEquals(NANNY_TABS, tabs(main));
		assertTrue(call("babysitterbyid", "employeeid", pref(main, "agentid")).contains("保姆丁"));
	}

	@Test
	public void resetsForgottenPassword() {
		register("registcompany", "13900043001", "phonenumber", "13900043001", "pwd", CommonUtil.md5("old43001"), "name", "中介戊");
		LoginActivity login = launch();
		click(login, R.id.button_forget_code);
		FindPassWordActivity find = next(login);
		click(find, R.id.cb_company); // while 雇主 is checked
		assertTrue(((CheckBox) find.findViewById(R.id.cb_company)).isChecked());
		assertFalse(((CheckBox) find.findViewById(R.id.cb_employer)).isChecked());
		type(find, R.id.et_verify_code, checkCode(find, "13900043001"));
		type(find, R.id.et_login_code, "new43001");
		click(find, R.id.btn_find);
		assertEquals("修改成功！", toast());

		MainTabActivity main = login(R.id.login_type_agent, "13900043001", "new43001");
		assertEquals(AGENCY_TABS, tabs(main));
	}

	@Test
	public void registersEmployer() {
		LoginActivity login = launch();
		click(login, R.id.button_register); // employer tab by default
		EmployerRegisterActivity reg = next(login);
		type(reg, R.id.et_verify_code, checkCode(reg, "13900044001"));
		type(reg, R.id.et_login_code, "pw44001");
		type(reg, R.id.et_input_name, "雇主己");
		type(reg, R.id.et_age, "31");
		assertEquals(0, region(reg, "广东省", "深圳市", "南山区").getAdapter().getCount());
		assertEquals("广东省  深圳市  南山区", text(reg, R.id.et_workplace));
		type(reg, R.id.et_place_detail, "科技园1号");
		String[] at = location(reg);
		image(reg, R.id.thumb_employer_header);
		agreement(reg);
		click(reg, R.id.btn_reg);
		assertEquals("注册成功！", toast());
		assertTrue(reg.isFinishing());

		MainTabActivity main = login(R.id.login_type_employer, "13900044001", "pw44001");
		assertEquals(EMPLOYER_TABS, tabs(main));
		String held = call("finduserinforbyid", "userinforid", pref(main, "userid"));
		assertHolds(held, "name", "雇主己", "age", "31", "sex", "0", "address", "科技园1号", "provincesid", "44",
				"cityid", "4403", "districtid", "440305", "lat", at[0], "lon", at[1]);
		assertTrue(held.contains("/img/i"));
	}

	@Test
	public void registersNannyOnHerOwn() {
		LoginActivity login = launch();
		click(login, R.id.login_type_employee);
		click(login, R.id.button_register);
		EmployeeRegisterActivity reg = next(login);
		type(reg, R.id.et_verify_code, checkCode(reg, "13900045001"));
		type(reg, R.id.et_login_code, "pw45001");
		type(reg, R.id.et_input_name, "保姆庚");
		type(reg, R.id.et_age, "42");
		type(reg, R.id.et_workyear, "6");
		type(reg, R.id.et_id, "110101198001010011");
		type(reg, R.id.et_train, "育婴师");
		click(reg, R.id.cb_female);
		click(reg, R.id.cb_yuersao);
		assertEquals(0, region(reg, "北京市", "朝阳区").getAdapter().getCount()); // one city: the screen takes it by itself
		assertEquals("北京市  朝阳区", text(reg, R.id.et_workplace));
		type(reg, R.id.et_place_detail, "望京2号");
		String[] at = location(reg);
		for (int id : new int[] { R.id.thumb_employee_head, R.id.thumb_employee_id, R.id.thumb_employee_cert,
				R.id.thumb_cert_1, R.id.thumb_cert_2 }) {
			image(reg, id);
		}
		agreement(reg);
		click(reg, R.id.btn_reg);
		assertEquals("注册成功！", toast());

		MainTabActivity main = login(R.id.login_type_employee, "13900045001", "pw45001");
		assertEquals(NANNY_TABS, tabs(main));
		String held = call("babysitterbyid", "employeeid", pref(main, "agentid"));
		assertHolds(held, "name", "保姆庚", "companyid", "0", "type", "1", "age", "42", "sex", "0", "workyears", "6",
				"idcard", "110101198001010011", "trainingname", "育婴师", "workarea", "北京市  朝阳区",
				"districtid", "110105", "lat", at[0], "lon", at[1]);
		assertFalse(held.contains("\"fileimg_back\":\"\""));
	}

	@Test
	public void registersAgency() {
		LoginActivity login = launch();
		click(login, R.id.login_type_agent);
		click(login, R.id.button_register);
		AgentRegisterActivity reg = next(login);
		type(reg, R.id.et_verify_code, checkCode(reg, "13900046001"));
		type(reg, R.id.et_login_code, "pw46001");
		type(reg, R.id.et_input_name, "中介辛");
		assertEquals(0, region(reg, "江苏省", "苏州市", "姑苏区").getAdapter().getCount());
		type(reg, R.id.et_place_detail, "观前街3号");
		String[] at = location(reg);
		image(reg, R.id.thumb_company_head);
		image(reg, R.id.thumb_company_cert);
		agreement(reg);
		click(reg, R.id.btn_reg);
		assertEquals("注册成功！", toast());

		MainTabActivity main = login(R.id.login_type_agent, "13900046001", "pw46001");
		assertEquals(AGENCY_TABS, tabs(main));
		String held = call("findcompanybyid", "companyid", pref(main, "agentid"));
		assertHolds(held, "name", "中介辛", "workarea", "江苏省  苏州市  姑苏区", "address", "观前街3号",
				"districtid", "320508", "lat", at[0], "lon", at[1]);
		assertFalse(held.contains("\"registerimg\":\"\""));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		register("registuserinfor", "13900047001", "tel", "13900047001", "pwd", CommonUtil.md5("pw47001"), "name", "雇主壬");
		LoginActivity login = launch();
		click(login, R.id.button_login);
		assertEquals("请输入正确的手机号码！", toast());
		type(login, R.id.login_mobile_number, "13900047001");
		click(login, R.id.button_login);
		assertEquals("密码不能为空！", toast());
		type(login, R.id.login_code, "wrong");
		click(login, R.id.button_login);
		assertEquals("手机号码或密码错误", toast());
		assertNull(shadowOf(login).peekNextStartedActivity());

		replyAlways("<result><returncode>1</returncode><returninfo>[{}]</returninfo></result>"); // no account fields
		click(login, R.id.button_login);
		assertEquals("网络连接失败，请稍后重试！", toast());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void findPasswordRefusesWrongCode() {
		register("registuserinfor", "13900048001", "tel", "13900048001", "pwd", CommonUtil.md5("pw48001"), "name", "雇主癸");
		LoginActivity login = launch();
		click(login, R.id.button_forget_code);
		FindPassWordActivity find = next(login);
		String code = checkCode(find, "13900048001");
		type(find, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
		type(find, R.id.et_login_code, "new48001");
		click(find, R.id.btn_find);
		assertEquals("验证码错误", toast());
		assertEquals(EMPLOYER_TABS, tabs(login(R.id.login_type_employer, "13900048001", "pw48001")));
	}

	@Test
	public void registerRefusesEmptyFieldAndUncheckedAgreement() {
		LoginActivity login = launch();
		click(login, R.id.button_register);
		EmployerRegisterActivity reg = next(login);
		type(reg, R.id.et_mobile, "13900049001");
		type(reg, R.id.et_login_code, "pw49001");
		click(reg, R.id.btn_reg);
		assertEquals("请输入姓名！", toast());
		type(reg, R.id.et_input_name, "雇主子");
		type(reg, R.id.et_place_detail, "某路4号");
		type(reg, R.id.et_age, "28");
		type(reg, R.id.et_verify_code, "123456");
		click(reg, R.id.btn_reg);
		assertEquals("同意用户协议才能注册！", toast());
		assertFalse(reg.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void registerPhotoLabelOnADenseScreen() {
		LoginActivity login = launch();
		click(login, R.id.button_register);
		EmployerRegisterActivity reg = next(login);
		TextView label = (TextView) ((ViewGroup) reg.findViewById(R.id.thumb_employer_header)).getChildAt(1);
		assertEquals("头像", label.getText().toString());
		assertEquals(24f, label.getTextSize(), 0.5f); // 12sp at twice the base density
	}

	// ---- the user's steps on the register / find-password screens ----

	/** Phone number, 获取验证码, 确定 in the dialog; returns the code the SMS brought. */
	private String checkCode(Activity a, String phone) {
		String before = SmsGateway.lastMessage(phone);
		type(a, R.id.et_mobile, phone);
		click(a, R.id.btn_getcode);
		clickDialog(R.id.btn_left);
		until(() -> !Objects.equals(before, SmsGateway.lastMessage(phone)));
		String code = smsCode(phone);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast()); // nothing but the SMS tells of the code
		return code;
	}

	/** Reads the agreement page the screen opens, goes back and checks the box. */
	private void agreement(Activity a) {
		click(a, R.id.tv_agreement);
		WebSiteActivity web = next(a);
		assertEquals("用户协议", text(web, R.id.actionbar_title));
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url.startsWith("http"));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.detail_content)).getLastLoadedUrl());
		click(web, R.id.actionbar_back);
		assertTrue(web.isFinishing());
		click(a, R.id.cb_agreement);
		ShadowToast.reset();
	}

	private static void assertHolds(String reply, String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			String kv = "\"" + keyValues[i] + "\":\"" + keyValues[i + 1] + "\"";
			assertTrue(kv + " in " + reply, reply.contains(kv));
		}
	}

	/** The activities of the main screen's tabs, in order. */
	private static String tabs(MainTabActivity main) {
		TabHost host = main.getTabHost();
		ShadowTabHost shadow = Shadow.extract(host);
		StringBuilder sb = new StringBuilder();
		for (String tag : new String[] { "tab_map", "tab_order", "tab_search", "tab_data", "tab_fund", "tab_more" }) {
			TabHost.TabSpec spec = shadow.getSpecByTag(tag);
			if (spec != null) {
				ShadowTabHost.ShadowTabSpec s = Shadow.extract(spec);
				String cls = s.getContentAsIntent().getComponent().getClassName();
				sb.append(sb.length() == 0 ? "" : " ").append(cls.substring(cls.lastIndexOf('.') + 1));
			}
		}
		return sb.toString();
	}
}
