// Stand-in for Bukkit's Inventory: it holds what is added to it.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Inventory {
	private final List<ItemStack> contents = new ArrayList<ItemStack>();

	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		Collections.addAll(contents, items);
		return new HashMap<Integer, ItemStack>();
	}

	public ItemStack[] getContents() {
		return contents.toArray(new ItemStack[0]);
	}
}
