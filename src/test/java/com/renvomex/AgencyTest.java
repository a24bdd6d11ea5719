/*
 * Drives the agency side of the app under Robolectric, starting each test from a fresh agency
 * registered and logged in through `agency`. Test data such as nannies, employers, published days,
 * orders and memos is created directly through service calls, so every test starts from known
 * records. The test then opens a tab of `MainTabActivity` and checks the screen against the
 * service, and the service against the screen. Loading happens in the background, so each check on
 * a list or profile first waits with `until` for its condition. Toasts are cleared with
 * `ShadowToast.reset` before each action whose message is asserted.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renvomex.activity.AgentDataActivity;
import com.renvomex.activity.AgentEditSelf;
import com.renvomex.activity.AgentFundActivity;
import com.renvomex.activity.AgentMoreActivity;
import com.renvomex.activity.DataPreviewActivity;
import com.renvomex.activity.EmployeeRegisterActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.OrderActivity;
import com.renvomex.activity.ReleaseActivity;
import com.renvomex.activity.ReminderActivity;
import com.renvomex.app.R;
import com.renvomex.clander.CalendarActivity;
import com.renvomex.utils.CommonUtil;
import com.renvomex.view.XListView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the agency's order, data, fund and more tabs, run from the login screen. */
public class AgencyTest extends AppTest {

	/**
	 * Creates three orders for one nanny and moves them by different state sequences. Each order
	 * should land in a different list: o[0] stays untouched, o[1] gets "3", and o[2] gets "3",
	 * "4", "5". The test then confirms o[0] from the screen and rates the employer of o[2].
	 */
	@Test
	public void orderTabShowsTheOrdersOfTheAgencysNannies() {
		MainTabActivity main = agency("13900090901");
		String agent = pref(main, "agentid");
		nanny(agent, "13900090911", "订单阿姨", "0");
		String bid = field(call("babysitterlist", "agentid", agent, "employeetype", ""), "id");
		employer("13900090921");
		LocalDate d = LocalDate.now().plusDays(1);
		// The published range is d to d+9, which covers every order date used below (d, d+2 to d+3
		// and d+5).
		publish(bid, "13900090901", d, d.plusDays(9));
		String[] o = { order("13900090921", bid, d, d), order("13900090921", bid, d.plusDays(2), d.plusDays(3)),
				order("13900090921", bid, d.plusDays(5), d.plusDays(5)) };
		move(o[1], agent, "3");
		move(o[2], agent, "3", "4", "5");
		OrderActivity orders = tab(main, "tab_order");
		until(() -> ((ListView) orders.findViewById(R.id.history_listview)).getAdapter().getCount() == 1); // the last list it loads
		assertEquals(Arrays.asList(ocode(o[0])), rows((ListView) orders.findViewById(R.id.preorder_listview), R.id.order_number));
		assertEquals(Arrays.asList(ocode(o[1])), rows((ListView) orders.findViewById(R.id.ordered_listview), R.id.order_number));
		assertEquals(Arrays.asList(ocode(o[2])), rows((ListView) orders.findViewById(R.id.history_listview), R.id.order_number));

		// its buttons act for its nanny at the service, and it rates the employer of the finished order
		ListView preorder = (ListView) orders.findViewById(R.id.preorder_listview);
		preorder.getAdapter().getView(0, null, preorder).findViewById(R.id.btn_confirm).performClick();
		clickDialog(R.id.btn_left);
		assertEquals("操作成功！", toast());
		// The dialog confirmation should leave the order in service state "2".
		assertEquals("2", field(call("orderbyid", "orderid", o[0]), "state"));
		ListView history = (ListView) orders.findViewById(R.id.history_listview);
		until(() -> history.getAdapter().getCount() == 1); // the reload is done
		// After confirming, o[0] joins o[1], so the ordered list grows from one row to two.
		assertEquals(2, ((ListView) orders.findViewById(R.id.ordered_listview)).getAdapter().getCount());
		history.getAdapter().getView(0, null, history).findViewById(R.id.btn_comment).performClick();
		View form = orders.findViewById(R.id.comment_agent_layout);
		((RatingBar) form.findViewById(R.id.ratebar_temper)).setRating(4);
		form.findViewById(R.id.btn_comment).performClick();
		assertEquals("成功评价！", toast());
		// Rating the finished order should set its ispin value to "1" in the agency's order
		// search.
		assertEquals("1", field(call("searchorder", "userid", agent, "type", "2"), "ispin"));
		form.setVisibility(View.VISIBLE); // the same rating again
		form.findViewById(R.id.btn_comment).performClick();
		assertEquals("该订单已评价", toast());
	}

