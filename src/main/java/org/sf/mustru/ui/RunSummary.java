/*
 * Runs an index summary on an IndexTools thread with repair off and summary on, writing to
 * summary.txt under the tmp folder of MUSTRU_HOME. run polls the thread once a second until it
 * stops running. It stops the thread and clears jobRan on cancel, or when the thread is still
 * alive past TIMELIMIT.
 */
package org.sf.mustru.ui;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.sf.mustru.utils.Constants;
import org.sf.mustru.utils.IndexTools;

public class RunSummary implements IRunnableWithProgress {
	/**
	 * Compared against the elapsed whole seconds in run.
	 */
	private int TIMELIMIT = 30000; // seconds
	private String tmpFile = Constants.MUSTRU_HOME + File.separator + "tmp" + File.separator + "summary.txt";
	private boolean jobRan = true;

	private int timeIncrement[] = { 10, 5, 4, 3, 2 };

	/**
	 * Run the summary job. Displays several messages while running.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Summarizing the Index", 100);

		IndexTools itools = new IndexTools(tmpFile);

		itools.setRunRepair(false);
		itools.setRunSummary(true);
		itools.start();

		boolean done = false;

		long scanStart = new Date().getTime();

		int times = 0;

		while (!done) {
			done = true;
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}

			// wait till the summary has finished.
			long end = new Date().getTime();

			if (itools.isRunning()) {
				done = false;
			}

			long secs = (end - scanStart);

			// Integer division drops partial seconds, so 1999 ms counts as 1.
			secs = secs / 1000;

			if ((secs > TIMELIMIT) && itools.isAlive() || monitor.isCanceled()) {
				itools.setRunning(false);
				done = true;
				monitor.done();
				setJobRan(false);
			}

			// Adds 10, 5, 4, 3 and 2 over the first five seconds, 24 in total, then 1 each second.
			monitor.worked((times < 5) ? timeIncrement[times] : 1);
			times++;
		}

		monitor.done();
	}

	public boolean isJobRan() {
		return jobRan;
	}

	public void setJobRan(boolean jobRan) {
		this.jobRan = jobRan;
	}
}
