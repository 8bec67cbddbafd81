/*
 * Routes each log call through static switches: when DEBUG is on, the message goes to Logcat with
 * a "[DEBUG] " prefix if IS_PRINT is set, and to the log file through LogFile.writeLogAppend if
 * IS_SAVE_FILE is set. The five level methods differ only in which Logcat method they call; the
 * file line records no level. The settings are shared by every caller and all default to on.
 */
package com.seldenia.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志输出控制类
 */
public class Logg {
	/**
	 * With DEBUG false, IS_PRINT and IS_SAVE_FILE are never consulted and nothing is output.
	 */
	private static boolean DEBUG = true;
	private static boolean IS_PRINT = true;
	private static boolean IS_SAVE_FILE = true;
	/**
	 * LogFile reads this on every write, so a new path applies to the next message.
	 */
	protected static String FILE_PATH = "/sdcard/data/mobileportal/log.txt";
	/**
	 * Size limit in bytes: 1024 * 1024 * 10 = 10,485,760; a file above it is emptied before the
	 * next entry is written.
	 */
	protected static int FILE_MAX_LENGTH = 1024 * 1024 * 10;

	public static void i(String tag, String msg) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.i(tag, String.format("[DEBUG] %s", msg));

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
			}
		}
	}

	/**
	 * The file gets two entries, the message and then the full stack trace text, each on its own
	 * timestamped line, while Logcat receives the throwable alongside the message.
	 */
	public static void i(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.i(tag, String.format("[DEBUG] %s", msg), throwable);

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
				LogFile.writeLogAppend(tag, getErrorInfo(throwable));
			}
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.v(tag, String.format("[DEBUG] %s", msg));

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
			}
		}
	}

	public static void v(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.v(tag, String.format("[DEBUG] %s", msg), throwable);

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
				LogFile.writeLogAppend(tag, getErrorInfo(throwable));
			}
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.e(tag, String.format("[DEBUG] %s", msg));

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
			}
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.e(tag, String.format("[DEBUG] %s", msg), throwable);

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
				LogFile.writeLogAppend(tag, getErrorInfo(throwable));
			}
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.d(tag, String.format("[DEBUG] %s", msg));

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
			}
		}
	}

	public static void d(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.d(tag, String.format("[DEBUG] %s", msg), throwable);

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
				LogFile.writeLogAppend(tag, getErrorInfo(throwable));
			}
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.w(tag, String.format("[DEBUG] %s", msg));

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
			}
		}
	}

	public static void w(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			if (IS_PRINT)
				Log.w(tag, String.format("[DEBUG] %s", msg), throwable);

			if (IS_SAVE_FILE) {
				LogFile.writeLogAppend(tag, msg);
				LogFile.writeLogAppend(tag, getErrorInfo(throwable));
			}
		}
	}

	/**
	 * 设置是否启用调试
	 * 
	 * @param debug
	 */
	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	/**
	 * 设置日志是否直接输出到Logcat中
	 * 
	 * @param print
	 */
	public static void setPrint(boolean print) {
		IS_PRINT = print;
	}

	/**
	 * 设置是否启用输出日志信息至文件
	 * 
	 * @param isSaveFile
	 */
	public static void setPrintFile(boolean isSaveFile) {
		IS_SAVE_FILE = isSaveFile;
	}

	/**
	 * 设置日志文件的路径
	 * 
	 * @param filePath
	 */
	public static void setLogFilePath(String filePath) {
		FILE_PATH = filePath;
	}

	/**
	 * 设置日志文件的最大长度
	 * 
	 * @param maxLength
	 */
	public static void setMaxLogFileLength(int maxLength) {
		FILE_MAX_LENGTH = maxLength;
	}

	/**
	 * Prints the stack trace into an in-memory writer so it can be written to the file as one
	 * string; a null throwable throws NullPointerException here.
	 */
	private static String getErrorInfo(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}
}
