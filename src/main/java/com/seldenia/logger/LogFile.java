/*
 * Appends one timestamped line per call to the file named by Logg.FILE_PATH, creating its folder
 * and the file when missing and emptying the file once it grows past Logg.FILE_MAX_LENGTH. Both
 * settings are read on every call, so changes made through Logg apply to the next write.
 */
package com.seldenia.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志文件操作类
 */
public class LogFile {
	/**
	 * 向日志文件写入日志
	 * 
	 * @param tag
	 *            标签
	 * @param msg
	 *            日志内容
	 */
	public static void writeLogAppend(String tag, String msg) {
		File file = new File(Logg.FILE_PATH);
		if (!file.exists()) {
			// 检测并生成文件所在目录文件夹
			String dirPath = Logg.FILE_PATH.substring(0,
					Logg.FILE_PATH.lastIndexOf("/"));
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 生成文件
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			RandomAccessFile raf = new RandomAccessFile(Logg.FILE_PATH, "rw");
			long fileLength = raf.length();
			// Only a size strictly above the limit triggers clearing, and the whole file is
			// emptied rather than trimmed.
			if (fileLength > Logg.FILE_MAX_LENGTH) {
				// 如果文件大小超过设定大小，清空文件
				raf.setLength(0);
				fileLength = 0;
			}
			raf.seek(fileLength);
			// Each entry begins with a newline, so the file's first line stays blank.
			raf.write(String.format("\n%s %s %s", LogFile.getCurTime(), tag,
					msg).getBytes("gb2312"));
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得当前时间的字符串形式
	 * 
	 * @return 形如：yy-MM-dd HH:mm:ss.SSS
	 */
	private static String getCurTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yy-MM-dd HH:mm:ss.SSS");
		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}
}
