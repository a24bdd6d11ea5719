/*
 * Shows a member's orders in three tabs (ordered, preorder, history), each a ListView over a list
 * filled by the "searchorder" service with type "0", "1" or "2". onCreate reads the saved id and
 * phone, setupViews builds the tabs, the shared dialog and the comment forms, and setupAdapter
 * creates the lists and picks the employer or employee adapters from AppConstant.TYPE. Row buttons
 * send a state code through exchange or a rating through commentorder, and a successful reply
 * calls reload, which clears and refetches all three lists. Each fetch runs on an AsyncTask,
 * replaces its list on the UI thread, then notifies each adapter that exists.
 */
package com.renvomex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.renvomex.adapter.EmployeeOrderedAdapter;
import com.renvomex.adapter.EmployeePreorderAdapter;
import com.renvomex.adapter.EmployerOrderedAdapter;
import com.renvomex.adapter.EmployerPreorderAdapter;
import com.renvomex.adapter.HistoryAdapter;
import com.renvomex.adapter.OrderAdapter;
import com.renvomex.app.R;
import com.renvomex.model.Order;
import com.renvomex.utils.AppConstant;
import com.renvomex.utils.CommonUtil;
import com.renvomex.utils.SharedPreferencesUtils;
import com.renvomex.view.CommentViewByAgent;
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

/**
 * Registered as its own tab change listener so that switching tabs hides any open comment form.
 */
