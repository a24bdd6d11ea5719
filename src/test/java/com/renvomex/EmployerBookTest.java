/*
 * Books a nanny as an employer from search to payment. nanny() seeds a nanny through direct
 * service calls: 200 a day, days P to P+74 published, P+8 set aside, and P+3 to P+5 taken by
 * another employer's order. profile() logs a new employer in, searches the nanny's type and opens
 * her profile; calendar() opens the booking calendar and waits for both of its loads. Tests read
 * day colours, computed prices and order texts, submit through the confirm and pay screens, and
 * check the stored orders with finduserorder. PayGateway's paid flag decides whether a payment
 * succeeds and is reset after each test.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvomex.activity.EmployeeDetailActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.MeetDetialActivity;
import com.renvomex.activity.MoreActivity;
import com.renvomex.activity.PersonListActivity;
import com.renvomex.activity.ReminderActivity;
import com.renvomex.activity.SearchActivity;
import com.renvomex.app.R;
import com.renvomex.clander.CommitOrderActivity;
import com.renvomex.clander.EmployeeCalendarActivity;
import com.renvomex.clander.EmployeeYuersaoCalendarActivity;
import com.renvomex.pay.OnlinePayActivity;
import com.renvomex.utils.CommonUtil;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pay.stub.PayGateway;

/** Issue 6, jobs 7-10: an employer books a nanny on her calendar, pays, and books a meeting. */
public class EmployerBookTest extends AppTest {
	/**
	 * Sent to the service as md5; typed plain on the login screen.
	 */
	private static final String PWD = "123456";
	/**
	 * Toast shown when the chosen range runs into days that are not free.
	 */
	private static final String NO_TIME = "所选时间段，雇员没有充裕的时间，请重新选择！";
	/** Day P+0 = tomorrow. The nanny publishes P..P+74, rests on P+8; another employer has P+3..P+5. */
	private final LocalDate p = LocalDate.now().plusDays(1);
	/**
	 * Kept from profile() so meetAndPay can open the more tab afterwards.
	 */
	private MainTabActivity main;
	/**
	 * Controller of the calendar opened last, so tests can pause, stop and restart it in step with
	 * the screens opened on top.
	 */
	private ActivityController<? extends Activity> calendar;

	/**
	 * The paid flag is static, so a paying test would otherwise let the next test's payment
	 * succeed.
	 */
	@After
	public void unpaid() {
		PayGateway.setPaid(false);
	}

	/**
	 * ISO yyyy-MM-dd text of day P+n, the form the app shows and the service stores.
	 */
	private String day(int n) {
		return p.plusDays(n).toString();
	}

	private void employer(String tel, String name) {
		register("registuserinfor", tel, "tel", tel, "pwd", CommonUtil.md5(PWD), "name", name, "age", "30", "sex", "0",
				"address", "东城区二号", "iconimg", "", "lat", "", "lon", "", "provincesid", "11", "cityid", "1101", "districtid", "110101");
	}

	/** Seeds the nanny ("0" maternity nurse, "1" nanny) at 200 a day through the service. */
	private void nanny(String tel, String type) {
		register("registbabysitter", tel, "phonenumber", tel, "pwd", CommonUtil.md5(PWD), "name", "王秀兰", "age", "42",
				"gender", "0", "idnumber", "", "workarea", "北京", "address", "东城区一号", "agentid", "0", "train", "",
				"type", type, "lat", "39.91", "lon", "116.40", "provincesid", "11", "cityid", "1101", "districtid", "110101",
				"workyears", "6");
		// Logs in as the nanny (logintype 0) straight through the service, only to read her id
		// from the reply.
		String id = field(call("login", "phonenumber", tel, "pwd", CommonUtil.md5(PWD), "logintype", "0"), "id");
		ok(call("updatebabysitterprice", "bid", id, "dayprice", "200"));
		// Publishes 75 days, P to P+74, at 200 each.
		ok(call("addgoods", "babysitterbyid", id, "tel", tel, "price", "200", "starttime", day(0), "endtime", day(74)));
		// Changes the state of day P+8; the calendars then show it as booked.
		ok(call("updategooddaystate", "bid", id, "daytime", day(8)));
		// The other employer keeps the first seven digits and ends in 9999, so 13900060011 gives
		// 13900069999.
		String other = tel.substring(0, 7) + "9999";
		employer(other, "赵");
		// Three days, P+3 to P+5, at 200 make 600.00.
		ok(call("commitorder", "usertel", other, "bid", id, "isbao", "0", "note", "", "price", "600.00",
				"starttime", day(3), "endtime", day(5)));
	}

