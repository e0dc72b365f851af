package zenvoto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jsoup.Jsoup;

/**
 * Reads the text of local text, PDF and HTML files for indexing, and deletes local files.
 */
public class operateLocalFiles {

	public static String readTxtFile(String path, String encoding) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), encoding);
	}

	public static String readTextFromPDF(String path) throws IOException {
		PDDocument document = PDDocument.load(new File(path));
		try {
			return new PDFTextStripper().getText(document);
		} finally {
			document.close();
		}
	}

	// The charset comes from the page's BOM or meta tag, else UTF-8.
	public static String readAndParseHtmlFile(String path) throws IOException {
		return Jsoup.parse(new File(path), null).text();
	}

	// Deletes a file, or a folder and everything under it.
	public static void deleteFilesAll(String path) {
		File f = new File(path);
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFilesAll(child.getPath());
			}
		}
		f.delete();
	}
}
