// Stand-in for Bukkit's Material: AIR, CHEST and a few common blocks, with Minecraft 1.7's ids.
package org.bukkit;

public enum Material {
	/**
	 * Ids missing here, such as 264, give null, though Bukkit knows them.
	 */
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAND(12), GLASS(20), CHEST(54);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
