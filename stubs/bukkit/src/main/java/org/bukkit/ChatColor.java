// Stand-in for Bukkit's ChatColor: '§' and the colour's code, as in Minecraft.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only these ten; Bukkit's ChatColor has more.
	 */
	BLACK('0'), BLUE('9'), AQUA('b'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), UNDERLINE('n');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
