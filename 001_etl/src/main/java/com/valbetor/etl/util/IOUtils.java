package com.valbetor.etl.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * IO工具类
 */
public class IOUtils {
    /**
     * IO工具类的构造方法
     */
    private IOUtils() {
        // IO工具类的构造方法
    }

    /**
     * 关闭流
     * @param cl
     *            实现了Closeable接口的类
     */
    public static void close(Closeable cl) {
        try {
            if (null != cl) {
                cl.close();
            }
        } catch (IOException e) {
            // Close failures become unchecked exceptions, so calling this in a finally block can
            // hide an earlier exception.
            throw new RuntimeException("关闭流异常！", e);
        }
    }

    /**
     * 从输入流读取数据并以字符串的形式返回
     * @param in
     *            输入流
     * @param charset
     *            输入流中数据的编码格式
     * @return 从输入流获取的字符串
     */
    public static String readFromInputStream(InputStream in, Charset charset) {
        try {
            // Bytes are collected in 1024-byte chunks and decoded once at the end, so multi-byte
            // characters split across chunks stay intact.
            byte[] b = new byte[1024];
            int len = 0;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);
            // Reads until end of stream; the stream is not closed here and remains owned by the
            // caller.
            while ((len = in.read(b)) != -1) {
                buffer.write(b, 0, len);
            }
            return new String(buffer.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("不支持的编码格式！", e);
        } catch (IOException e) {
            throw new RuntimeException("从输入流读取数据错误！", e);
        }
    }

    /**
     * 从输入流读取数据并以字符串的形式返回
     * @param in
     *            输入流
     * @param encoding
     *            输入流中数据的编码格式
     * @return 从输入流获取的字符串
     */
    public static String readFromInputStream(InputStream in, String encoding) {
        // An unknown encoding name throws from Charset.forName before any read happens.
        return readFromInputStream(in, Charset.forName(encoding));
    }

    /**
     * 以UTF-8编码格式从输入流读取字符串
     * @param in
     *            输入流
     * @return 从输入流读取出的字符串
     */
    public static String readFromInputStream(InputStream in) throws IOException {
        return readFromInputStream(in, "UTF-8");
    }

    /**
     * 向输出流写数据
     * @param out
     *            输出流
     * @param str
     *            要写的字符串
     */
    public static void writeToOutputStream(OutputStream out, String str) throws IOException {
        writeToOutputStream(out, str, Charset.forName("UTF-8"));
    }

    /**
     * 向输出流写数据
     * @param out
     *            输出流
     * @param charset
     *            以此字符格式写出到输出流
     * @param str
     *            要写的字符串
     */
    public static void writeToOutputStream(OutputStream out, String str, Charset charset)
            throws IOException {
        byte[] bytes = str.getBytes(charset);
        writeToOutputStream(out, bytes);
    }

    /**
     * 向输出流写数据
     * @param out
     *            输出流
     * @param bytes
     *            要写出去的字节数组
     */
    public static void writeToOutputStream(OutputStream out, byte[] bytes) throws IOException {
        // The stream is flushed after every write but never closed; the caller owns it.
        out.write(bytes);
        out.flush();
    }
}
