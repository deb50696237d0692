// Stand-in for the Minecraft server: its settings, its one world, the players online and the main scoreboard.
package org.bukkit;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Bukkit's Server is an interface without join.
 */
public class Server {
	final Properties properties = new Properties();
	final List<Player> players = new ArrayList<Player>();
	final World world = new World("world");
	final ScoreboardManager scoreboardManager = new ScoreboardManager();
	final ConsoleCommandSender console = new ConsoleCommandSender();

	public Server() {
		try (Reader reader = new FileReader("server.properties")) {
			properties.load(reader);
		} catch (IOException e) {
			// no server.properties: a fresh server's defaults
		}
	}

	/** A player joins the server at a place. */
	public Player join(String name, Location location) {
		Player player = new Player(name, location);
		players.add(player);
		return player;
	}
}
