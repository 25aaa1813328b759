package org.sf.mustru.utils;

import java.io.File;

/**
 * Folders and files the program shares.
 */
public class Constants {
	/**
	 * The program's data folder: the system property mustru.home, else a folder in the user's home.
	 */
	public static final String MUSTRU_HOME = System.getProperty("mustru.home",
			System.getProperty("user.home") + File.separator + ".mustru");

	/**
	 * The Lucene index.
	 */
	public static final String INDEX_DIR = MUSTRU_HOME + File.separator + "index";

	/**
	 * The saved crawl configuration.
	 */
	public static final String CRAWL_CONFIG = MUSTRU_HOME + File.separator + "crawlconfig.properties";
}
