/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger). The maker's log back-ends are not
 * available either: this stand-in has one fixed format and writes to standard output (which the
 * IDE shows in its console) and, once initialised, also to the file named by the system property
 * "logFile".
 */
package com.obmerex.emp.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static log of the runtime.
 */
public class EMPLog {

	public static final int DEBUG = 0;

	public static final int INFO = 1;

	public static final int ERROR = 2;

	private static final String[] LEVEL_NAMES = { "DEBUG", "INFO", "ERROR" };

	private static String logFile = null;

	/**
	 * Sets the log up. The stand-in has a single implementation, so implClass and the setting
	 * file are only recorded in the log; from now on every line is also appended to the file named
	 * by the system property "logFile" (when set).
	 */
	public static synchronized void init(String implClass, String settingFile) {
		logFile = System.getProperty("logFile");
		log("EMP_LOG", INFO, 0, "Log initialized (implClass " + implClass + ", settings " + settingFile
				+ (logFile != null ? ", file " + logFile : "") + ")");
	}

	public static void log(String component, int level, int code, String msg) {
		log(component, level, code, msg, null);
	}

	/**
	 * Writes one line "time LEVEL [component] msg", followed by the stack trace of t when given.
	 */
	public static synchronized void log(String component, int level, int code, String msg, Throwable t) {
		StringBuffer line = new StringBuffer();
		line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		line.append(' ').append(level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : String.valueOf(level));
		line.append(" [").append(component).append(']');
		if (code != 0) {
			line.append(" (").append(code).append(')');
		}
		line.append(' ').append(msg);
		if (t != null) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			line.append(System.getProperty("line.separator")).append(trace.toString().trim());
		}
		String text = line.toString();
		System.out.println(text);
		System.out.flush();
		if (logFile != null) {
			try {
				PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8"));
				out.println(text);
				out.close();
			} catch (IOException e) {
				// The console line above is the record; a file that cannot be written is skipped.
			}
		}
	}
}
