/*
 * Builds Lucene full-text indexes from files on local disk or HDFS and searches them, returning
 * stored field values plus an HTML-highlighted excerpt of the "contents" field. Indexing turns
 * each file into a Document with an analyzed "contents" field and an untokenized "path" field; the
 * RAM variants buffer documents in a RAMDirectory and copy its segments into a disk index with
 * addIndexes. The HDFS variants fetch files into a local cache, reuse createIndexesOnLocal, and
 * push the finished index under "/luceneIndexs" followed by the source path, which
 * searchByIndexesOnHDFS later mirrors back before searching. Each search opens its own
 * DirectoryReader, parses the keywords over the requested fields with a MultiFieldQueryParser, and
 * closes the reader before returning; terms only match when the query analyzer splits text as the
 * indexing analyzer did.
 */
package zenvoto;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

/**
 * Every member is static and no state is shared: each method opens its own directories, readers
 * and writers from the paths it is given.
 */
public class lucene_driver {

	/**
	 * Indexes one local folder with StandardAnalyzer and then searches "contents" with the same
	 * analyzer and OR, so both steps tokenize the keyword the same way.
	 */
	public static void main(String[] args) throws Exception {

		String keywords="小儿";
		
		String[] fields={"contents"};
		
		String dataDir_onlocal="/home/hadoop/lucenetestdata/lucenedata";
		String indexDir_onlocal="/home/hadoop/lucenetestdata/luceneindex";
				
		// This reassignment replaces the first data path, so only this folder reaches
		// createIndexesOnLocal.
		dataDir_onlocal="/home/hadoop/科普文章";

		//1、从本地文件系统建立索引
		long t01=new Date().getTime();
		// The index opens in CREATE_OR_APPEND mode, so documents from earlier runs stay and each
		// run adds another copy of every file.
		createIndexesOnLocal(dataDir_onlocal,indexDir_onlocal,new StandardAnalyzer(),"UTF-8");

		long t02=new Date().getTime();
		// Elapsed wall-clock milliseconds between the two timestamps taken around indexing.
		System.out.println("dir创建索引耗时："+(t02-t01)+"ms");
		
		//2、搜索并获取结果
		searchToHighlighter(keywords,fields,new StandardAnalyzer(),QueryParser.Operator.OR,indexDir_onlocal);
		
	}


    /***************************************************************************/
    /*                                                                          */
    /*                        建立索引                                                                 */
    /*                                                                          */
    /***************************************************************************/
	public static void createIndexsOnRam(String[] dataFromRam) throws IOException { //该函数实验时可以不保存在文件中

		// The RAMDirectory lives only in this local variable, so the index is gone once the method
		// returns.
		RAMDirectory ram_dir=new RAMDirectory();
		IndexWriterConfig ram_config=new IndexWriterConfig(new StandardAnalyzer());
		ram_config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		IndexWriter ram_iwriter=new IndexWriter(ram_dir, ram_config);

		for(String str:dataFromRam){
			Document doc=new Document();
        	// Store.NO keeps only the indexed terms, so a search could match these documents but
        	// could not read their text back.
        	doc.add(new TextField("contents",str,Field.Store.NO));//myContent是添加到“contents”字段中的
        	ram_iwriter.addDocument(doc);//把文档写入到索引文件中去
        }
        
        // Closing commits the buffered documents into ram_dir.
        ram_iwriter.close();
    
	}

