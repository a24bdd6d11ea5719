package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvomex.activity.LoadActivity;
import com.renvomex.activity.LocationMapActivity;
import com.renvomex.activity.LoginActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.app.R;
import com.renvomex.clander.CalendarAdapter;
import com.renvomex.model.Region;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.LocationMapView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stub.service.SmsGateway;
import stub.service.StubService;

/** Runs the app from its launcher against the stand-in service, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A 1x1 PNG, base64, as the app uploads its photos. */
	protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	protected StubService service;
	/** Requests the app made on the main thread, where Android throws NetworkOnMainThreadException. */
	private final List<String> onMainThread = new ArrayList<String>();
	/**
	 * Set only while call() runs, so the test's own requests through the app's client are not
	 * recorded. call() runs on the test thread, which Robolectric also uses as the main looper's
	 * thread.
	 */
	private boolean ownCall;
	/**
	 * Opened by replyAlways and null otherwise. It is stopped after each test.
	 */
	private HttpServer fake;

	@Before
	public void startService() {
		service = StubService.start(0);
		// This field is static, so every test points the app at its own service. replyAlways may
		// replace it later.
		CommonUtil.SERVICE_URL = "http://127.0.0.1:" + service.getPort() + "/renvomex";
		// URL connections ask the default selector before each request, so every app request
		// passes through here. Requests made on the main looper's thread are recorded, because
		// Robolectric lets them through.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (!ownCall && Looper.getMainLooper().isCurrentThread()) {
					StringBuilder at = new StringBuilder(uri.toString());
					// Keeps only frames of classes under com.renvomex, which includes these tests,
					// to show where the request came from.
					for (StackTraceElement e : new Throwable().getStackTrace()) {
						if (e.getClassName().startsWith("com.renvomex.")) {
							at.append(" < ").append(e);
						}
					}
					onMainThread.add(at.toString());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void stopService() {
		// Both servers stop before the check below, so a failing check leaves no port open.
		service.stop();
		if (fake != null) {
			fake.stop(0);
		}
		assertEquals("requests on the main thread", new ArrayList<String>(), onMainThread);
	}

	/** Starts the app at its launcher and returns the login screen it opens after the splash. */
	protected LoginActivity launch() {
		Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Advances the paused main looper's clock by 1.1 s so delayed work of the splash runs.
		// next() fails if nothing has started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return next(load);
	}

	/** Opens the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		// This takes the intent off the queue, so a second next() on the same activity needs a
		// newer start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return open(intent, null);
	}

	/** Opens a tab of the main screen as TabHost does: its activity runs inside the main screen. */
	protected <T extends Activity> T tab(MainTabActivity main, String tag) {
		TabHost host = main.getTabHost();
		host.setCurrentTabByTag(tag);
		// The content intent is held by the shadow of the tab spec, hence the two extracts.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag));
		return open(spec.getContentAsIntent(), main);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent, Activity parent) {
		try {
			// Needs an explicit intent. One with no component ends in a NullPointerException here.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			if (parent != null) {
				// Set before setup() so that getParent() already answers during onCreate.
				shadowOf(controller.get()).setParent(parent);
			}
			T next = (T) controller.setup().get();
			// Gives loads that the new screen started in onCreate or onResume time to land.
			settle();
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets background calls and the main looper run until {@code done} holds (10 s at most). */
	protected void until(BooleanSupplier done) {
		// Uses wall time, because background threads run in real time while the looper clock does
		// not move here.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs what background threads posted, so done sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper and short background calls run for a moment. */
	protected void settle() {
		// Waits a fixed 300 ms and checks nothing. A slower call may still be running afterwards;
		// until() is for that case.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next toast and returns its text. */
	protected String toast() {
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Cleared so the next toast() waits for a new toast instead of returning this one again. A
		// toast shown before the call is returned at once.
		ShadowToast.reset();
		return text;
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Runs only what the click posted to the main looper. Background work is left to until()
		// or settle().
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of view {@code id} in the rows of a list (without an XListView's header and footer). */
	protected static List<String> rows(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		// XListView wraps its adapter for the header and footer. Once unwrapped, index 0 is the
		// first data row. A null adapter gives an empty list.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(text(a.getView(i, null, list), id));
		}
		return out;
	}

	/** Background colour of day d in a month grid of CalendarActivity. */
	protected static int dayColor(GridView grid, int d) {
		// Cells before getStartPositon hold the previous month. With a start position of 3, day 1
		// is cell 3 and day 10 is cell 12.
		int pos = ((CalendarAdapter) grid.getAdapter()).getStartPositon() + d - 1;
		View cell = grid.getAdapter().getView(pos, null, grid).findViewById(R.id.tvtext);
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	/** Clicks a button of the dialog shown last. */
	protected void clickDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last. */
	protected static String dialogMessage() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message);
	}

	/** The check code the SMS gateway's stand-in sent to {@code phone}. */
	protected String smsCode(String phone) {
		until(() -> SmsGateway.lastMessage(phone) != null);
		// Keeps the first run of digits: "code 4821, valid 5 min" gives "4821". With no digits the
		// whole message comes back.
		return SmsGateway.lastMessage(phone).replaceAll("^\\D*(\\d+).*$", "$1");
	}

	/** Sends one request through the app's own client; keyValues are parameter name, value pairs. */
	protected String call(String method, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		// keyValues must have an even length, or this throws ArrayIndexOutOfBoundsException. A
		// repeated name keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		ownCall = true;
		try {
			return CommonUtil.getConnectionData(method, params);
		} finally {
			// Reset in finally so a failing call does not hide later main-thread requests.
			ownCall = false;
		}
	}

	/** Fails unless the service's reply says returncode 1. */
	protected static void ok(String reply) {
		// Matches the closing bracket too, so a code such as 10 does not pass.
		assertTrue(reply, reply.contains("<returncode>1<"));
	}

	/** The first value of a key in a reply's returninfo. */
	protected static String field(String reply, String key) {
		// Matches quoted values only. In {"id":"17","age":30}, "id" gives "17", while "age" finds
		// nothing and fails.
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	/** A value the app keeps in its shared preferences, "" if none. */
	protected static String pref(Context c, String key) {
		return SharedPreferencesUtils.getParam(c, key, "").toString();
	}

	/** Registers an account through the service, with a check code sent to phone first. */
	protected void register(String method, String phone, String... keyValues) {
		call("createcheckcode", "tel", phone);
		// The copy keeps the caller's pairs and adds checkcode last, with the code requested just
		// above.
		String[] all = Arrays.copyOf(keyValues, keyValues.length + 2);
		all[keyValues.length] = "checkcode";
		all[keyValues.length + 1] = smsCode(phone);
		String reply = call(method, all);
		if (!reply.contains("<returncode>1<")) {
			throw new AssertionError(method + ": " + reply);
		}
	}

	/** Logs in on the login screen's role tab (R.id.login_type_*); returns the main screen. */
	protected MainTabActivity login(int roleTab, String phone, String pwd) {
		return login(roleTab, phone, pwd, false);
	}

	/** Logs in as above, with the auto-login box checked if {@code auto}. */
	protected MainTabActivity login(int roleTab, String phone, String pwd, boolean auto) {
		LoginActivity login = launch();
		click(login, roleTab);
		type(login, R.id.login_mobile_number, phone);
		type(login, R.id.login_code, pwd);
		if (auto) {
			click(login, R.id.auto_login);
		}
		click(login, R.id.button_login);
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/** Opens the screen's region list and taps the rows of these names, level by level; returns the list. */
	protected ListView region(Activity a, String... names) {
		click(a, R.id.et_workplace);
		ListView list = (ListView) a.findViewById(R.id.select_list);
		for (String name : names) {
			// indexOf gives the count when the name is absent. So this waits until the level
			// holding the name has loaded into the same list.
			until(() -> indexOf(list, name) < list.getAdapter().getCount());
			int i = indexOf(list, name);
			list.performItemClick(null, i, i);
		}
		settle();
		return list;
	}

	private static int indexOf(ListView list, String name) {
		int i = 0;
		while (i < list.getAdapter().getCount() && !name.equals(((Region) list.getAdapter().getItem(i)).getAreaname())) {
			i++;
		}
		return i;
	}

	/** Points the app at a server that answers every request with {@code reply} (the stand-in service keeps running). */
	protected void replyAlways(String reply) {
		try {
			// Port 0 takes any free port, and backlog 0 takes the system default.
			fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			fake.createContext("/", exchange -> {
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				// For an empty reply, length 0 makes HttpServer send the body chunked. That body
				// is empty when the exchange closes.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			fake.start();
			// The path stays as with the service. The context "/" answers any path.
			CommonUtil.SERVICE_URL = "http://127.0.0.1:" + fake.getAddress().getPort() + "/renvomex";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen's map (it pauses the screen), touches it, goes back; returns the picked {latitude, longitude}. */
	protected String[] location(Activity a) {
		click(a, R.id.et_location);
		Instrumentation ins = new Instrumentation();
		// Robolectric does not pause the caller when another activity starts, so this pause and
		// the resume below are done by hand.
		ins.callActivityOnPause(a);
		LocationMapActivity map = next(a);
		View view = map.findViewById(R.id.bmapView);
		assertTrue(view instanceof LocationMapView);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 80, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 80, 0));
		click(map, R.id.actionbar_back);
		assertTrue(map.isFinishing());
		ins.callActivityOnResume(a);
		assertEquals("已选", text(a, R.id.et_location));
		String[] at = { pref(a, "latitude"), pref(a, "longitude") };
		assertEquals(39.9, Double.parseDouble(at[0]), 0.2); // near the stand-in's position
		assertEquals(116.4, Double.parseDouble(at[1]), 0.2);
		return at;
	}

	/** Taps a photo slot and hands back a small PNG as the gallery's pick. */
	protected void image(Activity a, int thumb) {
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] png = out.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/" + thumb);
		// A supplier, so each open gets a fresh stream from the first byte.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
		click(a, thumb);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the gallery's result to onActivityResult at once.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(a.findViewById(thumb).getBackground() instanceof BitmapDrawable);
	}

	/** Waits until each photo slot shows its loaded picture. */
	protected void thumbsLoaded(Activity a, int... thumbs) {
		until(() -> {
			for (int t : thumbs) {
				if (!(a.findViewById(t).getBackground() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return true;
		});
	}

	/** Empties each field in turn, saves and expects the screen's message; then puts the text back. */
	protected void emptied(Activity form, Runnable save, Object... fieldMessage) {
		for (int i = 0; i < fieldMessage.length; i += 2) {
			// fieldMessage holds pairs: a view id as an Integer, then the expected toast.
			int id = (Integer) fieldMessage[i];
			String was = text(form, id);
			type(form, id, "");
			save.run();
			assertEquals(fieldMessage[i + 1], toast());
			// Restored so the next field's message comes from that field alone.
			type(form, id, was);
		}
	}

	/** Taps {@code field}, sets the day in the date dialog it opens and presses OK. */
	protected void pickDate(Activity a, int field, LocalDate day) {
		click(a, field);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so March is 2.
		d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Back to a tab's screen from one it opened: it restarts, as Android does. */
	protected void back(Activity a) {
		Instrumentation ins = new Instrumentation();
		// Restart, start, resume, in the order Android uses when a screen comes back.
		ins.callActivityOnRestart(a);
		ins.callActivityOnStart(a);
		ins.callActivityOnResume(a);
		settle();
	}
}
