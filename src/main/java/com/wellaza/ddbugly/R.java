package com.wellaza.ddbugly;

/**
 * Generated resource ids of the crash-report library.
 */
final class R {
	/**
	 * Generated resource id for the app_name string.
	 */
	static final class string {
		/**
		* 程序名称
		*/
		public static int app_name = 2132082689;
	}
}
