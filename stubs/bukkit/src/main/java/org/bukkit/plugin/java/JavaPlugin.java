// Stand-in for Bukkit's JavaPlugin: its description is the plugin.yml beside its class.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public PluginDescriptionFile getDescription() {
		return new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	}

	/** plugins/<name from plugin.yml>, in the working directory, as on a Bukkit server. */
	public File getDataFolder() {
		return new File("plugins", getDescription().getName());
	}
}
