/*
 * Registers the /ht command for a Bukkit plugin: with no arguments it lists the subcommands, lc
 * reports the block the player is looking at, variables lists script placeholders, and run and
 * load pass a web URL or a data-folder file to Run.RunUrl to be fetched and executed.
 */
package se.ixtevia.httptools;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class Httptools extends JavaPlugin {
	

	public static Permission permissionHandler;
	

	@Override
	public void onEnable(){

		// An IOException while creating or starting Metrics is only printed, so the plugin still
		// enables.
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		   // Failed to submit the stats
			System.out.println("Error Submitting stats!");
		}
	}
	@Override
	public void onDisable(){

	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// The subcommand checks are separate ifs, but each tests a different args[0] value, so at
		// most one acts; every path ends at the single return false.
		if(label.equalsIgnoreCase("ht")){
			if(args.length == 0){
				if(sender.hasPermission("httptools.main")){
					sender.sendMessage(ChatColor.GOLD + "=== COMMANDS ===");
					sender.sendMessage(ChatColor.GOLD + "[] = optional <> = required");
					sender.sendMessage(ChatColor.GOLD + "/ht run <url> [selected player] | Run a url");
					sender.sendMessage(ChatColor.GOLD + "/ht variables | All variables");
					sender.sendMessage(ChatColor.GOLD + "/ht load <name> | Load a script");
					sender.sendMessage(ChatColor.GOLD + "/ht lc | Get coordinates where you are looking");
				}
			}else{
				String url;
				if(sender.hasPermission("httptools.lookcoords") && args[0].equalsIgnoreCase("lc")){
					Player player = (Player) sender;
					// Finds the first non-air block along the player's line of sight, at most 10
					// blocks away.
					@SuppressWarnings("deprecation")
					Block block = player.getTargetBlock(null, 10);

					int x = block.getX();
					int y = block.getY();
					int z = block.getZ();
					String message = "You are looking at: " + x + " " + y + " " + z + "!";
					sender.sendMessage(ChatColor.GREEN + message);
			} 
				if(sender.hasPermission("httptools.varlist") && args[0].equalsIgnoreCase("variables")){
					
					sender.sendMessage(ChatColor.GREEN + "=== VARIABLES ===");
					sender.sendMessage(ChatColor.GREEN + "Senders username = %s");
					sender.sendMessage(ChatColor.GREEN + "Selected player = %sp");
					sender.sendMessage(ChatColor.GREEN + "Bukkit version = %ver");
					sender.sendMessage(ChatColor.GREEN + "Server motd = %motd");
					sender.sendMessage(ChatColor.GREEN + "Currently player count = %pc");
					sender.sendMessage(ChatColor.GREEN + "Max players count = %max");
					sender.sendMessage(ChatColor.GREEN + "Server ip = %ip");
					sender.sendMessage(ChatColor.GREEN + "Server port = %port");
					
				}
				
				if(args[0].equalsIgnoreCase("run")){
					if(args.length == 1){
						sender.sendMessage(ChatColor.RED + "Usage: /ht run <url>");
					}else{
							url = args[1];
							Run.RunUrl(sender, args, url);
						}
				}
				if(args[0].equalsIgnoreCase("load")){
					if(args.length == 1){
						sender.sendMessage(ChatColor.RED + "Usage: /ht load <name>");
					}else{
							// Turns the name into a file: URI under the plugin's data folder, so a
							// local script goes through the same reader as a web URL; args is
							// passed whole so a third argument still selects a player.
							url = new File(getDataFolder(), args[1]).toURI().toString();
							Run.RunUrl(sender, args, url);
						}
				}

			}
				
		}
		
		return false;
	}
}
