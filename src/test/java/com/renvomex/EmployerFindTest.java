/*
 * Drives the employer's screens under Robolectric against the test service that AppTest provides,
 * in `service`. Each test first creates data through direct service calls: accounts, agencies,
 * nannies, free periods ("goods"), orders and comments. It then logs in as the employer and works
 * through the map tab, the search tab, a nanny's profile, the more-details screen, the ratings
 * screen and the slot list, checking the text shown, the toasts and the intents started. The data
 * helpers depend on each other in order: an agency's id is passed to the nannies it employs, and a
 * nanny must exist before she is published or ordered. Failure paths come from deleting data
 * part-way through, from service.stop(), or from replyAlways with a short reply.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.renvomex.activity.CommentActivity;
import com.renvomex.activity.EmployeeDetailActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.MapEmployeeActivity;
import com.renvomex.activity.MeetDetialActivity;
import com.renvomex.activity.MoreDetialActivity;
import com.renvomex.activity.NearbyShopActivity;
import com.renvomex.activity.PersonListActivity;
import com.renvomex.activity.SearchActivity;
import com.renvomex.app.R;
import com.renvomex.clander.EmployeeYuersaoCalendarActivity;
import com.renvomex.map.OfflineDemo;
import com.renvomex.utils.CommonUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1-6: an employer finds nannies and agencies on the map and by search, and reads a profile. */
public class EmployerFindTest extends AppTest {
	/**
	 * The one password of every account created here; each register and login call sends it
	 * through CommonUtil.md5.
	 */
	private static final String PWD = "123456";
	/**
	 * The employer's phone number serves as the account, the tel field and the usertel of orders,
	 * so later checks compare intent extras and order queries against it.
	 */
	private static final String EMPLOYER = "13906100001";
	/**
	 * Every day offset in these tests, from day(n) and from the date pickers, counts from this one
	 * value, which is fixed when the class loads.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/**
	 * Runs before each test, so every test starts with this employer registered, with empty lat
	 * and lon.
	 */
	@Before
	public void seedEmployer() {
		register("registuserinfor", EMPLOYER, "tel", EMPLOYER, "pwd", CommonUtil.md5(PWD), "name", "李雇主", "age", "30", "sex", "0",
				"address", "东城区二号", "iconimg", "", "lat", "", "lon", "", "provincesid", "11", "cityid", "1101", "districtid", "110101");
	}

	private MainTabActivity employer() {
		// Logs in through the employer login type and returns the main tab screen whose tabs the
		// tests open.
		return login(R.id.login_type_employer, EMPLOYER, PWD);
	}

	private String agency(String tel, String name, String lat, String lon) {
		// The given lat and lon decide where the agency's marker sits on the map; nannyProfile
		// passes empty ones.
		register("registcompany", tel, "phonenumber", tel, "pwd", CommonUtil.md5(PWD), "name", name, "workarea", "北京",
				"address", "东城区中介路1号", "logoimg", "", "registerimg", "", "lat", lat, "lon", lon,
				"provincesid", "11", "cityid", "1101", "districtid", "110101");
		// Role "1" logs in as the agency; nannies take the returned id as their agentid.
		return id(tel, "1");
	}

	/** A nanny: k holds type, agent, lat, lon, age, workyears, province, city, dayprice[, certificateimg]; returns her id. */
	private String nanny(String tel, String name, String... k) {
		// Worked example: nearNanny passes "1", agent, "39.913", "116.400", "35", "5", "11",
		// "1101", "200", cert, so k[0]=type, k[4]=age 35, k[8]=dayprice 200 and, with ten values,
		// k[9] becomes certificateimg.
		register("registbabysitter", tel, "phonenumber", tel, "pwd", CommonUtil.md5(PWD), "name", name, "age", k[4], "gender", "0",
				"idnumber", "110101198001011234", "workarea", "北京", "address", name + "家", "agentid", k[1], "train", "育婴师",
				"type", k[0], "lat", k[2], "lon", k[3], "provincesid", k[6], "cityid", k[7], "districtid", "", "workyears", k[5],
				"certificateimg", k.length > 9 ? k[9] : "");
		String id = id(tel, "0");
		// The day price is set by a separate call after registration; its 200 later shows in the
		// slot lines and in the calendar's priceperunit extra.
		ok(call("updatebabysitterprice", "bid", id, "dayprice", k[8]));
		return id;
	}

	/** The nanny near the phone, of agency {@code agent}, free from day 1 to 30; "" certificate = none. */
	private String nearNanny(String agent, String cert) {
		// Uses a fixed phone, so only one near nanny can exist per test; she is type "1", aged 35,
		// with 5 work years and a day price of 200.
		String id = nanny("13906100003", "王秀兰", "1", agent, "39.913", "116.400", "35", "5", "11", "1101", "200", cert);
		publish(id, "13906100003", 1, 30);
		return id;
	}

	private String id(String tel, String role) {
		// Logs in with the given role and reads the id field of the reply; the roles used here are
		// "0" nanny, "1" agency and "2" employer.
		return field(call("login", "phonenumber", tel, "pwd", CommonUtil.md5(PWD), "logintype", role), "id");
	}