	/**
	 * Type "0" nannies should show in listview_baby and type "1" nannies in listview_moon. The
	 * test also checks a pull to refresh and a registration started from the action bar.
	 */
	@Test
	public void dataTabListsByTypeRefreshesAndAddsANanny() {
		MainTabActivity main = agency("13900090101");
		String agent = pref(main, "agentid");
		nanny(agent, "13900090111", "月嫂甲", "0");
		nanny(agent, "13900090112", "育儿嫂乙", "1");
		AgentDataActivity data = tab(main, "tab_data");
		XListView yuesao = (XListView) data.findViewById(R.id.listview_baby);
		XListView yuersao = (XListView) data.findViewById(R.id.listview_moon);
		until(() -> names(yuesao).equals(Arrays.asList("月嫂甲")) && names(yuersao).equals(Arrays.asList("育儿嫂乙")));
		assertEquals(View.VISIBLE, yuesao.getVisibility()); // tab 月嫂 selected first
		click(data, R.id.tab_baby);
		assertEquals(View.VISIBLE, yuersao.getVisibility());
		assertEquals(View.GONE, yuesao.getVisibility());

		// The third nanny is added only after the lists have loaded, so it can appear only through
		// the refresh.
		nanny(agent, "13900090113", "育儿嫂丙", "1"); // pull to refresh reloads
		long t = SystemClock.uptimeMillis();
		// The drag runs from y=10 down to y=400 and is long enough to pull the header past its
		// trigger point. The release then starts the reload.
		yuersao.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		yuersao.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		yuersao.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
		// Runs main-looper tasks that are due within the next second, such as the header's delayed
		// release steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> names(yuersao).equals(Arrays.asList("育儿嫂乙", "育儿嫂丙")));

		View add = main.findViewById(R.id.imageView_add); // the action bar's add
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		EmployeeRegisterActivity reg = next(data);
		// The register screen receives the agency id, so the new nanny is created under this
		// agency.
		assertEquals(agent, reg.getIntent().getStringExtra("agentID"));
		type(reg, R.id.et_mobile, "13900090114");
		type(reg, R.id.et_login_code, "nanny4");
		type(reg, R.id.et_input_name, "新月嫂丁");
		type(reg, R.id.et_age, "38");
		type(reg, R.id.et_workyear, "6");
		type(reg, R.id.et_id, "110101198501010014");
		type(reg, R.id.et_place_detail, "东城四号");
		type(reg, R.id.et_train, "九号培训");
		click(reg, R.id.cb_female);
		click(reg, R.id.cb_yuesao);
		for (int thumb : new int[] { R.id.thumb_employee_head, R.id.thumb_employee_id, R.id.thumb_employee_cert, R.id.thumb_cert_1,
				R.id.thumb_cert_2 })
			image(reg, thumb);
		region(reg, "北京市", "东城区");
		location(reg);
		click(reg, R.id.cb_agreement);
		click(reg, R.id.btn_getcode);
		clickDialog(R.id.btn_left);
		type(reg, R.id.et_verify_code, smsCode("13900090114"));
		// Clears the pending work from the code request before the toast log is reset. This way
		// the next assertion sees only the register button's message.
		settle();
		ShadowToast.reset();
		click(reg, R.id.btn_reg);
		assertEquals("注册成功！", toast());
		assertTrue(reg.isFinishing());
		back(data);
		// The new nanny was registered with cb_yuesao, so it appears after 月嫂甲 in the same list
		// once the screen comes back.
		until(() -> names(yuesao).equals(Arrays.asList("月嫂甲", "新月嫂丁")));
	}

