/*
 * Stand-in for WindowBuilder's ResourceManager (not served by any registry):
 * only the members this plug-in calls. Images are loaded once from the named bundle.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<>();

	public static Image getPluginImage(String symbolicName, String path) {

		String key = symbolicName + '/' + path;

		if (!images.containsKey(key)) {

			for (Bundle bundle : FrameworkUtil.getBundle(ResourceManager.class).getBundleContext().getBundles()) {

				URL entry = bundle.getSymbolicName().equals(symbolicName) ? bundle.getEntry(path) : null;

				if (entry != null) {

					try (InputStream in = entry.openStream()) {

						images.put(key, new Image(Display.getCurrent(), in));
					} catch (IOException e) {

						images.put(key, null);
					}
				}
			}
		}

		return images.get(key);
	}
}
