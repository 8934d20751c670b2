/*
 * Reads, writes, copies, sizes and deletes files and directories with java.io streams. writeToFile
 * is the shared write path: it first calls obtainFile, which makes the parent directories and
 * replaces any existing file with an empty one, then copies the input stream in 2048-byte chunks;
 * copyFile opens the source and delegates to it. The stream-to-bytes and stream-to-text helpers
 * hold the whole content in memory. Directory size and deletion walk the tree recursively, and
 * formatFileSize turns a byte count into a short label.
 */
package com.belrerex.android.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

public class FileUtil {
	
	public static interface WriteListener{
		public void onWriteSizeChanged(long writeSize);
	}
	
	/**
	 * The stream is closed whether or not reading succeeds.
	 */
	public static byte[] file2ByteArray(File file) throws FileNotFoundException, IOException
	{
		InputStream is = new FileInputStream(file);
		try {
			return inputStream2ByteArray(is);
		} finally {
			is.close();
		}
	}
	
	public static byte[] inputStream2ByteArray(InputStream is) throws IOException{
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		// Reads in 100-byte chunks; the loop ends at the first read that yields no bytes, end of
		// stream included, and the stream is not closed here.
		byte[] buff = new byte[100]; //buff用于存放循环读取的临时数据
		while (true) {
			int rc = is.read(buff, 0, 100);
			if(rc>0)
				swapStream.write(buff, 0, rc);
			else
				break;
		}
		byte[] in_b = swapStream.toByteArray(); //in_b为转换之后的结果
		return in_b;
	}
	
	public static String inputStream2String(InputStream is)throws IOException{
		// Uses the platform default charset; readLine drops line terminators, so "a\nb" comes back
		// as "ab". Closing the reader also closes the given stream.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(is));  
		StringBuffer sb = new StringBuffer();
		while (true) {
			String line = buffer.readLine();
			if(line != null)
				sb.append(line);
			else
				break;
		}
		buffer.close();
        return sb.toString();
	}
	
	public static void obtainDir(File dirFile){
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}
	
	/**
	 * Order matters: parent directories come first so createNewFile can succeed, then the delete
	 * makes sure the file starts empty.
	 */
	public static void obtainFile(File file) throws IOException{
		obtainDir(file.getParentFile());
		deleteFile(file);
		file.createNewFile();
	}
	
	public static void deleteFile(File file){
		if(file.exists())
			file.delete();
	}
	
	/**
	 * Copies until read returns -1; the input stream is left open for the caller, and the output
	 * is closed even if an exception is thrown.
	 */
	public static void writeToFile(File savePath,InputStream inputStream) throws IOException{
		obtainFile(savePath);
		OutputStream outStream = new FileOutputStream(savePath);
		try {
			byte[] buffer = new byte[2048];
			int len = 0;
			while(true){
				len = inputStream.read(buffer);
				if(len!=-1){
					outStream.write(buffer, 0, len);
				}else{
					break;
				}
			}
			outStream.flush();
		} finally {
			outStream.close();
		}
	}
	
	public static void writeToFile(File savePath,InputStream inputStream,WriteListener writeListener) throws IOException{
		obtainFile(savePath);
		OutputStream outStream = new FileOutputStream(savePath);
		try {
			byte[] buffer = new byte[2048];
			int len = 0;
			long hasWriteSize = 0;
			while(true){
				len = inputStream.read(buffer);
				if(len!=-1){
					// The listener gets the running total before each chunk is written: reads of
					// 2048 and 500 bytes report 2048, then 2548.
					hasWriteSize+=len;
					writeListener.onWriteSizeChanged(hasWriteSize);
					outStream.write(buffer, 0, len);
				}else{
					break;
				}
			}
			outStream.flush();
		} finally {
			outStream.close();
		}
	}
	
	/**
	 * The source stream is closed whether or not writeToFile returns normally.
	 */
	public static void copyFile(File sourFile,File targetFile) throws IOException{
		FileInputStream fis = new FileInputStream(sourFile);
		try {
			writeToFile(targetFile, fis);
		} finally {
			fis.close();
		}
	}
	
	public static InputStream readFromFile(File file) throws FileNotFoundException{
		return new FileInputStream(file);
	}
	
	/**
	 * Sums file lengths recursively; a missing path counts as 0.
	 */
	public static long dirSize(File file) {
		long size = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				for(File childFile:file.listFiles()){
					size+=dirSize(childFile);
				}
			} else {
				size += file.length();
			}
		}
		return size;
	}

	public static String formatFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Zero is handled apart because the "#.00" pattern would print it as ".00"; other values
		// pick a unit by threshold, e.g. 1536 gives "1.50KB".
		if (fileSize == 0) {
			fileSizeString = fileSizeString + "0.00B";
		} else if (fileSize < 1024) {
			fileSizeString = fileSizeString + df.format((double) fileSize)
					+ "B";
		} else if (fileSize < 1048576) {
			fileSizeString = fileSizeString + df.format((double) fileSize / 1024)
					+ "KB";
		} else if (fileSize < 1073741824) {
			fileSizeString = fileSizeString
					+ df.format((double) fileSize / 1048576) + "MB";
		} else {
			fileSizeString = fileSizeString
					+ df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	public static void deleteDirInculeSelf(File dir){
		if(dir.exists()){
			// Children go first, depth-first, because File.delete removes only empty directories;
			// the directory itself is deleted last.
			for(File file : dir.listFiles()){
				if(file.isDirectory())
					deleteDirInculeSelf(file);
				else
					file.delete();
			}
		}
		dir.delete();
	}
	
	public static void deleteDirUninculeSelf(File dir){
		if(dir.exists()){
			for(File file : dir.listFiles()){
				// Same walk as deleteDirInculeSelf, but the given directory itself is kept.
				if(file.isDirectory())
					deleteDirInculeSelf(file);
				else
					file.delete();
			}
		}
		return;
	}
	
	public static void writeStringToFile(String content,File file) throws IOException{
		FileOutputStream fos = new FileOutputStream(file);
		// Text is encoded as UTF-8; the writer is flushed before the underlying file stream is
		// closed.
		Writer writer  =new OutputStreamWriter(fos,"UTF-8");
		writer.write(content);
		writer.flush();
		fos.close();
	}
	
	public static String readString(File file) throws IOException{
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = new FileInputStream(file);
		// Decoded as UTF-8 and, as in inputStream2String, line breaks are dropped when the lines
		// are joined.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(fis,"UTF-8"));  
		while (true) {
			String line = buffer.readLine();
			if(line != null)
				sb.append(line);
			else
				break;
		}
		buffer.close();
		fis.close();
        return sb.toString();
	}
	
}
