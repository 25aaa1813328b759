/*
 * Keeps the include and exclude directory lists and stores them as two properties in the file at
 * Constants.CRAWL_CONFIG. Each new instance reads the file afresh, so another instance sees a
 * change only after save() has run.
 */
package org.sf.mustru.crawl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.sf.mustru.utils.Constants;

/**
 * The crawl configuration: the directories to include and to exclude, each followed by ";".
 */
public class CrawlConfig {
	private String incDirs = "";
	private String excDirs = "";

	/**
	 * Loads the saved configuration; a missing or unreadable file leaves both lists empty.
	 */
	public CrawlConfig() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(Constants.CRAWL_CONFIG)) {
			props.load(in);
		} catch (IOException e) {
		}
		incDirs = props.getProperty("incDirs", "");
		excDirs = props.getProperty("excDirs", "");
	}

	/**
	 * Save both lists to the configuration file.
	 */
	public void save() throws IOException {
		Properties props = new Properties();
		props.setProperty("incDirs", incDirs);
		props.setProperty("excDirs", excDirs);
		// FileOutputStream does not create missing folders, so the data folder is made first. The
		// store then replaces the whole file.
		new File(Constants.MUSTRU_HOME).mkdirs();
		try (FileOutputStream out = new FileOutputStream(Constants.CRAWL_CONFIG)) {
			props.store(out, "Crawl configuration");
		}
	}

	public String getIncDirs() {
		return incDirs;
	}

	public void setIncDirs(String incDirs) {
		this.incDirs = incDirs;
	}

	public String getExcDirs() {
		return excDirs;
	}

	public void setExcDirs(String excDirs) {
		this.excDirs = excDirs;
	}
}
