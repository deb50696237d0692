// Stand-in for a chest's state: its inventory holds what is added to it.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
	private final Inventory inventory = new Inventory();

	public Inventory getBlockInventory() {
		return inventory;
	}
}
