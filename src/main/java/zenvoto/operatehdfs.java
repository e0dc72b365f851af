package zenvoto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;

/**
 * HDFS helpers over Hadoop's FileSystem API. The address is fs.defaultFS of core-site.xml. Each call
 * takes the shared FileSystem and leaves it open, since lucene_driver closes the one it gets.
 */
public class operatehdfs {

	public static Configuration getConf() {
		return new Configuration();
	}

	// Copies an HDFS file or folder to localPath, with Hadoop's .crc side files.
	public static void downloadHDFSToLocal(boolean delSrc, String hdfsPath, String localPath) throws IOException {
		FileSystem fs = FileSystem.get(getConf());
		fs.copyToLocalFile(delSrc, new Path(hdfsPath), new Path(localPath));
	}

	public static void mkdir(String hdfsPath) throws IOException {
		FileSystem fs = FileSystem.get(getConf());
		fs.mkdirs(new Path(hdfsPath));
	}

	// Afterwards hdfsDir holds the files of localDir directly, whether or not it existed before.
	public static void uploadLocalFile2HDFS(boolean delSrc, boolean overwrite, String localDir, String hdfsDir) throws IOException {
		mkdir(hdfsDir);
		FileSystem fs = FileSystem.get(getConf());
		File[] files = new File(localDir).listFiles();
		Path[] srcs = new Path[files.length];
		for (int i = 0; i < files.length; i++) {
			srcs[i] = new Path(files[i].getCanonicalPath());
		}
		fs.copyFromLocalFile(delSrc, overwrite, srcs, new Path(hdfsDir));
	}

	public static byte[] readHDFSFile(String hdfsPath) throws IOException {
		FileSystem fs = FileSystem.get(getConf());
		Path path = new Path(hdfsPath);
		byte[] bytes = new byte[(int) fs.getFileStatus(path).getLen()];
		InputStream in = fs.open(path);
		try {
			IOUtils.readFully(in, bytes, 0, bytes.length);
		} finally {
			in.close();
		}
		return bytes;
	}
}
