/*
 * Starts the app through launch and checks that the login screen opens on its employer tab with
 * the login button shown. It then renders that screen into a PNG file.
 */
package com.renvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvomex.activity.LoginActivity;
import com.renvomex.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app starts from its launcher and shows the login screen; leaves target/login.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

	@Test
	public void startsAtLoginScreen() throws Exception {
		LoginActivity login = launch();
		assertEquals("雇主", text(login, R.id.login_type_employer));
		assertTrue(login.findViewById(R.id.login_type_employer).isSelected());
		assertTrue(login.findViewById(R.id.button_login).isShown());
		screenshot(login.getWindow().getDecorView(), new File("target/login.png"));
	}

	/**
	 * Native graphics mode makes the drawing produce real pixels. The view tree is measured and
	 * laid out at exactly 480 by 800 before drawing, so the image has that size whatever the
	 * screen's own size is.
	 */
	static void screenshot(View root, File file) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