	/** Seeds a nanny, then an employer logs in, searches the type in 北京市 and opens her profile. */
	private EmployeeDetailActivity profile(String tel, String type) {
		// The nanny's phone is the employer's with the last digit set to 1: 13900060010 gives
		// 13900060011.
		nanny(tel.substring(0, 10) + "1", type);
		employer(tel, "李");
		main = login(R.id.login_type_employer, tel, PWD);
		SearchActivity search = tab(main, "tab_search");
		region(search, "北京市"); // its only city follows
		// Type "0" searches with the left button, anything else with the right one.
		click(search, "0".equals(type) ? R.id.search_left : R.id.search_right);
		click(search, R.id.btn_search);
		PersonListActivity list = next(search);
		ListView found = (ListView) list.findViewById(R.id.listview_employee);
		until(() -> found.getCount() > 2); // her row between the header and the footer
		found.performItemClick(null, 1, 0); // row 0 is the header
		EmployeeDetailActivity detail = next(list);
		// An empty name means the profile's details have not arrived yet.
		until(() -> !text(detail, R.id.tv_name).isEmpty());
		return detail;
	}

	/** Taps the profile's calendar button; keeps the calendar's lifecycle at hand. */
	private <T extends Activity> T calendar(EmployeeDetailActivity detail) {
		click(detail, R.id.btn_calendar);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The class comes from the started intent because the profile opens a different calendar
		// for each nanny type.
		try {
			calendar = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ListAdapter first = grid(loaded(calendar.create().get(), null)).getAdapter(); // onCreate loads the days
		return loaded(calendar.start().postCreate(null).resume().visible().get(), first); // onResume loads them again
	}

	/** Waits until the load just started has replaced the month grid {@code before}. */
	private <T extends Activity> T loaded(Activity cal, ListAdapter before) {
		// Passing the adapter from before the load makes the wait end only when a new one is set;
		// with null, the first adapter is enough.
		until(() -> grid(cal).getAdapter() != null && grid(cal).getAdapter() != before);
		@SuppressWarnings("unchecked")
		T t = (T) cal;
		return t;
	}

	private static GridView grid(Activity cal) {
		return (GridView) cal.findViewById(R.id.gridview);
	}

	/** Flings the month grid to the month of P+n, as a swipe would; returns the cell of that day. */
	private int cell(Activity cal, int n) {
		LocalDate d = p.plusDays(n);
		GridView grid = grid(cal);
		// Compares the "年…月" title with the target month and swipes right to left at most four
		// times, more than the three months P+74 can lie ahead.
		for (int i = 0; i < 4 && !text(cal, R.id.tv_month).startsWith(d.getYear() + "年" + d.getMonthValue() + "月"); i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertTrue(text(cal, R.id.tv_month).startsWith(d.getYear() + "年" + d.getMonthValue() + "月"));
		// The grid's columns start on Sunday: DayOfWeek runs 1 (Monday) to 7 (Sunday), and % 7
		// maps Sunday to 0. A month that begins on a Wednesday puts day 10 at 3 + 10 − 1 = 12.
		return d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
	}

	private void tap(Activity cal, int n) {
		int cell = cell(cal, n);
		grid(cal).performItemClick(null, cell, 0);
	}

	/** The colour resource the grid shows for day P+n. */
	private int shown(Activity cal, int n) {
		int cell = cell(cal, n); // first: a fling sets a new adapter
		GridView grid = grid(cal);
		View v = grid.getAdapter().getView(cell, null, grid);
		int color = ((ColorDrawable) v.findViewById(R.id.tvtext).getBackground()).getColor();
		// Maps the drawn colour back to one of the four calendar colours; 0 means none matched and
		// fails the caller's assertEquals.
		for (int res : new int[] { R.color.calendar_free, R.color.calendar_booked, R.color.calendar_unreleased, R.color.calendar_no_goods }) {
			if (cal.getResources().getColor(res) == color) {
				return res;
			}
		}
		return 0;
	}

	private String orders(String tel) {
		// Type 1 lists the employer's orders; tests search the raw reply text.
		return call("finduserorder", "usertel", tel, "type", "1");
	}

	@Test
	public void bookMaternityNurseByMonth() {
		EmployeeDetailActivity detail = profile("13900060010", "0");
		EmployeeCalendarActivity cal = calendar(detail);
		// Day P−1 is today, before any published day.
		assertEquals(R.color.calendar_no_goods, shown(cal, -1));
		assertEquals(R.color.calendar_free, shown(cal, 0));
		assertEquals(R.color.calendar_booked, shown(cal, 3)); // the other employer's order
		assertEquals(R.color.calendar_booked, shown(cal, 8)); // rest day
		// One month is 26 days, so day 9 runs to day 34; the seven insurance days are 35 to 41.
		tap(cal, 9); // one month (26 days), insurance (7 free days after), 5 days' award: no free day before
		assertEquals(day(9) + " ~ " + day(34), text(cal, R.id.tv_servicetime));
		assertEquals("~ 和 " + day(35) + "~" + day(41), text(cal, R.id.tv_baotime));
		// 26 × 200 = 5200; with 245 added and 100 taken off the confirm screen receives 5345.00.
		assertEquals("5200 + 245 - 100", text(cal, R.id.tv_price));
		Intent confirm = shadowOf(cal).getNextStartedActivity();
		assertEquals(CommitOrderActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("5345.00", confirm.getStringExtra("release_price"));
		// Two months are 52 days: day 9 to day 60 and 52 × 200 = 10400.
		click(cal, R.id.two_month);
		tap(cal, 9);
		assertEquals(day(9) + " ~ " + day(60), text(cal, R.id.tv_servicetime));
		assertEquals("10400 + 245 - 100", text(cal, R.id.tv_price));
		ShadowToast.reset(); // the order is sent in the background
		click(cal, R.id.btn_buy);
		assertEquals("订单提交成功！", toast());
		assertTrue(cal.isFinishing());
		// The stored order ends on day 67, the 60 service days plus seven insurance days.
		assertTrue(orders("13900060010").contains("\"starttime\":\"" + day(9) + "\",\"endtime\":\"" + day(67) + "\""));
		cal = calendar(detail);
		// Reopened, the calendar shows the new order from day 9 to day 67, with day 7 still free.
		assertEquals(R.color.calendar_free, shown(cal, 7));
		assertEquals(R.color.calendar_booked, shown(cal, 9));
		assertEquals(R.color.calendar_booked, shown(cal, 67));
		assertEquals(R.color.calendar_free, shown(cal, 68));
	}

	@Test
	public void bookNannyByDates() {
		EmployeeDetailActivity detail = profile("13900060020", "1");
		EmployeeYuersaoCalendarActivity cal = calendar(detail);
		assertEquals(R.color.calendar_free, shown(cal, 0));
		// Day 4 lies inside the other employer's order.
		assertEquals(R.color.calendar_booked, shown(cal, 4));
		assertEquals(R.color.calendar_booked, shown(cal, 8));
		pickDate(cal, R.id.tv_starttime, p.plusDays(9));
		pickDate(cal, R.id.tv_endtime, p.plusDays(18)); // ten days, no insurance
		assertEquals(day(18), text(cal, R.id.tv_endtime));
		assertEquals("无", text(cal, R.id.tv_baotime));
		// Days 9 to 18 are ten days: 10 × 200 = 2000.00, with no insurance time.
		assertEquals("2000.00", text(cal, R.id.tv_price));
		CommitOrderActivity confirm = next(cal);
		assertEquals(day(9) + "~" + day(18), text(confirm, R.id.tv_servicetime));
		assertEquals(View.GONE, confirm.findViewById(R.id.layout_baotime).getVisibility());
		assertEquals("2000.00", text(confirm, R.id.tv_price));
		ShadowToast.reset(); // the order is sent in the background
		// The order is placed from the calendar's own buy button, not from the confirm screen.
		click(cal, R.id.btn_buy);
		assertEquals("订单提交成功！", toast());
		cal = calendar(detail);
		assertEquals(R.color.calendar_booked, shown(cal, 9));
		assertEquals(R.color.calendar_booked, shown(cal, 18));
		assertEquals(R.color.calendar_free, shown(cal, 19));
	}

	@Test
	public void confirmAndPay() {
		String tel = "13900060030";
		EmployeeDetailActivity detail = profile(tel, "0");
		EmployeeCalendarActivity cal = calendar(detail);
		tap(cal, 9);
		CommitOrderActivity confirm = next(cal);
		// Stops the calendar as Android would once the confirm screen covers it.
		calendar.pause().stop();
		assertEquals(day(9) + " ~ " + day(34), text(confirm, R.id.tv_servicetime));
		assertEquals("~ 和 " + day(35) + "~" + day(41), text(confirm, R.id.tv_baotime));
		assertEquals("5200 + 245 - 100", text(confirm, R.id.tv_price));
		type(confirm, R.id.tv_note, "请早上到");
		click(confirm, R.id.btn_buy);
		OnlinePayActivity pay = next(confirm);
		assertEquals("雇主下单", text(pay, R.id.pay_subject));
		// The service time shown for payment runs to day 41, the end of the insurance days.
		assertEquals("雇主：李  雇员：王秀兰     服务时间：" + day(9) + "~" + day(41) + "      保险包时间：~ 和 " + day(35) + "~"
				+ day(41) + "     价格：5345.00", text(pay, R.id.pay_body));
		assertEquals("5345.00元", text(pay, R.id.pay_price));
		ShadowToast.reset();
		PayGateway.setPaid(true);
		click(pay, R.id.btn_pay);
		assertEquals("订单提交成功！", toast());
		assertTrue(pay.isFinishing());
		String held = orders(tel);
		// Only after payment is the order stored, with note, price and isbao 1.
		assertTrue(held, held.contains("\"starttime\":\"" + day(9) + "\",\"endtime\":\"" + day(41) + "\",\"price\":\"5345.00\",\"note\":\"请早上到\",\"isbao\":\"1\""));
		ListAdapter before = grid(cal).getAdapter();
		// Restarting the calendar makes it load the days again, now with the paid order.
		cal = loaded(calendar.restart().resume().get(), before); // back on the calendar: it loads again
		assertEquals(R.color.calendar_booked, shown(cal, 9));
		assertEquals(R.color.calendar_booked, shown(cal, 41));
		assertEquals(R.color.calendar_free, shown(cal, 42));
	}

	@Test
	public void dateCalendarShowsAPaidBookingWhenBack() {
		EmployeeDetailActivity detail = profile("13900060070", "1");
		EmployeeYuersaoCalendarActivity cal = calendar(detail);
		pickDate(cal, R.id.tv_starttime, p.plusDays(9));
		pickDate(cal, R.id.tv_endtime, p.plusDays(18));
		CommitOrderActivity confirm = next(cal);
		calendar.pause().stop();
		click(confirm, R.id.btn_buy);
		OnlinePayActivity pay = next(confirm);
		ShadowToast.reset();
		PayGateway.setPaid(true);
		click(pay, R.id.btn_pay);
		assertEquals("订单提交成功！", toast());
		ListAdapter before = grid(cal).getAdapter();
		// The date calendar reloads on return as well and shows the paid days 9 to 18 as booked.
		cal = loaded(calendar.restart().resume().get(), before); // back on the calendar: it loads again
		assertEquals(R.color.calendar_booked, shown(cal, 9));
		assertEquals(R.color.calendar_booked, shown(cal, 18));
	}

	@Test
	public void meetAndPay() {
		String tel = "13900060040";
		EmployeeDetailActivity detail = profile(tel, "1");
		click(detail, R.id.btn_meet);
		MeetDetialActivity meet = next(detail);
		assertEquals("王秀兰", text(meet, R.id.tv_name));
		assertEquals("139xxxxxx41", text(meet, R.id.tv_tel)); // her phone 13900060041
		pickDate(meet, R.id.tv_time, p.plusDays(2));
		type(meet, R.id.tv_address, "东城区咖啡馆");
		type(meet, R.id.tv_liuyan, "带上证书");
		click(meet, R.id.btn_meet);
		clickDialog(R.id.btn_left); // 约见保姆需支付50.00元服务费！ 确定
		OnlinePayActivity pay = next(meet);
		assertEquals("预约保姆见面", text(pay, R.id.pay_subject));
		assertEquals("雇主：李约见保姆：王秀兰  时间：" + day(2) + "  地点：东城区咖啡馆  雇主留言：带上证书", text(pay, R.id.pay_body));
		assertEquals("50.00元", text(pay, R.id.pay_price));
		ShadowToast.reset();
		PayGateway.setPaid(true);
		click(pay, R.id.btn_pay);
		assertEquals("预约成功！", toast());
		MoreActivity more = tab(main, "tab_more");
		click(more, R.id.btn_reminder);
		ReminderActivity memos = next(more);
		ListView list = (ListView) memos.findViewById(R.id.listview_reminder);
		// The paid meeting becomes the only memo in the reminder list.
		until(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.seetime).contains(day(2)));
		assertTrue(text(row, R.id.context).contains("带上证书"));
	}

	@Test
	public void calendarsRefuse() {
		EmployeeDetailActivity detail = profile("13900060050", "0");
		EmployeeCalendarActivity cal = calendar(detail);
		ShadowToast.reset();
		click(cal, R.id.btn_buy);
		assertEquals("请选择商品！", toast());
		// Day 1 plus 26 days would cover the booked days 3 to 5, so the range is refused and no
		// price is shown.
		tap(cal, 1); // P+3..P+5 booked inside the month
		assertEquals(NO_TIME, toast());
		assertEquals("", text(cal, R.id.tv_price));
		// Day 60 plus 25 is day 85, past the last published day 74.
		tap(cal, 60); // fewer than 26 published days left
		assertEquals(NO_TIME, toast());
		click(cal, R.id.btn_buy);
		assertEquals("请选择商品！", toast());
	}

	@Test
	public void todayBeforeTheDaysHaveLoaded() {
		EmployeeDetailActivity detail = profile("13900060080", "0");
		click(detail, R.id.btn_calendar);
		EmployeeCalendarActivity cal = Robolectric.buildActivity(EmployeeCalendarActivity.class,
				shadowOf(detail).getNextStartedActivity()).create().get();
		// Menu item 1 jumps to today before the days from the load started by create() have
		// arrived.
		shadowOf(cal).clickMenuItem(1); // 今天, while the days are still on their way
		LocalDate today = LocalDate.now();
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月\t", text(cal, R.id.tv_month));
		// Waits for the load that create() started, then checks that day P shows as free.
		cal = loaded(cal, grid(cal).getAdapter());
		assertEquals(R.color.calendar_free, shown(cal, 0));
	}

	@Test
	public void dateRangeRefusedAndUnpaidCommitsNothing() {
		String tel = "13900060060";
		EmployeeDetailActivity detail = profile(tel, "1");
		EmployeeYuersaoCalendarActivity cal = calendar(detail);
		ShadowToast.reset();
		click(cal, R.id.btn_buy);
		assertEquals("请选择商品！", toast());
		// An end date alone is refused before any start date is set.
		pickDate(cal, R.id.tv_endtime, p.plusDays(9));
		assertEquals("请先选择开始日期！", toast());
		pickDate(cal, R.id.tv_starttime, p.plusDays(9));
		// The same day as start and end is refused.
		pickDate(cal, R.id.tv_endtime, p.plusDays(9));
		assertEquals("开始时间必须结束时间早！", toast());
		pickDate(cal, R.id.tv_starttime, p.plusDays(1));
		// Days 1 to 6 overlap the other employer's days 3 to 5.
		pickDate(cal, R.id.tv_endtime, p.plusDays(6));
		assertEquals(NO_TIME, toast());
		pickDate(cal, R.id.tv_starttime, p.plusDays(9));
		pickDate(cal, R.id.tv_endtime, p.plusDays(18));
		CommitOrderActivity confirm = next(cal);
		click(confirm, R.id.btn_buy);
		OnlinePayActivity pay = next(confirm);
		// The paid flag is not set in this test, so the payment fails.
		click(pay, R.id.btn_pay);
		assertEquals("支付未完成", toast());
		settle();
		// The unpaid booking leaves no order for day 9.
		assertTrue(!orders(tel).contains(day(9)));
		click(detail, R.id.btn_meet);
		MeetDetialActivity meet = next(detail);
		click(meet, R.id.btn_meet);
		assertEquals("请输入见面时间！", toast());
		pickDate(meet, R.id.tv_time, p.plusDays(2));
		click(meet, R.id.btn_meet);
		assertEquals("请输入见面地点！", toast());
		type(meet, R.id.tv_address, "东城区咖啡馆");
		click(meet, R.id.btn_meet);
		clickDialog(R.id.btn_left);
		pay = next(meet);
		click(pay, R.id.btn_pay);
		assertEquals("支付未完成", toast());
		settle();
		// The unpaid meeting leaves the memo list empty.
		assertTrue(call("findmemorandumlist", "tel", tel, "type", "2").contains("<returninfo>[]<"));
	}
}
