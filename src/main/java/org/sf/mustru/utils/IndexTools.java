/*
 * Runs index maintenance on a background thread and writes its findings as plain text to the
 * report file named at construction. Callers choose the work with setRunRepair and setRunSummary
 * before calling start(). With both set, the repair runs first and the summary follows in the same
 * report. Calling setRunning(false) ends a summary between two file types.
 */
package org.sf.mustru.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;

import org.apache.lucene.index.CheckIndex;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiTerms;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Repairs or summarises the index, writing a report to a file.
 */
public class IndexTools extends Thread {
	private String tmpFile = null;
	private boolean runRepair = false;
	private boolean runSummary = false;
	private volatile boolean running = false;

	public IndexTools(String tmpFile) {
		this.tmpFile = tmpFile;
	}

	public synchronized void start() {
		running = true;
		super.start();
	}

	public void run() {
		File report = new File(tmpFile);
		// Creates the report's parent folder. FileWriter then truncates any earlier report, so
		// each run leaves only its own findings.
		report.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(report)); Directory dir = FSDirectory.open(Paths.get(Constants.INDEX_DIR))) {
			try {
				// Checked first, so that a missing index gives a readable line in the report
				// instead of an exception.
				if (!DirectoryReader.indexExists(dir)) {
					out.println("There is no index yet: build the index first.");
				} else {
					if (runRepair) {
						repair(dir, out);
					}
					if (runSummary) {
						summary(dir, out);
					}
				}
			} catch (Exception e) {
				out.println("The index could not be read: " + e);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			running = false;
		}
	}

	/**
	 * Check the index and drop its broken segments, if any.
	 */
	private void repair(Directory dir, PrintWriter out) throws IOException, InterruptedException {
		// CheckIndex takes the index's write lock, so while an IndexWriter holds the index this
		// fails, and the failure lands in the report.
		try (CheckIndex checker = new CheckIndex(dir)) {
			CheckIndex.Status status = checker.checkIndex();
			if (status.clean) {
				out.println("The index is clean.");
			} else {
				// exorciseIndex writes a new segments file without the broken segments, so every
				// document in them is lost. totLoseDocCount is that number.
				checker.exorciseIndex(status);
				out.println("The index had problems and was repaired: " + status.totLoseDocCount + " documents were lost.");
			}
		}
		// Reopened after the check so that the count reflects any segments that were dropped.
		try (DirectoryReader reader = DirectoryReader.open(dir)) {
			out.println("The index holds " + reader.numDocs() + " documents.");
		}
	}

	/**
	 * Count the documents, in all and by file type.
	 */
	private void summary(Directory dir, PrintWriter out) throws IOException {
		try (DirectoryReader reader = DirectoryReader.open(dir)) {
			out.println("The index holds " + reader.numDocs() + " documents.");
			Terms types = MultiTerms.getTerms(reader, "type");
			// MultiTerms.getTerms returns null when no document has a type field; the summary then
			// ends after the total.
			if (types == null) {
				return;
			}
			IndexSearcher searcher = new IndexSearcher(reader);
			TermsEnum te = types.iterator();
			BytesRef type;
			while (running && (type = te.next()) != null) {
				// deepCopyOf is needed because the enum may reuse the returned BytesRef on its
				// next call. Deleted documents keep their terms until their segments merge, but
				// count skips deleted documents, so a type whose count is zero is left out. Types
				// come out in sorted order, so md is listed before txt.
				int count = searcher.count(new TermQuery(new Term("type", BytesRef.deepCopyOf(type))));
				if (count > 0) {
					out.println("Documents of type " + type.utf8ToString() + ": " + count);
				}
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setRunRepair(boolean runRepair) {
		this.runRepair = runRepair;
	}

	public void setRunSummary(boolean runSummary) {
		this.runSummary = runSummary;
	}
}