	/**
	 * Reads every entry of localDataDir as text with the given encoding, buffers documents in a
	 * RAMDirectory, and moves them into the disk index at localIndexDir whenever docNums reaches
	 * maxDocNums.
	 */
	public static void createIndexsOnRamTolLocalDir(String localDataDir,String localIndexDir,String encoding) throws IOException {
		
		int docNums=0;
		int maxDocNums=36;
		Analyzer analyzer = new StandardAnalyzer();
		RAMDirectory ram_dir=new RAMDirectory();
		IndexWriterConfig ram_config=new IndexWriterConfig(new StandardAnalyzer());
		ram_config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		ram_config.setMaxBufferedDocs(maxDocNums);//用来设定Ram索引超过多少文件时，作为一个segment写到dir中去。
		IndexWriter ram_iwriter=new IndexWriter(ram_dir, ram_config);
		
		Directory directory = FSDirectory.open(Paths.get(localIndexDir));
		IndexWriterConfig dir_config = new IndexWriterConfig(analyzer);
		// CREATE replaces any index already at localIndexDir instead of adding to it.
		dir_config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		IndexWriter dir_iwriter = new IndexWriter(directory, dir_config);
		
		//*****************方法一：根据语料文件建立一个Index(索引)**********************//
		File f=new File(localDataDir);
		try{
		// If localDataDir is not a directory, listFiles returns null and the loop throws, which
		// the catch below turns into a rollback.
		for(File file:f.listFiles()){
			Document doc=new Document();
			System.out.println("filename:"+file.getName());
        	doc.add(new TextField("contents",operateLocalFiles.readTxtFile(file.getCanonicalPath(),encoding),Field.Store.NO));//myContent是添加到“contents”字段中的
        	doc.add(new StringField("path", file.toString(), Field.Store.YES));
        	ram_iwriter.addDocument(doc);//把文档写入到索引文件中去
        	
        	docNums++;
        	if(docNums>=maxDocNums){
        		// The RAM writer must be closed first so its segments are committed to ram_dir and
        		// its lock is released before addIndexes copies them.
        		ram_iwriter.close();
        		dir_iwriter.addIndexes(ram_dir);//将其保存在dir中
                dir_iwriter.commit();
                // A fresh RAMDirectory and writer keep the segments just copied from being added a
                // second time.
                ram_dir=new RAMDirectory();
        		ram_config=new IndexWriterConfig(new StandardAnalyzer());
        		ram_iwriter=new IndexWriter(ram_dir, ram_config);
        	}
        }
        ram_iwriter.close();
        // Adds what was buffered since the last copy; these documents become durable when
        // dir_iwriter.close commits.
        dir_iwriter.addIndexes(ram_dir);
		}catch(Exception e){
			// A file that can't be read drops what was not yet committed and frees the index lock.
			dir_iwriter.rollback();
			// rollback also closes the writer, so the close below is reached only on success.
			throw e;
		}
        dir_iwriter.close();
        //*****************End***************************************************//
        
    
	}

	/**
	 * Accepts either a folder, whose direct files are indexed, or a single file; a null analyzer
	 * becomes SmartChineseAnalyzer, and the index is created or appended to.
	 */
	public static void createIndexesOnLocal(String dataDir, String indexDir, Analyzer analyzer, String encoding) throws IOException {

		if(analyzer==null){
			analyzer = new SmartChineseAnalyzer();
		}
		Directory directory = FSDirectory.open(Paths.get(indexDir));
		IndexWriterConfig dir_config = new IndexWriterConfig(analyzer);
		dir_config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		IndexWriter iwriter = new IndexWriter(directory, dir_config);
		
		//*****************方法一：根据语料文件建立一个Index(索引)**********************//
		File f=new File(dataDir);
		try{
		if(f.isDirectory()){
			for(File file:f.listFiles()){
				// The checks are plain suffix tests: "a.crc" and "notes~" are skipped, and
				// subfolders are not entered, so indexing is one level deep.
				if(file.getName().endsWith("~")||file.getName().endsWith("crc")||file.isDirectory()){
					continue;
				}
	        	Document doc=new Document();
	        	// The reader is chosen by name suffix, so "page.xhtml" also takes the html branch
	        	// and "mypdf" the pdf branch.
	        	if(file.getName().endsWith("pdf")){//代表pdf文件
	        		System.out.println("filename:"+file.getName());
	        		// Store.YES keeps the text so the highlighting searches can read it back;
	        		// StringField keeps "path" as one exact term.
	        		doc.add(new TextField("contents",operateLocalFiles.readTextFromPDF(file.getCanonicalPath()),Field.Store.YES));//myContent是添加到“contents”字段中的
		        	doc.add(new StringField("path", file.toString(), Field.Store.YES));//"path"字段，将文件的路径保存在索引文件中
		        	iwriter.addDocument(doc);//把文档写入到索引文件中去
	        	}else if(file.getName().endsWith("html")){//代表html文件
	        		System.out.println("filename:"+file.getName());
	        		doc.add(new TextField("contents",operateLocalFiles.readAndParseHtmlFile(file.getCanonicalPath()),Field.Store.YES));//myContent是添加到“contents”字段中的
		        	doc.add(new StringField("path", file.toString(), Field.Store.YES));//"path"字段，将文件的路径保存在索引文件中
		        	iwriter.addDocument(doc);//把文档写入到索引文件中去
	        	}else{//代表其他文本文件
		        	System.out.println("filename:"+file.getName());
		        	doc.add(new TextField("contents",operateLocalFiles.readTxtFile(file.getCanonicalPath(),encoding),Field.Store.YES));//myContent是添加到“contents”字段中的
		        	doc.add(new StringField("path", file.toString(), Field.Store.YES));//"path"字段，将文件的路径保存在索引文件中
		        	iwriter.addDocument(doc);//把文档写入到索引文件中去
	        	}
			}
		}else{
			// A skipped single file adds nothing, and the writer is then closed with the index
			// unchanged.
			if(f.getName().endsWith("~")||f.getName().endsWith("crc")){
				
			}else{
				Document doc=new Document();
			    if(f.getName().endsWith("pdf")){//代表pdf文件
		        		System.out.println("filename:"+f.getName());
		        		doc.add(new TextField("contents",operateLocalFiles.readTextFromPDF(f.getCanonicalPath()),Field.Store.YES));//myContent是添加到“contents”字段中的
			        	doc.add(new StringField("path", f.toString(), Field.Store.YES));//"path"字段，将文件的路径保存在索引文件中
			        	iwriter.addDocument(doc);//把文档写入到索引文件中去
		        	}else if(f.getName().endsWith("html")){//代表html文件
		        		System.out.println("filename:"+f.getName());
		        		doc.add(new TextField("contents",operateLocalFiles.readAndParseHtmlFile(f.getCanonicalPath()),Field.Store.YES));//myContent是添加到“contents”字段中的
			        	doc.add(new StringField("path", f.toString(), Field.Store.YES));//"path"字段，将文件的路径保存在索引文件中
			        	iwriter.addDocument(doc);//把文档写入到索引文件中去
		        	}else{//代表其他文本文件
			        	System.out.println("filename:"+f.getName());
			        	doc.add(new TextField("contents",operateLocalFiles.readTxtFile(f.getCanonicalPath(),encoding),Field.Store.YES));//myContent是添加到“contents”字段中的
			        	doc.add(new StringField("path", f.toString(), Field.Store.YES));//"path"字段，将文件的路径保存在索引文件中
			        	iwriter.addDocument(doc);//把文档写入到索引文件中去
		        	}
			}
		}
		}catch(Exception e){
			// A file that can't be read or parsed leaves the index as it was and frees its lock.
			iwriter.rollback();
			throw e;
		}
		
        // Nothing added above is visible to readers until this close commits it.
        iwriter.close();
        //*****************End***************************************************//
        
    
	}

