/*
 * Shows a fixed agent detail screen: an action bar with only the back button active, a thumbnail
 * and a name taken from bundled resources, and a button that opens PersonListActivity with a
 * user_type extra of 2. onCreate sets the layout first so that both setup methods can find their
 * views.
 */
package com.renvomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.view.ThumbView;

public class AgentDetailActivity extends Activity {

	private TextView actionbar_back, actionbar_title, actionbar_ok, actionbar_modify;
	private ThumbView thumb;
	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_detail_layout);

		setupActionbar();
		setupViews();
	}

	/**
	 * 初始化按钮栏
	 */
	private void setupActionbar() {
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);

		actionbar_title.setText(R.string.agent_data);
		// Only the back button is shown, and it finishes this activity; the ok and modify buttons
		// are hidden.
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);

		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化视图
	 */
	private void setupViews() {
		thumb		= (ThumbView) findViewById(R.id.data_employee_head);
		tv_name		= (TextView) findViewById(R.id.tv_name);

		findViewById(R.id.btn_list).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AgentDetailActivity.this, PersonListActivity.class);
				it.putExtra("user_type", 2);
				startActivity(it);
			}
		});

		// The thumbnail comes from a bundled drawable, and the name comes from the agent_name
		// format string filled with the fixed text "AAA", so nothing on this screen depends on the
		// intent or on stored data.
		thumb.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.test_data_thumb));

		tv_name.setText(getString(R.string.agent_name, "AAA"));
	}

}
