// Stand-in for the MCStats Metrics client, whose statistics server is gone: it sends nothing.
package se.ixtevia.httptools;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public boolean start() {
		return true;
	}
}