	/**
	 * Walks an HDFS folder tree and builds a separate index for each file: the file is downloaded,
	 * indexed locally, uploaded to a mirrored "/luceneIndexs" path, and the local copy removed;
	 * subfolders are handled by recursion.
	 */
	public static void createIndexRecursivelyOnHDFS(String fileDirOnHDFS,String localCacheRootPath,Analyzer analyzer,String encoding) throws Exception{

		//1、递归遍历HDFS上的目录
		
		Configuration conf=operatehdfs.getConf();
		FileSystem fs = FileSystem.get(conf);
		FileStatus[] stats=fs.listStatus(new Path(fileDirOnHDFS));
		String localIndexDir="";
		String localFileDir="";
		
		for(int i=0;i<stats.length;i++){
			if(stats[i].isDir()==false){
				System.out.println(stats[i].getPath().toString());
				if(localCacheRootPath==null){
					File tmpf=new File("./");
					// With no cache root the suffix is appended to the working folder's own name,
					// so "/home/u/app" gives "/home/u/app_indexs_DontDelete", a sibling folder.
					localIndexDir=tmpf.getCanonicalPath()+"_indexs_DontDelete";
					localFileDir=tmpf.getCanonicalPath()+stats[i].getPath().toString();
				}else{
					localIndexDir=localCacheRootPath+"_indexs_DontDelete";
					localFileDir=localCacheRootPath+stats[i].getPath().toString();
				}
				operatehdfs.downloadHDFSToLocal(false,stats[i].getPath().toString(),localFileDir);
				// The -1 limit keeps trailing empty strings; the last element is the file name.
				String[] sl=stats[i].getPath().toString().split("/",-1);
				// For example fileDirOnHDFS "docs" and file "a.txt" give
				// "/luceneIndexs/docs/a.txt", used both under the local cache and on HDFS.
				String indexOnHDFSDIR="/luceneIndexs/"+fileDirOnHDFS+"/"+sl[sl.length-1];
				File indexFolder=new File(localIndexDir+indexOnHDFSDIR);
				indexFolder.mkdirs();
				// localIndexDir is rebuilt from scratch at the start of each file's branch, so
				// this reassignment does not carry over to the next file.
				localIndexDir=indexFolder.getCanonicalPath();
		        createIndexesOnLocal(localFileDir,localIndexDir,analyzer,encoding);
		        operatehdfs.mkdir(indexOnHDFSDIR);
				operatehdfs.uploadLocalFile2HDFS(false,true,localIndexDir,indexOnHDFSDIR);
				operateLocalFiles.deleteFilesAll(localFileDir);
			}else{
				String[] sl=stats[i].getPath().toString().split("/",-1);
				// Child paths are built from the relative fileDirOnHDFS plus the child name,
				// keeping the index path layout in step with the folder tree.
				String subHDFSPath=fileDirOnHDFS+"/"+sl[sl.length-1];
				System.out.println(subHDFSPath);
				createIndexRecursivelyOnHDFS(subHDFSPath,localCacheRootPath,analyzer,encoding);
			}
		}
		fs.close();
	}