	/**
	 * Opens a nanny's profile, edits it, and checks that the saved values show both on a second
	 * open and at the service.
	 */
	@Test
	public void rowOpensTheNannyAndAnEditShowsOnTheNextOpen() {
		MainTabActivity main = agency("13900090201");
		nanny(pref(main, "agentid"), "13900090211", "王阿姨", "0");
		AgentDataActivity data = tab(main, "tab_data");
		XListView list = (XListView) data.findViewById(R.id.listview_baby);
		until(() -> names(list).size() == 1);
		DataPreviewActivity view = openRow(data, list, 0);
		until(() -> text(view, R.id.et_input_name).length() > 0); // the profile arrives in the background
		assertEquals("王阿姨", text(view, R.id.et_input_name));
		assertEquals("13900090211", text(view, R.id.et_mobile));
		// The value "45" is the age that `nanny` always registers.
		assertEquals("45", text(view, R.id.et_age));
		assertTrue(((CheckBox) view.findViewById(R.id.cb_yuesao)).isChecked());
		// The profile is read-only until the edit button is pressed.
		assertTrue(!view.findViewById(R.id.et_input_name).isEnabled());
		thumbsLoaded(view, R.id.thumb_employee_head, R.id.thumb_employee_id, R.id.thumb_employee_cert, R.id.thumb_cert_1,
				R.id.thumb_cert_2);

		click(view, R.id.actionbar_modify); // 编辑
		assertEquals("确定", text(view, R.id.actionbar_modify));
		type(view, R.id.et_input_name, "王阿姨改");
		type(view, R.id.et_place_detail, "西城五号");
		region(view, "江苏省", "南京市", "玄武区"); // a province of several cities
		location(view);
		ShadowToast.reset();
		click(view, R.id.actionbar_modify);
		clickDialog(R.id.btn_left);
		assertEquals("修改成功！", toast());
		assertEquals("编辑", text(view, R.id.actionbar_modify));
		click(view, R.id.actionbar_back);
		assertTrue(view.isFinishing());

		back(data);
		until(() -> names(list).equals(Arrays.asList("王阿姨改")));
		DataPreviewActivity again = openRow(data, list, 0);
		until(() -> text(again, R.id.et_input_name).length() > 0);
		assertEquals("王阿姨改", text(again, R.id.et_input_name));
		assertEquals("西城五号", text(again, R.id.et_place_detail));
		assertEquals("江苏省  南京市  玄武区", text(again, R.id.et_workplace));
		// The service's stored district id should change to "320102" after 玄武区 is picked.
		assertEquals("320102", field(call("babysitterbyid", "employeeid", field(call("babysitterlist", "agentid", pref(main, "agentid"),
				"employeetype", ""), "id")), "districtid"));
	}

	/**
	 * Deletes the first type "1" nanny by long press and checks both the list and the service.
	 */
	@Test
	public void longPressDeletesANanny() {
		MainTabActivity main = agency("13900090301");
		String agent = pref(main, "agentid");
		nanny(agent, "13900090311", "李阿姨", "1");
		nanny(agent, "13900090312", "赵阿姨", "1");
		AgentDataActivity data = tab(main, "tab_data");
		click(data, R.id.tab_baby);
		XListView list = (XListView) data.findViewById(R.id.listview_moon);
		until(() -> names(list).size() == 2);
		// The id is read before the delete, so it can be checked as missing afterwards.
		String id = field(call("babysitterlist", "agentid", agent, "employeetype", "1"), "id");
		// Position 1 of the header adapter is the first data row, 李阿姨, because position 0 is the
		// pull header.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("您确定要删除信息吗！", dialogMessage());
		ShadowToast.reset();
		clickDialog(R.id.btn_left);
		assertEquals("删除成功！", toast());
		until(() -> names(list).equals(Arrays.asList("赵阿姨")));
		assertTrue(call("babysitterbyid", "employeeid", id).contains("保姆不存在"));
		assertTrue(!call("babysitterlist", "agentid", agent, "employeetype", "").contains("李阿姨"));
	}

