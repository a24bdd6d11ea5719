/*
 * Shows the string carried in the launching intent's "pushresult" extra in the text view of
 * push_result_layout; the view is looked up only after setContentView, because it does not exist
 * before that.
 */
package com.renvomex.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renvomex.app.R;

public class PushResultActivity extends Activity {

	private TextView push_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_result_layout);
		push_textview=(TextView)findViewById(R.id.push_textview);
		String pushresult=getIntent().getStringExtra("pushresult");
		push_textview.setText(pushresult);
	}

}