	/**
	 * Indexes one HDFS path with SmartChineseAnalyzer, the null passed below, and hands back the
	 * HDFS index path through indexOnHDFSDIR[0], so the caller must pass an array with at least
	 * one slot.
	 */
	public static void createIndexOnHDFS(String fileOnHDFSDIR,String localCacheRootPath,String encoding, String[] indexOnHDFSDIR) throws Exception{

		// For example "/data/a.txt" maps to "/luceneIndexs/data/a.txt"; searchByIndexesOnHDFS
		// derives the same path from the same argument.
		String tmpIndexOnHDFSDIR="/luceneIndexs"+fileOnHDFSDIR;
		File tmpf=new File("./");
		String localIndexDir="";
		String localFileDir="";
		if(localCacheRootPath==null){
			// With no cache root this local index path equals the one searchByIndexesOnHDFS looks
			// for, so a later search there finds it without downloading.
			localIndexDir=tmpf.getCanonicalPath()+"_indexs_DontDelete"+tmpIndexOnHDFSDIR;
			localFileDir=tmpf.getCanonicalPath()+"/tmpFilesFromHDFS";
		}else{
			localIndexDir=localCacheRootPath+"_indexs_DontDelete"+tmpIndexOnHDFSDIR;
			localFileDir=localCacheRootPath+"/tmpFilesFromHDFS";
		}
		
		//******************HDFS文件上的文件内容读取进Lucene**********************//
		operatehdfs.downloadHDFSToLocal(false,fileOnHDFSDIR,localFileDir);
        createIndexesOnLocal(localFileDir,localIndexDir,null,encoding);
        operatehdfs.uploadLocalFile2HDFS(false,true,localIndexDir,tmpIndexOnHDFSDIR);
        operateLocalFiles.deleteFilesAll(localFileDir);
        // Set only after the upload returns; if any step throws, the caller's slot is left as it
        // was.
        indexOnHDFSDIR[0]=tmpIndexOnHDFSDIR;
        //********************END*****************************************************
		
	}

