/*
 * Drives the employer side of the app under Robolectric against a running order service. Each test
 * seeds accounts and orders through service calls, logs in through the UI and acts on the screens.
 * It then checks both the views and what the service holds. seed must run first, because order,
 * nannyMoves and the tests read the employer, nanny and nannyId fields it sets. orders and the
 * profile and memo tests set main, which refresh and openProfile then use. Order rows are looked
 * up by id, and toasts are cleared once matched so each later check reads only the newest one.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renvomex.activity.ClientOrderActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.ModifyActivity;
import com.renvomex.activity.OrderDetialActivity;
import com.renvomex.activity.ReminderActivity;
import com.renvomex.app.R;
import com.renvomex.model.Order;
import com.renvomex.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the employer's orders, order detail, cancel/exchange, rating, profile and memos. */
public class EmployerOrdersTest extends AppTest {
	/**
	 * Plain password: registration and service logins send its md5, while the UI login gets it as
	 * typed.
	 */
	private static final String PWD = "pw7777";
	private String employer, nanny, nannyId;
	private MainTabActivity main;

	/** An employer and a nanny (with a photo) who published all of 2030 at 100 a day. */
	private void seed(String suffix) {
		// The suffix gives each test its own phone numbers, so its accounts and orders stay apart
		// from those of the other tests.
		employer = "1390007" + suffix;
		nanny = "1390017" + suffix;
		register("registuserinfor", employer, "tel", employer, "pwd", CommonUtil.md5(PWD), "name", "王雇主", "age", "35",
				"sex", "1", "address", "朝阳路1号");
		register("registbabysitter", nanny, "phonenumber", nanny, "pwd", CommonUtil.md5(PWD), "name", "李阿姨", "type", "0",
				"age", "45", "headimg", PNG);
		// The nanny's id comes from a service login with logintype 0, and later price, period and
		// order calls address her by it.
		nannyId = field(call("login", "phonenumber", nanny, "pwd", CommonUtil.md5(PWD), "logintype", "0"), "id");
		// Her day price of 100 sets the totals the rows show: a three-day order gives 300.00 and a
		// two-day order gives 200.00.
		ok(call("updatebabysitterprice", "bid", nannyId, "dayprice", "100"));
		// The published period spans the whole year the tests book in, so every order's days fall
		// inside it.
		ok(call("addgoods", "babysitterbyid", nannyId, "starttime", "2030-1-1", "endtime", "2030-12-31", "tel", nanny));
	}

	/** Books days of 2030 for the employer, then the nanny moves it (3 confirm, 4 start, 5 end); returns its id. */
	private String order(String from, String to, String isbao, String... moves) {
		// isbao 1 shows on the row as insurance bought, and 0 as not bought.
		ok(call("commitorder", "usertel", employer, "bid", nannyId, "starttime", from, "endtime", to, "isbao", isbao));
		// field takes the first orderid of the employer's list, so each call picks up the order
		// just booked only if the service lists it first.
		String id = field(call("finduserorder", "usertel", employer, "type", "1"), "orderid");
		// Moves apply in the given order, so a finished order needs 3, 4 and 5 in turn.
		for (String type : moves) {
			nannyMoves(id, type);
		}
		return id;
	}

	private void nannyMoves(String orderid, String type) {
		// Each move is made as the nanny, by her id, with an empty message.
		ok(call("editorderinforstate", "orderid", orderid, "userid", nannyId, "type", type, "msg", ""));
	}

	/** Logs in on the employer tab and opens the order tab, once its three lists hold all {@code total} orders. */
	private ClientOrderActivity orders(int total) {
		main = login(R.id.login_type_employer, employer, PWD);
		ClientOrderActivity client = tab(main, "tab_order");
		// Summing the three lists lets the wait finish without knowing which list each order's
		// state puts it in.
		until(() -> count(client, R.id.history_listview) + count(client, R.id.preorder_listview)
				+ count(client, R.id.ordered_listview) == total);
		// Clears the toasts shown while logging in, so later checks read only toasts raised by the
		// test's own actions.
		ShadowToast.reset();
		return client;
	}

