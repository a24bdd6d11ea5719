/*
 * Holds shared constants: numeric user-type and page-type codes, a gallery request code, key names
 * and tab identifiers, plus one mutable static field.
 */
package com.renvomex.utils;

public class AppConstant {

	// User Type
	public static final int TYPE_EMPLOYER = 1;
	public static final int TYPE_EMPLOYEE = 2;
	public static final int TYPE_AGENT = 3;
	public static final int TYPE_MODIFY = 1;
	public static final int TYPE_REGISTER = 2;

	/**
	 * Mutable global starting at TYPE_EMPLOYEE; any writer changes it for every reader. Page-type
	 * codes reuse the values 1 and 2, so a bare int does not tell which set it belongs to.
	 */
	public static int TYPE = TYPE_EMPLOYEE;
	
	// 请求码
		public static final int PHOTO_REQUEST_GALLERY = 0x01;// 从相册中选择

		//用户注册和信息更改
		public static final String USER_TYPE="user_type";//雇主、阿姨、中介
		public static final String PAGE_TYPE="page_type";//注册和信息更改

		//底部导航栏
		public static final String TAB_DATA="tab_data";
		public static final String TAB_SEARCH="tab_search";
		public static final String TAB_ORDER="tab_order";
		public static final String TAB_HIDE_DATA="tab_hide_data";
		public static final String TAB_FUND="tab_fund";
		public static final String TAB_MAP="tab_map";
		public static final String TAB_MORE="tab_more";
}
