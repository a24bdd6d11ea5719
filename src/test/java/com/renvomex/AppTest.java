package com.renvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvomex.activity.LoadActivity;
import com.renvomex.activity.LoginActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.app.R;
import com.renvomex.utils.CommonUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
	protected StubService service;

	@Before
	public void startService() {
		service = StubService.start(0);
		CommonUtil.SERVICE_URL = "http://127.0.0.1:" + service.getPort() + "/renvomex";
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Starts the app at its launcher and returns the login screen it opens after the splash. */
	protected LoginActivity launch() {
		Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return next(load);
	}

	/** Opens the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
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
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag));
		return open(spec.getContentAsIntent(), main);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent, Activity parent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			if (parent != null) {
				shadowOf(controller.get()).setParent(parent);
			}
			T next = (T) controller.setup().get();
			settle();
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets background calls and the main looper run until {@code done} holds (10 s at most). */
	protected void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
		ShadowToast.reset();
		return text;
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a button of the dialog shown last. */
	protected void clickDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The check code the SMS gateway's stand-in sent to {@code phone}. */
	protected String smsCode(String phone) {
		until(() -> SmsGateway.lastMessage(phone) != null);
		return SmsGateway.lastMessage(phone).replaceAll("^\\D*(\\d+).*$", "$1");
	}

	/** Sends one request through the app's own client; keyValues are parameter name, value pairs. */
	protected String call(String method, String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return CommonUtil.getConnectionData(method, params);
	}

	/** Registers an account through the service, with a check code sent to phone first. */
	protected void register(String method, String phone, String... keyValues) {
		call("createcheckcode", "tel", phone);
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
		LoginActivity login = launch();
		click(login, roleTab);
		type(login, R.id.login_mobile_number, phone);
		type(login, R.id.login_code, pwd);
		click(login, R.id.button_login);
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}
}
