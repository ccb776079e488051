package com.obmerex.ide.templet;

import com.obmerex.ide.editor.XMLNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * The templet server of the IDE: renders the templates of one templet folder for TempletImpl
 * (TempletTask, ProcessTemplet) over HTTP on the loopback address at a port of the settings (the
 * build property templetPort, see StartTempletServerTask). The protocol is described in
 * TempletImpl.
 * <p>
 * A template is a Velocity template, named by its path under the folder. Its values are the form
 * fields of the request, each by its name; with propertyFile, the property XML file (root
 * "properties") gives one value per child of the root: the child's property attribute when it has
 * one (&lt;trxCode property="dbTemp"/&gt; gives $trxCode), otherwise the child node itself
 * ($TableDefine.getAttrValue("tableName"), $TableDefine.getChilds()); $properties is the root.
 */
public class TempletServer
{
	/** Running servers by port. */
	private static final Hashtable servers = new Hashtable();

	private final ServerSocket serverSocket;
	private final File templetDir;
	private final VelocityEngine engine;

	private TempletServer(ServerSocket serverSocket, File templetDir, String encoding) throws Exception
	{
		this.serverSocket = serverSocket;
		this.templetDir = templetDir;
		Properties vProp = new Properties();
		vProp.setProperty("file.resource.loader.path", templetDir.getAbsolutePath());
		vProp.setProperty("input.encoding", encoding);
		vProp.setProperty("output.encoding", "UTF-8");
		engine = new VelocityEngine(vProp);
		engine.init();
	}

	/**
	 * Starts a server for the templates under templetDir (read in the given encoding) on
	 * 127.0.0.1:port, or returns the one already running on that port. Port 0 takes a free port
	 * (see getPort).
	 */
	public static synchronized TempletServer start(int port, File templetDir, String encoding) throws Exception
	{
		TempletServer server = (TempletServer) servers.get(Integer.valueOf(port));
		if (server != null)
			return server;
		ServerSocket socket = new ServerSocket();
		try
		{
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			server = new TempletServer(socket, templetDir, encoding);
		}
		catch (Exception e)
		{
			socket.close();
			throw e;
		}
		servers.put(Integer.valueOf(server.getPort()), server);
		final TempletServer running = server;
		Thread thread = new Thread("Templet server " + server.getPort())
		{
			public void run()
			{
				running.acceptLoop();
			}
		};
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/** The server running on that port, or null. */
	public static synchronized TempletServer getServer(int port)
	{
		return (TempletServer) servers.get(Integer.valueOf(port));
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public File getTempletDir()
	{
		return templetDir;
	}

	public void stop()
	{
		synchronized (TempletServer.class)
		{
			servers.remove(Integer.valueOf(getPort()));
		}
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
	}

	private void acceptLoop()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				final Socket socket = serverSocket.accept();
				Thread worker = new Thread("Templet request")
				{
					public void run()
					{
						serve(socket);
					}
				};
				worker.setDaemon(true);
				worker.start();
			}
			catch (SocketException e)
			{
				// closed by stop()
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders a template. The values are the given ones, and those of the property file when one
	 * is named.
	 */
	public String render(String templetId, Hashtable values, String propertyFile) throws Exception
	{
		VelocityContext context = new VelocityContext();
		if (propertyFile != null && propertyFile.length() > 0)
		{
			if (!new File(propertyFile).isFile())
				throw new IllegalArgumentException("property file [" + propertyFile + "] not found");
			XMLNode root = TempletProperty.getTempletProperty(propertyFile);
			if (root == null)
				throw new IllegalArgumentException("property file [" + propertyFile + "] can't be read");
			context.put("properties", root);
			Vector childs = root.getChilds();
			for (int i = 0; childs != null && i < childs.size(); i++)
			{
				XMLNode child = (XMLNode) childs.elementAt(i);
				String name = child.getNodeName();
				if (name == null || name.startsWith("#"))
					continue;
				String property = child.getAttrValue("property");
				context.put(name, property != null ? (Object) property : child);
			}
		}
		java.util.Enumeration keys = values.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			context.put(key, values.get(key));
		}
		Template template = engine.getTemplate(templetId);
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}

	private void serve(Socket socket)
	{
		try
		{
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String head = readHead(in);
			if (head == null)
			{
				socket.close();
				return;
			}
			String[] lines = head.split("\r\n");
			String[] requestLine = lines[0].split(" ");
			int length = 0;
			for (int i = 1; i < lines.length; i++)
			{
				int colon = lines[i].indexOf(':');
				if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
					length = Integer.parseInt(lines[i].substring(colon + 1).trim());
			}
			byte[] body = new byte[length];
			int read = 0;
			while (read < length)
			{
				int n = in.read(body, read, length - read);
				if (n < 0)
					break;
				read += n;
			}
			if (requestLine.length < 3 || !("POST".equals(requestLine[0]) || "GET".equals(requestLine[0])))
			{
				answer(out, 400, "Bad Request", "expected POST /<templet id>");
			}
			else
			{
				URI uri = new URI(requestLine[1]);
				String templetId = uri.getPath();
				while (templetId.startsWith("/"))
					templetId = templetId.substring(1);
				Hashtable values = new Hashtable();
				parseForm(uri.getRawQuery(), values);
				parseForm(new String(body, 0, read, "ISO-8859-1"), values);
				String propertyFile = (String) values.remove("propertyFile");
				if (templetId.length() == 0)
					answer(out, 400, "Bad Request", "no templet id");
				else
				{
					try
					{
						answer(out, 200, "OK", render(templetId, values, propertyFile));
					}
					catch (ResourceNotFoundException e)
					{
						answer(out, 404, "Not Found", "templet [" + templetId + "] not found under " + templetDir);
					}
					catch (IllegalArgumentException e)
					{
						answer(out, 400, "Bad Request", e.getMessage());
					}
					catch (Exception e)
					{
						answer(out, 500, "Internal Server Error", "templet [" + templetId + "]: " + e);
					}
				}
			}
			socket.close();
		}
		catch (Exception e)
		{
			try
			{
				socket.close();
			}
			catch (IOException e1)
			{
			}
		}
	}

	/** The request line and headers, up to the empty line; null at end of stream. */
	private static String readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int state = 0;
		int c;
		while ((c = in.read()) != -1)
		{
			head.write(c);
			// counts the bytes of "\r\n\r\n"
			if ((c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)))
				state++;
			else
				state = c == '\r' ? 1 : 0;
			if (state == 4)
				return head.toString("ISO-8859-1");
		}
		return null;
	}

	private static void parseForm(String form, Hashtable values) throws UnsupportedEncodingException
	{
		if (form == null || form.length() == 0)
			return;
		String[] pairs = form.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			if (pairs[i].length() == 0)
				continue;
			int eq = pairs[i].indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
			values.put(name, value);
		}
	}

	private static void answer(OutputStream out, int code, String reason, String text) throws IOException
	{
		byte[] bytes = text.getBytes("UTF-8");
		String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n"
				+ "Content-Length: " + bytes.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}
}
