/*
 * Fetches a URL built from a template, then reads the reply line by line as a small script that
 * can broadcast chat, run console commands, store variables, branch on equality and put items into
 * chests. Server facts such as player counts, address, version and message of the day are
 * substituted into the URL and into each reply line through percent placeholders, and variables
 * set by earlier lines fill later ones. Afterwards the sender is told the run finished and, unless
 * the last line was a directive, is shown that line.
 */
package se.ixtevia.httptools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class Run {


	/**
	 * Counts by iterating the online players, so the result equals their number; zero when nobody
	 * is online.
	 */
	public static int onlinePlayers() {
		int tp = 0;
		for(Player player : Bukkit.getOnlinePlayers()) {
			tp++;
		}
		return tp;
	}



	/**
	 * Does nothing when the sender lacks the httptools.run permission. The vars map lives for one
	 * call only, so variables never carry over between runs.
	 */
	public static void RunUrl(CommandSender sender, String[] args, String url) {
		if(sender.hasPermission("httptools.run")) {
			HashMap<String, String> vars = new HashMap<String, String>();
			try {
				String urltext = url;
				int tp = onlinePlayers();
				String mp = String.valueOf(Bukkit.getMaxPlayers());
				String ip = Bukkit.getIp();
				String selectedplayer = "";
				// Only a third argument that exactly names an online player is used; otherwise %sp
				// becomes empty.
				if (args.length == 3 && Bukkit.getPlayerExact(args[2]) != null) {
					selectedplayer = args[2];
				}
				String port = String.valueOf(Bukkit.getPort());
				String bukkitversion = Bukkit.getBukkitVersion();
				String motd = Bukkit.getMotd();
				// Chosen once per run, so every %rs in the URL and the reply names the same
				// player.
				Player random = tp == 0 ? null : Bukkit.getOnlinePlayers()[new Random().nextInt(Bukkit.getOnlinePlayers().length)];
				// %sp must be replaced before %s, since %s is its prefix; the other order would
				// turn %sp into the sender name followed by p.
				urltext = urltext.replace("%sp", selectedplayer);
				urltext = urltext.replace("%s", sender.getName());
				urltext = urltext.replace("%pc", String.valueOf(tp));
				urltext = urltext.replace("%max", mp);
				urltext = urltext.replace("%ip", ip);
				urltext = urltext.replace("%port", port);
				urltext = urltext.replace("%ver", bukkitversion);
				urltext = urltext.replace("%motd", motd);
				urltext = urltext.replace("%rs", random == null ? "" : random.getName());

				URL ur = new URL(urltext);
				URLConnection connection = ur.openConnection();
				// Connecting and reading each give up after ten seconds with an IOException,
				// handled by the catch below.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String cu = "";
				String returndata = "";
				int ln = 0;
				// Both arrays are indexed by line number starting at 1; if_run holds the flag for
				// the line after an if, and no_returndata marks lines that were directives.
				String[] no_returndata = new String[1000];
				String[] if_run = new String[100];
				while ((cu = in.readLine()) != null) {
					ln++;
					if (ln + 1 >= if_run.length) {
						if_run = Arrays.copyOf(if_run, ln * 2);
					}
					if (ln >= no_returndata.length) {
						no_returndata = Arrays.copyOf(no_returndata, ln * 2);
					}
					cu = cu.replace("%sp", selectedplayer);
					cu = cu.replace("%s", sender.getName());
					cu = cu.replace("%pc", String.valueOf(tp));
					cu = cu.replace("%max", mp);
					cu = cu.replace("%ip", ip);
					cu = cu.replace("%port", port);
					cu = cu.replace("%ver", bukkitversion);
					cu = cu.replace("%motd", motd);
					cu = cu.replace("%rs", random == null ? "" : random.getName());
					
					// User variables are replaced after the built-in placeholders, so a variable
					// named pcount loses its %pc part to the player count first.
					for (Map.Entry<String, String> entry : vars.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						cu = cu.replace("%"+key, value);

					}
					returndata = cu;
					String c[] = cu.split(" ");
					// ca is the line with these prefixes removed wherever they appear, giving the
					// payload for broadcast and command lines.
					String ca = cu.replace("broadcast: ", "");	
					ca = ca.replace("command: ", "");
					ca = ca.replace("scoreboard: ", "");
					// A false flag skips this line and passes itself on until a line starting with
					// end, which is itself skipped but stops the chain; a true flag affects only
					// the single next line.
					if (if_run[ln] == "false") {
						if (!cu.startsWith("end")) {
							if_run[ln+1] = "false";
						}
					} else  {
						if (cu.startsWith("broadcast: ")) {
							no_returndata[ln] = "true";
							// The first word after the prefix picks the colour; for example
							// broadcast: <red>Hi all drops the tag and sends Hi all in red. Only
							// one tag is honoured, and continue skips the rest of the chain.
							String g = c[1];
							if (g.startsWith("<green>")) {
								g = ca.replace("<green>", "");
								Bukkit.broadcastMessage(ChatColor.GREEN + g);
								continue;
							}
							if (g.startsWith("<red>")) {
								g = ca.replace("<red>", "");
								Bukkit.broadcastMessage(ChatColor.RED + g);
								continue;
							}
							if (g.startsWith("<yellow>")) {
								g = ca.replace("<yellow>", "");
								Bukkit.broadcastMessage(ChatColor.YELLOW + g);
								continue;
							}
							if (g.startsWith("<gray>")) {
								g = ca.replace("<gray>", "");
								Bukkit.broadcastMessage(ChatColor.GRAY + g);
								continue;
							}
							if (g.startsWith("<aqua>")) {
								g = ca.replace("<aqua>", "");
								Bukkit.broadcastMessage(ChatColor.AQUA + g);
								continue;
							}
							if (g.startsWith("<blue>")) {
								g = ca.replace("<blue>", "");
								Bukkit.broadcastMessage(ChatColor.BLUE + g);
								continue;
							}
							if (g.startsWith("<black>")) {
								g = ca.replace("<black>", "");
								Bukkit.broadcastMessage(ChatColor.BLACK + g);
								continue;
							}
							if (g.startsWith("<white>")) {
								g = ca.replace("<white>", "");
								Bukkit.broadcastMessage(ChatColor.WHITE + g);
								continue;
							}
							if (g.startsWith("<gold>")) {
								g = ca.replace("<gold>", "");
								Bukkit.broadcastMessage(ChatColor.GOLD + g);
								continue;
							}
							if (g.startsWith("<underline>")) {
								g = ca.replace("<underline>", "");
								Bukkit.broadcastMessage(ChatColor.UNDERLINE + g);
								continue;
							}

							// Without a known leading tag the payload is sent unchanged.
							Bukkit.broadcastMessage(ca);

						} else if (cu.startsWith("command: ")) {
							no_returndata[ln] = "true";
							// The command runs as the console, not as the sender.
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), ca);
						} else if (cu.startsWith("set")) {
							if(c.length > 2) {
								no_returndata[ln] = "true";
								String var = c[1];
								// set name score objective player stores that player's score for
								// the objective on the main scoreboard; any other form stores the
								// third word as the value.
								if(c[2].equalsIgnoreCase("score")) {
									Player player = Bukkit.getPlayer(c[4]);
									ScoreboardManager manager = Bukkit.getScoreboardManager();
									Scoreboard board = manager.getMainScoreboard();
									Objective objective = board.getObjective(c[3]);
									Score score = objective.getScore(player);
									int sc = score.getScore();
									vars.put(var, String.valueOf(sc));
								} else {
									vars.put(var, c[2]);
								}
							}
						} else if (cu.startsWith("if")) {
							no_returndata[ln] = "true";
							String if1 = c[1];
							// Expects if a op b; the middle word is not read, so every form tests
							// plain string equality.
							String if2 = c[3];
							if (if1.equals(if2)) {
								if_run[ln+1] = "true";
							} else {
								if_run[ln+1] = "false";
							}	
						} else if (cu.startsWith("random")) {
							if (c.length == 4) {
								String var = c[1];
								int v1 = Integer.parseInt(c[2]);
								int v2 = Integer.parseInt(c[3]);
								// For random n 1 6, Math.random() in [0,1) gives n in [1,7) and
								// truncation yields 1 to 6; any minus sign is then stripped, so
								// negative results become positive.
								double n = v1 + (Math.random() * (v2-v1+1));
								int num = (int)n;
								String num1 = String.valueOf(num);
								num1 = num1.replace("-", "");
								vars.put(var, num1);
							}
						} else if (cu.startsWith("arrayrand")) {
							if (c.length == 3) {
								String var = c[1];
								String s = c[2];
								String[] ss = s.split(",");
								int length = ss.length;
								// The product lies in (-length, 0]; truncation and dropping the
								// minus give an index from 0 to length-1, e.g. length 3 and -2.4
								// give 2.
								double n = (Math.random() * (0-length));
								int num = (int)n;
								String num1 = String.valueOf(num);
								num1 = num1.replace("-", "");
								vars.put(var, ss[Integer.parseInt(num1)]);
							}
						} else if (cu.startsWith("chest")) {
							// Expects chest world x y z itemid and adds one item of that numeric
							// id only when the block there is a chest.
							if (c != null && c.length == 6) {
								int x = Integer.parseInt(c[2]);
								int y = Integer.parseInt(c[3]);
								int z = Integer.parseInt(c[4]);
								World world = Bukkit.getWorld(c[1]);
								Location loc = new Location(world, x, y, z);
								Block block = loc.getBlock();
								if (block.getType() == Material.CHEST) {							
									int sitem = Integer.parseInt(c[5]);
									ItemStack itemstack = new ItemStack(sitem);
									Chest chest = (Chest) block.getState();
									chest.getBlockInventory().addItem(itemstack);
								}
							}
						}
					}
				}
				sender.sendMessage(ChatColor.GREEN + "Executed url! ");
				// no_returndata[ln] refers to the final line read; when no line arrived ln is 0,
				// slot 0 is never set, and returndata is empty.
				if (no_returndata[ln] != "true") {
					sender.sendMessage(ChatColor.GRAY + "Return data: " + returndata);					
				}

			} catch (IOException e) {
				// Connection and read failures are only logged; the sender gets no message then.
				e.printStackTrace();
			}
		}
	}
}