	/**
	 * Reads every file directly under File_DIR on HDFS into a RAM index with unstored contents,
	 * moves it into a local disk index, and uploads that to Index_DIR.
	 */
	public static void createIndexOnHDFS() throws Exception{
		
		String Index_DIR="/input/lucene/index";
		String File_DIR="/input/lucene/data";	
		
		String tmpLocal_indexDir=null;
	    File folder0=new File("./tmp/luceneindex");
	    File folder1=new File("./tmp/lucenedata");
	    folder0.mkdirs();
	    folder1.mkdirs();
	    tmpLocal_indexDir=folder0.getCanonicalPath();
		Directory directory = FSDirectory.open(Paths.get(tmpLocal_indexDir));
		IndexWriterConfig dir_config = new IndexWriterConfig(new StandardAnalyzer());
		IndexWriter dir_iwriter = new IndexWriter(directory, dir_config);
		
	    	Configuration conf;
	    	FileSystem dfs; 
			conf=operatehdfs.getConf();
			dfs = FileSystem.get(conf);
		
			RAMDirectory ram_dir=new RAMDirectory();
			IndexWriterConfig ram_config=new IndexWriterConfig(new StandardAnalyzer());
			ram_config.setRAMBufferSizeMB(64);
			IndexWriter ram_iwriter=new IndexWriter(ram_dir, ram_config);
			FileStatus[] fileList=dfs.listStatus(new Path(File_DIR));
			for(int i=0;i<fileList.length;i++){
				String filePath = fileList[i].getPath().toString();
				if (!fileList[i].isDir()){
					Document document=new Document();
					String str=new String(operatehdfs.readHDFSFile(filePath));
					document.add(new TextField("contents", str, Field.Store.NO));
					document.add(new StringField("path", filePath, Field.Store.YES));
					ram_iwriter.addDocument(document);
				}
			}
	        // getRAMBufferSizeMB returns the configured limit, 64 as set above, not the memory in
	        // use, so this branch runs on each call.
	        if(ram_config.getRAMBufferSizeMB()>=64){
	        	ram_iwriter.close();
	        	dir_iwriter.addIndexes(ram_dir);
	        	dir_iwriter.commit();
	        	dir_iwriter.close();
	        	// The index of an earlier run is replaced, since a copy into an existing Index_DIR
	        	// would land in a subfolder of it. With delSrc true the local index is removed once it
	        	// is copied to Index_DIR.
	        	dfs.delete(new Path(Index_DIR),true);
	        	dfs.copyFromLocalFile(true,new Path(tmpLocal_indexDir),new Path(Index_DIR));
	        	ram_dir=new RAMDirectory();
	    		ram_config=new IndexWriterConfig(new StandardAnalyzer());
			    ram_config.setRAMBufferSizeMB(64);
	    		ram_iwriter=new IndexWriter(ram_dir, ram_config);
	        }

			ram_iwriter.close();
	        // deleteOnExit removes a folder at JVM exit only if it is then empty, since
	        // File.delete does not remove folders with content.
	        folder0.deleteOnExit();
	        folder1.deleteOnExit();
			System.out.println("success!");

	}
	/***************************************************************************/
	
    /***************************************************************************/
    /*                                                                          */
    /*                        搜索索引                                               				  */
    /*                                                                          */
    /***************************************************************************/	
	public static List<Map<String, String>> searchByIndexesOnHDFS(String keywords,String[] field,Analyzer analyzer,QueryParser.Operator op,String fileOnHDFS) throws IOException, InvalidTokenOffsetsException {
		
		// Maps an HDFS source file to its per-file index, mirrors that index locally if it is not
		// there yet, and searches it with highlighting.
		File f=new File(fileOnHDFS);
		// The check is made on the local file system with the same path string and only prints a
		// warning; execution continues either way.
		if(f.isDirectory()){
			System.out.println("fileOnHDFS必须是源文件!");
		}else{}
		File tmpf=new File("./");
		String localIndexDir=tmpf.getCanonicalPath()+"_indexs_DontDelete"+"/luceneIndexs"+fileOnHDFS;
		File localIndexDir_File=new File(localIndexDir);
		// An existing local copy is used as is, so an index uploaded again to HDFS afterwards is
		// not fetched.
		if(localIndexDir_File.exists()==false){
			operatehdfs.downloadHDFSToLocal(false, "/luceneIndexs"+fileOnHDFS, localIndexDir);
		}
		return searchToHighlighter(keywords,field, analyzer, op,localIndexDir);

	}

	/**
	 * Single-field search with StandardAnalyzer that prints the path and the stored field value of
	 * up to 1000 hits.
	 */
	public static void searchByIndexes(String keywords,String field,String indexDir) throws IOException{
		
		Analyzer analyzer = new StandardAnalyzer();
		Directory directory = FSDirectory.open(Paths.get(indexDir));
		DirectoryReader ireader = DirectoryReader.open(directory);
		IndexSearcher isearcher = new IndexSearcher(ireader);
		QueryParser parser = new QueryParser(field,analyzer);
		Query query = null;
		try {
			query = parser.parse(keywords);
		} catch(ParseException e) {
			e.printStackTrace();
		}
		// The null filter means no filter; totalHits printed below can exceed the 1000 hits shown.
		TopDocs tds=isearcher.search(query,null, 1000);
		for(ScoreDoc sd:tds.scoreDocs){
			Document doc=isearcher.doc(sd.doc);
			System.out.println("path:"+doc.get("path")+"\n"+"contents："+doc.get(field));
		}

		System.out.println("一共查询了:"+tds.totalHits+"个符合结果的doc"+"\n");
		ireader.close();
		directory.close();
		
		}

