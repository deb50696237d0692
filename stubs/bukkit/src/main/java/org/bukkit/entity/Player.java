// Stand-in for a player online: an op has every permission, and it keeps the messages it was sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {
	private final String name;
	private final Location location;
	private final List<String> messages = new ArrayList<String>();
	private boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public boolean hasPermission(String name) {
		return op;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(name + ": " + message);
	}

	public List<String> getMessages() {
		return messages;
	}

	/** Looks straight down: the first block that is not AIR within the distance, else the block at the distance. */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		Block feet = location.getBlock();
		Block block = feet;
		for (int distance = 1; distance <= maxDistance && block.getType() == Material.AIR; distance++) {
			block = location.getWorld().getBlockAt(feet.getX(), feet.getY() - distance, feet.getZ());
		}
		return block;
	}
}