	private static int count(Activity a, int list) {
		// Counts the adapter's items, not the child views the list has laid out.
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	/** The row the list shows for an order id. */
	private static View row(Activity a, int list, String orderid) {
		ListView lv = (ListView) a.findViewById(list);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (((Order) ad.getItem(i)).getOrderid().equals(orderid)) {
				// A null convert view makes the adapter build a new row from its current item, so
				// the row reflects the latest data.
				return ad.getView(i, null, lv);
			}
		}
		// Fails the test when the order is in none of the list's items.
		throw new AssertionError("no row for order " + orderid);
	}

	private void tapRow(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		// The row is built fresh and the position is passed as both position and id, as a tap on
		// that row would report them.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// Running the main looper's queued work lets whatever the click posted happen before the
		// caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Reset after the match, so a second await for the same text needs a new toast.
		ShadowToast.reset();
	}

	private void refresh() {
		// The action bar's refresh button on the main screen reloads the order lists.
		click(main, R.id.imageView_refresh);
		awaitToast("刷新成功！");
	}

	@Test
	public void myOrdersListsEachStateAndRefreshes() {
		seed("0101");
		// One order per list: left unmoved it stays a preorder, one move to 3 makes it ordered,
		// and 3, 4 and 5 move it to history.
		String pre = order("2030-1-1", "2030-1-3", "1");
		String ordered = order("2030-2-1", "2030-2-3", "0", "3");
		String done = order("2030-3-1", "2030-3-2", "1", "3", "4", "5");
		ClientOrderActivity client = orders(3);
		assertEquals(1, count(client, R.id.preorder_listview));
		assertEquals(1, count(client, R.id.ordered_listview));
		assertEquals(1, count(client, R.id.history_listview));

		View r = row(client, R.id.ordered_listview, ordered);
		// The order code is assigned by the service, so the expected text is read back from it.
		String ocode = field(call("orderbyid", "orderid", ordered), "ocode");
		assertEquals("订单号：" + ocode, text(r, R.id.order_number));
		assertEquals(field(call("orderbyid", "orderid", ordered), "createtime"), text(r, R.id.order_date));
		assertEquals("李阿姨", text(r, R.id.order_peoplename));
		assertEquals("服务时间：2030-02-01~2030-02-03", text(r, R.id.order_period));
		// Three days at 100 a day give 300.00, written with two decimals.
		assertEquals("价格：300.00元", text(r, R.id.order_price));
		assertEquals("状态：已确认", text(r, R.id.order_status));
		assertEquals("朝阳路1号", text(r, R.id.order_place));
		assertEquals("保险：未购买", text(r, R.id.order_pack));
		ImageView thumb = (ImageView) r.findViewById(R.id.order_thumb);
		until(() -> thumb.getDrawable() instanceof BitmapDrawable // the nanny's 1x1 photo, not the 32x32 placeholder
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 1);

		r = row(client, R.id.preorder_listview, pre);
		assertEquals("状态：未付款", text(r, R.id.order_status));
		assertEquals("保险：购买", text(r, R.id.order_pack));
		r = row(client, R.id.history_listview, done);
		assertEquals("状态：服务结束", text(r, R.id.order_status));
		// Two days at 100 a day give 200.00.
		assertEquals("价格：200.00元", text(r, R.id.order_price));

		// booked meanwhile through the service: the action bar's refresh shows it
		String more = order("2030-4-1", "2030-4-1", "0");
		refresh();
		// Two preorders now: the first one and the one booked after loading.
		assertEquals(2, count(client, R.id.preorder_listview));
		assertEquals("状态：未付款", text(row(client, R.id.preorder_listview, more), R.id.order_status));
	}

