// HDFS stand-in: starts Hadoop's own MiniDFSCluster (one namenode, one datanode, data under target/)
// at the port of fs.defaultFS, for running the HDFS jobs without a cluster.
package zenvoto;

import java.io.File;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hdfs.MiniDFSCluster;

public class minihdfs {

	public static MiniDFSCluster start(File baseDir) throws Exception {
		Configuration conf = operatehdfs.getConf();
		conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, baseDir.getCanonicalPath());
		int port = URI.create(conf.get("fs.defaultFS")).getPort();
		return new MiniDFSCluster.Builder(conf).numDataNodes(1).nameNodePort(port).build();
	}

	public static void main(String[] args) throws Exception {
		MiniDFSCluster cluster = start(new File("target/minihdfs"));
		System.out.println("HDFS stand-in running at " + cluster.getURI() + ", stop with Ctrl-C");
		Thread.currentThread().join();
	}
}
