/*
 * Covers the nanny side of the app. Each test registers a nanny through the service and logs her
 * in. It seeds prices, periods, orders and memos by direct service calls, then works her order,
 * data, fund and more tabs and the release and calendar screens. It checks both the views and what
 * the service then holds. Every date is a day of the current month taken from MONTH, so orders,
 * periods and calendar cells all refer to the month the calendar opens on. Rows are compared as
 * the joined texts of their visible views.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvomex.activity.AgentFundActivity;
import com.renvomex.activity.EmployeeDataActivity;
import com.renvomex.activity.EmployeeDetailActivity;
import com.renvomex.activity.EmployeeMoreActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.OrderActivity;
import com.renvomex.activity.PersonListActivity;
import com.renvomex.activity.ReleaseActivity;
import com.renvomex.activity.ReminderActivity;
import com.renvomex.activity.SearchActivity;
import com.renvomex.app.R;
import com.renvomex.clander.CalendarActivity;
import com.renvomex.clander.CalendarAdapter;
import com.renvomex.utils.CommonUtil;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: a nanny's order tab, profile, price and periods, calendar, fund and memos. */
public class NannyTest extends AppTest {
	/**
	 * Fixed once when the class loads; the tests use days up to 28, which exist in every month.
	 */
	private static final LocalDate MONTH = LocalDate.now().withDayOfMonth(1);

	/** Day d of this month, as the service writes it. */
	private static String day(int d) {
		// LocalDate's ISO text pads month and day with zeros, so day 5 ends in -05.
		return MONTH.withDayOfMonth(d).toString();
	}

