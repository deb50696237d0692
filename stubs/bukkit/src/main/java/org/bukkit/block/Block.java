// Stand-in for a block of the world: it keeps its type, and a CHEST block keeps one Chest state.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private final int x, y, z;
	private Material type = Material.AIR;
	private Chest chest;

	public Block(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public boolean setTypeId(int type) {
		setType(Material.getMaterial(type));
		return true;
	}

	public BlockState getState() {
		if (type != Material.CHEST) {
			return new BlockState();
		}
		if (chest == null) {
			chest = new Chest();
		}
		return chest;
	}
}
