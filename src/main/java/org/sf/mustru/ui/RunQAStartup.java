/*
 * Starts the QA system on a QAStartup thread that is handed this object, and keeps the monitor
 * ticking until that thread's running flag clears or the user cancels. The sq field holds a
 * SearchQuestion through getSq and setSq, and jobRan ends false only on cancel.
 */
package org.sf.mustru.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.sf.mustru.search.SearchQuestion;

public class RunQAStartup implements IRunnableWithProgress {
	private boolean jobRan = true;
	private SearchQuestion sq = null;

	/**
	 * Start the QA system. Displays several messages while running.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Starting QA System...", 10);
		QAStartup qaStart = new QAStartup(this);
		qaStart.start();

		boolean done = false;

		while (!done) {
			done = true;
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}

			// wait till the QA system has started.
			if (qaStart.running) {
				done = false;
			}

			if (monitor.isCanceled()) {
				done = true;
				monitor.done();
				setJobRan(false);
			}
			// Adds one unit each second against the ten-unit task, whether or not startup has
			// finished.
			monitor.worked(1);
		}

		monitor.done();
	}

	public boolean isJobRan() {
		return jobRan;
	}

	public void setJobRan(boolean jobRan) {
		this.jobRan = jobRan;
	}

	public SearchQuestion getSq() {
		return sq;
	}

	public void setSq(SearchQuestion sq) {
		this.sq = sq;
	}
}
