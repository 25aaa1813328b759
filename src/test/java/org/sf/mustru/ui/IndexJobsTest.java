/*
 * Runs the index jobs synchronously on the test thread, each with a NullProgressMonitor, over one
 * include directory that holds an excluded subfolder. Every test starts by wiping the data folder,
 * so no index or report carries over from one test to the next, and each test that needs an index
 * builds it itself. Results are checked either by opening the index with Lucene or by reading the
 * report files that the repair and summary jobs leave in MUSTRU_HOME/tmp.
 */
package org.sf.mustru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sf.mustru.crawl.CrawlConfig;
import org.sf.mustru.utils.Constants;

/**
 * The index jobs as the main window runs them, over an include directory with an excluded part.
 */
public class IndexJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void configureCrawl() throws IOException {
		// Deletes in reverse sorted order so that each folder's contents go before the folder
		// itself, since File.delete does not remove a non-empty folder. When no data folder exists
		// yet, the walk throws, and that is ignored.
		try (Stream<Path> old = Files.walk(Paths.get(Constants.MUSTRU_HOME))) {
			old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
		}
		File docs = tmp.newFolder("docs");
		File skip = new File(docs, "skip");
		skip.mkdir();
		// All three files contain "apple", so a search for it counts exactly the files that were
		// indexed; c.txt lies in the excluded folder.
		Files.writeString(new File(docs, "a.txt").toPath(), "apple pear");
		Files.writeString(new File(docs, "b.md").toPath(), "apple plum");
		Files.writeString(new File(skip, "c.txt").toPath(), "apple fig");

		CrawlConfig config = new CrawlConfig();
		config.setIncDirs(docs + ";");
		config.setExcDirs(skip + ";");
		config.save();
	}

	private void buildIndex() throws Exception {
		RunIndex job = new RunIndex(new String[0]);
		job.run(new NullProgressMonitor());
		assertTrue(job.isJobRan());
	}

	private String report(String name) throws IOException {
		return Files.readString(Paths.get(Constants.MUSTRU_HOME, "tmp", name));
	}

	@Test
	public void buildIndexHoldsTheIncludedFilesOnce() throws Exception {
		buildIndex();
		// Built twice. Documents are replaced by path, so the count stays 2 rather than 4, and the
		// two hits for apple show that c.txt was excluded.
		buildIndex();
		try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(Paths.get(Constants.INDEX_DIR)))) {
			assertEquals(2, reader.numDocs());
			assertEquals(2, new IndexSearcher(reader).count(new TermQuery(new Term("contents", "apple"))));
		}
	}

	@Test
	public void cancelledBuildHasNotRun() throws Exception {
		NullProgressMonitor monitor = new NullProgressMonitor();
		// Cancelled before the job starts, so the job must report that it did not run.
		monitor.setCanceled(true);
		RunIndex job = new RunIndex(new String[0]);
		job.run(monitor);
		assertFalse(job.isJobRan());
	}

	@Test
	public void repairReportsCleanIndex() throws Exception {
		buildIndex();
		new RunRepair().run(new NullProgressMonitor());
		// The report text is passed as the failure message, so a failed assertion shows what the
		// report said.
		assertTrue(report("repair.txt"), report("repair.txt").contains("clean"));
		assertTrue(report("repair.txt").contains("holds 2 documents"));
	}

	@Test
	public void repairMendsDamagedIndex() throws Exception {
		buildIndex();
		try (Stream<Path> files = Files.list(Paths.get(Constants.INDEX_DIR))) {
			File segment = files.filter(p -> p.toString().endsWith(".cfs")).findFirst().get().toFile();
			try (RandomAccessFile f = new RandomAccessFile(segment, "rw")) {
				// Cutting the first compound segment file in half damages the index. The build
				// must have written a .cfs file, or get() throws.
				f.setLength(f.length() / 2);
			}
		}
		new RunRepair().run(new NullProgressMonitor());
		assertTrue(report("repair.txt"), report("repair.txt").contains("repaired"));
		// Opening and closing a reader throws if the index is still broken after the repair.
		DirectoryReader.open(FSDirectory.open(Paths.get(Constants.INDEX_DIR))).close();
	}

	@Test
	public void summaryCountsDocumentsByType() throws Exception {
		buildIndex();
		new RunSummary().run(new NullProgressMonitor());
		String summary = report("summary.txt");
		assertTrue(summary, summary.contains("holds 2 documents"));
		assertTrue(summary.contains("type txt: 1"));
		assertTrue(summary.contains("type md: 1"));
	}

	@Test
	public void qaStartsOverTheIndex() throws Exception {
		buildIndex();
		RunQAStartup job = new RunQAStartup();
		job.run(new NullProgressMonitor());
		assertNotNull(job.getSq());
	}

	@Test
	public void withNoIndexEachJobSaysSo() throws Exception {
		// configureCrawl wiped the data folder and nothing was built here, so no index exists.
		new RunRepair().run(new NullProgressMonitor());
		new RunSummary().run(new NullProgressMonitor());
		assertTrue(report("repair.txt").contains("no index"));
		assertTrue(report("summary.txt").contains("no index"));

		RunQAStartup job = new RunQAStartup();
		job.run(new NullProgressMonitor());
		assertNull(job.getSq());
	}
}
