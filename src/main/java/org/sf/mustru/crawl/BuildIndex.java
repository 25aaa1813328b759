/*
 * Crawls the directories to include and indexes their files into the Lucene index on a background
 * thread. run() works in two phases. First a scan walks each include directory, skips excluded
 * subtrees and gathers every regular file into one list. Then a single IndexWriter adds or
 * replaces one document per file. The counters and the scanning flag are written only by this
 * thread, and other threads read them through the getters to show progress; numFiles is set once
 * the scan ends, so numFilesProcessed against numFiles measures the indexing phase. Calling
 * setRunning(false) from another thread stops either phase early.
 */
package org.sf.mustru.crawl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.sf.mustru.utils.Constants;

/**
 * Scans the directories to crawl, then indexes each file found into the Lucene index.
 */
public class BuildIndex extends Thread {
	/**
	 * Directories given through copyArgs. When this holds any, it replaces the configured include
	 * list, but the exclude list still applies.
	 */
	private String[] args = new String[0];
	private volatile boolean running = false;
	private volatile boolean scanning = false;
	private volatile long scanStart = 0;
	private volatile int numFiles = 0;
	private volatile int numFilesProcessed = 0;

	/**
	 * Directories given here are scanned in place of the include list.
	 */
	public void copyArgs(String[] args) {
		this.args = args.clone();
	}

	/**
	 * Sets running before the thread starts, so that run() sees it as true. If run() is called
	 * directly without start(), running stays false and nothing is scanned or indexed.
	 */
	public synchronized void start() {
		running = true;
		super.start();
	}

	public void run() {
		try {
			CrawlConfig crawlConfig = new CrawlConfig();
			// Each entry in the lists ends with ";", so "/a;/b;" splits to ["/a", "/b"]. A leading
			// or doubled ";" gives empty entries, which the isBlank checks skip; without those
			// checks, Paths.get("") would resolve to the working directory.
			String[] dirs = (args.length > 0) ? args : crawlConfig.getIncDirs().split(";");
			ArrayList<Path> excDirs = new ArrayList<Path>();
			for (String dir : crawlConfig.getExcDirs().split(";")) {
				if (!dir.isBlank()) {
					// Made absolute and normalized like the scanned paths, so that startsWith
					// compares the two forms directly.
					excDirs.add(Paths.get(dir).toAbsolutePath().normalize());
				}
			}

			scanStart = new Date().getTime();
			scanning = true;
			ArrayList<Path> files = new ArrayList<Path>();
			for (String dir : dirs) {
				if (running && !dir.isBlank()) {
					scan(Paths.get(dir).toAbsolutePath().normalize(), excDirs, files);
				}
			}
			numFiles = files.size();
			scanning = false;

			IndexWriterConfig iwc = new IndexWriterConfig(new StandardAnalyzer());
			try (IndexWriter writer = new IndexWriter(FSDirectory.open(Paths.get(Constants.INDEX_DIR)), iwc)) {
				// A directory listed twice puts its files in this list twice, but updateDocument
				// keys on the path, so the index still holds each file once.
				for (Path file : files) {
					if (!running) {
						break;
					}
					indexFile(writer, file);
					numFilesProcessed++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			scanning = false;
			running = false;
		}
	}

	/**
	 * Collect the regular files under dir, passing over excluded directories and unreadable ones.
	 */
	private void scan(Path dir, ArrayList<Path> excDirs, ArrayList<Path> files) throws IOException {
		Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
			// Also called for the start directory itself, so an include directory inside an
			// excluded one is skipped whole. Path.startsWith compares whole name elements:
			// excluding /a/b skips /a/b/c but not /a/bc.
			public FileVisitResult preVisitDirectory(Path d, BasicFileAttributes attrs) {
				if (!running) {
					return FileVisitResult.TERMINATE;
				}
				for (Path exc : excDirs) {
					if (d.startsWith(exc)) {
						return FileVisitResult.SKIP_SUBTREE;
					}
				}
				return FileVisitResult.CONTINUE;
			}

			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
				if (attrs.isRegularFile()) {
					files.add(file);
				}
				return FileVisitResult.CONTINUE;
			}

			// An unreadable file or directory is passed over instead of ending the whole walk with
			// an exception.
			public FileVisitResult visitFileFailed(Path file, IOException e) {
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Add or replace the document of one file, keyed by its path; an unreadable file is passed over.
	 */
	private void indexFile(IndexWriter writer, Path file) throws IOException {
		String text;
		try {
			text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return;
		}
		String name = file.getFileName().toString();
		int dot = name.lastIndexOf('.');
		String path = file.toString();

		Document doc = new Document();
		doc.add(new StringField("path", path, Field.Store.YES));
		// The type is the text after the last dot. "a.txt" gives "txt" and "x.tar.gz" gives "gz",
		// while "Makefile" (no dot, -1) and ".profile" (dot at index 0) both give "none".
		doc.add(new StringField("type", (dot > 0) ? name.substring(dot + 1) : "none", Field.Store.YES));
		doc.add(new TextField("contents", text, Field.Store.YES));
		writer.updateDocument(new Term("path", path), doc);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Whole seconds spent scanning so far.
	 */
	public int getTimeScanning() {
		return (int) ((new Date().getTime() - scanStart) / 1000);
	}

	public int getNumFiles() {
		return numFiles;
	}

	public int getNumFilesProcessed() {
		return numFilesProcessed;
	}
}
