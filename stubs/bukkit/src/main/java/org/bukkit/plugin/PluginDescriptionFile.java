// Stand-in for Bukkit's PluginDescriptionFile: the top-level keys of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class PluginDescriptionFile {
	private final Map<String, String> values = new HashMap<String, String>();

	public PluginDescriptionFile(InputStream stream) {
		Scanner scanner = new Scanner(stream, "UTF-8");
		while (scanner.hasNextLine()) {
			// A flat key: value line scan with quotes dropped, not Bukkit's YAML parser.
			String[] pair = scanner.nextLine().split(":\\s*", 2);
			if (pair.length == 2 && !pair[0].startsWith(" ")) {
				values.put(pair[0], pair[1].replace("'", ""));
			}
		}
		scanner.close();
	}

	public String getName() {
		return values.get("name");
	}

	public String getMain() {
		return values.get("main");
	}
}