	/**
	 * Returns one map per hit, up to 10000 in score order, holding each requested field's stored
	 * value (null when not stored), "highlight", and a "title" when the document has none; a null
	 * analyzer or operator falls back to SmartChineseAnalyzer and OR.
	 */
	public static List<Map<String, String>> searchToHighlighter(String keywords,String[] fields,Analyzer analyzer,QueryParser.Operator op,String indexDir) throws IOException, InvalidTokenOffsetsException {
		
		if(analyzer==null){
			analyzer=new SmartChineseAnalyzer();
		}
		Directory directory = FSDirectory.open(Paths.get(indexDir));
		DirectoryReader ireader = DirectoryReader.open(directory);
		IndexSearcher isearcher = new IndexSearcher(ireader);
		QueryParser parser = new MultiFieldQueryParser(fields,analyzer);
		if(op==null){
			parser.setDefaultOperator(QueryParser.Operator.OR);
		}else{
			parser.setDefaultOperator(op);
		}
		Query query = null;
		try {
			query = parser.parse(keywords);
		} catch(ParseException e) {
			e.printStackTrace();
		}
		TopDocs tds=isearcher.search(query,null, 10000);
        SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<span class=\"hightlighterCss\">", "</span>");
        QueryScorer scorer = new QueryScorer(query);
        // SimpleFragmenter splits the text into fragments of about 400 characters, and
        // getBestFragment picks the one scoring highest against the query.
        Fragmenter fragmenter = new SimpleFragmenter(400);
        Highlighter highlight = new Highlighter(formatter, scorer);
        highlight.setTextFragmenter(fragmenter);
        List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		for(ScoreDoc doc:tds.scoreDocs){
			Map<String,String> fieldMapCont=new HashMap<String,String>();
			int docID = doc.doc;
			Document document = isearcher.doc(docID);
			String str="path:"+document.get("path");
			String highlightStr="";
			String value = document.get("contents");  
			
            for(int i=0;i<fields.length;i++){
            	fieldMapCont.put(fields[i],document.get(fields[i]));
            }//此处获取多个存入document中的字段的内容；
            
            if (value != null) {
                // The stored text is analyzed again to give the highlighter token offsets into
                // value.
                TokenStream tokenStream = analyzer.tokenStream("contents", new StringReader(value)); 
                
                // getBestFragment returns null when no query term occurs in the text, which the
                // title logic below checks.
                highlightStr = highlight.getBestFragment(tokenStream, value);

                fieldMapCont.put("highlight", highlightStr);
                
                // Without a stored "title", the title is the last 41 characters of the fragment
                // with its markup removed; when either the contents or the fragment is 41
                // characters or shorter, or there is no fragment, the whole contents is used.
                if(document.get("title")==null){// 没有"title"字段时，取去掉高亮标签后的片段末尾41个字符作为标题；内容较短时直接用内容
	                if(value.length()>41&&highlightStr!=null&&highlightStr.length()>41){
	                	String text="";
	                	// Splitting on the opening tag and then on "</span>" and joining the
	                	// pieces keeps only the text, so "a<span
	                	// class=\"hightlighterCss\">kid</span>b" becomes "akidb".
	                	String[] substrs = highlightStr.split("<span class=\"hightlighterCss\">");
	                	for(int j =0;j<substrs.length;j++){
	                		String[] subsubstrs=substrs[j].split("</span>");
	                		for(int k=0;k<subsubstrs.length;k++){
	                			text+=subsubstrs[k];
	                		}
	                	}
	                	// After tags are removed the text can be 41 characters or shorter even
	                	// though the fragment was longer; Math.max then gives a start of 0 and the
	                	// whole text.
	                	fieldMapCont.put("title", text.substring(Math.max(0,text.length()-41), text.length()));
	                }else{
	                	fieldMapCont.put("title",value);
	                }
                }
          
            }
            list.add(fieldMapCont); //将该文件相关字段和其结果存入到list中
			
			System.out.println("高亮效果:"+str+"\n"+highlightStr);
			System.out.println("-------------------------------------------------------------------------------------------------------------------------------------------------------------");
		}

