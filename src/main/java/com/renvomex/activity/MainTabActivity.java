/*
 * Hosts the signed-in user's main screen as a tab host, where each of the four tabs runs its own
 * activity, chosen by the user_type extra (employee when absent). Agents and employees get order,
 * data, fund and more tabs; employers get map, order, search and more. onCreate builds the action
 * bar, then the tabs, then starts an update check. Each tab change hides every action bar control
 * and shows only the ones that tab uses. tabhost and the order tab view are static, so other
 * classes can switch tabs or set the order badge, but only after setupViews has run.
 */
package com.renvomex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvomex.app.R;
import com.renvomex.update.UpdateManager;
import com.renvomex.utils.AppConstant;
import com.renvomex.view.BottomTab;

public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

	public View actionbar;
	/**
	 * One of the AppConstant TYPE_* values; decides which tabs exist and which action bar control
	 * the data tab shows.
	 */
	private int user_type;
	private TextView actionbar_title;
	private TextView actionbar_back;
	private TextView actionbar_ok;
	private TextView actionbar_modify;
	private ImageView imageView_search;
	private ImageView imageView_refresh;
	/**
	 * Static so other classes can reach the tab host; set in setupViews.
	 */
	public static TabHost tabhost;
	/**
	 * Static backing for setOrderTabCorner and hideOrderTabCorner, replaced each time setupViews
	 * runs, so the badge calls reach the newest instance.
	 */
	private static BottomTab tabview_order;
	private ImageView imageView_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab_layout);
		user_type = getIntent().getIntExtra("user_type", AppConstant.TYPE_EMPLOYEE);
		setupActionbar();
		setupViews();
		
		UpdateManager mUpdate = new UpdateManager(this,true);
		mUpdate.checkUpdate();
	}

	// 设置actionbar
	private void setupActionbar() {
		actionbar = findViewById(R.id.action);
		actionbar_back = (TextView) findViewById(R.id.actionbar_back);
		actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_ok = (TextView) findViewById(R.id.actionbar_ok);
		actionbar_modify = (TextView) findViewById(R.id.actionbar_modify);
		imageView_search = (ImageView) findViewById(R.id.imageView_search);
		imageView_refresh = (ImageView) findViewById(R.id.imageView_refresh);
		imageView_add = (ImageView) findViewById(R.id.imageView_add);
		// Title for the first tab: order for agents and employees, map for employers; any other
		// type keeps the layout's title.
		if (user_type == AppConstant.TYPE_AGENT || user_type == AppConstant.TYPE_EMPLOYEE) {
			actionbar_title.setText(R.string.order);
		} else if (user_type == AppConstant.TYPE_EMPLOYER) {
			actionbar_title.setText(R.string.map);
		}
	}

	// 初始化界面
	private void setupViews() {
		tabhost = getTabHost();

		// Six indicator views are built for every type, but each branch below adds only four of
		// them.
		tabview_order = new BottomTab(this, R.drawable.icon_order,
				R.string.order);

		BottomTab tabview_data = new BottomTab(this, R.drawable.icon_data,
				R.string.data);
		BottomTab tabview_fund = new BottomTab(this, R.drawable.icon_fund,
				R.string.fund);
		BottomTab tabview_more = new BottomTab(this, R.drawable.icon_about,
				R.string.more);
		BottomTab tabview_map = new BottomTab(this, R.drawable.icon_map,
				R.string.tab_map);
		BottomTab tabview_search = new BottomTab(this, R.drawable.icon_search,
				R.string.tab_search);

		// 代理
		if (user_type == AppConstant.TYPE_AGENT) {
			// These tags are matched by onTabChanged, so a renamed tag must be changed there too;
			// the employee branch below differs only in its data and more activities.
			tabhost.addTab(tabhost.newTabSpec("tab_order")
					.setIndicator(tabview_order)
					.setContent(new Intent(this, OrderActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_data")
					.setIndicator(tabview_data)
					.setContent(new Intent(this, AgentDataActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_fund")
					.setIndicator(tabview_fund)
					.setContent(new Intent(this, AgentFundActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_more")
					.setIndicator(tabview_more)
					.setContent(new Intent(this, AgentMoreActivity.class)));
		}
		// 员工端
		else if (user_type == AppConstant.TYPE_EMPLOYEE) {
			tabhost.addTab(tabhost.newTabSpec("tab_order")
					.setIndicator(tabview_order)
					.setContent(new Intent(this, OrderActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_data")
					.setIndicator(tabview_data)
					.setContent(new Intent(this, EmployeeDataActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_fund")
					.setIndicator(tabview_fund)
					.setContent(new Intent(this, AgentFundActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_more")
					.setIndicator(tabview_more)
					.setContent(new Intent(this, EmployeeMoreActivity.class)));
		}
		// 企业端
		else if (user_type == AppConstant.TYPE_EMPLOYER) {
			// The employer's order tab reuses tabview_order, so the badge methods work for
			// employers too; it opens ClientOrderActivity.
			tabhost.addTab(tabhost.newTabSpec("tab_map")
					.setIndicator(tabview_map)
					.setContent(new Intent(this, NearbyShopActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_order")
					.setIndicator(tabview_order)
					.setContent(new Intent(this, ClientOrderActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_search")
					.setIndicator(tabview_search)
					.setContent(new Intent(this, SearchActivity.class)));
			tabhost.addTab(tabhost.newTabSpec("tab_more")
					.setIndicator(tabview_more)
					.setContent(new Intent(this, MoreActivity.class)));

		}
		// Registered after the tabs are added, so the automatic selection of the first tab is not
		// reported and setupActionbar's title stands; a user_type matching no branch adds no tabs.
		tabhost.setOnTabChangedListener(this);
	}

	// 添加角标
	public static void setOrderTabCorner(String number) {
		// Requires setupViews to have run in some instance, since tabview_order stays null until
		// then; hideOrderTabCorner has the same requirement.
		tabview_order.setCornerNumber(number);
	}

	// 隐藏角标
	public static void hideOrderTabCorner() {
		tabview_order.hideCorner();
	}

	@Override
	public void onTabChanged(String tag) {

		// Every control is hidden first, so each tab starts from a plain bar and shows only its
		// own extras; an unknown tag leaves the title unchanged.
		actionbar_back.setVisibility(View.GONE);
		actionbar_ok.setVisibility(View.GONE);
		actionbar_modify.setVisibility(View.GONE);
		imageView_refresh.setVisibility(View.GONE);
		imageView_search.setVisibility(View.GONE);
		imageView_add.setVisibility(View.GONE);

		if (tag.equals("tab_more")) {
			actionbar_title.setText(R.string.more);
		} else if (tag.equals("tab_map")) {
			actionbar_title.setText(R.string.map);
		} else if (tag.equals("tab_fund")) {
			actionbar_title.setText(R.string.fund);
		} else if (tag.equals("tab_order")) {
			actionbar_title.setText(R.string.order);
			imageView_refresh.setVisibility(View.VISIBLE);
		} else if (tag.equals("tab_data")) {
			// The data tab shows modify for employees and add for agents; employers have no data
			// tab.
			if (user_type == AppConstant.TYPE_EMPLOYEE) {
				actionbar_modify.setVisibility(View.VISIBLE);
			} else if (user_type == AppConstant.TYPE_AGENT) {
				imageView_add.setVisibility(View.VISIBLE);
			}
			actionbar_title.setText(R.string.data);
		} else if (tag.equals("tab_search")) {
			actionbar_title.setText(R.string.tab_search);
		}
	}

}
