// The start of the stand-in server: java -jar bukkit-standin.jar <plugin jar> <player>...
// Loads the plugin from its jar as Bukkit does, puts each player online as an op at 0 64 0 in "world",
// then reads commands from standard input: a line that starts with '/' is typed by the first player, any other by the console.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main {
	public static void main(String[] args) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Main.class.getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.onEnable();
		CommandSender first = Bukkit.getConsoleSender();
		for (int i = 1; i < args.length; i++) {
			Player player = Bukkit.getServer().join(args[i], new Location(Bukkit.getWorld("world"), 0, 64, 0));
			player.setOp(true);
			first = i == 1 ? player : first;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			CommandSender sender = line.startsWith("/") ? first : Bukkit.getConsoleSender();
			String[] words = line.replaceFirst("^/", "").split(" ");
			try {
				plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		plugin.onDisable();
	}
}
