/*
 * Stand-in for WindowBuilder's SWTResourceManager (not served by any registry):
 * only the members this plug-in calls. Colours and fonts are made once and kept.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<>();

	private static final Map<String, Font> fonts = new HashMap<>();

	public static Color getColor(int r, int g, int b) {

		return colors.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getCurrent(), rgb));
	}

	public static Font getFont(String name, int size, int style) {

		return fonts.computeIfAbsent(name + '|' + size + '|' + style,
				key -> new Font(Display.getCurrent(), new FontData(name, size, style)));
	}
}
