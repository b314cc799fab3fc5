/*
 * Reads a value kept in a jar's entry names: readMetaValue passes the file to readMetaEntry, which
 * scans each entry whose name starts with META-INF/ia1. The rest of that name goes to hexDecode,
 * which turns pairs of hex digits into bytes and then into a string.
 */
package com.fentenix.meta;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * 用于读取meta文件的类, 目前只支持字母数字混合的value, 即ascii范围内的字符
 */
public final class JarMetaReader {

		public static String readMetaValue(File file) throws Exception {
			return readMetaEntry(file);
		}
		
		/**
		 * 将字符串解析为Ascii的字符串
		 * @param metaStr 原始的字符串
		 */
		private static String hexDecode(String metaStr){
			String ret = null;
			byte[] bret = new byte[metaStr.length()/2];
			byte[] tmpstr = metaStr.getBytes();
			int i = 0;
			while(i < tmpstr.length){
				//每两个十六进制字符(0-9, a-f)组成一个字节，前一个为低四位
				if (tmpstr[i] >= '0' && tmpstr[i] <= '9')
					tmpstr[i] -= 48;
				else if (tmpstr[i] >= 'a' && tmpstr[i] <= 'f')
					tmpstr[i] = (byte) (tmpstr[i] - 'a' + 10);
				if (tmpstr[i+1] >= '0' && tmpstr[i+1] <= '9')
					tmpstr[i+1] -= '0';
				else if (tmpstr[i+1] >= 'a' && tmpstr[i+1] <= 'f')
					tmpstr[i+1] = (byte) (tmpstr[i+1] - 'a' + 10);
				// Example: the pair "1a" gives a low nibble of 1 and a high nibble of 10, so the
				// byte is 0xA1.
				bret[i/2] = (byte) (tmpstr[i] + (tmpstr[i + 1] << 4));
				i+=2;
			}
			ret = new String(bret);
			return ret;
		}
		
	    /**
	     * 返回 META-INF/ia1 开头的条目名中编码的值
	     * @param file 原始文件
	     */
	    private static String readMetaEntry(File file) throws Exception {
	        JarFile jarFile=null;
			String ret = "";
			try {
	        if (!file.exists() || !file.canRead())
	            throw new Exception("Cannot read file or not exists");
	        jarFile = new JarFile(file);
	        Enumeration<JarEntry> entryEnum = jarFile.entries();
	        while (entryEnum.hasMoreElements()) {
	            JarEntry entry = entryEnum.nextElement();
	            String metaStr = entry.getName();
	            if(metaStr.startsWith("META-INF/ia1")){
	            	// The prefix is 12 characters long, so only the suffix is decoded. If several
	            	// entries match, the last one enumerated wins, and with no match the result
	            	// stays empty.
	            	ret= hexDecode(metaStr.substring(12));
	            }
	        }
			} catch (IOException e) {
				// I/O failures are rethrown wrapped in a plain Exception.
				throw new Exception(e);
			} finally{
				try {
					if (null!=jarFile) {
						jarFile.close();
						jarFile = null;
					}
				} catch (IOException e) {
				}
			}
	        return ret;
	    }
}
