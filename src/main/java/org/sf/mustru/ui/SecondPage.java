/*
 * Builds the wizard page that edits the directories to include in the crawl, which the wizard's
 * crawlConfig keeps as a semicolon-separated string. createControl loads that string into dirs.
 * Add and Delete change dirs and then call fillUpTable, which removes duplicates, redraws the
 * table and writes the string back. Table rows are laid out in dirs order, so a selected row index
 * is also an index into dirs.
 */
package org.sf.mustru.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SecondPage extends WizardPage {

	Table table;

	/**
	 * fillUpTable reassigns this field, and the listeners read the field rather than a captured
	 * list, so they always see the current list.
	 */
	ArrayList<String> dirs = new ArrayList<String>();

	public SecondPage() {
		super("Second Page");
		setTitle("Crawl Configuration Part 2/4");
		setDescription("Add a list of directories to INCLUDE in the index.");
		setPageComplete(true);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		// table
		table = new Table(composite, SWT.BORDER | SWT.SINGLE);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableGd = new GridData();
		tableGd.horizontalSpan = 2;
		tableGd.grabExcessHorizontalSpace = true;
		tableGd.horizontalAlignment = GridData.FILL;
		table.setLayoutData(tableGd);

		// table column
		TableColumn tcol1 = new TableColumn(table, SWT.LEFT, 0);
		tcol1.setText("Directories:");
		tcol1.setWidth(500);

		// Example: "/a;/b;" splits into /a, /b and a trailing empty piece. Empty pieces, from a
		// blank list or doubled separators, are skipped below.
		String incDirList = ((CrawlConfigWizard) getWizard()).crawlConfig.getIncDirs().trim();
		String[] incDirs = incDirList.split(";");

		for (int i = 0; i < incDirs.length; i++) {
			if (!incDirs[i].equals("")) {
				dirs.add(incDirs[i]);
			}
		}

		fillUpTable();

		// Sets the table to at least five rows. Rows past the last directory are empty, which is why
		// delete checks the index against dirs.size().
		table.setItemCount(Math.max(5, dirs.size()));

		Button addButton = new Button(composite, SWT.PUSH);
		addButton.setText("Add");

		GridData addButtonGd = new GridData();
		addButtonGd.horizontalAlignment = GridData.BEGINNING;
		addButtonGd.grabExcessHorizontalSpace = false;
		addButton.setLayoutData(addButtonGd);

		addButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DirectoryDialog dd = new DirectoryDialog(composite.getShell());
				dd.setMessage("Please select a directory to include in the scan");

				String dir = dd.open();

				// A null result means the dialog was cancelled, so nothing changes.
				if (dir != null) {
					dirs.add(dir);
					fillUpTable();
				}
			}
		});

		Button deleteButton = new Button(composite, SWT.PUSH);
		deleteButton.setText("Delete");

		GridData delButtonGd = new GridData();
		delButtonGd.horizontalAlignment = GridData.BEGINNING;
		delButtonGd.grabExcessHorizontalSpace = false;
		deleteButton.setLayoutData(delButtonGd);

		deleteButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				int i = table.getSelectionIndex();

				// empty rows may be selected, ignore them
				if (i != -1 && i < dirs.size()) {
					dirs.remove(i);
					fillUpTable();
				}
			}
		});

		// Show the Page
		setControl(composite);
	}

	private void fillUpTable() {
		// The HashSet drops duplicate directories but does not keep insertion order, so rows may
		// be reordered after any add or delete.
		HashSet<String> h = new HashSet<String>();

		for (int i = 0; i < dirs.size(); i++) {
			h.add(dirs.get(i));
		}

		dirs = new ArrayList<String>();

		Iterator<String> it = h.iterator();

		while (it != null && it.hasNext()) {
			dirs.add(it.next());
		}

		StringBuffer incDirs = new StringBuffer();

		// Clears every row first, including the padding rows added at creation, and then adds one
		// row per directory.
		table.removeAll();
		for (int i = 0; i < dirs.size(); i++) {
			TableItem ti = new TableItem(table, SWT.LEFT, i);
			String dir = dirs.get(i);
			ti.setText(dir);
			// Each entry is followed by a semicolon, which leaves a trailing one that the
			// empty-piece check in createControl ignores on reload.
			incDirs.append(dir);
			incDirs.append(";");
		}

		// add to config wizard
		((CrawlConfigWizard) getWizard()).crawlConfig.setIncDirs(incDirs.toString());
	}
}
