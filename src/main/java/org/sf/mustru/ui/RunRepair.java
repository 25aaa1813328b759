/*
 * Runs an index repair on an IndexTools thread that writes to repair.txt under the tmp folder of
 * MUSTRU_HOME. run polls the thread once a second until it stops running. If the thread is still
 * alive past TIMELIMIT seconds, or the user cancels, run stops it and clears jobRan.
 */
package org.sf.mustru.ui;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.sf.mustru.utils.Constants;
import org.sf.mustru.utils.IndexTools;

public class RunRepair implements IRunnableWithProgress {
	private int TIMELIMIT = 75; // seconds
	private String tmpFile = Constants.MUSTRU_HOME + File.separator + "tmp" + File.separator + "repair.txt";
	private boolean jobRan = true;

	private int timeIncrement[] = { 10, 5, 4, 3, 2 };

	/**
	 * Run the repair job. 75s time limit. Displays several messages while
	 * running.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Repairing Index... please be patient", 100);

		IndexTools itools = new IndexTools(tmpFile);

		itools.setRunRepair(true);
		itools.setRunSummary(false);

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

			// wait till the repair has finished.
			long end = new Date().getTime();

			if (itools.isRunning()) {
				done = false;
			}

			long secs = (end - scanStart);

			secs = secs / 1000;
			// Because && binds tighter than ||, this reads as (over the limit and still alive) or
			// cancelled.
			if ((secs > TIMELIMIT) && itools.isAlive() || monitor.isCanceled()) {
				itools.setRunning(false);
				done = true;
				monitor.done();
				setJobRan(false);
			}

			// The first five passes add 10, 5, 4, 3 and 2, so the bar stands at 24 after five
			// seconds and then rises by one each second.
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