	private static String day(int n) {
		// LocalDate.toString gives the ISO yyyy-MM-dd form; day(0) is today and day(12) is twelve
		// days later.
		return TODAY.plusDays(n).toString();
	}

	private void publish(String id, String tel, int from, int to) {
		// The goods carry price "0", yet the slot list later shows 200, the nanny's day price.
		ok(call("addgoods", "babysitterbyid", id, "tel", tel, "price", "0", "starttime", day(from), "endtime", day(to)));
	}

	/** The employer orders days from..to of nanny id; she then makes the moves (3 confirm, 4 start, 5 end, 6 refuse). */
	private String order(String id, int from, int to, String... moves) {
		// Orders as the employer registered before each test.
		return order(EMPLOYER, id, from, to, moves);
	}

	/** The same for the employer of phone tel. */
	private String order(String tel, String id, int from, int to, String... moves) {
		// The order is committed without insurance and with an empty note and price; without moves
		// it stays as committed.
		ok(call("commitorder", "usertel", tel, "bid", id, "isbao", "0", "note", "", "price", "", "starttime", day(from), "endtime", day(to)));
		String orderid = field(call("finduserorder", "usertel", tel, "type", "1"), "orderid"); // newest first
		// Moves are applied in the given order with the nanny as userid; "3","4","5" confirms,
		// starts and ends an order, which the tests do before calling commentorder.
		for (String t : moves)
			ok(call("editorderinforstate", "orderid", orderid, "userid", id, "type", t, "msg", ""));
		return orderid;
	}

