/*
 * Runs an index build on a BuildIndex worker thread and reports its progress to an Eclipse
 * progress monitor. run hands the worker a copy of the constructor's arguments and then polls it
 * once a second. During the directory scan it shows the elapsed seconds. After that it shows a
 * percent bar, a file count and an estimated time left. Cancelling stops the worker and clears
 * jobRan, which callers read through isJobRan after run returns.
 */
package org.sf.mustru.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.sf.mustru.crawl.BuildIndex;

public class RunIndex implements IRunnableWithProgress {
	/**
	 * Stays true unless the user cancels during run.
	 */
	private boolean jobRan = true;

	private String[] args = null;

	/**
	 * Copies the arguments into a new array, so later changes to the caller's array do not reach
	 * the job.
	 */
	public RunIndex(String[] args) {
		this.args = new String[args.length];

		for (int i = 0; i < args.length; i++) {
			this.args[i] = args[i];
		}
	}

	/**
	 * Run the index job. Displays several messages while running.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Building Index.... please be patient...may take a while", 100);

		BuildIndex buildIndex = new BuildIndex();

		buildIndex.copyArgs(args);

		buildIndex.start();

		boolean done = false;

		long indexStart = new Date().getTime();
		int currentBarVal = 0;

		double avgTimePerDoc = 0.0;

		while (!done) {
			done = true;
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}

			// wait till the directories are all scanned.
			if (buildIndex.isScanning()) {
				int numSeconds = buildIndex.getTimeScanning();
				monitor.subTask("Scanning directories for files to index: " + numSeconds + " seconds elapsed.");

				if (monitor.isCanceled()) {
					buildIndex.setRunning(false);
					done = true;
					monitor.done();
					setJobRan(false);
				} else {
					done = false;
				}
				continue;
			}

			int numFiles = buildIndex.getNumFiles();
			int numFilesProcessed = buildIndex.getNumFilesProcessed();

			// calc and set progress bar
			int increment = ((int) Math.floor(numFilesProcessed * 100.0)) / (numFiles + 1) - currentBarVal;
			monitor.worked(increment);
			currentBarVal += increment;

			// calculate the remaining time
			long elapsedTime = new Date().getTime() - indexStart;
			// The +1.0 keeps this defined before the first file is done. Example: 10000 ms with 9
			// files gives 1000.
			avgTimePerDoc = elapsedTime / (numFilesProcessed + 1.0);

			long timeLeft = (long) (avgTimePerDoc * (numFiles - numFilesProcessed));

			int percentDone = (int) Math.floor(numFilesProcessed * 100.0 / (numFiles));

			monitor.subTask((percentDone < 100) ? "Finished indexing " + numFilesProcessed + " out of "
					+ numFiles + " documents (" + percentDone + "%). Time left: " + formatTime(timeLeft) : "Cleaning up......");

			if (buildIndex.isRunning()) {
				done = false;
			}

			if (monitor.isCanceled()) {
				buildIndex.setRunning(false);
				done = true;
				monitor.done();
				setJobRan(false);
			}
		}

		monitor.done();
	}

	/**
	 * Format time for elapsed progress-bar
	 */
	private String formatTime(long etime) {
		// Converts milliseconds to hh:mm:ss. Example: 3725000 ms is 3725 s, which gives 1 hour, 2
		// minutes and 5 seconds, shown as 01:02:05.
		etime = etime / 1000;

		long hours = (long) Math.floor(etime / 3600.0);

		long rem = etime % 3600;

		long mins = (long) Math.floor(rem / 60.0);

		rem = rem % 60;

		long secs = rem;

		return ((hours < 10) ? "0" + hours : hours + "") + ":" + ((mins < 10) ? "0" + mins : mins + "") + ":"
				+ ((secs < 10) ? "0" + secs : secs + "");
	}

	public boolean isJobRan() {
		return jobRan;
	}

	public void setJobRan(boolean jobRan) {
		this.jobRan = jobRan;
	}
}
