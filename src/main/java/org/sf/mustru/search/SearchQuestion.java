/*
 * Opens an IndexSearcher over the index in Constants.INDEX_DIR when constructed. Where the folder
 * holds no index, DirectoryReader.open throws an IOException and construction fails.
 */
package org.sf.mustru.search;

import java.io.IOException;
import java.nio.file.Paths;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.FSDirectory;
import org.sf.mustru.utils.Constants;

/**
 * The QA system's searcher over the index.
 */
public class SearchQuestion {
	private IndexSearcher searcher = null;

	/**
	 * Opens the index for searching; fails where there is no index.
	 */
	public SearchQuestion() throws IOException {
		searcher = new IndexSearcher(DirectoryReader.open(FSDirectory.open(Paths.get(Constants.INDEX_DIR))));
	}
}
