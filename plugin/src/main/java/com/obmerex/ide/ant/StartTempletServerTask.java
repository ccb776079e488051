package com.obmerex.ide.ant;

import com.obmerex.ide.templet.TempletServer;

import java.io.File;

/**
 * Starts the templet server (TempletServer) that TempletTask talks to, on 127.0.0.1 at the port of
 * the attribute port, by default the build property templetPort. Run once when the IDE starts
 * (target Init_EMP_IDE); a server already running on that port is kept.
 * <p>
 * Attributes: port; templetPath, the folder of the templates (relative to the build file's
 * folder); encoding of the template files, UTF-8 unless set.
 */
public class StartTempletServerTask extends CommonTask {
	private String port = null;
	private File templetPath = null;
	private String encoding = "UTF-8";

	public void setPort(String port) {
		this.port = port;
	}

	public void setTempletPath(File templetPath) {
		this.templetPath = templetPath;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * A failure (no port set, the port taken by another program) is told on the console and does
	 * not stop the build.
	 */
	public void execute() {
		if (port == null || port.length() == 0)
			port = getProject().getProperty("templetPort");
		if (port == null || port.length() == 0) {
			toConsole("Templet server not started: property templetPort is not set.");
			return;
		}
		File dir = templetPath != null ? templetPath : new File(getProject().getBaseDir(), "../templets");
		try {
			TempletServer server = TempletServer.start(Integer.parseInt(port.trim()), dir.getCanonicalFile(), encoding);
			toConsole("Templet server: http://127.0.0.1:" + server.getPort() + "/ (" + server.getTempletDir() + ")");
		} catch (Exception e) {
			toConsole("Templet server not started on port " + port + ": " + e);
		}
	}
}