		// totalHits counts every match, while the list holds at most the 10000 retrieved.
		System.out.println("一共查询了:"+tds.totalHits+"个符合结果的doc"+"\n");
		ireader.close();
		directory.close();
		return list;
		}
	
    /**
     * Returns the best fragment of fieldContent of about fragmentSize characters, with query terms
     * wrapped in the same span markup, or null when no term occurs.
     */
    static String displayHtmlHighlight(Query query, Analyzer analyzer, String fieldName,
            String fieldContent, int fragmentSize)
            throws IOException, InvalidTokenOffsetsException {
 
        Highlighter highlighter = new Highlighter(new SimpleHTMLFormatter(
                "<span class=\"hightlighterCss\">", "</span>"), new QueryScorer(query));
 
        Fragmenter fragmenter = new SimpleFragmenter(fragmentSize);
        highlighter.setTextFragmenter(fragmenter);
 
      return highlighter.getBestFragment(analyzer, fieldName, fieldContent);
 
    }

	/**
	 * Searches the per-file index of each given HDFS file in turn; the returned lists are not
	 * kept, so the result is only what searchToHighlighter prints.
	 */
	public static void searchOnHdfsOnlyGetHighlightStr(String keywords,String[] filePathsOnHdfs) throws IOException, InvalidTokenOffsetsException { //只在"contents"字段上搜索并输出高亮结果

		String[] fields={"contents"};
		for(int i=0;i<filePathsOnHdfs.length;i++){
			// createIndexOnHDFS builds these indexes with SmartChineseAnalyzer, so the search uses it too.
			searchByIndexesOnHDFS(keywords,fields,new SmartChineseAnalyzer(),QueryParser.Operator.OR,filePathsOnHdfs[i]);
		}

	}

	/**
	 * Like searchToHighlighter but without highlighting: each hit's map holds only the stored
	 * values of the requested fields, for up to 1000 hits.
	 */
	public static List<Map<String,String>> searchByIndexesOnLocal(String keywords,String[] fields,Analyzer analyzer,QueryParser.Operator op,String indexDir) throws IOException{
		
		if(analyzer==null){
			analyzer=new SmartChineseAnalyzer();
		}
		Directory directory=FSDirectory.open(Paths.get(indexDir));
		DirectoryReader ireader=DirectoryReader.open(directory);
		IndexSearcher isearcher=new IndexSearcher(ireader);
		QueryParser parser=new MultiFieldQueryParser(fields,analyzer);
		if(op==null){
			parser.setDefaultOperator(QueryParser.Operator.OR);
		}else{
			parser.setDefaultOperator(op);
		}
		
		Query query=null;
		try {
			query=parser.parse(keywords);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TopDocs tds=isearcher.search(query, null, 1000);
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		for(ScoreDoc sd:tds.scoreDocs){
			Document doc=isearcher.doc(sd.doc);
			Map<String,String> fieldMapCont=new HashMap<String,String>();
			for(int i=0;i<fields.length;i++){
				System.out.println(fields[i]+":"+doc.get(fields[i]));
				fieldMapCont.put(fields[i],doc.get(fields[i]));
			}
			list.add(fieldMapCont);
		}
		System.out.println("一共查询了:"+tds.totalHits+"个符合结果的doc"+"\n");
		ireader.close();
		directory.close();
		return list;
	}
	
	/**
	 * 分页搜索：用searchAfter取第pageIndex页的结果并生成高亮片段
	 * @param keyword
	 * @param fields
	 * @param analyzer
	 * @param op
	 * @param pageIndex
	 * @param pageSize
	 * @param reverse
	 * @param indexDir
	 * @return
	 * @throws InvalidTokenOffsetsException
	 */
	public static List<Map<String,String>> searchPageByAfter(String keyword,String[] fields,Analyzer analyzer,QueryParser.Operator op,int pageIndex,int pageSize,boolean reverse,String indexDir) throws InvalidTokenOffsetsException {
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		try {
			if(analyzer==null){
				analyzer=new SmartChineseAnalyzer();
			}
			Directory directory=FSDirectory.open(Paths.get(indexDir));
			DirectoryReader ireader=DirectoryReader.open(directory);
			IndexSearcher isearcher=new IndexSearcher(ireader);
			QueryParser parser=new MultiFieldQueryParser(fields,analyzer);
			if(op==null){
				parser.setDefaultOperator(QueryParser.Operator.OR);
			}else{
				parser.setDefaultOperator(op);
			}
			Query q=parser.parse(keyword);
			// For Type.SCORE Lucene's natural order is highest score first, so reverse true lists
			// the lowest scores first; fields must hold at least one name for fields[0].
			Sort sort=new Sort(new SortField(fields[0], SortField.Type.SCORE,reverse));
			ScoreDoc lastSdDoc=getLastScoreDoc(q,pageIndex,pageSize,isearcher,sort);
			// The two true flags make the searcher compute each hit's score and the maximum score
			// for the sorted results.
			TopFieldDocs docs=isearcher.searchAfter(lastSdDoc,q,pageSize, sort, true, true);
			// A second search gives the total match count, reported in each map's "count" key;
			// totalHits counts all matches even past 10000.
			TopDocs alltds = isearcher.search(q, 10000);
	        SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<span class=\"hightlighterCss\">", "</span>");
	        QueryScorer scorer = new QueryScorer(q);
	        // SimpleSpanFragmenter sizes fragments around the matched spans, with a default
	        // fragment size of 100 characters.
	        Fragmenter fragmenter = new SimpleSpanFragmenter(scorer);
	        Highlighter highlight = new Highlighter(formatter, scorer);
	        highlight.setTextFragmenter(fragmenter);
			for(ScoreDoc doc:docs.scoreDocs){
				Document document=isearcher.doc(doc.doc);
				Map<String,String> fieldMapCont=new HashMap<String,String>();
				fieldMapCont.put("count",String.valueOf(alltds.totalHits));
				String highlightStr="";
				String contentsStr = document.get("contents"); 
	            for(int i=0;i<fields.length;i++){
	            	fieldMapCont.put(fields[i],document.get(fields[i]));
	            }//此处获取存入document中的字段的内容；
	            
	            if (contentsStr != null) {
	                TokenStream tokenStream = analyzer.tokenStream("contents", new StringReader(contentsStr)); 
	                highlightStr = highlight.getBestFragment(tokenStream, contentsStr);
	                fieldMapCont.put("highlight", highlightStr);
	                
	                if(document.get("title")==null){// 没有"title"字段时，取去掉高亮标签后的片段末尾41个字符作为标题；内容较短时直接用内容
		                // Unlike searchToHighlighter, there is no length check on the fragment
		                // here; only a null fragment or contents of 41 characters or fewer make
		                // the title the whole contents.
		                if(contentsStr.length()>41&&highlightStr!=null){
		                	String text="";
		                	String[] substrs = highlightStr.split("<span class=\"hightlighterCss\">");
		                	for(int j =0;j<substrs.length;j++){
		                		String[] subsubstrs=substrs[j].split("</span>");
		                		for(int k=0;k<subsubstrs.length;k++){
		                			text+=subsubstrs[k];
		                		}
		                	}
		                	fieldMapCont.put("title", text.substring(Math.max(0,text.length()-41), text.length()));
		                }else{
		                	fieldMapCont.put("title",contentsStr);
		                }
	                }
	            }
	            list.add(fieldMapCont); //将该文件相关字段和其结果存入到list中				
			}
			ireader.close();
			directory.close();
			return list;
			
		} catch (ParseException e) {
			// A parse or I/O failure is printed, and the list gathered so far, possibly empty, is
			// returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
		
	}

	public static ScoreDoc getLastScoreDoc(Query q, int pageIndex, int pageSize, IndexSearcher searcher, Sort sort) {
		
		// Page 1 has no anchor; searchAfter with null starts from the top hit.
		if (pageIndex == 1){
			return null;
		}
		
		int num = (pageIndex - 1) * pageSize;
		TopDocs tds = null;
		try {
			// searchAfter with a Sort needs a FieldDoc of that same Sort as its anchor.
			tds = searcher.search(q,  num, sort, true, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// For page pageIndex the anchor is the last hit of the previous page. For example,
		// pageIndex 3 and pageSize 10 give num 20 and return scoreDocs[19]. The search returns at
		// most num hits, so with fewer the anchor is the last hit and a page past the end is empty.
		return tds.scoreDocs.length == 0 ? null : tds.scoreDocs[tds.scoreDocs.length - 1];
	}


    /*************************************************************************************/
    /*                                                                                      */
    /*                        操作索引                                                        				 */
    /*                                                                                      */
    /*************************************************************************************/	
	private static void mergeIndexFromLocalDirTOLocalDir(String from,String to,StandardAnalyzer sa) {
		IndexWriter indexWriter = null;
		try {
			Directory directory=FSDirectory.open(Paths.get(to));
			IndexWriterConfig indexWriterConfig=new IndexWriterConfig(sa);
			indexWriterConfig.setMaxBufferedDocs(Integer.MAX_VALUE);
			indexWriterConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
			indexWriter = new IndexWriter(directory, indexWriterConfig);
			
			indexWriter.addIndexes(FSDirectory.open(Paths.get(from)));
			indexWriter.close();
			System.out.println("已完成合并!\t ");
		} catch (Exception e) {
			System.out.println("合并索引出错！");
			e.printStackTrace();
		} finally{
			try {
				if (indexWriter != null)
					indexWriter.close();
			} catch (Exception e) {
			}
		}
	}

}
