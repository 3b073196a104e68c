package com.wellaza.ddbugly;

/**
 * Generated resource id for the app_name string.
 */
final class string {
	/**
	* 程序名称
	*/
	public static int app_name = 2132082689;
}