	/**
	 * Sets a price, publishes days 10 to 14 of the current month, and checks the calendar colours
	 * at both edges of that range.
	 */
	@Test
	public void rowButtonsSetPricePublishAndShowTheCalendar() {
		MainTabActivity main = agency("13900090401");
		nanny(pref(main, "agentid"), "13900090411", "孙阿姨", "0");
		AgentDataActivity data = tab(main, "tab_data");
		XListView list = (XListView) data.findViewById(R.id.listview_baby);
		until(() -> names(list).size() == 1);
		row(list, 0).findViewById(R.id.release).performClick();
		ReleaseActivity release = next(data);
		type(release, R.id.price, "300");
		ShadowToast.reset();
		click(release, R.id.btn_setting);
		assertEquals("设置成功！", toast());
		assertTrue(release.isFinishing());
		back(data); // the reloaded list hands a reopened 发布 the new price
		// `priceShown` opens the 发布 screen to read the price, so this waits until a reload has
		// handed the row the new price.
		until(() -> "(当前单价：300)".equals(priceShown(data, list)));
		row(list, 0).findViewById(R.id.release).performClick();
		release = next(data);
		LocalDate month = LocalDate.now().withDayOfMonth(1); // days 10 to 14 of this month
		pickDate(release, R.id.start_time, month.withDayOfMonth(10));
		pickDate(release, R.id.end_time, month.withDayOfMonth(14));
		assertEquals(month.withDayOfMonth(10).toString(), text(release, R.id.start_time));
		assertEquals(month.withDayOfMonth(14).toString(), text(release, R.id.end_time));
		click(release, R.id.btn_release);
		assertEquals("发布成功！", toast());
		assertTrue(release.isFinishing());

		row(list, 0).findViewById(R.id.commodity).performClick();
		CalendarActivity calendar = next(data);
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		until(() -> grid.getAdapter() != null); // the days load in the background
		assertEquals(month.getYear() + "年" + month.getMonthValue() + "月", text(calendar, R.id.actionbar_title).trim());
		// Days 9 and 15 lie just outside the published 10 to 14 range. They must show
		// calendar_no_goods, while the edge days 10 and 14 must show calendar_free.
		for (int d : new int[] { 9, 10, 14, 15 }) {
			assertEquals("day " + d, calendar.getResources().getColor(d == 10 || d == 14 ? R.color.calendar_free : R.color.calendar_no_goods),
					dayColor(grid, d));
		}
	}

