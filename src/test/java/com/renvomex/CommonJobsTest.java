/*
 * Registers one account per role through the service and drives the app's shared screens for it:
 * about, complaint, log out, exit confirmation, update check, push messages and the no-network
 * warnings. Each test creates its accounts with account(), logs in through the login screen with
 * the AppTest helpers, opens a tab of the main screen and then checks toasts, dialogs, started
 * intents or stored preferences. loginAs() swallows the update-check toast every main screen
 * posts, so a later toast() call returns the test's own message. Each test and each role uses its
 * own phone number.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.android.pushservice.PushServer;
import com.renvomex.activity.AboutActivity;
import com.renvomex.activity.LocationMapActivity;
import com.renvomex.activity.LoginActivity;
import com.renvomex.activity.MainTabActivity;
import com.renvomex.activity.NearbyShopActivity;
import com.renvomex.app.R;
import com.renvomex.push.PushResultActivity;
import com.renvomex.utils.CommonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: about, complaint, log out, exit, update check, push and no network, for every role. */
public class CommonJobsTest extends AppTest {
	/**
	 * Plain password typed on the login screen; account() sends its md5 to the service, matching
	 * what the app sends at login.
	 */
	private static final String PWD = "pass123";
	/** role tab, register method, phone parameter, extra register fields */
	private static final Object[][] ROLES = {
			{ R.id.login_type_employer, "registuserinfor", "tel", new String[0] },
			{ R.id.login_type_employee, "registbabysitter", "phonenumber", new String[] { "type", "0", "agentid", "0" } },
			{ R.id.login_type_agent, "registcompany", "phonenumber", new String[0] } };

	/** Registers an account of the role ROLES[role] through the service. */
	private void account(int role, String phone) {
		// Builds the name/value pairs for register(): the phone under the role's own parameter
		// name, the md5 password, a name ending in the role index, then the role's extra fields.
		// For role 1 that is ten entries: phonenumber, phone, pwd, md5, name, 测试1, type, 0,
		// agentid, 0. register() then appends the check code.
		String[] extra = (String[]) ROLES[role][3];
		// Six slots hold the three fixed pairs; the extra fields are copied in from index 6.
		String[] kv = new String[6 + extra.length];
		kv[0] = (String) ROLES[role][2];
		kv[1] = phone;
		kv[2] = "pwd";
		kv[3] = CommonUtil.md5(PWD);
		kv[4] = "name";
		kv[5] = "测试" + role;
		System.arraycopy(extra, 0, kv, 6, extra.length);
		register((String) ROLES[role][1], phone, kv);
	}

	/**
	 * Registers and logs in, then waits for the update-check toast so it cannot be mistaken for a
	 * later message.
	 */
	private MainTabActivity loginAs(int role, String phone) {
		account(role, phone);
		MainTabActivity main = login((Integer) ROLES[role][0], phone, PWD);
		assertEquals("当前已是最新版本", toast()); // the update check of the main screen
		return main;
	}

	/**
	 * Resolves a string resource, so expectations follow the app's own texts.
	 */
	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void aboutFromEachMoreScreen() {
		// Phones 13900050100 to 13900050102, one per role, so no role reuses another's account.
		for (int role = 0; role < ROLES.length; role++) {
			Activity more = tab(loginAs(role, "1390005010" + role), "tab_more");
			click(more, R.id.btn_about);
			AboutActivity about = next(more);
			assertEquals(str(R.string.about_title), text(about, R.id.actionbar_title));
		}
	}

	@Test
	public void complaintIsSentToTheService() {
		// Role 0 is the employer, whose usertype the app stores as "2".
		Activity more = tab(loginAs(0, "13900050200"), "tab_more");
		click(more, R.id.btn_complaint);
		Activity complaint = next(more);
		assertEquals(str(R.string.complaint), text(complaint, R.id.actionbar_title));

		type(complaint, R.id.et_complaint, "阿姨上门迟到了一个小时");
		click(complaint, R.id.btn_send);
		assertEquals("您确定发送投诉吗！", dialogMessage());
		// The left button confirms sending.
		clickDialog(R.id.btn_left);
		// the service answers returncode 1 only after keeping the text (empty text is refused there)
		assertEquals("发送成功！", toast());
		// with the user's phone and role (employer "2") the login stored
		assertEquals("13900050200", pref(complaint, "tel"));
		assertEquals("2", pref(complaint, "usertype"));

		// error path: empty text never reaches the service
		type(complaint, R.id.et_complaint, "");
		// Confirming with an empty field must still end in a toast, not a request.
		click(complaint, R.id.btn_send);
		clickDialog(R.id.btn_left);
		assertEquals("内容不能为空！", toast());
	}

