/*
 * Runs lucene_driver's local indexing and search. Before each test a fresh temporary data folder
 * gets a Chinese text file, an HTML page, a one-page PDF drawn with PDFBox, and three more files
 * holding both query words, named d.txt~, .e.txt.crc and sub/f.txt. That folder is indexed into
 * index with StandardAnalyzer. Tests search it or build their own indexes, then compare hit
 * counts, paths, titles and highlight strings. printedBy captures stdout for the methods that
 * report by printing.
 */
package zenvoto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class localjobsTest {

	/**
	 * Must match the highlighter's opening tag character for character, since the tests look for
	 * it with contains and equals.
	 */
	static final String MARK = "<span class=\"hightlighterCss\">";
	static final String TXT = "小儿感冒是常见病，家长应注意观察孩子的体温变化，及时就医，并多喝水多休息，饮食宜清淡，少去人多的地方。";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File data;
	String index;

	static void write(File f, String text) throws Exception {
		// Creating parents lets sub/f.txt be written into a folder that does not yet exist.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so lambdas that call throwing driver
	 * methods fit.
	 */
	interface job {
		void run() throws Exception;
	}

	static String printedBy(job j) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and an explicit UTF-8 encoding, matched by the decode below, keep Chinese
		// output intact.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			j.run();
		} finally {
			// Restored in finally so a failing job does not leave System.out redirected for later
			// tests.
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Before
	public void folder() throws Exception {
		data = tmp.newFolder("data");
		// Only a path; nothing is created here, so the indexing call below receives a folder that
		// does not yet exist.
		index = new File(tmp.getRoot(), "index").getPath();
		write(new File(data, "a.txt"), TXT);
		write(new File(data, "b.html"), "<html><body><p>lucene <b>html</b> page</p></body></html>");
		PDDocument pdf = new PDDocument();
		PDPage page = new PDPage();
		pdf.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(pdf, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.newLineAtOffset(50, 700);
		cs.showText("lucene pdf document");
		cs.endText();
		cs.close();
		pdf.save(new File(data, "c.pdf"));
		pdf.close();
		write(new File(data, "d.txt~"), "lucene 小儿");
		write(new File(data, ".e.txt.crc"), "lucene 小儿");
		write(new File(data, "sub/f.txt"), "lucene 小儿");
		lucene_driver.createIndexesOnLocal(data.getPath(), index, new StandardAnalyzer(), "UTF-8");
	}

	@Test
	public void foldersTextHtmlAndPdfAreFoundHighlightedAsMainSearches() throws Exception {
		String[] fields = {"contents", "path"};
		// OR query; StandardAnalyzer splits 小儿 into 小 and 儿, and lucene is a separate term.
		List<Map<String, String>> rows = lucene_driver.searchToHighlighter("小儿 lucene", fields, new StandardAnalyzer(), QueryParser.Operator.OR, index);
		Set<String> names = new HashSet<String>();
		for (Map<String, String> row : rows) {
			names.add(new File(row.get("path")).getName());
			assertTrue(row.get("highlight"), row.get("highlight").contains(MARK));
			assertNotNull(row.get("title"));
			if (row.get("path").endsWith("a.txt")) {
				// The title for a.txt is expected to be the last 41 characters of TXT.
				assertEquals(TXT.substring(TXT.length() - 41), row.get("title"));
			}
		}
		// Six files contain a query term, yet only three hits are expected: d.txt~, .e.txt.crc and
		// sub/f.txt are not found.
		assertEquals(3, rows.size());
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "b.html", "c.pdf")), names);
	}

	@Test
	public void singleFileIsIndexedAndNullAnalyzerIsSmartChinese() throws Exception {
		String single = new File(tmp.getRoot(), "single").getPath();
		lucene_driver.createIndexesOnLocal(new File(data, "a.txt").getPath(), single, null, "UTF-8");
		// Indexing d.txt~ into the same folder must keep a.txt's document, since the 感冒 search
		// still finds it.
		lucene_driver.createIndexesOnLocal(new File(data, "d.txt~").getPath(), single, null, "UTF-8");
		List<Map<String, String>> rows = lucene_driver.searchByIndexesOnLocal("感冒", new String[]{"path", "contents"}, new SmartChineseAnalyzer(), null, single);
		assertEquals(1, rows.size());
		assertEquals(new File(data, "a.txt").getPath(), rows.get(0).get("path"));
		// StandardAnalyzer cuts single characters, so 冒 alone is no term of a SmartChinese index.
		assertEquals(0, lucene_driver.searchByIndexesOnLocal("冒", new String[]{"contents"}, new StandardAnalyzer(), null, single).size());
	}

	@Test
	public void plainSearchTakesAndOrAndNullAsOr() throws Exception {
		String[] fields = {"contents"};
		// Only b.html has both lucene and html, giving 1 hit for AND; b.html and c.pdf ("lucene
		// pdf document") give 2 for OR, and null is expected to give the same 2.
		assertEquals(1, lucene_driver.searchByIndexesOnLocal("lucene html", fields, new StandardAnalyzer(), QueryParser.Operator.AND, index).size());
		assertEquals(2, lucene_driver.searchByIndexesOnLocal("lucene html", fields, new StandardAnalyzer(), QueryParser.Operator.OR, index).size());
		assertEquals(2, lucene_driver.searchByIndexesOnLocal("lucene html", fields, new StandardAnalyzer(), null, index).size());
	}

	@Test
	public void searchByIndexesPrintsPathAndCount() throws Exception {
		String printed = printedBy(() -> lucene_driver.searchByIndexes("pdf", "contents", index));
		assertTrue(printed, printed.contains("path:" + new File(data, "c.pdf").getPath()));
		// pdf occurs only in c.pdf, so the printed count is 1.
		assertTrue(printed, printed.contains("一共查询了:1个"));
	}

	@Test
	public void displayHtmlHighlightWrapsTheTerm() throws Exception {
		StandardAnalyzer analyzer = new StandardAnalyzer();
		// With 100 as the fragment limit the short text comes back whole, with only the term
		// wrapped.
		String fragment = lucene_driver.displayHtmlHighlight(new QueryParser("contents", analyzer).parse("lucene"), analyzer, "contents", "all about lucene here", 100);
		assertEquals("all about " + MARK + "lucene</span> here", fragment);
	}

	@Test
	public void ramBufferedIndexHoldsEveryFileOnceBelowAndAbove36() throws Exception {
		// Both sizes, 3 and 40, are checked against the same expectations.
		for (int n : new int[]{3, 40}) {
			File dir = tmp.newFolder("ram" + n);
			Set<String> paths = new HashSet<String>();
			for (int i = 0; i < n; i++) {
				File f = new File(dir, i + ".txt");
				write(f, "hello " + i);
				// toString equals getPath, the form compared with the stored path.
				paths.add(f.toString());
			}
			String ramIndex = new File(tmp.getRoot(), "ramindex" + n).getPath();
			lucene_driver.createIndexsOnRamTolLocalDir(dir.getPath(), ramIndex, "UTF-8");
			List<Map<String, String>> rows = lucene_driver.searchByIndexesOnLocal("hello", new String[]{"contents", "path"}, new StandardAnalyzer(), null, ramIndex);
			Set<String> found = new HashSet<String>();
			for (Map<String, String> row : rows) {
				found.add(row.get("path"));
			}
			// Equal count and equal path set together rule out duplicated and missing files.
			assertEquals(n, rows.size());
			assertEquals(paths, found);
		}
	}

	@Test
	public void pagesHoldEachHitOnceInScoreOrderEitherWay() throws Exception {
		File dir = tmp.newFolder("paged");
		List<String> highFirst = new ArrayList<String>();
		// File i holds i "hello" and 5 - i "other" words, so 3.txt is "hello hello hello other
		// other "; higher i scores higher, and highFirst starts at 5.txt.
		for (int i = 5; i >= 1; i--) {
			File f = new File(dir, i + ".txt");
			StringBuilder text = new StringBuilder();
			for (int w = 0; w < 5; w++) {
				text.append(w < i ? "hello " : "other ");
			}
			write(f, text.toString());
			highFirst.add(f.toString());
		}
		String pagedIndex = new File(tmp.getRoot(), "pagedindex").getPath();
		lucene_driver.createIndexesOnLocal(dir.getPath(), pagedIndex, new StandardAnalyzer(), "UTF-8");
		for (boolean reverse : new boolean[]{false, true}) {
			List<String> paths = new ArrayList<String>();
			for (int page = 1; page <= 3; page++) {
				List<Map<String, String>> rows = lucene_driver.searchPageByAfter("hello", new String[]{"contents", "path"}, new StandardAnalyzer(), null, page, 2, reverse, pagedIndex);
				// Five hits at two per page give pages of 2, 2 and 1.
				assertEquals(page == 3 ? 1 : 2, rows.size());
				for (Map<String, String> row : rows) {
					// count is the total hit count, 5 on every page, not the page size.
					assertEquals("5", row.get("count"));
					assertTrue(row.get("highlight").contains(MARK + "hello</span>"));
					assertEquals(row.get("contents"), row.get("title"));
					paths.add(row.get("path"));
				}
			}
			if (reverse) {
				// The reverse order is expected to run lowest score first, so reversing restores
				// highFirst.
				Collections.reverse(paths);
			}
			assertEquals(highFirst, paths);
		}
	}

	@Test
	public void createIndexsOnRamTakesStrings() throws Exception {
		// Only checks that the call completes without throwing; nothing is asserted.
		lucene_driver.createIndexsOnRam(new String[]{"one", "two"});
	}
}