	/**
	 * Expects the paid total to count finished and confirmed orders and skip the unpaid one.
	 */
	@Test
	public void fundTabTotalsTheOrdersOfTheAgencysNannies() {
		MainTabActivity main = agency("13900090501");
		String agent = pref(main, "agentid");
		nanny(agent, "13900090511", "周阿姨", "0");
		String bid = field(call("babysitterlist", "agentid", agent, "employeetype", ""), "id");
		employer("13900090521");
		LocalDate d = LocalDate.now().plusDays(1);
		publish(bid, "13900090501", d, d.plusDays(9));
		// At the 300 day price set by `publish`, d and d+1 count as two days: 2 × 300 = 600.00.
		String done = order("13900090521", bid, d, d.plusDays(1)); // 600.00, finished
		String open = order("13900090521", bid, d.plusDays(3), d.plusDays(3)); // 300.00, confirmed
		order("13900090521", bid, d.plusDays(5), d.plusDays(5)); // unpaid: not counted
		move(done, agent, "3", "4", "5");
		move(open, agent, "3");
		AgentFundActivity fund = tab(main, "tab_fund");
		// The end date d+20 lies after every order date (the latest is d+5), so all three orders
		// fall in range.
		pickDate(fund, R.id.selecte_date, d.plusDays(20));
		// The total 900.00 is 600.00 (finished) plus 300.00 (confirmed). The 600.00 shows as paid
		// by the site and the 300.00 as still unpaid.
		assertEquals("¥900.00元", text(fund, R.id.fund_employer_paid));
		assertEquals("¥600.00元", text(fund, R.id.website_paid));
		assertEquals("¥300.00元", text(fund, R.id.website_unpay));
	}

	/**
	 * Checks that the company profile opens with the values `agency` registered, then saves edits
	 * that should reach both the service and the next open.
	 */
	@Test
	public void companyProfileFillsSavesAndShowsOnTheNextOpen() {
		MainTabActivity main = agency("13900090601");
		AgentMoreActivity more = tab(main, "tab_more");
		click(more, R.id.btn_modify_data);
		AgentEditSelf edit = next(more);
		until(() -> text(edit, R.id.et_input_name).length() > 0); // the profile arrives in the background
		assertEquals("九号家政", text(edit, R.id.et_input_name));
		assertEquals("13900090601", text(edit, R.id.et_mobile));
		assertEquals("东城一号", text(edit, R.id.et_place_detail));
		assertEquals("北京市  东城区", text(edit, R.id.et_workplace));
		thumbsLoaded(edit, R.id.thumb_company_head, R.id.thumb_company_cert);

		type(edit, R.id.et_input_name, "九号家政广州");
		type(edit, R.id.et_place_detail, "天河一号");
		region(edit, "广东省", "广州市", "天河区");
		location(edit);
		image(edit, R.id.thumb_company_head);
		String before = call("findcompanybyid", "companyid", pref(main, "agentid"));
		ShadowToast.reset();
		click(edit, R.id.btn_reg);
		clickDialog(R.id.btn_left);
		assertEquals("编辑成功！", toast());
		assertTrue(edit.isFinishing());
		String after = call("findcompanybyid", "companyid", pref(main, "agentid"));
		// The new region should be stored with province "44" and district "440106".
		assertTrue(after, after.contains("\"provincesid\":\"44\"") && after.contains("\"districtid\":\"440106\""));
		// The newly picked head image replaces the logo, so logoimg must differ from the value
		// read before the save.
		assertTrue(!field(after, "logoimg").equals(field(before, "logoimg")));

		click(more, R.id.btn_modify_data);
		AgentEditSelf again = next(more);
		until(() -> text(again, R.id.et_input_name).length() > 0);
		assertEquals("九号家政广州", text(again, R.id.et_input_name));
		assertEquals("天河一号", text(again, R.id.et_place_detail));
		assertEquals("广东省  广州市  天河区", text(again, R.id.et_workplace));
	}

