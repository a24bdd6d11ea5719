/*
 * Shows an employee's orders in three tabs (accepted, pre-order and history), each a ListView
 * backed by its own list that starts with eight example orders. Button listeners on the adapters
 * move orders from pre-order to accepted and from accepted to history, always inserting at the
 * head and flagging the moved order as highlighted. The highlight flag pairs with the order-tab
 * badge in MainTabActivity: a move sets the badge, and the first action on a highlighted row
 * clears the flag and hides the badge. One shared RenvomexDialog serves every confirm prompt, and
 * a comment panel opened from history is hidden whenever the tab changes.
 */
package com.renvomex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.Toast;

import com.renvomex.adapter.EmployeeOrderedAdapter;
import com.renvomex.adapter.EmployeePreorderAdapter;
import com.renvomex.adapter.HistoryAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Order;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.CommentViewByAgent;
import com.renvomex.view.RenvomexDialog;
import com.renvomex.view.TopTab;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 订单管理
 */
public class EmployeeOrderActivity extends TabActivity implements
		OnTabChangeListener {
	/**
	 * Read from shared preferences in onCreate, falling back to an empty string when no userid is
	 * stored.
	 */
	private String userid;
	private static final String TAB_ORDERED = "tab_ordered";
	private static final String TAB_PREORDER = "tab_preorder";
	private static final String TAB_HISTORY = "tab_history";
	/**
	 * Pixel size of 42dp, computed in onCreate and used by onBackPressed to size the exit dialog's
	 * icon as a square.
	 */
	protected int iconSize = 0;
	private HistoryAdapter adapter_history;
	private ArrayList<Order> list_history;
	/**
	 * The three lists back the adapters; handlers change them by row index and then call
	 * notifyDataSetChanged on the matching adapter so the ListView redraws.
	 */
	private ArrayList<Order> list_ordered;
	private ArrayList<Order> list_preorder;
	private EmployeeOrderedAdapter adapter_ordered_employee;
	private EmployeePreorderAdapter adapter_preorder_employee;
	private CommentViewByAgent comment_view_agent;
	/**
	 * Holds the raw text of the most recent searchorder response.
	 */
	private String result;
	private  RenvomexDialog dialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		// The default value keeps userid non-null, so toString() cannot fail on a first run.
		userid = SharedPreferencesUtils.getParam(this, "userid", "").toString();
		iconSize = CommonUtil.dip2px(this, (float) 42.0);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// Registering here lets ExitApplication.AppExit close this activity along with the others.
		ExitApplication.getInstance().addActivity(this);
		// setupViews runs first because it creates the shared dialog and the comment view, and the
		// list handlers built in setupAdapter use both when clicked.
		setupViews();
		setupAdapter();
	}

	private void setupAdapter() {
		setupOrdered();
		setPreOrder();
		setHistoryOrder();

	}

	private void setHistoryOrder() {
		ListView listview_history = (ListView) findViewById(R.id.history_listview);
		list_history = new ArrayList<Order>();
		for (int i = 0; i < 8; i++) {
			list_history.add(Order.getExample(this));
		}
		adapter_history = new HistoryAdapter(this, list_history);
		// 设置评论监听
		adapter_history.setBtnCommentListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(EmployeeOrderActivity.this, "comment!", Toast.LENGTH_SHORT)
						.show();
				// The cast needs the clicked button's tag to be an Integer row index; a null tag
				// would throw on unboxing.
				int listPosition = (Integer) v.getTag();
				// Only a highlighted order, one just moved in, clears its flag and hides the tab
				// badge; acting on an ordinary row leaves the badge alone.
				if (list_history.get(listPosition).isHighlight()) {
					Order log = list_history.get(listPosition);
					log.setHighlight(false);
					list_history.set(listPosition, log);
					adapter_history.notifyDataSetChanged();
					MainTabActivity.hideOrderTabCorner();
				}
				//xianshi 
				if (comment_view_agent.getVisibility() != View.VISIBLE) {
					comment_view_agent.clear();
					comment_view_agent.setVisibility(View.VISIBLE);
				}
			}
		});
		listview_history.setAdapter(adapter_history);
		
	}

	private void setPreOrder() {
		ListView listview_preorder = (ListView) findViewById(R.id.preorder_listview);
		list_preorder = new ArrayList<Order>();
		for (int i = 0; i < 8; i++) {
			list_preorder.add(Order.getExample(this));
		}
		adapter_preorder_employee = new EmployeePreorderAdapter(this,list_preorder);
		// 拒绝接单
		adapter_preorder_employee.setBtnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(EmployeeOrderActivity.this, "refuse!",Toast.LENGTH_SHORT).show();
				// Title, message and both buttons are set again on every use because another
				// handler may have left different listeners on the shared dialog.
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage(getString(R.string.dialog_refuse_message));
				dialog.setMyLeftBtn(getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(EmployeeOrderActivity.this, "confirm!", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
				dialog.setMyRightBtn(getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// 接受接单
		adapter_preorder_employee.setBtnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(final View confirm_v) {
				dialog.setMyTitle(getString(R.string.dialog_title1));
				// The message is built from two string resources through the dialog's
				// context-taking overload.
				dialog.setMyMessage(EmployeeOrderActivity.this,R.string.dialog_message,R.string.contract);
				dialog.setMyLeftBtn(getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(EmployeeOrderActivity.this, "confirm!",Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						// confirm_v is final so the inner listener can read the tapped row's tag;
						// the index is read when the user confirms, not when the dialog opens.
						int listPosition = (Integer) confirm_v.getTag();
						Order log = list_preorder.get(listPosition);
						log.setHighlight(true);
						//进入已接受列表
						list_ordered.add(0, log);
						adapter_ordered_employee.notifyDataSetChanged();
						//删除预约表中相应数据
						list_preorder.remove(listPosition);
						adapter_preorder_employee.notifyDataSetChanged();
						// Marks the order tab with an empty-text badge to signal a newly moved
						// order.
						MainTabActivity.setOrderTabCorner("");
					}
				});
				dialog.setMyRightBtn(getString(R.string.cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		listview_preorder.setAdapter(adapter_preorder_employee);
	}

	private void setupOrdered() {
		ListView listview_ordered = (ListView) findViewById(R.id.ordered_listview);
		list_ordered = new ArrayList<Order>();
		for (int i = 0; i < 8; i++) {
			list_ordered.add(Order.getExample(this));
		}
		// 业务员订单管理 接单  正在服务(开始服务 拒绝服务  交易完成)
		adapter_ordered_employee = new EmployeeOrderedAdapter(this,list_ordered);
		// 开始服务
		adapter_ordered_employee
				.setBtnStartServeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int listPosition = (Integer) v.getTag();
						if (list_ordered.get(listPosition).isHighlight()) {
							Order log = list_ordered.get(listPosition);
							log.setHighlight(false);
							list_ordered.set(listPosition, log);
							adapter_ordered_employee.notifyDataSetChanged();
							MainTabActivity.hideOrderTabCorner();
						}
						Toast.makeText(EmployeeOrderActivity.this, "startserve!" ,Toast.LENGTH_SHORT).show();
					}
				});
		// 拒绝服务
		adapter_ordered_employee.setBtnRefuseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(EmployeeOrderActivity.this, "refuse!",Toast.LENGTH_SHORT).show();
				int listPosition = (Integer) v.getTag();
				if (list_ordered.get(listPosition).isHighlight()) {
					Order log = list_ordered.get(listPosition);
					log.setHighlight(false);
					list_ordered.set(listPosition, log);
					adapter_ordered_employee.notifyDataSetChanged();
					MainTabActivity.hideOrderTabCorner();
				}
				// Confirming the refusal only shows a toast and dismisses; the order stays in
				// list_ordered.
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage(getString(R.string.dialog_refuse_message));
				dialog.setMyLeftBtn(getString(R.string.confirm), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(EmployeeOrderActivity.this, "confirm!", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						
					}
				});
				dialog.setMyRightBtn(getString(R.string.cancel), new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// 交易完成,移入历史订单
		adapter_ordered_employee.setBtnEndListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int listPosition = (Integer) v.getTag();
				// Completing an order flags it highlighted and moves it to the top of history.
				// With eight rows each, ending row 0 leaves nine history rows with it first and
				// seven accepted rows.
				Order log = list_ordered.get(listPosition);
				log.setHighlight(true);
				list_history.add(0, log);

				adapter_history.notifyDataSetChanged();
				// Removed by index after the insert; adapter_history and list_history already
				// exist because setHistoryOrder runs during onCreate before any click.
				list_ordered.remove(listPosition);
				adapter_ordered_employee.notifyDataSetChanged();
				MainTabActivity.setOrderTabCorner("");
				Toast.makeText(EmployeeOrderActivity.this, " end!",Toast.LENGTH_SHORT).show();
			}
		});
		listview_ordered.setAdapter(adapter_ordered_employee);
	}

	private void setupCommentView() {
		comment_view_agent = (CommentViewByAgent) findViewById(R.id.comment_agent_layout);

		// Submitting only shows a toast and hides the panel; no request is sent here.
		comment_view_agent.setBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 要应该根据返回的信息判断是否评论成功，这里的需要改!!!
				Toast.makeText(EmployeeOrderActivity.this,"agent comment commit!", Toast.LENGTH_SHORT).show();
				comment_view_agent.setVisibility(View.GONE);
			}
		});
	}

	private void setupViews() {
		// Each tab's content is one of the three ListViews from order_layout, so the tab host
		// shows exactly one list at a time.
		TabHost tabhost = getTabHost();

		TopTab view1 = new TopTab(this, TopTab.LEFT, R.string.ordered);
		TopTab view2 = new TopTab(this, TopTab.MIDDLE, R.string.preorder);
		TopTab view3 = new TopTab(this, TopTab.RIGHT, R.string.history_order);
		
		tabhost.addTab(tabhost.newTabSpec(TAB_ORDERED)
				.setIndicator(view1).setContent(R.id.ordered_listview));
		tabhost.addTab(tabhost.newTabSpec(TAB_PREORDER)
				.setIndicator(view2).setContent(R.id.preorder_listview));
		tabhost.addTab(tabhost.newTabSpec(TAB_HISTORY)
				.setIndicator(view3).setContent(R.id.history_listview));

		// The TopTab indicators draw their own selected state, so the first tab is marked by hand
		// to match the tab host's initial tab.
		view1.setSelected(true);
		view2.setSelected(false);
		view3.setSelected(false);

		tabhost.setOnTabChangedListener(this);
		// One RenvomexDialog is shared by every list action. Each handler resets its title, message
		// and both buttons before calling show().
		dialog= new RenvomexDialog(this);
		setupCommentView();
	}

	/**
	 * Any tab switch hides the comment panel so it does not stay on top of a different list.
	 */
	public void onTabChanged(String tabId) {
		if (comment_view_agent.getVisibility() != View.GONE) {
			comment_view_agent.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询接单表
	 */
	private void getOrderRecord(String userid, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("type", type);
		// The request is blocking; afterwards the static BaseActivity.serviceIsError flag decides
		// whether the call failed.
		result = CommonUtil.getConnectionData("searchorder",params);

		if (BaseActivity.serviceIsError) {
			CommonUtil.toast(this, this.getResources().getString(R.string.connection_error));
			return;
		} else {
			// An empty response is skipped rather than handed to the XML parser.
			if (!CommonUtil.isEmpty(result)) {
				parseOrderRecordXml(result);
			}
		}
	}

	/**
	 * 解析返回的xml数据
	 * 
	 * @param xmlStr
	 */
	private void parseOrderRecordXml(String xmlStr) {
		// Walks the pull events: an errormsg element's text is shown as a toast, and a returninfo
		// element's text is read as a JSON array.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			String userinfo = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagOne = parser.getName();
					if (tagOne != null && "errormsg".equals(tagOne)) {
						// nextText() reads the element's text and leaves the parser on its end
						// tag, so the next() below moves past it.
						String errormsg = parser.nextText();
						CommonUtil.toast(this, errormsg);
					}
					if (tagOne != null && "returninfo".equals(tagOne)) {
						userinfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(userinfo);
							for (int i = 0; i < jsonArray.length(); i++) {
							}
						} catch (JSONException e) {
							// A malformed returninfo payload is printed and parsing goes on with
							// the remaining XML.
							e.printStackTrace();
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// XML or read errors end parsing early and are only printed.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * super is never called, so Back does not just finish this screen; it asks whether to leave
	 * the whole app, and Exit calls ExitApplication.AppExit.
	 */
	public void onBackPressed() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.app_name))
				.setIcon(R.drawable.app_icon)
				.setMessage(getResources().getString(R.string.str_confirm_exit))
				.setPositiveButton(getResources().getString(R.string.str_exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ExitApplication.getInstance().AppExit();
							}
						})
				.setNegativeButton(getResources()
						.getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {
							// Cancel needs no action because the AlertDialog dismisses itself when
							// a button is pressed.
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
		// The icon view is looked up after show() because the window's views exist only once the
		// dialog is shown; it is then resized to iconSize by iconSize.
		ImageView iconView = (ImageView) dialog.getWindow().findViewById(
				android.R.id.icon);
		iconView.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
	}
}
