/*
 * Builds the main SWT window and runs its event loop. Every button but the first makes a fresh
 * job, runs it in a progress dialog and, on success, writes the outcome into the shared results
 * text. For the index build that is a fixed message; for repair and summary it is the report read
 * back from MUSTRU_HOME/tmp; for the QA system it is whether a searcher was opened. A cancelled
 * job shows a cancellation note instead, and a failed one shows its exception.
 */
package org.sf.mustru.ui;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.sf.mustru.utils.Constants;

/**
 * The program's start: a window with one button a job and a text area for the results.
 */
public class MainWindow {
	private Shell shell;
	private Text results;

	public MainWindow(Display display, String[] args) {
		shell = new Shell(display);
		shell.setText("Desktop Search");
		// Five columns so the five buttons sit in one row; the results text below spans all five.
		shell.setLayout(new GridLayout(5, false));

		addButton("Crawl Configuration", e -> new WizardDialog(shell, new CrawlConfigWizard()).open());
		addButton("Build Index", e -> {
			// The program's command-line arguments are handed to the build job.
			RunIndex job = new RunIndex(args);
			if (run(job)) {
				show(job.isJobRan(), "The index is built in " + Constants.INDEX_DIR);
			}
		});
		addButton("Repair Index", e -> {
			RunRepair job = new RunRepair();
			if (run(job)) {
				show(job.isJobRan(), readReport("repair.txt"));
			}
		});
		addButton("Summarize Index", e -> {
			RunSummary job = new RunSummary();
			if (run(job)) {
				show(job.isJobRan(), readReport("summary.txt"));
			}
		});
		addButton("Start QA System", e -> {
			RunQAStartup job = new RunQAStartup();
			if (run(job)) {
				show(job.isJobRan(), (job.getSq() != null) ? "The QA system started."
						: "The QA system could not start: build the index first.");
			}
		});

		results = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		shell.setSize(800, 500);
	}

	private void addButton(String text, Listener listener) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, listener);
	}

	/**
	 * Run a job in a progress dialog with a Cancel button; false when it failed.
	 */
	private boolean run(IRunnableWithProgress job) {
		try {
			// fork=true runs the job off the UI thread while the dialog keeps the window
			// responsive, and cancelable=true shows the Cancel button. The call returns only after
			// the job has ended.
			new ProgressMonitorDialog(shell).run(true, true, job);
			return true;
		} catch (InvocationTargetException | InterruptedException e) {
			results.setText("The job failed: " + e);
			return false;
		}
	}

	private void show(boolean jobRan, String text) {
		results.setText(jobRan ? text : "The job was cancelled.");
	}

	/**
	 * The text of a report left in MUSTRU_HOME/tmp.
	 */
	private String readReport(String name) {
		try {
			return Files.readString(Paths.get(Constants.MUSTRU_HOME, "tmp", name));
		} catch (IOException e) {
			return "No report: " + e;
		}
	}

	public static void main(String[] args) {
		Display display = new Display();
		MainWindow window = new MainWindow(display, args);
		window.shell.open();
		while (!window.shell.isDisposed()) {
			// readAndDispatch returns false when no event is queued, and sleep then blocks until
			// the next one arrives.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