	@Test
	public void orderDetailShowsEachValueInItsField() {
		seed("0102");
		String id = order("2030-2-1", "2030-2-3", "0", "3");
		ClientOrderActivity client = orders(1);
		// The only order sits at position 0 of the ordered list.
		tapRow(client, R.id.ordered_listview, 0);
		OrderDetialActivity detail = next(client);
		// The nanny's name is awaited before the other fields are read, since the detail fills in
		// after it opens.
		until(() -> text(detail, R.id.order_detial_employee_name).equals("李阿姨"));
		assertEquals(nanny, text(detail, R.id.order_detial_employee_phonenumber));
		assertEquals("王雇主", text(detail, R.id.order_detial_employer_name));
		assertEquals(employer, text(detail, R.id.order_detial_employer_phonenumber));
		assertEquals(field(call("orderbyid", "orderid", id), "createtime"), text(detail, R.id.order_detial_order_time));
		assertEquals("朝阳路1号", text(detail, R.id.order_detial_service_address));
		assertEquals("2030-02-01", text(detail, R.id.order_detial_start_time));
		assertEquals("2030-02-03", text(detail, R.id.order_detial_end_time));
	}

	@Test
	public void cancelPreorderExchangeNannyAndCancelWithReason() {
		seed("0103");
		String pre = order("2030-1-1", "2030-1-3", "1");
		String swap = order("2030-2-1", "2030-2-3", "0", "3");
		String drop = order("2030-3-1", "2030-3-3", "0", "3", "4");
		ClientOrderActivity client = orders(3);

		// Cancelling an unpaid preorder asks for confirmation, and btn_left confirms it.
		row(client, R.id.preorder_listview, pre).findViewById(R.id.btn_preordered_employer).performClick();
		clickDialog(R.id.btn_left);
		awaitToast("操作成功！");

		// The exchange asks its own confirmation, whose message is checked before confirming.
		row(client, R.id.ordered_listview, swap).findViewById(R.id.btn_exchange).performClick();
		assertEquals("确定要更换保姆吗？", dialogMessage());
		clickDialog(R.id.btn_left);
		awaitToast("操作成功！");

		row(client, R.id.ordered_listview, drop).findViewById(R.id.btn_cancel).performClick();
		// Cancelling this order opens an AlertDialog whose whole view is an EditText for the
		// reason.
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = (EditText) shadowOf(reason).getView();
		et.setText("家里有变");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper lets the positive button's work be posted before the toast is
		// awaited.
		shadowOf(Looper.getMainLooper()).idle();
		awaitToast("操作成功！");

		// the service holds each change; a reload moves all three to history as cancelled
		String[][] held = { { pre, "0", "" }, { swap, "1", "" }, { drop, "2", "家里有变" } };
		// Each order is now in state -2, with type 0 for the preorder cancel, 1 for the exchange
		// and 2 for the cancel with a reason, whose text is kept as msg.
		for (String[] h : held) {
			String o = call("orderbyid", "orderid", h[0]);
			assertEquals("-2", field(o, "state"));
			assertEquals(h[1], field(o, "type"));
			assertEquals(h[2], field(o, "msg"));
		}
		// The lists keep the old states until this reload.
		refresh();
		assertEquals(0, count(client, R.id.preorder_listview));
		assertEquals(0, count(client, R.id.ordered_listview));
		assertEquals(3, count(client, R.id.history_listview));
		assertEquals("状态：已取消", text(row(client, R.id.history_listview, drop), R.id.order_status));
	}