	/** The markers the map shows, once the service's reply has put them there. */
	private ItemizedOverlay<?> markers(MapView map) {
		// Markers appear only after the service replies, so this waits for an ItemizedOverlay and
		// returns the first one; it may hold zero items.
		until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof ItemizedOverlay));
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlay)
				return (ItemizedOverlay<?>) o;
		throw new AssertionError("no markers");
	}

	/** Taps the map where marker i is, as a finger would. */
	private void tapMarker(MapView map, int i) {
		// Projects the marker's geographic point to screen pixels with the map's current
		// projection; the null argument lets toPixels create the Point.
		Point p = map.getProjection().toPixels(markers(map).getItem(i).getPoint(), null);
		long t = SystemClock.uptimeMillis();
		// Sends a down event and then, 50 ms later, an up event at the same pixel, which makes a
		// tap rather than a drag; settle lets the popup update.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		settle();
	}

	/** Taps the marker whose popup shows {@code name}. */
	private void tapMarkerNamed(NearbyShopActivity nearby, String name) {
		MapView map = (MapView) nearby.findViewById(R.id.bmapView);
		// Tries the markers in index order, reading the overlay again each time, and stops at the
		// first whose popup name matches; with the name on marker 1, it taps 0, sees no match,
		// then taps 1 and returns.
		for (int i = 0; i < markers(map).size(); i++) {
			tapMarker(map, i);
			if (name.equals(text(nearby, R.id.shop_name)))
				return;
		}
		throw new AssertionError("no marker for " + name);
	}

	/** Waits until the profile shows her name, that is until its detail has come. */
	private EmployeeDetailActivity loaded(EmployeeDetailActivity detail) {
		// tv_name stays empty until the detail reply arrives; profileNotLoaded does not use this
		// helper because there the name never fills.
		until(() -> !text(detail, R.id.tv_name).isEmpty());
		return detail;
	}

	/** On the map tab, taps the marker of {@code name} and then the name in its popup; returns the screen it opens. */
	private <T extends Activity> T fromMap(MainTabActivity main, String name) {
		// Opens the map tab, taps the marker, taps the popup's name, and returns the screen that
		// tap started from the main activity.
		NearbyShopActivity nearby = tab(main, "tab_map");
		tapMarkerNamed(nearby, name);
		click(nearby, R.id.shop_name);
		return next(main);
	}

	/**
	 * One nanny is close and one is far away; only she and the agency are expected as markers.
	 */
	@Test
	public void nearbyMap() {
		String agent = agency("13906100002", "安心家政", "39.918", "116.408");
		// Agent "0" means no agency.
		String near = nanny("13906100003", "王秀兰", "1", "0", "39.913", "116.400", "35", "5", "11", "1101", "200");
		nanny("13906100004", "远方姨", "1", "0", "31.23", "121.47", "35", "5", "11", "1101", "200");
		MainTabActivity main = employer();
		NearbyShopActivity nearby = tab(main, "tab_map");
		MapView map = (MapView) nearby.findViewById(R.id.bmapView);
		assertEquals(2, markers(map).size());

		tapMarkerNamed(nearby, "王秀兰");
		// The popup shows the phone in parentheses and the address as registered, which is the
		// name followed by 家.
		assertEquals("(13906100003)", text(nearby, R.id.shop_tel));
		assertEquals("王秀兰家", text(nearby, R.id.shop_address));
		click(nearby, R.id.shop_name);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EmployeeDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping a nanny's name opens her profile, with her id as the employeeid extra.
		assertEquals(near, intent.getStringExtra("employeeid"));

		click(nearby, R.id.phonecall);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:13906100003", intent.getDataString());

		// directions: without the maps app the screen says so; with it, a route from here to her
		click(nearby, R.id.navigation);
		// Picks item 0 of the choice dialog; with no maps app installed, the next dialog carries
		// the message checked below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("您尚未安装谷歌地图app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Registering this package with the shadow package manager makes the app count as
		// installed, so the same tap then starts a VIEW intent.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(nearby.getPackageManager()).installPackage(maps);
		click(nearby, R.id.navigation);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The route starts at 39.915,116.404 and ends at her 39.913,116.4; both ends go through
		// the CommonUtil BD09-to-GCJ02 conversions, and the URL ends with hl=zh.
		assertEquals("http://maps.google.com/maps?saddr=" + CommonUtil.Convert_BD09_To_GCJ02_Lat(39.915, 116.404) + ","
				+ CommonUtil.Convert_BD09_To_GCJ02_Lng(39.915, 116.404) + "&daddr=" + CommonUtil.Convert_BD09_To_GCJ02_Lat(39.913, 116.4)
				+ "," + CommonUtil.Convert_BD09_To_GCJ02_Lng(39.913, 116.4) + "&hl=zh", intent.getDataString());

		tapMarkerNamed(nearby, "安心家政");
		assertEquals("(13906100002)", text(nearby, R.id.shop_tel));
		click(nearby, R.id.shop_name);
		intent = shadowOf(main).getNextStartedActivity();
		// The agency's popup name opens its staff screen, with its id as the agentid extra.
		assertEquals(MapEmployeeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(agent, intent.getStringExtra("agentid"));

		// offline maps: a city downloads through the map stand-in and then shows as downloaded
		click(nearby, R.id.offlinemap);
		OfflineDemo offline = next(main);
		ListView cities = (ListView) offline.findViewById(R.id.allcitylist);
		// The first row of the full city list starts with the Beijing entry.
		assertTrue(((TextView) cities.getAdapter().getView(0, null, cities)).getText().toString().startsWith("北京市"));
		cities.performItemClick(null, 0, 0);
		assertEquals("开始下载：北京市", toast());
		ListView local = (ListView) offline.findViewById(R.id.localmaplist);
		// Right after the tap, the local list shows one row at 0%.
		assertEquals(Arrays.asList("下载中 0%"), rows(local, R.id.ratio));
		// Advances the main looper by 3 seconds so the download can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("已下载"), rows(local, R.id.ratio));
	}

	/**
	 * The agency has one nanny of each type; a third nanny belongs to no agency and must not be
	 * listed.
	 */
	@Test
	public void agencyNannies() {
		String agent = agency("13906100002", "安心家政", "39.918", "116.408");
		nanny("13906100021", "月嫂甲", "0", agent, "", "", "45", "8", "11", "1101", "300");
		String nanny = nanny("13906100022", "育儿嫂乙", "1", agent, "", "", "38", "4", "11", "1101", "200");
		nanny("13906100023", "独立姨", "1", "0", "", "", "40", "4", "11", "1101", "200"); // of no agency
		MainTabActivity main = employer();
		MapEmployeeActivity staff = fromMap(main, "安心家政");
		// In this screen, type "0" rows land in listview_baby and type "1" rows in listview_moon.
		ListView yuesao = (ListView) staff.findViewById(R.id.listview_baby), yuersao = (ListView) staff.findViewById(R.id.listview_moon);
		// The two lists fill from separate replies, so the test waits for both.
		until(() -> !rows(yuesao, R.id.data_name).isEmpty() && !rows(yuersao, R.id.data_name).isEmpty());

		// the 月嫂 tab first: her row with the phone masked
		assertEquals(View.VISIBLE, yuesao.getVisibility());
		assertEquals(Arrays.asList("月嫂甲"), rows(yuesao, R.id.data_name));
		assertEquals(Arrays.asList("月嫂甲家"), rows(yuesao, R.id.data_place));
		// Gender "0" shows as two spaces followed by 女.
		assertEquals(Arrays.asList("  女"), rows(yuesao, R.id.data_gender));
		assertEquals(Arrays.asList("45"), rows(yuesao, R.id.data_age));
		// Masking keeps the first 3 and last 2 digits: 13906100021 becomes 139, six x's, then 21.
		assertEquals(Arrays.asList("139xxxxxx21"), rows(yuesao, R.id.data_mobile));
		// tab_baby shows the type "1" list and hides the other one.
		click(staff, R.id.tab_baby);
		assertEquals(View.VISIBLE, yuersao.getVisibility());
		assertEquals(View.GONE, yuesao.getVisibility());
		assertEquals(Arrays.asList("育儿嫂乙"), rows(yuersao, R.id.data_name));
		assertEquals(Arrays.asList("139xxxxxx22"), rows(yuersao, R.id.data_mobile));

		yuersao.performItemClick(null, 0, 0);
		EmployeeDetailActivity detail = loaded(next(staff));
		assertEquals(nanny, detail.getIntent().getStringExtra("employeeid"));
		// The profile shows only the first character of the name plus 阿姨: 育儿嫂乙 becomes 育阿姨.
		assertEquals("姓名：育阿姨", text(detail, R.id.tv_name));
	}

	@Test
	public void mapAndAgencyWithoutService() {
		agency("13906100002", "安心家政", "39.918", "116.408");
		MainTabActivity main = employer();
		NearbyShopActivity nearby = tab(main, "tab_map");
		tapMarkerNamed(nearby, "安心家政");
		click(nearby, R.id.shop_name);
		// The service stops after the tap but before next(main) builds the staff screen, so that
		// screen's load fails.
		service.stop();
		MapEmployeeActivity staff = next(main);
		assertEquals("连接服务器异常！", toast());
		assertEquals(0, ((ListView) staff.findViewById(R.id.listview_baby)).getCount());
		assertEquals(0, ((ListView) staff.findViewById(R.id.listview_moon)).getCount());

		// Reopening the map tab with the service down gives a different toast, and the markers
		// overlay holds zero items.
		nearby = tab(main, "tab_map");
		assertEquals("网络连接失败，请稍后重试！", toast());
		assertEquals(0, markers((MapView) nearby.findViewById(R.id.bmapView)).size());
	}

	@Test
	public void searchFilters() {
		// each nanny but the first fails one filter: type, price, age, work years, order count, free days, city
		String[][] seeds = { { "11", "陈美玲", "1", "200", "35", "5", "4403", "30", "1" }, { "12", "月嫂甲", "0", "200", "35", "5", "4403", "30", "1" },
				{ "13", "贵姨", "1", "300", "35", "5", "4403", "30", "1" }, { "14", "老姨", "1", "200", "50", "5", "4403", "30", "1" },
				{ "15", "新姨", "1", "200", "35", "1", "4403", "30", "1" }, { "16", "闲姨", "1", "200", "35", "5", "4403", "30", "0" },
				{ "17", "忙姨", "1", "200", "35", "5", "4403", "5", "1" }, { "18", "广州姨", "1", "200", "35", "5", "4401", "30", "1" } };
		// Keeps only the first id, that of 陈美玲, the only seed expected to pass every filter.
		String hit = null;
		// Seed columns: phone suffix, name, type, day price, age, work years, city, last free day,
		// and whether she has an order.
		for (String[] s : seeds) {
			String tel = "139061000" + s[0];
			// Agency "0", empty coordinates and province "44"; the city comes from the seed.
			String id = nanny(tel, s[1], s[2], "0", "", "", s[4], s[5], "44", s[6], s[3]);
			publish(id, tel, 1, Integer.parseInt(s[7]));
			// A confirmed order on days 1..2 gives one order done and keeps days 10..12 free; 闲姨,
			// with "0", has no order.
			if (s[8].equals("1"))
				order(id, 1, 2, "3");
			hit = hit == null ? id : hit;
		}
		SearchActivity search = tab(employer(), "tab_search");
		// After choosing, the field shows province and city joined by two spaces.
		region(search, "广东省", "深圳市");
		assertEquals("广东省  深圳市", text(search, R.id.et_workplace));
		click(search, R.id.search_right); // 育儿嫂
		type(search, R.id.et_price1, "100");
		type(search, R.id.et_price2, "250");
		pickDate(search, R.id.tv_period1, TODAY.plusDays(10));
		pickDate(search, R.id.tv_period2, TODAY.plusDays(12));
		assertEquals(day(12), text(search, R.id.tv_period2));
		type(search, R.id.et_age1, "30");
		type(search, R.id.et_age2, "40");
		type(search, R.id.et_receive, "1"); // orders done, at least
		type(search, R.id.et_workyears, "3");
		// Each other seed fails one filter: 贵姨 at 300 is above 250, 老姨 at 50 is above 40, 新姨 with
		// 1 year is below 3, and 忙姨, free only up to day 5, misses days 10..12.
		click(search, R.id.btn_search);
		PersonListActivity found = next(search);
		ListView list = (ListView) found.findViewById(R.id.listview_employee);
		until(() -> !rows(list, R.id.order_peoplename).isEmpty());
		assertEquals(Arrays.asList("陈阿姨"), rows(list, R.id.order_peoplename));
		// In these rows, order_period holds the address, order_place the age and order_price the
		// masked phone.
		assertEquals(Arrays.asList("陈美玲家"), rows(list, R.id.order_period));
		assertEquals(Arrays.asList("  35岁"), rows(list, R.id.order_place));
		assertEquals(Arrays.asList("139xxxxxx11"), rows(list, R.id.order_price));
		list.performItemClick(null, 1, 0); // row 0 is the pull header
		Intent intent = shadowOf(found).getNextStartedActivity();
		assertEquals(EmployeeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(hit, intent.getStringExtra("employeeid"));
	}

	@Test
	public void searchPages() {
		// Eleven nannies with phones 13906100201..211; i%2 alternates type "1" and "0", and since
		// no type is chosen both kinds are listed.
		for (int i = 1; i <= 11; i++)
			nanny(String.format("139061002%02d", i), "苏姨" + i, i % 2 + "", "0", "", "", "40", "5", "32", "3201", "200");
		// This nanny is in city 3205, so she stays out of the 3201 results: 11 rows in all.
		nanny("13906100212", "苏州姨", "1", "0", "", "", "40", "5", "32", "3205", "200");
		SearchActivity search = tab(employer(), "tab_search");
		region(search, "江苏省", "南京市");
		click(search, R.id.btn_search);
		PersonListActivity found = next(search);
		ListView list = (ListView) found.findViewById(R.id.listview_employee);
		List<String> first = new ArrayList<String>();
		// The first page is ten rows, with masked suffixes 01 to 10.
		for (int i = 1; i <= 10; i++)
			first.add(String.format("139xxxxxx%02d", i));
		until(() -> !rows(list, R.id.order_price).isEmpty());
		assertEquals(first, rows(list, R.id.order_price));

		list.findViewById(R.id.xlistview_footer_content).performClick(); // load more: the next page follows the first
		// Lets the next-page request and its posted updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<String> both = new ArrayList<String>(first);
		both.add("139xxxxxx11");
		until(() -> rows(list, R.id.order_price).size() > 10);
		assertEquals(both, rows(list, R.id.order_price));

		// The drag goes down at y=10, moves in 30-pixel steps to 400 and lifts there; the refresh
		// brings back exactly page 1's ten rows.
		long t = SystemClock.uptimeMillis(); // pull down (back to the top first): page 1 again
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> rows(list, R.id.order_price).size() == 10);
		assertEquals(first, rows(list, R.id.order_price));
	}

	/** Taps search; asserts the toasts it shows and that it opens no list. */
	private void searchRefused(SearchActivity search, String... messages) {
		// Clears earlier toasts so that only this tap's toasts are counted.
		ShadowToast.reset();
		click(search, R.id.btn_search);
		for (String m : messages)
			assertTrue(m, ShadowToast.showedToast(m));
		// Matching the count proves that no toast beyond the expected ones appeared.
		assertEquals(messages.length, ShadowToast.shownToastCount());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void searchChecks() {
		SearchActivity search = tab(employer(), "tab_search");
		// With no region chosen, only the region toast is shown.
		searchRefused(search, "服务地点要选择到区(县)级！");
		region(search, "北京市"); // its only city follows
		assertEquals("北京市", text(search, R.id.et_workplace));
		String price = "请选择正确价格范围！", time = "请选择正确时间范围！", age = "请选择正确年龄范围！";
		type(search, R.id.et_price1, "300"); // one end only
		pickDate(search, R.id.tv_period1, TODAY.plusDays(12)); // a start after its end
		pickDate(search, R.id.tv_period2, TODAY.plusDays(10));
		type(search, R.id.et_age1, "40"); // the wrong way round
		type(search, R.id.et_age2, "30");
		// All three toasts come from one tap, so once a region is set, one failing range does not
		// hide the others.
		searchRefused(search, price, time, age);
		// Second round: the price is now 300 to 100 and the age is 40 to empty, while the dates
		// are still reversed.
		type(search, R.id.et_price2, "100"); // the wrong way round
		type(search, R.id.et_age2, ""); // one end only
		searchRefused(search, price, time, age);
	}

	@Test
	public void nannyProfile() {
		// The agency has empty coordinates; only the nanny is found on the map.
		String nanny = nearNanny(agency("13906100002", "安心家政", "", ""), "");
		// One confirmed and one refused order give the yes and no counts of 1 and 1 checked below.
		order(nanny, 1, 2, "3");
		order(nanny, 3, 4, "6");
		MainTabActivity main = employer();
		EmployeeDetailActivity detail = loaded(fromMap(main, "王秀兰"));
		assertEquals("姓名：王阿姨", text(detail, R.id.tv_name));
		// The id number shows as its first four characters followed by three dots.
		assertEquals("1101...", text(detail, R.id.tv_id));
		assertEquals("35", text(detail, R.id.tv_age));
		assertEquals("女", text(detail, R.id.tv_gender));
		assertEquals("王秀兰家", text(detail, R.id.tv_address));
		assertEquals("139xxxxxx03", text(detail, R.id.tv_mobile));
		// The company line shows the agency's name, found through her agentid.
		assertEquals("安心家政", text(detail, R.id.tv_company));
		assertEquals("育婴师", text(detail, R.id.tv_train));
		assertEquals("1", text(detail, R.id.tv_yesordercount));
		assertEquals("1", text(detail, R.id.tv_noordercount));

		click(detail, R.id.btn_calendar); // a 育儿嫂's calendar
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(EmployeeYuersaoCalendarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(nanny, intent.getStringExtra("employeeid"));
		assertEquals("王秀兰", intent.getStringExtra("employeename"));
		// priceperunit carries the day price set by updatebabysitterprice.
		assertEquals("200", intent.getStringExtra("priceperunit"));
		click(detail, R.id.more_detial);
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MoreDetialActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13906100003", intent.getStringExtra("tel"));
		click(detail, R.id.btn_comment);
		assertEquals(CommentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		click(detail, R.id.btn_meet);
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(MeetDetialActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("李雇主", intent.getStringExtra("username"));
		assertEquals(EMPLOYER, intent.getStringExtra("usertel"));
		// userid is the employer's id, read through a role "2" login.
		assertEquals(id(EMPLOYER, "2"), intent.getStringExtra("userid"));
		assertEquals("50", intent.getStringExtra("pricesee"));
		assertEquals("王秀兰", intent.getStringExtra("employeename"));
		assertEquals("13906100003", intent.getStringExtra("employeetel"));
		assertEquals(nanny, intent.getStringExtra("employeeid"));
	}

	@Test
	public void profileNotLoaded() {
		String nanny = nearNanny("0", "");
		MainTabActivity main = employer();
		NearbyShopActivity nearby = tab(main, "tab_map");
		tapMarkerNamed(nearby, "王秀兰");
		ok(call("deletebabysitterbyid", "babysitterbyid", nanny)); // gone meanwhile
		click(nearby, R.id.shop_name);
		// The screen is built after the deletion, so its detail load reports that she no longer
		// exists.
		EmployeeDetailActivity detail = next(main);
		assertEquals("保姆不存在", toast());
		assertEquals("", text(detail, R.id.tv_name));
		click(detail, R.id.btn_meet);
		assertEquals("系统错误，请稍后再试！", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Each of these buttons, like meet, only shows the system error toast while her detail is
		// missing.
		for (int b : new int[] { R.id.btn_calendar, R.id.tv_commodity, R.id.more_detial, R.id.btn_comment }) {
			click(detail, b); // nor her calendar, slots, more details or ratings
			assertEquals("系统错误，请稍后再试！", toast());
		}
		assertNull(shadowOf(detail).getNextStartedActivity());

		service.stop();
		// With the service down, the reopened profile shows the network toast, and the calendar is
		// still refused.
		click(nearby, R.id.shop_name);
		detail = next(main);
		assertEquals("网络连接失败，请稍后重试！", toast());
		click(detail, R.id.btn_calendar);
		assertEquals("系统错误，请稍后再试！", toast());

		replyAlways("<returncode>1</returncode><returninfo>[{}]</returninfo>"); // a reply without her fields
		click(nearby, R.id.shop_name);
		detail = next(main);
		// Lets the short reply be handled before the name is read; a reply without her fields
		// leaves the name empty.
		settle();
		assertEquals("", text(detail, R.id.tv_name));
		click(detail, R.id.more_detial);
		assertEquals("系统错误，请稍后再试！", toast());
	}

	@Test
	public void moreAboutANannyGoneMeanwhile() {
		String nanny = nearNanny("0", "");
		EmployeeDetailActivity detail = loaded(fromMap(employer(), "王秀兰"));
		// The profile is already loaded, so only the more-details request sees her as gone.
		ok(call("deletebabysitterbyid", "babysitterbyid", nanny));
		click(detail, R.id.more_detial);
		MoreDetialActivity more = next(detail);
		assertEquals("保姆不存在", toast());
		settle();
		assertEquals(0, ((ListView) more.findViewById(R.id.assess_list)).getCount());

		replyAlways("<returncode>1</returncode><returninfo>[{\"files\":[],\"assessinginfos\":[]}]</returninfo>"); // no ratings
		click(detail, R.id.more_detial);
		more = next(detail);
		settle();
		// Unlike a new nanny, whose lists show one placeholder row, empty arrays here leave the
		// certificate list with no rows.
		assertEquals(0, ((ListView) more.findViewById(R.id.certificate_list)).getCount());
	}

	@Test
	public void moreAboutNanny() {
		// Two bar-separated entries give two certificate rows, numbered 1 and 2, each followed by
		// a date.
		String nanny = nearNanny("0", "YWJj|YWJj"); // two certificate photos
		String done = order(nanny, 1, 2, "3", "4", "5");
		// The comment needs the order ended first; its star string holds seven values.
		ok(call("commentorder", "orderid", done, "tel", EMPLOYER, "message", "阿姨很用心", "star", "4|4|4|4|5|5|3", "type", "0"));
		EmployeeDetailActivity detail = loaded(fromMap(employer(), "王秀兰"));
		click(detail, R.id.more_detial);
		MoreDetialActivity more = next(detail);
		until(() -> !rows((ListView) more.findViewById(R.id.certificate_list), R.id.name).isEmpty());
		List<String> certs = rows((ListView) more.findViewById(R.id.certificate_list), R.id.name);
		assertEquals(2, certs.size());
		// Each certificate row is its number, two spaces, then a yyyy-MM-dd date.
		assertTrue(certs.get(0), certs.get(0).matches("资格证书1  \\d{4}-\\d\\d-\\d\\d"));
		assertTrue(certs.get(1), certs.get(1).matches("资格证书2  \\d{4}-\\d\\d-\\d\\d"));
		ListView reviews = (ListView) more.findViewById(R.id.appraise_list);
		assertTrue(rows(reviews, R.id.name).get(0).startsWith("阿姨很用心  "));
		// Tapping a review opens a dialog with its text and the date in parentheses.
		reviews.performItemClick(null, 0, 0);
		String shown = dialogMessage();
		assertTrue(shown, shown.matches("阿姨很用心\\(\\d{4}-\\d\\d-\\d\\d\\)"));
		// From stars 4|4|4|4|5|5|3, the three summary lines are expected to read 4.0, 5.0 and 3.0.
		assertEquals(Arrays.asList("专业技能:4.0", "服务态度:5.0", "沟通表达:3.0"), rows((ListView) more.findViewById(R.id.assess_list), R.id.name));
	}

	@Test
	public void moreAboutNewNannyAndOffline() {
		nearNanny("0", "");
		EmployeeDetailActivity detail = loaded(fromMap(employer(), "王秀兰"));
		click(detail, R.id.more_detial);
		MoreDetialActivity more = next(detail);
		ListView certs = (ListView) more.findViewById(R.id.certificate_list);
		until(() -> !rows(certs, R.id.name).isEmpty());
		// A nanny with no certificates or reviews gets one placeholder row in each list, and zero
		// scores.
		assertEquals(Arrays.asList("无  0000-00-00"), rows((ListView) more.findViewById(R.id.certificate_list), R.id.name));
		ListView reviews = (ListView) more.findViewById(R.id.appraise_list);
		assertEquals(Arrays.asList("无  0000-00-00"), rows(reviews, R.id.name));
		reviews.performItemClick(null, 0, 0);
		assertEquals("无(0000-00-00)", dialogMessage());
		assertEquals(Arrays.asList("专业技能:0.0", "服务态度:0.0", "沟通表达:0.0"), rows((ListView) more.findViewById(R.id.assess_list), R.id.name));

		// With the service stopped, reopening more details gives the network toast and an empty
		// score list.
		service.stop();
		click(detail, R.id.more_detial);
		more = next(detail);
		assertEquals("网络连接失败，请稍后重试！", toast());
		assertEquals(0, ((ListView) more.findViewById(R.id.assess_list)).getCount());
	}

	/**
	 * The seven rating bars, in the same order as the seven values of a star string.
	 */
	private static final int[] BARS = { R.id.ratebar_chanfu, R.id.ratebar_kainai, R.id.ratebar_yuezican, R.id.ratebar_xizao,
			R.id.ratebar_xixin, R.id.ratebar_weisheng, R.id.ratebar_yuyan };

	private static void assertBars(CommentActivity ratings, float... stars) {
		// Compares exactly, with delta 0; stars must hold at least seven values.
		for (int i = 0; i < BARS.length; i++)
			assertEquals(stars[i], ((RatingBar) ratings.findViewById(BARS[i])).getRating(), 0);
	}

	@Test
	public void ratingsScreenShowsTheReviewsOfTheNannyShown() {
		String nanny = nearNanny("0", "");
		// A second nanny nearby, whose one review must not mix into the first nanny's scores.
		String other = nanny("13906100005", "赵秀英", "1", "0", "39.914", "116.401", "40", "5", "11", "1101", "200");
		publish(other, "13906100005", 1, 30);
		// A second employer, so that the first nanny has two reviews from different accounts.
		register("registuserinfor", "13906100009", "tel", "13906100009", "pwd", CommonUtil.md5(PWD), "name", "周雇主", "age", "40",
				"sex", "1", "address", "西城区一号");
		ok(call("commentorder", "orderid", order(nanny, 1, 2, "3", "4", "5"), "tel", EMPLOYER, "message", "阿姨很用心", "star",
				"5|4|3|5|4|5|2", "type", "0"));
		ok(call("commentorder", "orderid", order("13906100009", nanny, 3, 4, "3", "4", "5"), "tel", "13906100009", "message",
				"做饭好吃", "star", "3|4|5|3|4|4|4", "type", "0"));
		// A refused order, which gives the refuse count of 1.
		order(nanny, 5, 6, "6");
		ok(call("commentorder", "orderid", order(other, 1, 2, "3", "4", "5"), "tel", EMPLOYER, "message", "很准时", "star",
				"1|1|1|1|1|1|1", "type", "0"));
		MainTabActivity main = employer();
		EmployeeDetailActivity detail = loaded(fromMap(main, "王秀兰"));
		click(detail, R.id.btn_comment);
		CommentActivity ratings = next(detail);
		// Two orders reached confirmation and one was refused.
		assertEquals("2", text(ratings, R.id.tv_receive_number));
		assertEquals("1", text(ratings, R.id.tv_refuse_number));
		ListView list = (ListView) ratings.findViewById(R.id.listview_comment);
		until(() -> list.getAdapter() != null); // the reviews come with the service's reply
		// Each bar is the rounded mean of the two reviews: (5+3)/2=4 for the first bar,
		// (5+4)/2=4.5 shown as 5 for the sixth, and (2+4)/2=3 for the last.
		assertBars(ratings, 4, 4, 4, 4, 4, 5, 3); // the means, rounded
		// The newer review is listed first.
		assertEquals(Arrays.asList("做饭好吃", "阿姨很用心"), rows(list, R.id.comment_content));
		assertTrue(rows(list, R.id.comment_time).get(0).startsWith(TODAY.toString()));

		// Reopens the map from the main screen to reach the other nanny's profile.
		detail = loaded(fromMap(main, "赵秀英"));
		click(detail, R.id.btn_comment);
		ratings = next(detail);
		assertEquals("1", text(ratings, R.id.tv_receive_number));
		assertEquals("0", text(ratings, R.id.tv_refuse_number));
		ListView hers = (ListView) ratings.findViewById(R.id.listview_comment);
		until(() -> hers.getAdapter() != null);
		assertBars(ratings, 1, 1, 1, 1, 1, 1, 1);
		assertEquals(Arrays.asList("很准时"), rows(hers, R.id.comment_content));
	}

	@Test
	public void ratingsScreenOfANewNannyAndOffline() {
		nearNanny("0", "");
		EmployeeDetailActivity detail = loaded(fromMap(employer(), "王秀兰"));
		click(detail, R.id.btn_comment);
		CommentActivity ratings = next(detail);
		assertEquals("0", text(ratings, R.id.tv_receive_number));
		assertEquals("0", text(ratings, R.id.tv_refuse_number));
		ListView list = (ListView) ratings.findViewById(R.id.listview_comment);
		until(() -> list.getAdapter() != null);
		// With no reviews, every bar is 0 and the list is empty.
		assertBars(ratings, 0, 0, 0, 0, 0, 0, 0);
		assertEquals(0, list.getCount());

		service.stop();
		click(detail, R.id.btn_comment);
		next(detail);
		assertEquals("网络连接失败，请稍后重试！", toast());
	}

	@Test
	public void profileSlotListOrdersAPeriod() {
		String nanny = nearNanny("0", ""); // days 1..30
		// A second free period, days 40..45, so the slot list has two rows.
		publish(nanny, "13906100003", 40, 45);
		// The order has no moves and is only committed, yet it still blocks days 3..4 in the check
		// below.
		order(nanny, 3, 4); // another order inside days 1..30
		MainTabActivity main = employer();
		EmployeeDetailActivity detail = loaded(fromMap(main, "王秀兰"));
		click(detail, R.id.btn_buy);
		// The insurance choice is checked before the slot choice.
		assertEquals("请选择是否添加保险包！", toast());
		click(detail, R.id.yesbao);
		click(detail, R.id.btn_buy);
		assertEquals("请选择商品！", toast());

		click(detail, R.id.tv_commodity);
		ListView slots = (ListView) detail.findViewById(R.id.listView_commodity);
		// The slots are listed in the order they were published, each showing start, end and the
		// day price.
		assertEquals(2, slots.getCount());
		assertEquals("开始：" + day(1) + " 结束：" + day(30) + " 单价：200元", ((TextView) slots.getAdapter().getView(0, null, slots)).getText().toString());
		assertEquals("开始：" + day(40) + " 结束：" + day(45) + " 单价：200元", ((TextView) slots.getAdapter().getView(1, null, slots)).getText().toString());
		slots.performItemClick(null, 0, 0);
		click(detail, R.id.btn_buy); // days 3..4 are booked
		assertEquals("所选时间段保姆没有空闲，请重新选择！", toast());
		click(detail, R.id.tv_commodity);
		// Choosing the second slot writes its line into tv_commodity.
		slots.performItemClick(null, 1, 1);
		assertEquals("开始：" + day(40) + " 结束：" + day(45) + " 单价：200元", text(detail, R.id.tv_commodity));
		type(detail, R.id.tv_note, "请带上证书");
		click(detail, R.id.btn_buy);
		assertEquals("订单提交成功！", toast());
		// A successful order closes the profile.
		assertTrue(detail.isFinishing());
		String held = call("finduserorder", "usertel", EMPLOYER, "type", "1");
		// Days 40..45 inclusive are 6 days, and 6×200 gives price 1200.00; isbao is "1" because
		// yesbao was tapped.
		assertTrue(held, held.contains("\"starttime\":\"" + day(40) + "\",\"endtime\":\"" + day(45)
				+ "\",\"price\":\"1200.00\",\"note\":\"请带上证书\",\"isbao\":\"1\""));
		// Splitting on "orderid" gives one more piece than matches, so two orders: days 3..4 and
		// this one.
		assertEquals(2, held.split("\"orderid\"").length - 1);
		String calendar = call("findgoodsbybabysitterid", "babysitterid", nanny);
		// The calendar reply lists the period as its start and end joined by ~.
		assertTrue(calendar, calendar.contains("{\"time\":\"" + day(40) + "~" + day(45) + "\"}"));

		// Deletes the goods whose goodid the calendar reply gives; afterwards, opening the slot
		// list only shows the no-free-time toast.
		ok(call("deletegoods", "goodsid", field(calendar, "goodid")));
		detail = loaded(fromMap(main, "王秀兰"));
		click(detail, R.id.tv_commodity);
		assertEquals("该保姆暂时没时间！", toast());
	}
}
