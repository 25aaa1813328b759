/*
 * A JFace wizard whose two pages edit one CrawlConfig, loaded when the wizard is built. Only
 * Finish writes it to disk, so cancelling leaves the saved file as it was.
 */
package org.sf.mustru.ui;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.sf.mustru.crawl.CrawlConfig;

/**
 * Wizard that edits the directories to include in and exclude from the crawl.
 */
public class CrawlConfigWizard extends Wizard {
	/**
	 * Loaded when the wizard is made; the pages edit it.
	 */
	CrawlConfig crawlConfig = new CrawlConfig();

	public CrawlConfigWizard() {
		setWindowTitle("Crawl Configuration");
	}

	public void addPages() {
		addPage(new SecondPage());
		addPage(new ThirdPage());
	}

	/**
	 * Save the configuration; the wizard stays open when that fails.
	 */
	public boolean performFinish() {
		try {
			crawlConfig.save();
			return true;
		} catch (IOException e) {
			// Returning false keeps the dialog open with the edits intact, so the user can try
			// again or cancel.
			MessageDialog.openError(getShell(), "Crawl Configuration", "Could not save the configuration: " + e.getMessage());
			return false;
		}
	}
}
