/*
 * Offers static helpers for character and byte I/O: writing text to files, reading whole input
 * streams into bytes or strings, and writing strings or bytes to output streams. Flush and close
 * accept null and turn IOException into RuntimeException, so the write methods can call them from
 * finally blocks. Classpath lookup goes through the nested ClassLoaderWrapper, which tries several
 * class loaders in a fixed order.
 */
package com.valbetor.etl.common.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * IO操作工具类
 * <p>
 * 提供IO相关的操作函数
 *
 *
 */
public final class IOUtils {
	
	private IOUtils(){}
	
	/**
	 * 将字符串写入文件
	 * @param filePath 文件名称
	 * @param text 字符串文本
	 */
	public static void writeFile(String filePath,String text){
		// A null or blank path is rejected with IllegalArgumentException before any file is
		// opened.
		assertBlank(filePath, "文件路径不能为空！");

		BufferedWriter buff = null;
		try{
			// FileWriter truncates an existing file and encodes with the platform default charset,
			// not UTF-8.
			buff = new BufferedWriter(new FileWriter(filePath));
			buff.write(text);
		}catch(Exception e){
			// Every failure, including a null text, comes out as a RuntimeException with the
			// original as its cause.
			throw new RuntimeException("写文件失败",e);
		}finally{
			// Flushing comes before closing. buff is still null if the FileWriter constructor
			// threw, which both helpers tolerate.
			flushStream(buff);
			closeStream(buff);
		}
	}
	
	/**
	 * 将字符串集合依次写入文件
	 * @param filePath 文件名称
	 * @param text 字符串文本
	 */
	public static void writeFile(String filePath,Collection<String> text){
		assertBlank(filePath, "文件路径不能为空！");

		BufferedWriter buff = null;
		try{
			buff = new BufferedWriter(new FileWriter(filePath));
			// The strings are written back to back with no separator, so ["a","b"] produces the
			// file content "ab".
			for(String str:text){
				buff.write(str);
			}
		}catch(Exception e){
			throw new RuntimeException("写文件失败",e);
		}finally{
			flushStream(buff);
			closeStream(buff);
		}
	}
	
	/**
	 * 关闭流
	 * @param stream
	 */
	public static void closeStream(Closeable stream){
		// Null is ignored so finally blocks can call this even when opening failed.
		if(stream != null){
			try {
				stream.close();
			} catch (IOException e) {
				throw new RuntimeException("关闭IO流异常！");
			}
		}
	}
	
	public static byte[] readFormInputStream(InputStream in) throws IOException{
		// Reads in 1024-byte chunks until read returns -1, so an empty stream gives an empty
		// array. The input stream is left open for the caller.
		byte[] bytes = new byte[1024];
		int len = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	    while ((len = in.read(bytes)) != -1) {
	       out.write(bytes,0,len);
	    }
	    out.close();
	    return out.toByteArray();
	}
	
	public static String readFromInputStream(InputStream in,Charset charset) throws IOException{
		byte[] bytes = IOUtils.readFormInputStream(in);
		return new String(bytes, charset);
	}
	
	public static String readFromInputStream(InputStream in,String encoding) throws IOException{
		// Charset.forName throws an unchecked exception for an unknown or malformed encoding name.
		return readFromInputStream(in, Charset.forName(encoding));
	}
	
	public static String readFromInputStream(InputStream in) throws IOException{
		return readFromInputStream(in, "utf-8");
	}
	
	/**
	 * 向输出流中写数据
	 * @param out - 输出流
	 * @param str - 写入的字符串
	 * @throws IOException
	 */
	public static void writeToOutputStream(OutputStream out,String str) throws IOException{
		writeToOutputStream(out, str, Charset.forName("UTF-8"));
	}
	
	public static void writeToOutputStream(OutputStream out,String str,Charset charset) throws IOException{
		byte[] bytes = str.getBytes(charset);
		writeToOutputStream(out, bytes);
	}
	
	public static void writeToOutputStream(OutputStream out,byte[] bytes) throws IOException{
		// Flushes after every write but never closes out, so the caller still owns the stream.
		out.write(bytes);
		out.flush();
	}
	
	/**
	 * 刷新输出流
	 * @param stream
	 */
	public static void flushStream(Flushable stream){
		if(stream != null){
			try {
				stream.flush();
			} catch (IOException e) {
				throw new RuntimeException("刷新IO流异常！");
			}
		}
	}
	
	/**
	 * 在类路径下面搜索资源返回根据此资源打开得IO输入流
	 * @param path - 根据此字符串模式搜索路径的相对路径
	 * @return 找到了就返回InputStream;没找到就返回null
	 */
    public static InputStream getResourceAsStream(String path){
    	// A new wrapper is built on each call, so the system class loader is looked up every time.
    	ClassLoaderWrapper clw = new ClassLoaderWrapper();
    	return clw.getResourceAsStream(path);
    }

	/**
	 * Throws when StringUtils.isBlank reports the value blank, so the check passes only for
	 * non-blank text.
	 */
	private static void assertBlank(String value,String message){
		if(StringUtils.isBlank(value)){
			throw new IllegalArgumentException(message);
		}
	}
	
	public static void assertNull(Object obj,String message){
		if(obj == null)
			throw new IllegalArgumentException(message);
	}
	
	static class ClassLoaderWrapper{
		/**
		 * Nothing in the shown code assigns defaultClassLoader, so it stays null and the search
		 * loop skips it.
		 */
		ClassLoader defaultClassLoader;
		ClassLoader systemClassLoader;
		
		ClassLoaderWrapper(){
			try{
				// If a security manager denies access, the loader stays null and is skipped later.
				systemClassLoader = ClassLoader.getSystemClassLoader();
			}catch(SecurityException e){ 
			}
		}
		
		public InputStream getResourceAsStream(String resource){
			return getResourceAsStream(resource,getClassLoaders(null));
		}
		
		public InputStream getResourceAsStream(String resource,ClassLoader classLoader){
			return getResourceAsStream(resource, getClassLoaders(classLoader));
		}
		
		/**
		 * Each non-null loader is tried first with the path as given, then with a leading '/'. The
		 * first stream found wins, and null means no loader found the resource.
		 */
		InputStream getResourceAsStream(String resource,ClassLoader[] classLoaders){
			for(ClassLoader cl:classLoaders){
				if(null != cl){
					//先按原路径查找
					InputStream returnValue = cl.getResourceAsStream(resource);
					//找不到再加'/'前缀查找
					if(null == returnValue)
						returnValue = cl.getResourceAsStream("/"+resource);
					//只要找到一个就返回
					if(null != returnValue)
						return returnValue;
				}	
			}
			return null;
		}

		/**
		 * The order is caller-supplied loader, default, thread context, this class's loader, then
		 * system. Entries may be null.
		 */
		ClassLoader [] getClassLoaders(ClassLoader classLoader){
			return new ClassLoader[]{
				classLoader,
				defaultClassLoader,
				Thread.currentThread().getContextClassLoader(),
				getClass().getClassLoader(),
				systemClassLoader};
		}
	}
}