	@Test
	public void logoutFromEachMoreScreenDisablesAutoLogin() {
		// Login goes through the four-argument form so the auto-login box is checked before
		// logging out.
		for (int role = 0; role < ROLES.length; role++) {
			String phone = "1390005030" + role;
			account(role, phone);
			Activity more = tab(login((Integer) ROLES[role][0], phone, PWD, true), "tab_more");

			click(more, R.id.btn_logout);
			// Logging out finishes the more screen and starts the login screen.
			assertTrue(more.isFinishing());
			LoginActivity back = next(more);
			assertTrue(back.findViewById(R.id.button_login).isShown());

			// the next start stays on the login screen
			LoginActivity again = launch();
			settle();
			settle();
			assertNull(shadowOf(again).getNextStartedActivity());
			// Clears this round's toasts so the next role's toast() waits for a new one.
			ShadowToast.reset();
		}
	}

	@Test
	public void backAsksBeforeClosingEveryScreen() {
		MainTabActivity main = loginAs(0, "13900050400");
		// Two tabs are opened so confirming exit can be shown to finish both.
		Activity search = tab(main, "tab_search");
		Activity more = tab(main, "tab_more");

		more.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(str(R.string.str_confirm_exit), dialogMessage());
		// Cancelling leaves the dialog closed and every screen running.
		clickDialog(R.id.btn_right); // cancel
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(more.isFinishing());
		assertFalse(search.isFinishing());

		more.onBackPressed();
		clickDialog(R.id.btn_left); // confirm
		// Confirming finishes the tab that asked and the other open tab as well.
		assertTrue(more.isFinishing());
		assertTrue(search.isFinishing());
	}

	@Test
	public void updateOfferedOnlyWhenServiceIsNewer() throws Exception {
		// equal version (1): loginAs checks the "latest version" toast
		MainTabActivity main = loginAs(0, "13900050500");
		assertFalse(offered());
		// Closes the first main screen before logging in again with a newer version on offer.
		main.finish();

		// The property sets the version the service reports; the finally clause clears it so no
		// later test sees version 2.
		System.setProperty("renvomex.update.version", "2");
		try {
			MainTabActivity newer = login(R.id.login_type_employer, "13900050500", PWD);
			// Waits for the offer itself, since the login's progress dialog can be the latest
			// alert dialog first.
			until(this::offered);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
			// Accepting the offer makes the app download the package and start a VIEW intent on
			// the saved file, whose text is read back.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			until(() -> shadowOf(newer).peekNextStartedActivity() != null);
			Intent install = shadowOf(newer).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8);
			assertTrue(apk.startsWith("renvomex update package, version 2"));
		} finally {
			System.clearProperty("renvomex.update.version");
		}
	}

	/** The last alert dialog is the update offer (not the login's progress dialog). */
	private boolean offered() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing title into "null", which never matches the update title.
		return d != null && str(R.string.soft_update_title).equals(String.valueOf(shadowOf(d).getTitle()));
	}

	@Test
	public void pushBindsAtLoginAndShowsMessages() {
		Application app = RuntimeEnvironment.getApplication();
		account(0, "13900050600");
		login(R.id.login_type_employer, "13900050600", PWD);
		String userId = pref(app, "userId");
		String channelId = pref(app, "channelId");
		// Logging in binds push and stores userId and channelId; both must be non-empty.
		assertFalse(userId.isEmpty());
		assertFalse(channelId.isEmpty());

		// The pushed message makes the app start an activity from the application; the test builds
		// PushResultActivity from that intent to read the shown text.
		PushServer.sendMessage(app, "您有一个新的预约订单");
		settle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		PushResultActivity result = Robolectric.buildActivity(PushResultActivity.class, intent).setup().get();
		assertEquals("您有一个新的预约订单", text(result, R.id.push_textview));
	}

	@Test
	public void noNetworkMessages() {
		MainTabActivity main = loginAs(0, "13900050700");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection from here on.
		shadowOf(cm).setActiveNetworkInfo(null);
		String noNet = str(R.string.no_open_net);

		// The map tab warns but still shows its map view.
		NearbyShopActivity map = tab(main, "tab_map");
		assertEquals(noNet, toast());
		assertTrue(map.findViewById(R.id.bmapView).isShown());

		// The login screen shown after the splash warns as well.
		LoginActivity login = launch();
		assertEquals(noNet, toast());

		click(login, R.id.button_register); // employer tab
		Activity register = next(login);
		// Clears earlier toasts so the next assertion sees only the location map's warning.
		ShadowToast.reset();
		click(register, R.id.et_location);
		LocationMapActivity location = next(register);
		assertEquals(noNet, toast());
		assertTrue(location.findViewById(R.id.bmapView).isShown());
	}
}
