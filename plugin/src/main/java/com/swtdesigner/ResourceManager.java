package com.swtdesigner;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Shared images, read from the class path or from a plug-in's files, besides the colours and
 * fonts of SWTResourceManager. Each image is read once and kept for the life of the program, so
 * callers use it without disposing it. An image that cannot be found or read gives null.
 */
public class ResourceManager extends SWTResourceManager {

	/**
	 * Images by the URL they were read from.
	 */
	private static HashMap imageMap = new HashMap();

	/**
	 * The image at path, looked up as a class-path resource the way clazz.getResource does
	 * ("/images/a.gif" from the class-path root, "a.gif" beside the class).
	 */
	public static Image getImage(Class clazz, String path) {
		if (clazz == null || path == null) {
			return null;
		}
		return getImage(clazz.getResource(path));
	}

	/**
	 * The image at path (for example "icons/mvc.gif") inside the bundle of plugin.
	 */
	public static Image getPluginImage(Object plugin, String path) {
		return getImage(getPluginURL(plugin, path));
	}

	public static ImageDescriptor getPluginImageDescriptor(Object plugin, String path) {
		URL url = getPluginURL(plugin, path);
		if (url == null) {
			return null;
		}
		return ImageDescriptor.createFromURL(url);
	}

	private static URL getPluginURL(Object plugin, String path) {
		if (plugin == null || path == null) {
			return null;
		}
		Bundle bundle;
		if (plugin instanceof Plugin) {
			bundle = ((Plugin) plugin).getBundle();
		} else {
			bundle = FrameworkUtil.getBundle(plugin.getClass());
		}
		if (bundle == null) {
			return null;
		}
		return FileLocator.find(bundle, new Path(path), null);
	}

	private static synchronized Image getImage(URL url) {
		if (url == null) {
			return null;
		}
		String key = url.toExternalForm();
		Image image = (Image) imageMap.get(key);
		if (image != null && !image.isDisposed()) {
			return image;
		}
		try {
			InputStream in = url.openStream();
			try {
				image = new Image(getDisplay(), in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// missing or unreadable file
			return null;
		}
		imageMap.put(key, image);
		return image;
	}
}
