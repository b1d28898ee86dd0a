/*
 * Static settings and shared selection state that several screens read and write.
 */
package com.pritato.rainsounds.nature.relax.help.util;

/**
 * The catalogue server's addresses, all derived from serverUrl (the system property catalogue.url
 * where one is set), and the song last picked in a list.
 */
public class ServerConfig {

	public static String serverUrl = System.getProperty("catalogue.url", "http://localhost:8099/");
	/**
	 * These three URLs are built once, when the class loads, so changing serverUrl later does not
	 * change them; the tests assign allApiUrl directly instead.
	 */
	public static String latestApiUrl = serverUrl + "api/latest";
	public static String allApiUrl = serverUrl + "api/all";
	public static String imagesUrl = serverUrl + "images/";

	public static int currentIndex;
	public static String currentSound, currentImage, currentPath, currentUrl, currentCategory;
}