	@Test
	public void rateFinishedOrder() {
		seed("0104");
		String done = order("2030-3-1", "2030-3-2", "1", "3", "4", "5");
		ClientOrderActivity client = orders(1);
		View r = row(client, R.id.history_listview, done);
		// A finished order not yet rated shows its comment button.
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_comment).getVisibility());
		r.findViewById(R.id.btn_comment).performClick();
		// The rating form is part of the order screen, not a separate activity.
		View form = client.findViewById(R.id.comment_user_layout);
		assertEquals(View.VISIBLE, form.getVisibility());
		// Seven bars, each set to the star count at the same index of stars.
		int[] bars = { R.id.ratebar_chanfu, R.id.ratebar_kainai, R.id.ratebar_yuezican, R.id.ratebar_xizao, R.id.ratebar_xixin,
				R.id.ratebar_weisheng, R.id.ratebar_yuyan };
		float[] stars = { 4, 5, 3, 5, 4, 5, 2 };
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) form.findViewById(bars[i])).setRating(stars[i]);
		}
		((EditText) form.findViewById(R.id.et_comment)).setText("照顾得很细心");
		// The form's own btn_comment submits, while the row's button of the same id only opened
		// the form.
		form.findViewById(R.id.btn_comment).performClick();
		awaitToast("成功评价！");
		assertEquals(View.GONE, form.getVisibility());

		// the comment button of the reloaded row hides; the nanny's reviews show the message
		until(() -> "1".equals(((Order) ((ListView) client.findViewById(R.id.history_listview)).getAdapter().getItem(0))
				.getIscommented()));
		// The row is built again from the reloaded item, whose iscommented is now 1.
		assertEquals(View.INVISIBLE, row(client, R.id.history_listview, done).findViewById(R.id.btn_comment).getVisibility());
		// The nanny's reviews are looked up by her phone.
		String skill = call("findbabysitterskill", "tel", nanny);
		assertEquals("照顾得很细心", field(skill, "note"));
		assertEquals("4.5", field(skill, "twopoint")); // 服务态度: mean of 细心 4 and 卫生 5
	}

	private ModifyActivity openProfile() {
		// The profile screen is reached from the more tab, so main must already hold a logged-in
		// screen.
		Activity more = tab(main, "tab_more");
		click(more, R.id.btn_modify_data);
		ModifyActivity m = next(more);
		until(() -> text(m, R.id.et_mobile).length() > 0); // the profile arrives in the background
		return m;
	}

	@Test
	public void editProfile() {
		seed("0105");
		// openProfile needs main, so the login comes first.
		main = login(R.id.login_type_employer, employer, PWD);
		ModifyActivity m = openProfile();
		assertEquals(employer, text(m, R.id.et_mobile));
		assertEquals("王雇主", text(m, R.id.et_input_name));
		assertEquals("35", text(m, R.id.et_age));
		assertEquals("朝阳路1号", text(m, R.id.et_place_detail));
		// Sex 1 at registration shows as the male box checked.
		assertTrue(((CheckBox) m.findViewById(R.id.cb_male)).isChecked());

		type(m, R.id.et_input_name, "张雇主");
		type(m, R.id.et_age, "40");
		// The picker writes the three names joined by two spaces.
		region(m, "广东省", "深圳市", "南山区");
		assertEquals("广东省  深圳市  南山区", text(m, R.id.et_workplace));
		// location returns the picked latitude and longitude as strings, which are later compared
		// with what the service stored.
		String[] at = location(m);
		click(m, R.id.btn_reg);
		awaitToast("修改成功！");
		// A successful save closes the screen.
		assertTrue(m.isFinishing());

		// The employer's id comes from a login with logintype 2, the value this test uses for
		// employers.
		String held = call("finduserinforbyid", "userinforid", field(call("login", "phonenumber", employer, "pwd",
				CommonUtil.md5(PWD), "logintype", "2"), "id"));
		// The stored district id is the one for the district picked above.
		assertEquals("440305", field(held, "districtid"));
		assertEquals(at[0], field(held, "lat"));
		assertEquals(at[1], field(held, "lon"));
		m = openProfile();
		assertEquals("张雇主", text(m, R.id.et_input_name));
		assertEquals("40", text(m, R.id.et_age));
		// After reloading, the work place shows the names separated by single spaces, not the two
		// spaces the picker wrote.
		assertEquals("广东省 深圳市 南山区", text(m, R.id.et_workplace));
	}

	@Test
	public void memosListAndDeleteOnTap() {
		seed("0106");
		// Two memos are saved through the service for this employer and nanny, before the screen
		// opens.
		ok(call("savememorandum", "userinfortel", employer, "babysittertel", nanny, "content", "带上证件", "seetime", "2030-1-5",
				"seeaddress", "咖啡馆"));
		ok(call("savememorandum", "userinfortel", employer, "babysittertel", nanny, "content", "再谈价格", "seetime", "2030-1-9",
				"seeaddress", "小区门口"));
		main = login(R.id.login_type_employer, employer, PWD);
		Activity more = tab(main, "tab_more");
		click(more, R.id.btn_reminder);
		ReminderActivity memos = next(more);
		ListView lv = (ListView) memos.findViewById(R.id.listview_reminder);
		// The memo list fills in the background, so its count is awaited.
		until(() -> lv.getAdapter().getCount() == 2);
		View first = lv.getAdapter().getView(0, null, lv);
		// The first row is the memo with the later meeting day, and its date is shown with a
		// zero-padded month and day.
		assertEquals("约见时间：2030-01-09", text(first, R.id.seetime));
		assertEquals("约见地点：小区门口", text(first, R.id.seeaddress));
		assertEquals("留言：再谈价格", text(first, R.id.context));
		assertEquals("保姆姓名：李阿姨", text(first, R.id.babysittername));
		assertEquals("雇主电话：" + employer, text(first, R.id.usertel));

		// Tapping a memo asks whether to delete it, and btn_left confirms.
		tapRow(memos, R.id.listview_reminder, 0);
		clickDialog(R.id.btn_left);
		awaitToast("删除成功！");
		until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("留言：带上证件", text(lv.getAdapter().getView(0, null, lv), R.id.context));
		// The service's list for the employer's phone no longer holds the deleted memo.
		String held = call("findmemorandumlist", "tel", employer, "type", "2");
		assertEquals("带上证件", field(held, "context"));
		assertFalse(held.contains("再谈价格"));
	}

	@Test
	public void profileFormChecksEachField() {
		seed("0107");
		main = login(R.id.login_type_employer, employer, PWD);
		ModifyActivity m = openProfile();
		// Each field id is paired with the toast expected when that field is left empty.
		emptied(m, () -> click(m, R.id.btn_reg), R.id.et_mobile, "请输入手机号码和密码！", R.id.et_input_name, "请输入姓名！",
				R.id.et_place_detail, "请输入详细地址！", R.id.et_age, "请输入年龄！");
		((CheckBox) m.findViewById(R.id.cb_male)).setChecked(false);
		// With male unchecked no sex is chosen, so saving stops at that check and the screen stays
		// open.
		click(m, R.id.btn_reg);
		assertEquals("请选择性别！", toast());
		assertFalse(m.isFinishing());
	}

	@Test
	public void orderErrorsShowTheirMessages() {
		seed("0108");
		String swap = order("2030-2-1", "2030-2-3", "0", "3");
		ClientOrderActivity client = orders(1);
		// the nanny starts meanwhile, then ends: the service refuses the exchange with its message
		nannyMoves(swap, "4");
		// The list loaded before these moves, so it still offers the exchange on this order.
		nannyMoves(swap, "5");
		row(client, R.id.ordered_listview, swap).findViewById(R.id.btn_exchange).performClick();
		clickDialog(R.id.btn_left);
		// The refusal text comes from the service and is shown as the toast.
		assertEquals("当前订单状态不能执行该操作", toast());

		// With the service stopped, each later call fails and the app shows its connection failure
		// toast.
		service.stop();
		row(client, R.id.ordered_listview, swap).findViewById(R.id.btn_exchange).performClick();
		clickDialog(R.id.btn_left);
		assertEquals("网络连接失败，请稍后重试！", toast());
		// Refresh now ends in the failure toast, not the success toast refresh() waits for, so the
		// button is clicked directly.
		click(main, R.id.imageView_refresh);
		awaitToast("刷新失败,请检查网络是否连接！");
	}
}
