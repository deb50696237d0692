// Stand-in for the server's console: named CONSOLE, it has every permission and writes what it is sent.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
	public String getName() {
		return "CONSOLE";
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String name) {
		return true;
	}
}