	/**
	 * Saves a memo between the agency's nanny and an employer through the service, then expects it
	 * to show as the only row of the agency's reminder list.
	 */
	@Test
	public void memosListTheMeetingsWithTheAgencysNannies() {
		MainTabActivity main = agency("13900090801");
		nanny(pref(main, "agentid"), "13900090811", "吴阿姨", "0");
		employer("13900090821");
		call("savememorandum", "userinfortel", "13900090821", "babysittertel", "13900090811", "seetime", "2030-1-2",
				"seeaddress", "东城咖啡馆", "content", "面谈带孩子");
		AgentMoreActivity more = tab(main, "tab_more");
		click(more, R.id.btn_reminder);
		ReminderActivity memos = next(more);
		// The reminder screen receives usertype "1" from the agency's more tab.
		assertEquals("1", memos.getIntent().getStringExtra("usertype"));
		ListView list = (ListView) memos.findViewById(R.id.listview_reminder);
		until(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("保姆姓名：吴阿姨", text(row, R.id.babysittername));
		assertEquals("雇主电话：13900090821", text(row, R.id.usertel));
		// The memo was saved as "2030-1-2" and is shown zero-padded.
		assertEquals("约见时间：2030-01-02", text(row, R.id.seetime));
		assertEquals("约见地点：东城咖啡馆", text(row, R.id.seeaddress));
	}

	/**
	 * Checks the messages shown for empty required fields and for a service that no longer
	 * answers, on the company edit screen and the nanny profile.
	 */
	@Test
	public void emptyFieldsAndAServiceDownShowTheScreensMessages() {
		MainTabActivity main = agency("13900090701");
		nanny(pref(main, "agentid"), "13900090711", "郑阿姨", "0");
		AgentMoreActivity more = tab(main, "tab_more");
		click(more, R.id.btn_modify_data);
		AgentEditSelf edit = next(more);
		thumbsLoaded(edit, R.id.thumb_company_head, R.id.thumb_company_cert);
		// Each field id is paired with the message expected when that field is empty. The lambda
		// is the submit step to run for each case.
		emptied(edit, () -> {
			click(edit, R.id.btn_reg);
			clickDialog(R.id.btn_left);
		}, R.id.et_mobile, "请输入手机号码和密码！", R.id.et_input_name, "请输入姓名！", R.id.et_place_detail, "请输入详细地址！");
		click(edit, R.id.btn_reg); // region prefilled, but no district picked this time
		clickDialog(R.id.btn_left);
		assertEquals("请选择省、市、区！", toast());
		region(edit, "北京市", "东城区");
		click(edit, R.id.btn_reg);
		clickDialog(R.id.btn_left);
		assertEquals("请选择地理位置！", toast());

		AgentDataActivity data = tab(main, "tab_data");
		XListView list = (XListView) data.findViewById(R.id.listview_baby);
		until(() -> names(list).size() == 1);
		DataPreviewActivity view = openRow(data, list, 0);
		thumbsLoaded(view, R.id.thumb_employee_head, R.id.thumb_cert_2);
		click(view, R.id.actionbar_modify);
		emptied(view, () -> {
			click(view, R.id.actionbar_modify);
			clickDialog(R.id.btn_left);
		}, R.id.et_input_name, "请输入姓名！", R.id.et_place_detail, "请输入详细地址！", R.id.et_age, "请输入年龄！");
		// None of the rejected saves changed the nanny, so the service still lists her under her
		// old name.
		assertTrue(call("babysitterlist", "agentid", pref(main, "agentid"), "employeetype", "").contains("郑阿姨"));

		service.stop(); // each screen says so and keeps its state
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 1);
		clickDialog(R.id.btn_left);
		assertEquals("网络连接失败，请稍后重试！", toast());
		back(data);
		// Coming back reloads the list, and a failed reload shows a different message from a
		// failed action.
		assertEquals("连接服务器异常！", toast());
		location(edit);
		click(edit, R.id.btn_reg);
		clickDialog(R.id.btn_left);
		assertEquals("网络连接失败，请稍后重试！", toast());
		// A failed save keeps the edit screen open with its input.
		assertTrue(!edit.isFinishing());
	}

	// ---- helpers ----

	/** Registers an agency through the service and logs in on the 中介 tab. */
	private MainTabActivity agency(String phone) {
		// The password is sent as an MD5 hash, while `login` below takes the plain "secret9". The
		// name, address, region and images registered here are the values the profile test expects
		// to read back.
		register("registcompany", phone, "phonenumber", phone, "pwd", CommonUtil.md5("secret9"), "name", "九号家政", "workarea",
				"北京市  东城区", "address", "东城一号", "lat", "39.915", "lon", "116.404", "provincesid", "11", "cityid", "1101",
				"districtid", "110101", "logoimg", PNG, "registerimg", PNG);
		MainTabActivity main = login(R.id.login_type_agent, phone, "secret9");
		// Clears the login toasts so each test starts with an empty toast log.
		ShadowToast.reset();
		return main;
	}