	/** Registers a nanny of her own (agentid "0") with five images, logs her in; returns the main screen. */
	private MainTabActivity nanny(String phone) {
		register("registbabysitter", phone, "phonenumber", phone, "pwd", CommonUtil.md5("pass8"), "name", "王阿姨", "age", "45",
				"gender", "0", "idnumber", "110101197001010028", "workarea", "北京市  北京市  东城区", "address", "东四十条8号",
				"agentid", "0", "train", "月嫂培训", "type", "0", "headimg", PNG, "idimg", PNG + "|" + PNG, "certificateimg",
				PNG + "|" + PNG, "lat", "39.93", "lon", "116.43", "provincesid", "11", "cityid", "1101", "districtid", "110101",
				"workyears", "5");
		MainTabActivity main = login(R.id.login_type_employee, phone, "pass8");
		// After login a version check toast appears; awaiting and clearing it keeps it from being
		// read as a toast of the test's own actions.
		until(() -> "当前已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		return main;
	}

	private void employer(String phone) {
		// The employer's password is boss8, which the later logins as him reuse.
		register("registuserinfor", phone, "tel", phone, "pwd", CommonUtil.md5("boss8"), "name", "李先生", "age", "35", "sex", "1",
				"address", "朝阳路1号");
	}

	/** Price and a published period through the service, as the release screen sends them. */
	private void publish(String id, String tel, int from, int to) {
		// A day price of 200, so a two-day order totals 400.00.
		ok(call("updatebabysitterprice", "bid", id, "dayprice", "200"));
		ok(call("addgoods", "babysitterbyid", id, "tel", tel, "starttime", day(from), "endtime", day(to), "price", "0"));
	}

	/** An employer's order of days from..to, moved by the nanny through the given state moves; returns its id. */
	private String order(String employerTel, String id, int from, int to, String... moves) {
		// Every order is booked with isbao 1, so each row shows insurance bought.
		ok(call("commitorder", "usertel", employerTel, "bid", id, "starttime", day(from), "endtime", day(to), "note", "", "isbao", "1"));
		// field takes the first orderid of her order list, so each call relies on the new order
		// being listed first.
		String orderid = field(call("searchorder", "userid", id, "type", "1"), "orderid");
		for (String type : moves) {
			ok(call("editorderinforstate", "orderid", orderid, "userid", id, "type", type, "msg", ""));
		}
		return orderid;
	}

	/** All non-empty texts of a list row, joined by "|". */
	private static String row(AdapterView<?> list, int position) {
		// The row is built fresh from the adapter and flattened by texts.
		return texts(list.getAdapter().getView(position, null, list), new StringBuilder()).toString();
	}

	private static StringBuilder texts(View v, StringBuilder out) {
		// Only visible, non-empty TextViews count, and buttons are TextViews, so shown button
		// labels appear in the string while hidden ones do not; a row with a name, a time and two
		// shown buttons gives name|time|label|label|.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
			out.append(((TextView) v).getText()).append('|');
		}
		// An invisible or gone group hides all its children, so they are skipped.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Clicks a button of a list row, as the user's tap would. */
	private void clickRow(ListView list, int position, int button) {
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
		// Running the looper lets any dialog or reload the click posts get started before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int color(Activity a, int id) {
		// The colour resource's value, in the same form as dayColor returns, so the two can be
		// compared.
		return a.getResources().getColor(id);
	}

	/** Opens the data tab and waits for her five images. */
	private EmployeeDataActivity dataTab(MainTabActivity main) {
		EmployeeDataActivity data = tab(main, "tab_data");
		// The five images load in the background, and the tab is handed back only once all five
		// thumbnails are in.
		thumbsLoaded(data, R.id.thumb_employee_head, R.id.thumb_employee_id, R.id.thumb_employee_cert, R.id.thumb_cert_1,
				R.id.thumb_cert_2);
		return data;
	}

	/** The modify button of the action bar, pressed again: confirm in the dialog. */
	private void save(MainTabActivity main) {
		click(main, R.id.actionbar_modify);
		clickDialog(R.id.btn_left);
	}

	// ---- 1. order tab -----------------------------------------------------------------------

	/** The state the service holds for an order. */
	private String state(String orderid) {
		return field(call("orderbyid", "orderid", orderid), "state");
	}

	/** Presses a row button; a dialog's confirm if asked; returns the toast. */
	private String press(ListView list, int position, int button, boolean asks) {
		// A row button may open a confirmation dialog, and asks says whether to press its btn_left
		// before reading the toast.
		clickRow(list, position, button);
		if (asks) {
			clickDialog(R.id.btn_left);
		}
		return toast();
	}

	@Test
	public void orderTabButtonsMoveHerOrdersAtTheService() {
		MainTabActivity main = nanny("13900080101");
		// The test addresses her at the service by the agentid preference stored at login.
		String id = pref(main, "agentid");
		employer("13900080102");
		// Days 1 to 28 are published, so all three orders fall inside.
		publish(id, "13900080101", 1, 28);
		String served = order("13900080102", id, 2, 3);
		String refused = order("13900080102", id, 5, 6);
		String dropped = order("13900080102", id, 8, 9);
		OrderActivity orders = tab(main, "tab_order");
		ListView ordered = (ListView) orders.findViewById(R.id.ordered_listview);
		ListView preorder = (ListView) orders.findViewById(R.id.preorder_listview);
		ListView history = (ListView) orders.findViewById(R.id.history_listview);
		until(() -> preorder.getAdapter().getCount() == 3); // newest first
		// Position 2 is the oldest order, days 2 to 3: two days at 200 give 400.00, and it offers
		// the confirm and refuse buttons.
		assertTrue(row(preorder, 2).contains("王阿姨|服务时间：" + day(2) + "~" + day(3)
				+ "|价格：400.00元|状态：未付款|朝阳路1号|保险：购买|确认接单|拒绝接单|"));

		// Confirming with the dialog moves the service state to 2, and the reloaded list shows it
		// as ordered.
		assertEquals("操作成功！", press(preorder, 2, R.id.btn_confirm, true));
		assertEquals("2", state(served));
		until(() -> ordered.getAdapter().getCount() == 1); // the reload shows it
		assertTrue(row(ordered, 0).endsWith("状态：已确认|朝阳路1号|保险：购买|开始服务|拒绝|"));
		// Start needs no dialog; the state becomes 3 and the row then offers only the end button.
		assertEquals("操作成功！", press(ordered, 0, R.id.btn_start_serve, false));
		assertEquals("3", state(served));
		until(() -> ordered.getAdapter().getCount() == 1 && row(ordered, 0).endsWith("状态：服务中|朝阳路1号|保险：购买|结束服务|"));
		assertEquals("操作成功！", press(ordered, 0, R.id.btn_end, false));
		assertEquals("4", state(served));
		until(() -> history.getAdapter().getCount() == 1);
		// After the end, the order leaves the ordered list for history.
		assertEquals(0, ordered.getAdapter().getCount());
		assertTrue(row(history, 0).contains(day(2) + "~" + day(3) + "|价格：400.00元|状态：服务结束|朝阳路1号|保险：购买|评价|"));

		assertEquals("操作成功！", press(preorder, 1, R.id.btn_refuse_preorder, true)); // days 5-6
		assertEquals("-2", state(refused));
		until(() -> preorder.getAdapter().getCount() == 1);
		press(preorder, 0, R.id.btn_confirm, true); // days 8-9, then refused once ordered
		until(() -> ordered.getAdapter().getCount() == 1);
		// Refusing an ordered order also asks confirmation and cancels it at the service.
		assertEquals("操作成功！", press(ordered, 0, R.id.btn_refuse_ordered, true));
		assertEquals("-2", state(dropped));
		// History now holds the served, refused and dropped orders, with the dropped one as row 0.
		until(() -> history.getAdapter().getCount() == 3);
		assertEquals(0, preorder.getAdapter().getCount());
		assertTrue(row(history, 0).contains(day(8) + "~" + day(9) + "|价格：400.00元|状态：已取消|"));
		// Both refusals count toward her noordercount of 2.
		assertEquals("2", field(call("babysitterbyid", "employeeid", id), "noordercount"));

		// she rates the employer of the finished order; his own rating stays open to him
		clickRow(history, 2, R.id.btn_comment);
		View form = orders.findViewById(R.id.comment_agent_layout);
		assertEquals(View.VISIBLE, form.getVisibility());
		((RatingBar) form.findViewById(R.id.ratebar_temper)).setRating(5);
		((RatingBar) form.findViewById(R.id.ratebar_generos)).setRating(4);
		((RatingBar) form.findViewById(R.id.ratebar_communicate)).setRating(3);
		((RatingBar) form.findViewById(R.id.ratebar_other)).setRating(5);
		((TextView) form.findViewById(R.id.et_comment)).setText("雇主很和气");
		// The form's own btn_comment submits the four ratings and the text.
		form.findViewById(R.id.btn_comment).performClick();
		assertEquals("成功评价！", toast());
		assertEquals(View.GONE, form.getVisibility());
		until(() -> history.getAdapter().getCount() == 3
				&& history.getAdapter().getView(2, null, history).findViewById(R.id.btn_comment).getVisibility() == View.INVISIBLE);
		// The employer rates the same order through the service with seven star values joined by
		// |, so his rating stays possible after hers.
		ok(call("commentorder", "orderid", served, "tel", "13900080102", "message", "阿姨很好", "star", "5|5|5|5|5|5|5", "type", "0"));
		assertTrue(call("findbabysitterskill", "tel", "13900080101").contains("\"assessinginfos\":[{\"note\":\"阿姨很好\""));

		// a new start of the tab shows what the service holds
		OrderActivity again = tab(main, "tab_order");
		// A new call to tab gives a fresh screen whose lists load from the service.
		until(() -> ((ListView) again.findViewById(R.id.history_listview)).getAdapter().getCount() == 3);
	}

	@Test
	public void orderTabShowsTheServicesRefusalAndRefreshes() {
		MainTabActivity main = nanny("13900080111");
		String id = pref(main, "agentid");
		employer("13900080112");
		publish(id, "13900080111", 1, 28);
		String stale = order("13900080112", id, 2, 3);
		OrderActivity orders = tab(main, "tab_order");
		ListView preorder = (ListView) orders.findViewById(R.id.preorder_listview);
		until(() -> preorder.getAdapter().getCount() == 1);
		// The employer's id comes from a login with logintype 2.
		String employerId = field(call("login", "phonenumber", "13900080112", "pwd", CommonUtil.md5("boss8"), "logintype", "2"), "id");
		ok(call("editorderinforstate", "orderid", stale, "userid", employerId, "type", "0", "msg", "")); // he cancels meanwhile
		// Her list still shows the order as a preorder, and the service refuses the confirm with
		// its state message.
		assertEquals("当前订单状态不能执行该操作", press(preorder, 0, R.id.btn_confirm, true));
		// A refused action leaves the list as it was.
		assertEquals(1, preorder.getAdapter().getCount());
		assertEquals("-2", state(stale));

		order("13900080112", id, 5, 6); // a new order
		// The action bar's refresh reloads all three lists from the service.
		click(main, R.id.imageView_refresh);
		assertEquals("刷新成功！", toast());
		assertTrue(row(preorder, 0).contains(day(5) + "~" + day(6)));
		// The cancelled order has moved to history, leaving only the new order as a preorder.
		assertEquals(1, preorder.getAdapter().getCount());
		assertTrue(row((ListView) orders.findViewById(R.id.history_listview), 0).contains("状态：已取消"));
	}

	// ---- 2. data tab ------------------------------------------------------------------------

	@Test
	public void dataTabShowsHerProfileAndSavesItsEdits() {
		MainTabActivity main = nanny("13900080201");
		String id = pref(main, "agentid");
		EmployeeDataActivity data = dataTab(main);
		assertEquals("王阿姨", text(data, R.id.et_input_name));
		assertEquals("13900080201", text(data, R.id.et_mobile));
		assertEquals("北京市  北京市  东城区", text(data, R.id.et_workplace));
		assertEquals("东四十条8号", text(data, R.id.et_place_detail));
		// Gender 0 at registration shows as the female box, and type 0 as cb_yuesao.
		assertTrue(((CheckBox) data.findViewById(R.id.cb_female)).isChecked());
		assertTrue(((CheckBox) data.findViewById(R.id.cb_yuesao)).isChecked());
		// Fields stay disabled until editing is turned on.
		assertFalse(data.findViewById(R.id.et_input_name).isEnabled());

		click(main, R.id.actionbar_modify); // turns on editing
		assertEquals("确定", text(main, R.id.actionbar_modify));
		assertTrue(data.findViewById(R.id.et_input_name).isEnabled());
		type(data, R.id.et_input_name, "王红");
		region(data, "广东省", "深圳市", "南山区");
		assertEquals("广东省  深圳市  南山区", text(data, R.id.et_workplace));
		// A newly picked location replaces the one registered, which is why the stored latitude
		// differs afterwards.
		location(data);
		// Replacing the head image changes the stored logoimg.
		image(data, R.id.thumb_employee_head);
		save(main);
		assertEquals("修改成功！", toast());
		assertEquals("编辑", text(main, R.id.actionbar_modify));
		assertFalse(data.findViewById(R.id.et_input_name).isEnabled());

		String held = call("babysitterbyid", "employeeid", id);
		assertTrue(held, held.contains("\"name\":\"王红\""));
		assertTrue(held, held.contains("\"workarea\":\"广东省  深圳市  南山区\""));
		// The ids of the picked province, city and district are stored beside the work area text.
		assertTrue(held, held.contains("\"provincesid\":\"44\",\"cityid\":\"4403\",\"districtid\":\"440305\""));
		// The stored logo must be an http url ending in the path given in the pattern.
		assertTrue(held, held.matches("(?s).*\"logoimg\":\"http[^\"]*/img/i6\\.jpg\".*"));
		assertFalse(held, held.contains("\"lat\":\"39.93\""));
	}

	@Test
	public void dataTabChecksBeforeSaving() {
		MainTabActivity main = nanny("13900080202");
		EmployeeDataActivity data = dataTab(main);
		click(main, R.id.actionbar_modify);
		emptied(data, () -> save(main), R.id.et_mobile, "请输入手机号码和密码！", R.id.et_input_name, "请输入姓名！",
				R.id.et_place_detail, "请输入详细地址！", R.id.et_age, "请输入年龄！");
		click(data, R.id.cb_female); // unchecks the only checked box
		save(main);
		assertEquals("请选择性别！", toast());
		click(data, R.id.cb_female);
		// Unchecking cb_yuesao leaves no type chosen; checking cb_yuersao next lets that check
		// pass.
		click(data, R.id.cb_yuesao);
		save(main);
		assertEquals("请选择保姆类型！", toast());
		click(data, R.id.cb_yuersao);
		save(main);
		// The location check comes before the check for province, city and district.
		assertEquals("请选择地理位置！", toast());
		location(data);
		save(main);
		assertEquals("请选择省、市、区！", toast());
		assertEquals("确定", text(main, R.id.actionbar_modify)); // still editing
	}

	// ---- 3. price and periods ---------------------------------------------------------------

	@Test
	public void releaseSetsHerPriceAndPublishesAPeriod() {
		MainTabActivity main = nanny("13900080301");
		String id = pref(main, "agentid");
		EmployeeDataActivity data = dataTab(main);
		click(data, R.id.release);
		ReleaseActivity release = next(data);
		// No price has been set yet, so the brackets are empty.
		assertEquals("(当前单价：)", text(release, R.id.current_price));
		type(release, R.id.price, "260");
		click(release, R.id.btn_setting);
		assertEquals("设置成功！", toast());
		assertTrue(release.isFinishing());
		back(data); // the data tab hands a reopened 发布 her new price
		click(data, R.id.release);
		release = next(data);
		assertEquals("(当前单价：260)", text(release, R.id.current_price));
		// Days 10 to 14 of this month are picked as the period.
		pickDate(release, R.id.start_time, MONTH.withDayOfMonth(10));
		pickDate(release, R.id.end_time, MONTH.withDayOfMonth(14));
		assertEquals(day(10), text(release, R.id.start_time));
		click(release, R.id.btn_release);
		assertEquals("发布成功！", toast());
		assertTrue(release.isFinishing());

		// The service keeps the period as one from~to entry, beside the price of 260.
		String held = call("findgoodsbybabysitterid", "babysitterid", id);
		assertTrue(held, held.contains("\"relesetime\":[{\"time\":\"" + day(10) + "~" + day(14) + "\"}]"));
		assertTrue(held, held.contains("\"price\":\"260\""));
		click(data, R.id.commodity);
		CalendarActivity calendar = next(data);
		GridView grid = days(calendar);
		// Days 10 and 14 are both free, so the period includes its ends; day 15 is outside it.
		assertEquals(color(calendar, R.color.calendar_free), dayColor(grid, 10));
		assertEquals(color(calendar, R.color.calendar_free), dayColor(grid, 14));
		assertEquals(color(calendar, R.color.calendar_no_goods), dayColor(grid, 15));
	}

	@Test
	public void releaseRefusesWhatItChecks() {
		MainTabActivity main = nanny("13900080302");
		EmployeeDataActivity data = dataTab(main);
		click(data, R.id.release);
		ReleaseActivity release = next(data);
		// Setting with an empty price is refused before anything reaches the service.
		click(release, R.id.btn_setting);
		assertEquals("请输入价格！", toast());
		type(release, R.id.price, "0");
		click(release, R.id.btn_setting); // the service's check
		assertEquals("请输入正确的价格", toast());
		// The refused price leaves the current price empty.
		assertEquals("(当前单价：)", text(release, R.id.current_price));
		click(release, R.id.btn_release);
		assertEquals("请选择开始时间！", toast());
		pickDate(release, R.id.start_time, MONTH.withDayOfMonth(14));
		click(release, R.id.btn_release);
		assertEquals("请选择结束时间！", toast());
		pickDate(release, R.id.end_time, MONTH.withDayOfMonth(14)); // start not before end
		click(release, R.id.btn_release);
		assertEquals("开始时间必须结束时间早！", toast());
		pickDate(release, R.id.end_time, MONTH.withDayOfMonth(20));
		click(release, R.id.btn_release);
		// With valid dates but no price set, publishing is refused and nothing is stored.
		assertEquals("请先设置每一天的价格！", toast());
		assertFalse(release.isFinishing());
		assertTrue(call("findgoodsbybabysitterid", "babysitterid", pref(main, "agentid")).contains("\"relesetime\":[]"));
	}

	@Test
	public void releaseOpensWhenHerProfileCouldNotBeLoaded() {
		MainTabActivity main = nanny("13900080303");
		// The service is stopped before the data tab opens, so loading her profile fails with the
		// network toast.
		service.stop();
		EmployeeDataActivity data = tab(main, "tab_data");
		assertEquals("网络连接失败，请稍后重试！", toast());
		click(data, R.id.release);
		ReleaseActivity release = next(data);
		// The release screen still opens, with no current price.
		assertEquals("(当前单价：)", text(release, R.id.current_price));
	}

	// ---- 4. calendar ------------------------------------------------------------------------

	@Test
	public void calendarShowsHerDaysAndALongPressMakesARestDay() {
		MainTabActivity main = nanny("13900080401");
		String id = pref(main, "agentid");
		employer("13900080402");
		// Days 10 to 20 are published, and the order of days 12 to 13 is confirmed.
		publish(id, "13900080401", 10, 20);
		order("13900080402", id, 12, 13, "3");
		EmployeeDataActivity data = dataTab(main);
		click(data, R.id.commodity);
		CalendarActivity calendar = next(data);
		GridView grid = days(calendar);
		// The title is the month's year and month number followed by a tab character.
		assertEquals(MONTH.getYear() + "年" + MONTH.getMonthValue() + "月\t", text(calendar, R.id.actionbar_title));
		assertEquals(color(calendar, R.color.calendar_no_goods), dayColor(grid, 9));
		assertEquals(color(calendar, R.color.calendar_free), dayColor(grid, 10));
		assertEquals(color(calendar, R.color.calendar_booked), dayColor(grid, 12));
		assertEquals(color(calendar, R.color.calendar_free), dayColor(grid, 15));

		// Long-pressing a free day offers to make it a rest day, and confirming saves it and
		// closes the calendar.
		longPress(grid, 15);
		clickDialog(R.id.btn_left);
		assertEquals("修改成功！", toast());
		assertTrue(calendar.isFinishing());
		// The rest day is stored as one entry of resttime.
		assertTrue(call("findgoodsbybabysitterid", "babysitterid", id).contains("\"resttime\":[{\"time\":\"" + day(15) + "\"}]"));
		click(data, R.id.commodity);
		calendar = next(data);
		grid = days(calendar);
		// When the calendar is opened again, the rest day shows in the booked colour.
		assertEquals(color(calendar, R.color.calendar_booked), dayColor(grid, 15));

		// the employer finds her by search and opens her calendar from her profile
		MainTabActivity boss = login(R.id.login_type_employer, "13900080402", "boss8");
		SearchActivity search = tab(boss, "tab_search");
		region(search, "北京市"); // its only city follows
		click(search, R.id.search_left); // 月嫂
		click(search, R.id.btn_search);
		PersonListActivity found = next(search);
		((ListView) found.findViewById(R.id.listview_employee)).performItemClick(null, 1, 0); // row 0 is the header
		EmployeeDetailActivity detail = next(found);
		click(detail, R.id.btn_calendar);
		// His calendar is another activity, read only through its gridview.
		Activity employers = next(detail);
		GridView theirs = (GridView) employers.findViewById(R.id.gridview);
		until(() -> theirs.getAdapter() != null);
		assertEquals(color(employers, R.color.calendar_booked), dayColor(theirs, 15));
		assertEquals(color(employers, R.color.calendar_free), dayColor(theirs, 16));
	}

	@Test
	public void calendarRefusesABookedDay() {
		MainTabActivity main = nanny("13900080403");
		String id = pref(main, "agentid");
		employer("13900080404");
		publish(id, "13900080403", 10, 20);
		// This order is left unconfirmed, and the rest-day change on day 12 is still refused.
		order("13900080404", id, 12, 13);
		EmployeeDataActivity data = dataTab(main);
		click(data, R.id.commodity);
		CalendarActivity calendar = next(data);
		GridView grid = days(calendar);
		longPress(grid, 12);
		clickDialog(R.id.btn_left);
		assertEquals("该日期已有订单，不能修改", toast());
		// The refused change keeps the calendar open and stores no rest day.
		assertFalse(calendar.isFinishing());
		assertTrue(call("findgoodsbybabysitterid", "babysitterid", id).contains("\"resttime\":[]"));
	}

	/** The calendar's month grid, once the days it loads in the background are in. */
	private GridView days(CalendarActivity calendar) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		until(() -> grid.getAdapter() != null);
		return grid;
	}

