/*
 * Opens a SearchQuestion on its own thread and passes it to the RunQAStartup caller. running is
 * cleared in finally, after setSq, so by the volatile write's ordering a caller that reads it as
 * false also sees any searcher that was set. On failure setSq is never called.
 */
package org.sf.mustru.ui;

import java.io.IOException;

import org.sf.mustru.search.SearchQuestion;

/**
 * Starts the QA system and hands it to its caller; with no index the caller's searcher stays null.
 */
public class QAStartup extends Thread {
	/**
	 * True until run() has ended; read by RunQAStartup.
	 */
	volatile boolean running = true;

	private RunQAStartup caller = null;

	public QAStartup(RunQAStartup caller) {
		this.caller = caller;
	}

	public void run() {
		try {
			caller.setSq(new SearchQuestion());
		} catch (IOException e) {
			System.err.println("The QA system could not start: " + e.getMessage());
		} finally {
			running = false;
		}
	}
}
