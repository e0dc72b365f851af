/*
 * Runs lucene_driver's HDFS jobs against a MiniDFSCluster that minihdfs starts once per class on
 * the port of fs.defaultFS, with its data under a "minihdfs" folder, and shuts down after all
 * tests. Each test writes its sources with put, then indexes them on HDFS. The first two empty the
 * local index cache before searching, as their names say. The third copies /input/lucene/index
 * down with operatehdfs, searches that copy locally, then adds a file, rebuilds and checks the hit
 * count again.
 */
package zenvoto;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class hdfsjobsTest {

	static MiniDFSCluster cluster;

	@BeforeClass
	public static void start() throws Exception {
		cluster = minihdfs.start(new File("minihdfs"));
	}

	@AfterClass
	public static void stop() {
		cluster.shutdown();
	}

	// lucene_driver closes the shared FileSystem, so the test keeps one of its own.
	static FileSystem put(String path, String text) throws Exception {
		// newInstance gives an uncached instance the caller must close; callers close it at once
		// or keep it for exists checks.
		FileSystem fs = FileSystem.newInstance(operatehdfs.getConf());
		FSDataOutputStream out = fs.create(new Path(path));
		out.write(text.getBytes("UTF-8"));
		out.close();
		return fs;
	}

	static void dropLocalCache() throws Exception {
		// The cache folder is a sibling of the working directory, not inside it: with working
		// directory /work/proj it is /work/proj_indexs_DontDelete.
		operateLocalFiles.deleteFilesAll(new File("./").getCanonicalPath() + "_indexs_DontDelete");
	}

	@Test
	public void oneFileIsIndexedUploadedAndSearchedFromAnEmptyCache() throws Exception {
		put("/one/a.txt", "hello lucene world").close();
		String[] out = new String[1];
		lucene_driver.createIndexOnHDFS("/one/a.txt", null, "UTF-8", out);
		// The index folder is expected to be /luceneIndexs followed by the source path.
		assertEquals("/luceneIndexs/one/a.txt", out[0]);
		dropLocalCache();
		List<Map<String, String>> rows = lucene_driver.searchByIndexesOnHDFS("lucene", new String[]{"contents"}, new SmartChineseAnalyzer(), QueryParser.Operator.OR, "/one/a.txt");
		assertEquals(1, rows.size());
		// The highlight itself is the failure message, so a mismatch shows what was produced.
		assertTrue(rows.get(0).get("highlight"), rows.get(0).get("highlight").contains(localjobsTest.MARK + "lucene</span>"));
	}

	@Test
	public void folderTreeGetsAnIndexPerFileFoundFromAnEmptyCache() throws Exception {
		put("/tree/a.txt", "bees make honey").close();
		FileSystem fs = put("/tree/sub/b.txt", "lucene finds bees");
		lucene_driver.createIndexRecursivelyOnHDFS("/tree", null, null, "UTF-8");
		// segments_1 is the file Lucene writes on an index's first commit, so its presence means a
		// committed index exists, and the nested sub/b.txt gets one too.
		assertTrue(fs.exists(new Path("/luceneIndexs/tree/a.txt/segments_1")));
		assertTrue(fs.exists(new Path("/luceneIndexs/tree/sub/b.txt/segments_1")));
		fs.close();
		dropLocalCache();
		// The results are read from what the job prints, so stdout is captured.
		String printed = localjobsTest.printedBy(() -> lucene_driver.searchOnHdfsOnlyGetHighlightStr("bees", new String[]{"/tree/a.txt", "/tree/sub/b.txt"}));
		assertTrue(printed, printed.contains(localjobsTest.MARK + "bees</span> make honey"));
		assertTrue(printed, printed.contains("lucene finds " + localjobsTest.MARK + "bees</span>"));
	}

	@Test
	public void dataFolderIndexLandsOnHdfs() throws Exception {
		put("/input/lucene/data/x.txt", "alpha beta").close();
		put("/input/lucene/data/y.txt", "beta gamma").close();
		lucene_driver.createIndexOnHDFS();
		String local = new File("fetched-index").getCanonicalPath();
		// Emptying the target first makes the download land at local itself rather than inside a
		// folder that is already there.
		operateLocalFiles.deleteFilesAll(local);
		operatehdfs.downloadHDFSToLocal(false, "/input/lucene/index", local);
		List<Map<String, String>> rows = lucene_driver.searchByIndexesOnLocal("beta", new String[]{"contents", "path"}, new StandardAnalyzer(), null, local);
		assertEquals(2, rows.size());
		// Hit order is not fixed, so x.txt may be either row.
		assertTrue(rows.get(0).get("path").endsWith("/input/lucene/data/x.txt") || rows.get(1).get("path").endsWith("/input/lucene/data/x.txt"));
		put("/input/lucene/data/z.txt", "beta delta").close();
		lucene_driver.createIndexOnHDFS();
		operateLocalFiles.deleteFilesAll(local);
		operatehdfs.downloadHDFSToLocal(false, "/input/lucene/index", local);
		// Three hits, not 2 + 3 = 5, shows the rebuild holds each of the three files once.
		assertEquals(3, lucene_driver.searchByIndexesOnLocal("beta", new String[]{"contents"}, new StandardAnalyzer(), null, local).size());
	}
}