	private void longPress(GridView grid, int d) {
		// Cells before the month's first day shift the grid, so with a start position of 3, day 15
		// is at position 17.
		int pos = ((CalendarAdapter) grid.getAdapter()).getStartPositon() + d - 1;
		// The listener is called directly with a null view and the position also as the id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- 5. fund tab ------------------------------------------------------------------------

	@Test
	public void fundTabShowsHerTotalsForAPickedDate() {
		MainTabActivity main = nanny("13900080501");
		String id = pref(main, "agentid");
		employer("13900080502");
		publish(id, "13900080501", 1, 28);
		order("13900080502", id, 2, 3, "3"); // confirmed: paid by the employer
		order("13900080502", id, 5, 6, "3", "4", "5"); // finished: paid out
		order("13900080502", id, 8, 9); // not paid yet
		order("13900080502", id, 11, 11, "6"); // refused
		AgentFundActivity fund = tab(main, "tab_fund");
		// Before a date is picked, the selector's first child shows its prompt.
		assertEquals("选择日期", ((TextView) ((ViewGroup) fund.findViewById(R.id.selecte_date)).getChildAt(0)).getText().toString());
		pickDate(fund, R.id.selecte_date, LocalDate.now().minusDays(1)); // before the orders were made
		assertEquals("¥0.00元", text(fund, R.id.fund_employer_paid));
		assertEquals("¥0.00元", text(fund, R.id.website_unpay));
		// The first day of next month lies after every order: employer paid 800.00 is the two paid
		// orders at 400.00 each, website paid 400.00 is the finished one and unpaid 400.00 the
		// confirmed one; the unpaid and refused orders count nowhere.
		pickDate(fund, R.id.selecte_date, MONTH.plusMonths(1));
		assertEquals("¥800.00元", text(fund, R.id.fund_employer_paid));
		assertEquals("¥400.00元", text(fund, R.id.website_paid));
		assertEquals("¥400.00元", text(fund, R.id.website_unpay));
		service.stop();
		pickDate(fund, R.id.selecte_date, MONTH);
		assertEquals("网络连接失败，请稍后重试！", toast());
		// After a failed load the totals last shown stay on screen.
		assertEquals("¥800.00元", text(fund, R.id.fund_employer_paid));
	}

	// ---- 6. more tab: memos -----------------------------------------------------------------

	@Test
	public void moreTabShowsHerMemos() {
		MainTabActivity main = nanny("13900080601");
		employer("13900080602");
		// One memo from the employer to her is saved through the service before she opens the memo
		// screen.
		ok(call("savememorandum", "userinfortel", "13900080602", "babysittertel", "13900080601", "content", "带上健康证",
				"seetime", day(20), "seeaddress", "朝阳路1号"));
		EmployeeMoreActivity more = tab(main, "tab_more");
		click(more, R.id.btn_reminder);
		ReminderActivity memos = next(more);
		ListView list = (ListView) memos.findViewById(R.id.listview_reminder);
		// The list fills in the background, so a non-empty count is awaited before the exact count
		// is checked.
		until(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// The row's texts are joined, so each value is checked by containment whatever its label.
		String memo = row(list, 0);
		assertTrue(memo, memo.contains("李先生") && memo.contains("13900080602") && memo.contains("王阿姨") && memo.contains(day(20))
				&& memo.contains("朝阳路1号") && memo.contains("带上健康证"));
	}
}