public class OrderActivity extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Tags for the three tab specs; onTabChanged ignores which tag it receives.
	 */
	private final static String TAB_ORDERED = "tab_ordered";
	private final static String TAB_PREORDER = "tab_preorder";
	private final static String TAB_HISTORY = "tab_history";

	private EmployerOrderedAdapter adapter_ordered_employer;
	private EmployeeOrderedAdapter adapter_ordered_employee;
	private EmployerPreorderAdapter adapter_preorder_employer;
	private EmployeePreorderAdapter adapter_preorder_employee;
	private HistoryAdapter adapter_history;
	/**
	 * Each list is created once in its setup method and afterwards only cleared and refilled, so
	 * the adapters keep wrapping the same instances.
	 */
	private ArrayList<Order> list_ordered;
	private ArrayList<Order> list_preorder;
	private ArrayList<Order> list_history;
	/**
	 * One dialog serves every button: each click sets the title, message and both buttons again
	 * before show, so it always reflects the latest row.
	 */
	private RenvomexDialog dialog;

	/**
	 * Which form opens depends on the role: the agent form when the member is not the employer,
	 * the user form otherwise.
	 */
	private CommentViewByAgent comment_view_agent;
	private CommentViewByUser comment_view_user;

	private String userid;// 用户ID
	private String tel;
	private String result;// 来自服务器端的消息
	/**
	 * Set by the history comment button; the agent form's submit reads its order id.
	 */
	private Order orderhistory;
	// Set by the refresh button; its result is shown once the history list is back.
	private boolean refreshing;

	// 对话框图标的像素尺寸
	protected int iconSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because setupViews and setupAdapter look up views in it.
		setContentView(R.layout.order_layout);
		// The login stores the babysitter's or the agency's id under agentid; empty when none has
		// been saved.
		userid = SharedPreferencesUtils.getParam(OrderActivity.this, "agentid",
				"").toString();
		tel = SharedPreferencesUtils.getParam(OrderActivity.this, "tel", "").toString();
		// 对话框图标的像素尺寸
		iconSize = CommonUtil.dip2px(OrderActivity.this, 42);
		// 固定为竖屏（随传感器正反切换）
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// 把当前的活动纳入退出管理的集合中
		ExitApplication.getInstance().addActivity(OrderActivity.this);
		// setupViews comes first because it creates the dialog and comment views that the
		// adapters' button listeners use once clicked.
		setupViews();
		setupAdapter();
	}

	/**
	 * Each call starts its own background fetch, so all three lists are empty when their adapters
	 * are set and fill as replies arrive.
	 */
	private void setupAdapter() {
		setupOrdered();
		setPreOrder();
		setHistoryOrder();
	}

	private void setupOrdered() {
		ListView listview_ordered = (ListView) findViewById(R.id.ordered_listview);
		list_ordered = new ArrayList<Order>();
		// The fetch fills this same list on the UI thread later; the adapter built below wraps it,
		// so notifyDataSetChanged is enough to show the rows.
		getOrderRecord(userid, "0", list_ordered);
		OrderAdapter adapter;
		// Only the adapter for the current role is created; the other role's fields stay null,
		// which is why getOrderRecord checks each adapter for null.
		if (AppConstant.TYPE == AppConstant.TYPE_EMPLOYER) {
			// Employer
			adapter_ordered_employer = new EmployerOrderedAdapter(this,
					list_ordered);
			adapter_ordered_employer.setBtnCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(OrderActivity.this, "cancel!",
							Toast.LENGTH_SHORT).show();
				}
			});
			adapter_ordered_employer
					.setBtnExchangeListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.setMyTitle(getString(R.string.dialog_title1));
							dialog.setMyMessage(getString(R.string.dialog_exchange_message));
							dialog.setMyLeftBtn(getString(R.string.confirm),
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Toast.makeText(OrderActivity.this,
													"confirm!", Toast.LENGTH_SHORT)
													.show();
											dialog.dismiss();
										}
									});
							dialog.setMyRightBtn(getString(R.string.cancel),
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
										}
									});
							dialog.show();
						}
					});
			adapter = adapter_ordered_employer;
		} else {
			// Employee
			adapter_ordered_employee = new EmployeeOrderedAdapter(this,
					list_ordered);
			adapter_ordered_employee
					.setBtnStartServeListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The adapter stores the row position as an Integer in the button's
							// tag.
							int position = (Integer) v.getTag();
							// A highlighted order is new; the first action on it clears the mark,
							// redraws the row and calls MainTabActivity.hideOrderTabCorner before
							// the request is sent.
							if (list_ordered.get(position).isHighlight()) {
								Order order = list_ordered.get(position);
								order.setHighlight(false);
								list_ordered.set(position, order);
								adapter_ordered_employee
										.notifyDataSetChanged();
								MainTabActivity.hideOrderTabCorner();
							}
							// 4: start the service
							exchange(list_ordered.get(position).getOrderid(), "4");
						}
					});
			adapter_ordered_employee.setBtnRefuseListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Final so the dialog's confirm listener can read it when that button is
					// pressed later.
					final int position = (Integer) v.getTag();
					if (list_ordered.get(position).isHighlight()) {
						Order order = list_ordered.get(position);
						order.setHighlight(false);
						list_ordered.set(position, order);
						adapter_ordered_employee.notifyDataSetChanged();
						MainTabActivity.hideOrderTabCorner();
					}
					dialog.setMyTitle(getString(R.string.dialog_title1));
					dialog.setMyMessage(getString(R.string.dialog_refuse_message));
					dialog.setMyLeftBtn(getString(R.string.confirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									// 6: refuse the order
									exchange(list_ordered.get(position).getOrderid(), "6");
								}
							});
					dialog.setMyRightBtn(getString(R.string.cancel),
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});
			adapter_ordered_employee.setBtnEndListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int position = (Integer) arg0.getTag();
					// 5: end the service; the reload moves the order to the history
					exchange(list_ordered.get(position).getOrderid(), "5");
				}
			});
			adapter = adapter_ordered_employee;
		}
		listview_ordered.setAdapter(adapter);
	}

	/**
	 * preorder adapter is a organized listview
	 */
	private void setPreOrder() {
		ListView listview_preorder = (ListView) findViewById(R.id.preorder_listview);
		list_preorder = new ArrayList<Order>();
		getOrderRecord(userid, "1", list_preorder);
		OrderAdapter adapter;
		if (AppConstant.TYPE == AppConstant.TYPE_EMPLOYER) {
			// Employer
			adapter_preorder_employer = new EmployerPreorderAdapter(this,
					list_preorder);
			adapter_preorder_employer
					.setBtnCancelListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Toast.makeText(OrderActivity.this, "cancel!",
									Toast.LENGTH_SHORT).show();
						}
					});
			adapter = adapter_preorder_employer;
		} else {
			// Employee
			adapter_preorder_employee = new EmployeePreorderAdapter(this,
					list_preorder);
			adapter_preorder_employee
					.setBtnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(final View refuse_v) {
							dialog.setMyTitle(getString(R.string.dialog_title1));
							dialog.setMyMessage(getString(R.string.dialog_refuse_message));
							dialog.setMyLeftBtn(getString(R.string.confirm),
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
											exchange(list_preorder.get((Integer) refuse_v
													.getTag()).getOrderid(), "6");
										}
									});
							dialog.setMyRightBtn(getString(R.string.cancel),
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
										}
									});
							dialog.show();
						}
					});
			adapter_preorder_employee
					.setBtnConfirmListener(new View.OnClickListener() {

						@Override
						public void onClick(final View confirm_v) {
							dialog.setMyTitle(getString(R.string.dialog_title1));
							// The confirmation text is built by the dialog from the dialog_message
							// and contract string resources.
							dialog.setMyMessage(OrderActivity.this,
									R.string.dialog_message, R.string.contract);
							dialog.setMyLeftBtn(getString(R.string.confirm),
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();

											// 预约确认后移入已下单列表 (3: confirm; the reload moves it)
											int position = (Integer) confirm_v
													.getTag();
											exchange(list_preorder.get(position)
													.getOrderid(), "3");
										}
									});
							dialog.setMyRightBtn(getString(R.string.cancel),
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
										}
									});
							dialog.show();
						}
					});
			adapter = adapter_preorder_employee;
		}
		listview_preorder.setAdapter(adapter);
	}

	/**
	 * history adapter is a organized listview
	 */
	private void setHistoryOrder() {
		ListView listview_history = (ListView) findViewById(R.id.history_listview);
		list_history = new ArrayList<Order>();
		getOrderRecord(userid, "2", list_history);
		adapter_history = new HistoryAdapter(this, list_history);
		adapter_history.setBtnCommentListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// The comment form's submit button rates this order.
				orderhistory = list_history.get(position);
				if (list_history.get(position).isHighlight()) {
					Order order = list_history.get(position);
					order.setHighlight(false);
					list_history.set(position, order);
					adapter_history.notifyDataSetChanged();
					MainTabActivity.hideOrderTabCorner();
				}
				// The form is cleared only when it is not already open, so pressing comment on
				// another row keeps the typed text while orderhistory moves to the new order.
				if (AppConstant.TYPE_EMPLOYER == AppConstant.TYPE) {
					if (comment_view_user.getVisibility() != View.VISIBLE) {
						comment_view_user.clear();
						comment_view_user.setVisibility(View.VISIBLE);
					}
				} else {
					if (comment_view_agent.getVisibility() != View.VISIBLE) {
						comment_view_agent.clear();
						comment_view_agent.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		listview_history.setAdapter(adapter_history);
	}

	/**
	 * setup comment views for both agent and user
	 */
	private void setupCommentView() {
		// Both forms are looked up here, so setupCommentView must run before any tab change or
		// comment click reaches them.
		comment_view_agent = (CommentViewByAgent) findViewById(R.id.comment_agent_layout);
		comment_view_agent.setBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four ratings, first character of each, joined by "|" in the form's order.
				String star = String.valueOf(comment_view_agent.getRateTemper()).substring(0, 1)
						+ "|" + String.valueOf(comment_view_agent.getRateGeneros()).substring(0, 1)
						+ "|" + String.valueOf(comment_view_agent.getRateCommunicate()).substring(0, 1)
						+ "|" + String.valueOf(comment_view_agent.getRateOther()).substring(0, 1);
				// Type "1" marks a rating from the nanny or agency side; the form is hidden right
				// away, whatever the reply. A rating printed as 4.5 adds just "4" to star.
				commentorder(orderhistory.getOrderid(), tel, comment_view_agent.getText(), star, "1");
				comment_view_agent.setVisibility(View.GONE);
			}
		});
		comment_view_user = (CommentViewByUser) findViewById(R.id.comment_user_layout);
		comment_view_user.setBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(OrderActivity.this, "employer comment commit!",
						Toast.LENGTH_SHORT).show();
				comment_view_user.setVisibility(View.GONE);
			}
		});
	}

	private void setupViews() {

		TabHost tabhost = getTabHost();
		TopTab tab_ordered = new TopTab(OrderActivity.this, TopTab.LEFT, R.string.ordered);
		TopTab tab_preorder = new TopTab(OrderActivity.this, TopTab.MIDDLE, R.string.preorder);
		TopTab tab_history = new TopTab(OrderActivity.this, TopTab.RIGHT,
				R.string.history_order);

		// Each tab's content is one of the three ListViews in order_layout, keyed by the tag
		// constants.
		tabhost.addTab(tabhost
				.newTabSpec(TAB_ORDERED)
				.setIndicator(tab_ordered)
				.setContent(R.id.ordered_listview));
		tabhost.addTab(tabhost
				.newTabSpec(TAB_PREORDER)
				.setIndicator(tab_preorder)
				.setContent(R.id.preorder_listview));
		tabhost.addTab(tabhost
				.newTabSpec(TAB_HISTORY)
				.setIndicator(tab_history)
				.setContent(R.id.history_listview));

		// TabHost shows the first added tab, so only its TopTab starts in the selected state.
		tab_ordered.setSelected(true);
		tab_preorder.setSelected(false);
		tab_history.setSelected(false);

		// Registered after the tabs are added: onTabChanged reads the comment views, which
		// setupCommentView assigns only further below.
		tabhost.setOnTabChangedListener(this);

		// Create the renvomex dialog
		dialog = new RenvomexDialog(OrderActivity.this);

		// Setup Comment views
		setupCommentView();

		// The refresh button belongs to the parent activity's layout.
		getParent().findViewById(R.id.imageView_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Read by getOrderRecord so that a single success toast appears when the
						// history reply arrives.
						refreshing = true;
						reload();
					}
				});
	}

	/**
	 * Loads the three lists again from the service.
	 */
	private void reload() {
		// Each list is cleared and refetched in the same order as during setup; the notify calls
		// below redraw the emptied lists at once, and each reply notifies again when it lands.
		list_ordered.clear();
		getOrderRecord(userid, "0", list_ordered);
		list_preorder.clear();
		getOrderRecord(userid, "1", list_preorder);
		list_history.clear();
		getOrderRecord(userid, "2", list_history);
		adapter_ordered_employee.notifyDataSetChanged();
		adapter_preorder_employee.notifyDataSetChanged();
		adapter_history.notifyDataSetChanged();
	}

	/**
	 * Sends a nanny's or agency's move of one order (3 confirm, 4 start, 5 end, 6 refuse); on
	 * success the lists are reloaded.
	 */
	private void exchange(String orderid, String type) {
		// msg is always sent empty here.
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("userid", userid);
		params.put("type", type);
		params.put("msg", "");
		// Copied into a final local so the anonymous AsyncTask can capture it.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread; its return value becomes the argument of onPostExecute.
				return CommonUtil.getConnectionData("editorderinforstate", param);
			}

			@Override
			protected void onPostExecute(String result) {
				// BaseActivity.serviceIsError is a static flag checked after the call. When it is
				// set only the error toast shows; an empty reply shows nothing; parseOperatedXml
				// decides success, and only then are the lists reloaded.
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(OrderActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					if (CommonUtil.parseOperatedXml(result, OrderActivity.this)) {
						CommonUtil.toast(OrderActivity.this, "操作成功！");
						reload();
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends the nanny's or agency's rating of a finished order (type "1").
	 */
	private void commentorder(String orderid, String tel, String comment,
			String star, String type) {
		// star has the form built by the agent form, such as "4|3|5|2", and type is "1" for that
		// form.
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
					CommonUtil.toast(OrderActivity.this, getResources().getString(R.string.connection_error));
				} else if (!CommonUtil.isEmpty(result)) {
					if (CommonUtil.parseOperatedXml(result, OrderActivity.this)) {
						CommonUtil.toast(OrderActivity.this, "成功评价！");
						reload();
					}
				}
			}
		}.execute(null, null, null);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab switch hides both forms, so a half-typed comment is dropped from view.
		if (comment_view_agent.getVisibility() != View.GONE)
			comment_view_agent.setVisibility(View.GONE);
		comment_view_user.setVisibility(View.GONE);
	}

	/**
	 * Get order list from service (type "0" ordered, "1" preorder, "2" history) into list
	 */
	private void getOrderRecord(String userid, String type, final ArrayList<Order> list) {
		// userid is the saved agentid and may be empty when none was stored; it is still sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("type", type);
		// This call runs in the background; result is only parsed when the service reports no
		// error and the reply is not empty, and the lists' adapters are then told.
		final Map<String, String> param = params;
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return CommonUtil.getConnectionData("searchorder", param);
			}

			@Override
			protected void onPostExecute(String result) {
				if (BaseActivity.serviceIsError) {
					CommonUtil.toast(OrderActivity.this, getResources().getString(
							R.string.connection_error));
				} else {
					if (!CommonUtil.isEmpty(result)) {
						// A reply replaces the list, also when a second reload was asked for
						// before the first one's replies came.
						list.clear();
						// parseOrderRecordXml only appends, so the clear above is what makes the
						// reply replace the old rows.
						parseOrderRecordXml(result, list);
						// The task does not know which adapter wraps its list, so every adapter of
						// the current role is notified; the other role's are null and skipped.
						for (OrderAdapter adapter : new OrderAdapter[] { adapter_ordered_employer, adapter_ordered_employee,
								adapter_preorder_employer, adapter_preorder_employee, adapter_history }) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				// The history is the last list a refresh asks for.
				if (refreshing && list == list_history) {
					refreshing = false;
					// The flag is cleared even after an error so that the next refresh starts
					// over; an empty reply still counts as success.
					if (!BaseActivity.serviceIsError) {
						CommonUtil.toast(OrderActivity.this, "刷新成功！");
					}
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * 解析订单记录的xml数据
	 * 
	 * @param xmlStr
	 *            订单记录的xml数据
	 */
	private void parseOrderRecordXml(String xmlStr, ArrayList<Order> list) {
		// Walks the reply's start tags: errormsg text is shown as a toast, and returninfo text is
		// read as a JSON array whose elements each become one Order appended to list.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType;
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name != null && "errormsg".equals(name)) {
						String errormsg = parser.nextText();
						CommonUtil.toast(OrderActivity.this, errormsg);
					}
					if (name != null && "returninfo".equals(name)) {
						// 获取returninfo节点，并让parser走到下一个节点
						String returninfo = parser.nextText();
						try {
							JSONArray jsonArray = new JSONArray(returninfo);
							// getString throws when a key is missing, ending this array; orders
							// already added stay in the list.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								Order order = new Order();
								order.setOcode(item.getString("ocode"));
								order.setOrderid(item.getString("orderid"));
								// JSON keys differ from the setters' names, for example "state"
								// feeds setOrderstate and "price" feeds setOrderprice.
								order.setOrderstate(item.getString("state"));
								order.setUsertel(item.getString("usertel"));
								order.setCreatetime(item.getString("createtime"));
								order.setStarttime(item.getString("starttime"));
								order.setEndtime(item.getString("endtime"));
								order.setOrderprice(item.getString("price"));
								order.setNote(item.getString("note"));
								order.setThumb_url(item.getString("babysitterinforiconimg"));
								order.setPack(item.getString("isbao"));
								order.setIscommented(item.getString("ispin"));
								order.setName(item.getString("babysitterinforname"));
								order.setPlace(item.getString("serviceaddress"));
								list.add(order);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// The local dialog shadows the RenvomexDialog field inside this method.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.app_name))
				.setIcon(R.drawable.app_icon)
				.setMessage(
						getResources().getString(R.string.str_confirm_exit))
				.setPositiveButton(
						getResources().getString(R.string.str_exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Exit goes through ExitApplication, the same registry that
								// onCreate added this activity to.
								ExitApplication.getInstance().AppExit();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.str_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

		// 自定义对话框的icon属性。
		ImageView dialog_icon = (ImageView) dialog.getWindow().findViewById(
				android.R.id.icon);
		// The icon is resized after show(), when the dialog's window views exist, to iconSize
		// square, which onCreate set from 42 dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		dialog_icon.setLayoutParams(params);

	}

}
