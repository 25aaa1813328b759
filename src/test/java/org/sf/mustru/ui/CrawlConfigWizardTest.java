/*
 * Tests the crawl configuration wizard without showing it. Each test saves lists to the
 * configuration file, builds the wizard dialog over them and drives each page's table and Delete
 * button directly. The saved lists hold duplicates and empty entries, to check that each page
 * shows a directory only once. The first test also checks that Delete edits the wizard's
 * CrawlConfig and that Finish writes the edits back to disk.
 */
package org.sf.mustru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;
import org.sf.mustru.crawl.CrawlConfig;

public class CrawlConfigWizardTest {

	private WizardDialog dialog;

	/**
	 * Save the lists, then open the wizard over them.
	 */
	private CrawlConfigWizard openWizard(String incDirs, String excDirs) throws IOException {
		// The wizard loads its CrawlConfig from the file when it is built, so the lists must be
		// saved before the wizard is made. This overwrites the configuration file under
		// MUSTRU_HOME.
		CrawlConfig saved = new CrawlConfig();
		saved.setIncDirs(incDirs);
		saved.setExcDirs(excDirs);
		saved.save();

		// Creates the SWT display on this thread if none exists yet; the dialog's widgets need
		// one.
		Display.getDefault();
		CrawlConfigWizard wizard = new CrawlConfigWizard();
		dialog = new WizardDialog(null, wizard);
		// create() builds the shell and pages without opening the dialog, so no event loop is
		// needed.
		dialog.create();
		return wizard;
	}

	@After
	public void closeWizard() {
		dialog.close();
	}

	@Test
	public void pagesEditAndFinishSavesTheLists() throws IOException {
		// "/b;/a;/b;;" holds "/b" twice plus empty entries; the table must still show just "/a"
		// and "/b".
		CrawlConfigWizard wizard = openWizard("/b;/a;/b;;", ";/x;/y;/x;");
		CrawlConfig config = wizard.crawlConfig;
		checkPage(((SecondPage) wizard.getPage("Second Page")).table, config::getIncDirs, "/a", "/b");
		checkPage(((ThirdPage) wizard.getPage("Third Page")).table, config::getExcDirs, "/x", "/y");

		assertTrue(wizard.performFinish());
		CrawlConfig loaded = new CrawlConfig();
		assertEquals(config.getIncDirs(), loaded.getIncDirs());
		assertEquals(config.getExcDirs(), loaded.getExcDirs());
	}

	@Test
	public void tableListsMoreThanFiveDirectories() throws IOException {
		CrawlConfigWizard wizard = openWizard("/a;/b;/c;/d;/e;/f;", "/a;/b;/c;/d;/e;/f;");
		List<String> six = Arrays.asList("/a", "/b", "/c", "/d", "/e", "/f");
		assertEquals(six, rows(((SecondPage) wizard.getPage("Second Page")).table));
		assertEquals(six, rows(((ThirdPage) wizard.getPage("Third Page")).table));
	}

	/**
	 * The table shows each directory once; Delete on an empty row removes nothing, on a filled row
	 * removes that directory from the list.
	 */
	private void checkPage(Table table, Supplier<String> list, String... expected) {
		assertEquals(Arrays.asList(expected), rows(table));

		delete(table, expected.length + 1);
		// Deleting an empty row changes nothing. The list must then split into exactly as many
		// entries as the table shows, so its duplicates must already be gone.
		assertEquals(expected.length, list.get().split(";").length);

		String deleted = table.getItem(0).getText();
		delete(table, 0);
		List<String> left = Arrays.asList(list.get().split(";"));
		assertEquals(expected.length - 1, left.size());
		assertFalse(left.contains(deleted));
	}

	/**
	 * Sorted and stripped of empty rows, so the comparison ignores table order and blank rows.
	 */
	private List<String> rows(Table table) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			if (!item.getText().isEmpty()) {
				rows.add(item.getText());
			}
		}
		Collections.sort(rows);
		return rows;
	}

	/**
	 * Selects the row, then fires Selection on every sibling button labelled Delete, as a click
	 * would.
	 */
	private void delete(Table table, int row) {
		table.setSelection(row);
		for (Control c : table.getParent().getChildren()) {
			if (c instanceof Button && ((Button) c).getText().equals("Delete")) {
				c.notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
