// Stand-in for Bukkit's Permission: only its name is used.
package org.bukkit.permissions;

public class Permission {
}