	private void nanny(String agent, String phone, String name, String type) {
		// Every nanny gets age 45 and the same Beijing region. Only phone, name, agency and type
		// vary. The id and certificate images are sent as two images joined by "|".
		register("registbabysitter", phone, "phonenumber", phone, "pwd", CommonUtil.md5("n9"), "name", name, "age", "45", "gender", "0",
				"idnumber", "110101197901010099", "workarea", "北京市  东城区", "address", "东城二号", "agentid", agent, "train", "九号培训",
				"type", type, "headimg", PNG, "idimg", PNG + "|" + PNG, "certificateimg", PNG + "|" + PNG, "lat", "39.9", "lon", "116.4",
				"provincesid", "11", "cityid", "1101", "districtid", "110101", "workyears", "5");
	}

	private void employer(String phone) {
		// The name takes the last two digits of the phone: "13900090921".substring(9) gives "21",
		// so the name is "雇主21".
		register("registuserinfor", phone, "tel", phone, "pwd", CommonUtil.md5("e9"), "name", "雇主" + phone.substring(9), "age", "35",
				"sex", "1", "address", "东城三号", "lat", "39.91", "lon", "116.40", "provincesid", "11", "cityid", "1101", "districtid",
				"110101");
	}

	private void publish(String bid, String tel, LocalDate from, LocalDate to) {
		// Sets the day price to 300 before adding the days, and the fund totals depend on that
		// price. `ok` checks that the add succeeded.
		call("updatebabysitterprice", "bid", bid, "dayprice", "300");
		ok(call("addgoods", "babysitterbyid", bid, "tel", tel, "starttime", from.toString(), "endtime", to.toString(), "price", "0"));
	}

	/** Commits an order through the service; returns its id. */
	private String order(String userTel, String bid, LocalDate from, LocalDate to) {
		ok(call("commitorder", "usertel", userTel, "bid", bid, "starttime", from.toString(), "endtime", to.toString(), "isbao", "0"));
		// The order is looked up through the nanny's id, so an order must be read right after it
		// is committed. Otherwise a later order would be returned.
		return field(call("searchorder", "userid", bid, "type", "1"), "orderid"); // newest first
	}

	private void move(String orderid, String agent, String... types) {
		// The state changes are sent one at a time in the given order, and each must succeed
		// before the next is sent.
		for (String t : types)
			ok(call("editorderinforstate", "orderid", orderid, "userid", agent, "type", t, "msg", ""));
	}

	private String ocode(String orderid) {
		// Adds the same "订单号：" prefix the order rows show, so codes compare directly with the
		// rows' text.
		return "订单号：" + field(call("orderbyid", "orderid", orderid), "ocode");
	}

	/** The names the data list shows, row by row. */
	private static List<String> names(XListView list) {
		// Reads the data_name text of every data row, in list order.
		return rows(list, R.id.data_name);
	}

	private static View row(XListView list, int i) {
		// Goes through the wrapped adapter, which skips the pull header, so index 0 is the first
		// nanny. A fresh view is built for each call because null is passed as the view to reuse.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private <T extends Activity> T openRow(Activity data, XListView list, int i) {
		list.performItemClick(row(list, i), i + 1, i + 1); // row 0 is the pull header
		return next(data);
	}

	private String priceShown(Activity data, XListView list) {
		// Opens the 发布 screen for the first row and returns its current-price label. Each call
		// starts a new release screen.
		row(list, 0).findViewById(R.id.release).performClick();
		ReleaseActivity r = next(data);
		return text(r, R.id.current_price);
	}
}
