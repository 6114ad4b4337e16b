/*
 * Groups the app's shared constants: provider identity and server settings, reply status strings,
 * table and database names, network type labels, device codes, timeouts, and numeric codes for
 * statuses, end reasons and update kinds.
 */
package com.cymelix.fugs.plugins;

public class Constant {

	// App provider
	public static final String PACKAGE_NAME = "com.ruboss.meteor";

	public static final String MAIL = "contact@mail.example";
	public static final String WEB_HOST = "http://web.example/";
	public static final String SERVER_HOST = "http://server.example/";
	public static final String APP_VERSION = "1.0.0";

	/**
	 * Same strings that CallbackContext passes as a reply status.
	 */
	public static final String OK_STATUS = "ok";
	public static final String ERR_STATUS = "err";

	public static final String FILES_TABLE = "files";
	public static final String SUMM_TABLE = "summ";

	public static final String SECURE_KEY = "YOUR_SECURE_KEY";
	public static final String SECURE_CIPHER = "rijndael-128";
	public static final String SECURE_MODE = "cbc";
	public static final String SECURE_IV = "1234567891123456";

	public static final String SQL_DB = "launcher";

	/**
	 * Lowercase labels for the kind of network connection.
	 */
	public static final String NET_WIFI = "wifi";
	public static final String NET_NONE = "none";
	public static final String NET_MOBILE = "cellular";
	public static final String NET_2G = "2g";
	public static final String NET_3G = "3g";
	public static final String NET_4G = "4g";
	public static final String NET_ETHERNET = "ethernet";
	public static final String NET_UNKNOWN = "unknown";

	/*
	 * ==========================================
	 * Intents & flags
	 * ==========================================
	 */
	public static final int LAUNCH_VIEW = 1;

	/**
	 * CUR_DEVICE equals ANDROID_DEVICE (both 1), marking the current platform among the three
	 * device codes.
	 */
	public static final int CUR_DEVICE = 1;
	public static final int ANDROID_DEVICE = 1;
	public static final int IOS_DEVICE = 2;
	public static final int WINDOWS_DEVICE = 3;

	/**
	 * In milliseconds, so 60000 is one minute.
	 */
	public static final int WAITING_TIMEOUT = 60000; // ms
	public static final int MAX_REQUESTS_CONNECTION = 10;

	/*
	 * ==========================================
	 * SQL constants
	 * ==========================================
	 */
	public static final int CLOSE_DB_TIMEOUT = 2000;
	/**
	 * The longer of the two database-close timeouts: 3000 against 2000.
	 */
	public static final int CLOSE_DB_TIMEOUT_BIG = 3000;

	/*
	 * ==========================================
	 * Statuses
	 * ==========================================
	 */

	public static final int INITIALIZE_STATUS = 1; // Init
	/**
	 * Status codes run 1 to 5 in order, from INITIALIZE_STATUS to END_STATUS.
	 */
	public static final int LOAD_STATUS = 2;
	public static final int DELETE_STATUS = 3;
	public static final int SAVE_STATUS = 4;
	public static final int END_STATUS = 5; // END


	/*
	 * ==========================================
	 * End reasons
	 * ==========================================
	 */

	public static final int REASON_DOWNLOAD = 1;
	/**
	 * End reason codes run 1 to 5, starting with REASON_DOWNLOAD.
	 */
	public static final int REASON_CREATING = 2;
	public static final int REASON_WRITING = 3;
	public static final int REASON_DIR_CREATE = 4;
	public static final int REASON_STORAGE = 5;

	/*
	 * ==========================================
	 * Update ways
	 * ==========================================
	 */

	public static final int UP_TO_DATE = 1;
	public static final int NEED_UPDATE = 2;
	/**
	 * The two update pairs reuse the values 1 and 2, so CRITICAL_UPDATE equals UP_TO_DATE and
	 * LITE_UPDATE equals NEED_UPDATE; a value only has meaning within its own pair.
	 */
	public static final int CRITICAL_UPDATE = 1;
	public static final int LITE_UPDATE = 2;

}
