// Stand-in for the Bukkit 1.7 API: only the members that the parts call, served by the one stand-in Server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server = new Server();

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Player[] getOnlinePlayers() {
		return server.players.toArray(new Player[0]);
	}

	/**
	 * Matches a whole name only, ignoring case, unlike Bukkit, which also accepts the start of an
	 * online player's name.
	 */
	public static Player getPlayer(String name) {
		for (Player player : server.players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public static Player getPlayerExact(String name) {
		return getPlayer(name);
	}

	public static World getWorld(String name) {
		return server.world.getName().equals(name) ? server.world : null;
	}

	public static int getMaxPlayers() {
		return Integer.parseInt(server.properties.getProperty("max-players", "20"));
	}

	public static String getIp() {
		return server.properties.getProperty("server-ip", "");
	}

	public static int getPort() {
		return Integer.parseInt(server.properties.getProperty("server-port", "25565"));
	}

	public static String getMotd() {
		return server.properties.getProperty("motd", "A Minecraft Server");
	}

	public static String getBukkitVersion() {
		return "1.7.10-R0.1-SNAPSHOT (Httptools stand-in)";
	}

	public static ScoreboardManager getScoreboardManager() {
		return server.scoreboardManager;
	}

	public static ConsoleCommandSender getConsoleSender() {
		return server.console;
	}

	public static int broadcastMessage(String message) {
		for (Player player : server.players) {
			player.sendMessage(message);
		}
		System.out.println(message);
		return server.players.size();
	}

	/** The stand-in runs no vanilla commands: it only writes the command to the console. */
	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		System.out.println(sender.getName() + " issued server command: /" + commandLine);
		return false;
	}
}
