/*
 * Shows the user's orders in three tabs (ordered, preorder and history) and lets the user cancel,
 * exchange, complain about, open or comment on an order. Each list is loaded from the
 * "finduserorder" service call by a chain of three AsyncTasks. In each step the background work
 * clears the shared inforList and parses one XML reply into it. The step's onPostExecute then
 * copies inforList into that tab's list, notifies the adapter and starts the next step. Row
 * buttons read the row index from the view tag, confirm through a dialog, and send an
 * "editorderinforstate" or "commentorder" request in a task of their own.
 */
package com.renvomex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.renvomex.adapter.EmployerOrderedAdapter;
import com.renvomex.adapter.EmployerPreorderAdapter;
import com.renvomex.adapter.HistoryAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Order;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.CommentViewByUser;
import com.renvomex.view.RenvomexDialog;
import com.renvomex.view.TopTab;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClientOrderActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Type codes sent as the "type" parameter of finduserorder. Each step of a load chain passes
	 * one of them and fills the matching list.
	 */
	private static final String ORDERED = "0";
	private static final String PREORDER = "1";
	private static final String HISTORY = "2";
	/**
	 * Tags given to the three tabs in setupViews. onTabChanged receives one of them but does not
	 * look at which.
	 */
	private static final String TAB_ORDERED = "tab_ordered";
	private static final String TAB_PREORDER = "tab_preorder";
	private static final String TAB_HISTORY = "tab_history";
	/**
	 * Backing lists passed to the three adapters. They are refilled in place with clear and
	 * addAll, so each adapter keeps the same list object and only needs notifyDataSetChanged.
	 */
	private ArrayList<Order> list_ordered = new ArrayList<Order>();
	private ArrayList<Order> list_preorder = new ArrayList<Order>();
	private ArrayList<Order> list_history = new ArrayList<Order>();
	/**
	 * Scratch list that parseOrderRecordXml fills on a background thread and onPostExecute copies
	 * out on the UI thread.
	 */
	private ArrayList<Order> inforList = new ArrayList<Order>();
	/**
	 * True while a load chain runs. A chain asked for meanwhile is not started, since it would share
	 * inforList with the running one, which loads all three lists anyway.
	 */
	private boolean loading;
	private EmployerOrderedAdapter adapter_ordered_employer;
	private EmployerPreorderAdapter adapter_preorder_employer;
	private HistoryAdapter adapter_history;
	private ListView listview_ordered;
	private ListView listview_preorder;
	private ListView listview_history;
	/**
	 * Confirmation dialog shared by the preorder cancel, exchange and back-button prompts. Each
	 * use sets its title, message and both buttons again before showing it.
	 */
	private RenvomexDialog dialog;

	protected int iconSize = 0;
	private CommentViewByUser comment_view_user;
	private ImageView imageView_refresh;
	/**
	 * Phone number read from shared preferences in onCreate, defaulting to an empty string. It
	 * identifies the user when loading orders and commenting.
	 */
	private String tel;
	/**
	 * Raw reply of the last finduserorder call, written from the background steps of the load
	 * chains.
	 */
	private String result;
	/**
	 * User id from shared preferences, empty when absent. It is sent with every order state
	 * change.
	 */
	private String userid;
	/**
	 * History order whose comment button was tapped last. The comment form's submit listener takes
	 * its order id from here.
	 */
	private Order orderhistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_order_layout);
		tel = SharedPreferencesUtils.getParam(ClientOrderActivity.this, "tel",
				"").toString();
		userid = SharedPreferencesUtils.getParam(ClientOrderActivity.this,
				"userid", "").toString();
		iconSize = CommonUtil.dip2px(ClientOrderActivity.this, 42);
		// Locks this screen to portrait, following the sensor between normal and upside-down
		// portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		// Registers this activity with ExitApplication, whose AppExit is called when the user
		// confirms leaving in onBackPressed.
		ExitApplication.getInstance().addActivity(this);
		dialog = new RenvomexDialog(this);
		// setupViews runs first because it creates comment_view_user, which the history comment
		// button and onTabChanged use. The adapters must exist before the chain below reaches
		// onPostExecute.
		setupViews();
		setupAdapter();
		// First load, using the chain that shows no refresh message.
		getorderAsyncTaskCreat();
		Log.e("tag", "ClientOrderActivity onCreate");
	}

	/**
	 * This and the following lifecycle overrides only call the superclass and log the callback
	 * name under the tag "tag".
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("tag", "ClientOrderActivity onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("tag", "ClientOrderActivity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag", "ClientOrderActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("tag", "ClientOrderActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("tag", "ClientOrderActivity onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("tag", "ClientOrderActivity onDestroy");
	}

	/**
	 * Runs on a background thread inside a load chain. It sends the stored phone and one type code
	 * to finduserorder and appends the parsed orders to inforList. If the shared serviceIsError
	 * flag is set or the reply is empty, inforList stays as the caller cleared it, so that tab
	 * ends up with an empty list.
	 */
	private void getorderinfor(String usertel, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usertel", usertel);
		params.put("type", type);
		result = CommonUtil.getConnectionData("finduserorder", params);
		if (!BaseActivity.serviceIsError) {
			if (!CommonUtil.isEmpty(result)) {
				parseOrderRecordXml(result);
			}
		}
	}

	/**
	 * 设置发布订单的适配器
	 */
	private void setupAdapter() {
		// Each helper binds a ListView from the layout to its adapter and list. The lists are
		// still empty here and fill once the first load chain finishes.
		setupOrdered();
		setPreOrder();
		setHistoryOrder();
	}

	/**
	 * 设置历史订单
	 */
	private void setHistoryOrder() {
		listview_history = (ListView) findViewById(R.id.history_listview);
		adapter_history = new HistoryAdapter(ClientOrderActivity.this,
				list_history);
		adapter_history.setBtnCommentListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter must tag each comment button with its row position as an Integer.
				// The tap records that history order as the target of the comment form.
				final int position = (Integer) v.getTag();
				orderhistory = list_history.get(position);
				// The form is cleared only when it opens. A second tap while it is showing keeps
				// the typed text and ratings but switches the target order.
				if (comment_view_user.getVisibility() != View.VISIBLE) {
					comment_view_user.clear();
					comment_view_user.setVisibility(View.VISIBLE);
				}
			}
		});
		listview_history.setAdapter(adapter_history);
		listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The detail screen receives only the order id. The same pattern is used for the
				// other two tabs.
				intent.putExtra("orderid", list_history.get(position).getOrderid());
				intent.setClass(ClientOrderActivity.this,
						OrderDetialActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置预订订单
	 */
	private void setPreOrder() {
		listview_preorder = (ListView) findViewById(R.id.preorder_listview);
		adapter_preorder_employer = new EmployerPreorderAdapter(
				ClientOrderActivity.this, list_preorder);
		adapter_preorder_employer.setBtnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Row position from the button tag, as in the history list. The order is captured
				// before the dialog so the confirm button acts on this row.
				final int position = (Integer) v.getTag();
				final Order order = list_preorder.get(position);
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage("您确定取消吗！");
				dialog.setMyLeftBtn("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A confirmed preorder cancel sends state type "0" with an empty message.
						exchange(order.getOrderid(), userid, "0", "");
						dialog.dismiss();
					}
				});
				dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				dialog.show();
			}
		});
		listview_preorder.setAdapter(adapter_preorder_employer);
		listview_preorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("orderid", list_preorder.get(position).getOrderid());
				intent.setClass(ClientOrderActivity.this,
						OrderDetialActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * 设置正在进行的订单
	 */
	private void setupOrdered() {
		listview_ordered = (ListView) findViewById(R.id.ordered_listview);
		adapter_ordered_employer = new EmployerOrderedAdapter(
				ClientOrderActivity.this, list_ordered);
		adapter_ordered_employer.setBtnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				final Order order = list_ordered.get(position);
				// Free-text field placed inside the dialog. Its text becomes the msg of the
				// request and may be empty.
				final EditText tousu = new EditText(ClientOrderActivity.this);
				final AlertDialog dialog = new AlertDialog.Builder(
						ClientOrderActivity.this)
						.setTitle(
								ClientOrderActivity.this.getResources()
										.getString(R.string.app_name))
						.setIcon(R.drawable.app_icon).setView(tousu)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								String touxustring = tousu.getText().toString();
								// Confirming sends type "2" together with the typed text. Cancel
								// only closes the dialog.
								exchange(order.getOrderid(), userid, "2",
										touxustring);

							}
						})
						.setNegativeButton(
								getResources().getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
									}
								}).show();
				((ImageView) dialog.getWindow()
						.findViewById(android.R.id.icon))
						.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}
		});
		adapter_ordered_employer.setBtnExchangeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int position = (Integer) v.getTag();
				// Inside the listeners below, "dialog" refers to the shared RenvomexDialog field,
				// not the AlertDialog local of the cancel listener.
				final Order order = list_ordered.get(position);
				dialog.setMyTitle(getString(R.string.dialog_title1));
				dialog.setMyMessage(getString(R.string.dialog_exchange_message));
				dialog.setMyLeftBtn(getString(R.string.confirm),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A confirmed exchange sends type "1" with no message.
								exchange(order.getOrderid(), userid, "1", "");
								dialog.dismiss();
							}
						});
				dialog.setMyRightBtn(getString(R.string.cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
		listview_ordered.setAdapter(adapter_ordered_employer);
		listview_ordered.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("orderid", list_ordered.get(position).getOrderid());
				intent.setClass(ClientOrderActivity.this,
						OrderDetialActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Posts a state change for one order to editorderinforstate on a background thread and reports
	 * the outcome as a toast. The lists are not reloaded here, so the new state shows after a
	 * refresh or a later load chain.
	 */
	private void exchange(String orderid, String userid, String type, String msg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("userid", userid);
		params.put("type", type);
		params.put("msg", msg);
		// Copied to a final local so the anonymous task can read it.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("editorderinforstate", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// The shared error flag is checked first, so a connection error shows its message
				// whatever the reply. With the flag clear, an empty reply shows nothing.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ClientOrderActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					// The success toast appears only when parseOperatedXml returns true.
					if (CommonUtil.parseOperatedXml(result, ClientOrderActivity.this)) {
						CommonUtil.toast(ClientOrderActivity.this, "操作成功！");
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * 设置评论
	 */
	private void setupCommentView() {
		// The comment form is found in this layout, and its submit button sends the rating of
		// orderhistory.
		comment_view_user = (CommentViewByUser) findViewById(R.id.comment_user_layout);
		comment_view_user.setBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String orderid = orderhistory.getOrderid();
				float ratebar_chanfu = comment_view_user.getRateChanfu();
				float ratebar_kainai = comment_view_user.getRateKainai();
				float ratebar_yuezican = comment_view_user.getRateYuezican();
				float ratebar_xizao = comment_view_user.getRateXizao();
				float ratebar_xixin = comment_view_user.getRateXixin();
				float ratebar_weisheng = comment_view_user.getRateWeisheng();
				float ratebar_yuyan = comment_view_user.getRateYuyan();
				String comment = "";
				if (!CommonUtil.isEmpty(comment_view_user.getText())) {
					comment = comment_view_user.getText();
				}
				// Keeps only the first character of each rating's string form. For example, 4.0f
				// gives "4" and 3.5f gives "3", so the seven ratings become a string like
				// "4|3|5|5|4|4|5".
				String star = String.valueOf(ratebar_chanfu).substring(0, 1)
						+ "|" + String.valueOf(ratebar_kainai).substring(0, 1)
						+ "|" + String.valueOf(ratebar_yuezican).substring(0, 1)
						+ "|" + String.valueOf(ratebar_xizao).substring(0, 1)
						+ "|" + String.valueOf(ratebar_xixin).substring(0, 1)
						+ "|" + String.valueOf(ratebar_weisheng).substring(0, 1)
						+ "|" + String.valueOf(ratebar_yuyan).substring(0, 1);

				// Type "0" is fixed here. The form is hidden right after the request starts,
				// before any reply arrives.
				commentorder(orderid, tel, comment, star, "0");
				comment_view_user.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sends a comment with the packed ratings to commentorder. On success it starts the quiet
	 * reload chain so the history list shows the new comment state; if a chain is already running,
	 * that reload is skipped.
	 */
	private void commentorder(String orderid, String tel, String comment,
			String star, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("tel", tel);
		params.put("message", comment);
		params.put("star", star);
		params.put("type", type);
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("commentorder", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(ClientOrderActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					if (CommonUtil.parseOperatedXml(result, ClientOrderActivity.this)) {
						CommonUtil.toast(ClientOrderActivity.this, "成功评价！");
						getorderAsyncTaskCreat();
					}
				}
			}
		}.execute(null, null, null);
	}

	private void setupViews() {
		// Builds three tabs whose content is one of the three ListViews in this layout, each with
		// a TopTab indicator placed left, middle or right.
		TabHost tabhost = getTabHost();
		final TopTab view1 = new TopTab(ClientOrderActivity.this, TopTab.LEFT,
				R.string.employer_ordered);
		final TopTab view2 = new TopTab(ClientOrderActivity.this, TopTab.MIDDLE,
				R.string.preorder);
		final TopTab view3 = new TopTab(ClientOrderActivity.this, TopTab.RIGHT,
				R.string.history_order);
		tabhost.addTab(tabhost.newTabSpec(TAB_ORDERED).setIndicator(view1)
				.setContent(R.id.ordered_listview));
		tabhost.addTab(tabhost.newTabSpec(TAB_PREORDER).setIndicator(view2)
				.setContent(R.id.preorder_listview));
		tabhost.addTab(tabhost.newTabSpec(TAB_HISTORY).setIndicator(view3)
				.setContent(R.id.history_listview));
		// Only the first tab's indicator starts selected, matching the TabHost opening on its
		// first tab.
		view1.setSelected(true);
		view2.setSelected(false);
		view3.setSelected(false);
		// Tab changes come back to onTabChanged in this activity.
		tabhost.setOnTabChangedListener(this);
		dialog = new RenvomexDialog(ClientOrderActivity.this);
		setupCommentView();

		// The refresh button lives in the parent activity's layout, so this screen must run
		// embedded in a parent activity for getParent to return one.
		imageView_refresh = (ImageView) getParent().findViewById(
				R.id.imageView_refresh);
		imageView_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manual refresh reports success or failure when the chain ends.
				getorderAsyncTask();
			}

		});
	}

	/**
	 * Reloads the lists in a strict chain: ordered, then preorder, then history. Each task starts
	 * only from the previous one's onPostExecute, so only one task uses inforList at a time.
	 * Running them in parallel would mix orders between lists, so a tap while a chain runs does
	 * nothing.
	 */
	private void getorderAsyncTask() {
		if (loading) {
			return;
		}
		loading = true;
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// Cleared in the background just before fetching, so orders from an earlier step
				// never leak into this list.
				inforList.clear();
				getorderinfor(tel, ORDERED);
				return "";
			}

			protected void onPostExecute(String info) {
				// On the UI thread: replace the ordered list and notify its adapter. The next step
				// starts only after this copy, because its background work clears inforList again.
				list_ordered.clear();
				list_ordered.addAll(inforList);
				adapter_ordered_employer.notifyDataSetChanged();
				new AsyncTask<String, String, String>() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected String doInBackground(String... params) {
						inforList.clear();
						getorderinfor(tel, PREORDER);
						return "";
					}

					protected void onPostExecute(String info) {
						// Same copy for the preorder tab, then the history step starts.
						list_preorder.clear();
						list_preorder.addAll(inforList);
						adapter_preorder_employer.notifyDataSetChanged();
						new AsyncTask<String, String, String>() {

							@Override
							protected void onPreExecute() {
							}

							@Override
							protected String doInBackground(String... params) {
								inforList.clear();
								getorderinfor(tel, HISTORY);
								return "";
							}

							protected void onPostExecute(String info) {
								list_history.clear();
								list_history.addAll(inforList);
								adapter_history.notifyDataSetChanged();
								// The flag is cleared before the message, so a tap right after can
								// start a new chain.
								loading = false;
								// The flag is read after the history fetch, so it reflects the
								// state left by that last request.
								if (BaseActivity.serviceIsError) {
									CommonUtil.toast(ClientOrderActivity.this, "刷新失败,请检查网络是否连接！");
								} else {
									CommonUtil.toast(ClientOrderActivity.this, "刷新成功！");
								}
							}
						}.execute(new String[] { null, null, null });
					}
				}.execute(new String[] { null, null, null });
			}
		}.execute(new String[] { null, null, null });

	}

	/**
	 * Same chain as getorderAsyncTask, but it shows no result message. It is used for the first
	 * load and after commenting, and is not started while a chain runs.
	 */
	private void getorderAsyncTaskCreat() {
		if (loading) {
			return;
		}
		loading = true;
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// Same three steps as the manual refresh, sharing inforList and the loading flag.
				inforList.clear();
				getorderinfor(tel, ORDERED);
				return "";
			}

			protected void onPostExecute(String info) {
				list_ordered.clear();
				list_ordered.addAll(inforList);
				adapter_ordered_employer.notifyDataSetChanged();
				new AsyncTask<String, String, String>() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected String doInBackground(String... params) {
						inforList.clear();
						getorderinfor(tel, PREORDER);
						return "";
					}

					protected void onPostExecute(String info) {
						list_preorder.clear();
						list_preorder.addAll(inforList);
						adapter_preorder_employer.notifyDataSetChanged();
						new AsyncTask<String, String, String>() {

							@Override
							protected void onPreExecute() {
							}

							@Override
							protected String doInBackground(String... params) {
								inforList.clear();
								getorderinfor(tel, HISTORY);
								return "";
							}

							protected void onPostExecute(String info) {
								list_history.clear();
								list_history.addAll(inforList);
								adapter_history.notifyDataSetChanged();
								// Ends the chain without a message. The flag is cleared only here,
								// after all three lists are copied.
								loading = false;
							}
						}.execute(new String[] { null, null, null });
					}
				}.execute(new String[] { null, null, null });
			}
		}.execute(new String[] { null, null, null });

	}

	@Override
	public void onTabChanged(String tabId) {
		// Switching tabs hides an open comment form. Its contents survive, because clear runs only
		// when the form is opened.
		comment_view_user.setVisibility(View.GONE);
	}

	/**
	 * @category 解析订单信息分析结果
	 * @param XMLStr
	 */
	private void parseOrderRecordXml(String XMLStr) {
		// Walks the reply event by event. Only start tags named errormsg or returninfo are acted
		// on.
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new StringReader(XMLStr));
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 返回错误信息
					String ERRORMSG = pullParser.getName();
					// The text of an errormsg element is shown as a toast.
					if (ERRORMSG != null && "errormsg".equals(ERRORMSG)) {
						final String errormsg = pullParser.nextText();
						CommonUtil.toast(ClientOrderActivity.this, errormsg);
					}
					// 订单信息
					String RETURNINFO = pullParser.getName();
					// After nextText on an errormsg element, the parser sits on its end tag, whose
					// name is still errormsg. So this second check fails and the element is not
					// read twice.
					if (RETURNINFO != null && "returninfo".equals(RETURNINFO)) {
						String returninfo = pullParser.nextText();
						try {
							// The text of returninfo is a JSON array, and each object becomes an
							// Order appended to inforList. For example, an array of two objects
							// adds two orders.
							JSONArray jsonArray = new JSONArray(returninfo);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								Order order = new Order();
								// getString throws when a key is missing, which jumps to the
								// catch. Orders already added stay, and the rest of the array is
								// dropped.
								order.setOcode(item.getString("ocode"));
								order.setOrderid(item.getString("orderid"));
								order.setOrderstate(item.getString("state"));
								order.setUsertel(item.getString("usertel"));
								order.setCreatetime(item
										.getString("createtime"));
								order.setStarttime(item.getString("starttime"));
								order.setEndtime(item.getString("endtime"));
								order.setOrderprice(item.getString("price"));
								order.setNote(item.getString("note"));
								order.setThumb_url(item
										.getString("babysitterinforiconimg"));
								order.setPack(item.getString("isbao"));
								order.setIscommented(item.getString("ispin"));
								order.setName(item.getString("babysitterinforname"));
								order.setPlace(item.getString("serviceaddress"));
								inforList.add(order);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// Moves past the element whose text was just consumed. Malformed XML ends the
				// parse through the catches below, keeping any orders already added.
				event = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back press does not close this tab directly: it asks whether to leave the app.
		dialog.setMyTitle(getString(R.string.dialog_title1));
		dialog.setMyMessage("您确定要退出吗！");
		dialog.setMyLeftBtn("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, AppExit is called before the dialog is dismissed. Cancel only
				// dismisses it.
				ExitApplication.getInstance().AppExit();
				dialog.dismiss();
			}
		});
		dialog.setMyRightBtn(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}
}
