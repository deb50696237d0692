/*
 * Fetches a script from a URL, fills server placeholders into the URL, and runs the script's lines
 * one at a time as a small command language. Each non-blank line first has the fixed placeholders
 * replaced, then the variables from the local vars map. It is then dispatched by its leading word.
 * Variables set by set, random, arrayrand, pos and url stay in vars for the later lines of the
 * same run. Skipping after an if is tracked in the if_run array, indexed by the counted line
 * number. Script errors go to the server console through error, never to the sender.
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

import org.apache.commons.lang.StringUtils;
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
     * ln is the count of non-blank script lines processed so far, not the physical line in the
     * fetched text. The two differ once blank or one-character lines have been skipped.
     */
    public static void error(String text, int ln) {
        System.out.println("[HT] Error: " + text + " at line: " + ln);
    }

    public static void RunUrl(CommandSender sender, String[] args, String url, Boolean displayoutput) {
        // A sender without httptools.run gets no reply, and nothing is fetched.
        if (sender.hasPermission("httptools.run")) {
            //The variables to replace when running a url
            HashMap<String, String> vars = new HashMap<String, String>();
            try {
                String urltext = url;

                int tp = 0;
                for (Player player : Bukkit.getOnlinePlayers()) {
                    tp++;
                }

                String mp = Bukkit.getMaxPlayers() + "";
                String ip = Bukkit.getIp();
                String selectedplayer = "";
                // The selected player is set only when there are exactly three arguments and the
                // third exactly matches an online player's name. Otherwise %sp becomes empty.
                if (args.length == 3) {
                    if (Bukkit.getPlayerExact(args[2]) != null) {
                        selectedplayer = args[2];
                    }
                }
                String port = Bukkit.getPort() + "";
                String bukkitversion = Bukkit.getBukkitVersion();
                String motd = Bukkit.getMotd();
                // One random player is drawn per run, so every %rs in the URL and the script names
                // the same player. The tp check avoids Random.nextInt(0), which throws.
                Player random = tp == 0 ? null : Bukkit.getOnlinePlayers()[new Random().nextInt(Bukkit.getOnlinePlayers().length)];


                // %sp must be replaced before %s. Otherwise "%sp" would become the sender's name
                // followed by a stray "p".
                urltext = urltext.replace("%sp", selectedplayer);
                urltext = urltext.replace("%s", sender.getName());
                urltext = urltext.replace("%pc", tp + "");
                urltext = urltext.replace("%max", mp);
                urltext = urltext.replace("%ip", ip);
                urltext = urltext.replace("%port", port);
                urltext = urltext.replace("%ver", bukkitversion);
                urltext = urltext.replace("%motd", motd);
                urltext = urltext.replace("%rs", random == null ? "" : random.getName());

                //Making the connection and stuff
                URL ur = new URL(urltext);
                URLConnection connection = ur.openConnection();
                // Both timeouts are in milliseconds, so a stalled connect or read fails after 10
                // seconds with an IOException.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String cu = "";

                int ln = 0;
                // A slot holds "true" or "false" written by an if line for the next counted line.
                // A null slot means the line runs normally.
                String[] if_run = new String[100];

                if (displayoutput) {
                    sender.sendMessage(ChatColor.GREEN + "Recived data: ");
                }

                while ((cu = in.readLine()) != null) {
                    int culen = cu.length();
                    int aircount = StringUtils.countMatches(cu, " ");
                    // Lines shorter than two characters or made only of spaces are dropped before
                    // counting, so they never advance ln.
                    if (culen < 2 || culen == aircount) {
                        continue;
                    }

                    // The echo shows the raw line, before any placeholder or variable
                    // substitution.
                    if (displayoutput) {
                        sender.sendMessage(ChatColor.GOLD + cu);
                    }

                    ln++;
                    // The array grows before slot ln + 1 could fall off the end. At ln 99 with
                    // length 100 it is copied to length 198, so index 100 stays writable.
                    if (ln + 1 >= if_run.length) {
                        if_run = Arrays.copyOf(if_run, ln * 2);
                    }
                    ////////////////////////////////////////////////////////////////
                    //GENERAL
                    cu = cu.replace("%sp", selectedplayer);
                    cu = cu.replace("%s", sender.getName());
                    cu = cu.replace("%pc", tp + "");
                    cu = cu.replace("%max", mp);
                    cu = cu.replace("%ip", ip);
                    cu = cu.replace("%port", port);
                    cu = cu.replace("%ver", bukkitversion);
                    cu = cu.replace("%motd", motd);
                    cu = cu.replace("%rs", random == null ? "" : random.getName());

                    //VARIABLE REPLACING
                    for (Map.Entry<String, String> entry : vars.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        cu = cu.replace("%" + key, value);
                    }

                    //VARIABLES FOR ALL FUNCTIONS BELOW(This string, this list)
                    String[] c = cu.split(" ");
                    String ca = cu.replace("broadcast: ", "");
                    ca = ca.replace("command: ", "");

                    if (if_run[ln] == "false") {
                        if (!cu.startsWith("end")) {
                            if_run[ln + 1] = "false";
                        }
                    } else {
                        ////////////////////////////////////////////////////////////////
                        //COMMANDS
                        if (cu.startsWith("broadcast: ")) {
                            String g = c[1];
                            if (g.startsWith("<green>")) {
                                g = ca.replace("<green>", "");
                                Bukkit.broadcastMessage(ChatColor.GREEN + g);
                            } else if (g.startsWith("<red>")) {
                                g = ca.replace("<red>", "");
                                Bukkit.broadcastMessage(ChatColor.RED + g);
                            } else if (g.startsWith("<yellow>")) {
                                g = ca.replace("<yellow>", "");
                                Bukkit.broadcastMessage(ChatColor.YELLOW + g);
                            } else if (g.startsWith("<gray>")) {
                                g = ca.replace("<gray>", "");
                                Bukkit.broadcastMessage(ChatColor.GRAY + g);
                            } else if (g.startsWith("<aqua>")) {
                                g = ca.replace("<aqua>", "");
                                Bukkit.broadcastMessage(ChatColor.AQUA + g);
                            } else if (g.startsWith("<blue>")) {
                                g = ca.replace("<blue>", "");
                                Bukkit.broadcastMessage(ChatColor.BLUE + g);
                            } else if (g.startsWith("<black>")) {
                                g = ca.replace("<black>", "");
                                Bukkit.broadcastMessage(ChatColor.BLACK + g);
                            } else if (g.startsWith("<white>")) {
                                g = ca.replace("<white>", "");
                                Bukkit.broadcastMessage(ChatColor.WHITE + g);
                            } else if (g.startsWith("<gold>")) {
                                g = ca.replace("<gold>", "");
                                Bukkit.broadcastMessage(ChatColor.GOLD + g);
                            } else if (g.startsWith("<underline>")) {
                                g = ca.replace("<underline>", "");
                                Bukkit.broadcastMessage(ChatColor.UNDERLINE + g);
                            } else {
                                Bukkit.broadcastMessage(ca);
                            }
                        } else if (cu.startsWith("command: ")) {
                            // ca is the line with "command: " removed, run as the console sender
                            // with its permissions.
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), ca);
                        } else if (cu.startsWith("set ")) {
                            if (c.length > 2) {
                                String var = c[1];
                                if (c[2].equalsIgnoreCase("score")) {
                                    Player player = Bukkit.getPlayer(c[4]);

                                    ScoreboardManager manager = Bukkit.getScoreboardManager();
                                    Scoreboard board = manager.getMainScoreboard();
                                    Objective objective = board.getObjective(c[3]);
                                    @SuppressWarnings("deprecation")
                                    Score score = objective.getScore(player);
                                    int sc = score.getScore();
                                    vars.put(var, sc + "");
                                } else {
                                    vars.put(var, c[2]);
                                }
                            }
                        } else if (cu.startsWith("if")) {
                            String if1 = c[1];
                            String if2 = c[3];
                            String operator = c[2];
                            if (operator.equals("==")) {
                                if (if1.equals(if2)) {
                                    if_run[ln + 1] = "true";
                                } else {
                                    if_run[ln + 1] = "false";
                                }
                            } else if (operator.equals(">")) {
                                if (Integer.parseInt(if1) > Integer.parseInt(if2)) {
                                    if_run[ln + 1] = "true";
                                } else {
                                    if_run[ln + 1] = "false";
                                }
                            } else if (operator.equals(">=")) {
                                if (Integer.parseInt(if1) >= Integer.parseInt(if2)) {
                                    if_run[ln + 1] = "true";
                                } else {
                                    if_run[ln + 1] = "false";
                                }
                            }
                        } else if (cu.startsWith("random")) {
                            if (c.length == 4) {
                                String var = c[1];

                                int v1 = Integer.parseInt(c[2]);
                                int v2 = Integer.parseInt(c[3]);

                                int num = v1 + (int) (Math.random() * ((v2 - v1) + 1));

                                String num1 = num + "";
                                num1 = num1.replace("-", "");

                                vars.put(var, num1);
                            } else if (c.length > 4) {
                                error("Too many arguments", ln);
                            } else {
                                error("Too few arguments", ln);
                            }
                        } else if (cu.startsWith("arrayrand")) {
                            if (c.length == 3) {
                                String var = c[1];
                                String s = c[2];
                                String[] ss = s.split(",");
                                int length = ss.length;

                                int num = 1 + (int) (Math.random() * ((length - 1) + 1));

                                String num1 = num + "";
                                num1 = num1.replace("-", "");

                                vars.put(var, ss[Integer.parseInt(num1) - 1]);
                            } else if (c.length > 3) {
                                error("Too many arguments", ln);
                            } else {
                                error("Too few arguments", ln);
                            }
                        } else if (cu.startsWith("setblock")) {
                            Bukkit.broadcastMessage("1");
                            // Expects "setblock <world> <x> <y> <z> <numeric block id>".
                            // Material.getMaterial returns null for an unknown id, and the id is
                            // checked before the world.
                            if (c.length == 6) {
                                String world = c[1];
                                int x = Integer.parseInt(c[2]);
                                int y = Integer.parseInt(c[3]);
                                int z = Integer.parseInt(c[4]);
                                World sw = Bukkit.getWorld(world);
                                int block = Integer.parseInt(c[5]);
                                if (Material.getMaterial(block) != null) {
                                    if (sw != null) {
                                        sw.getBlockAt(x, y, z).setTypeId(block);
                                    } else {
                                        error("Unvalid world", ln);
                                    }
                                } else {
                                    error("Unvalid block id '" + block + "' ", ln);
                                }
                            } else if (c.length > 6) {
                                error("Too many arguments", ln);
                            } else {
                                error("Too few arguments", ln);
                            }
                        } else if (cu.startsWith("pos")) {
                            // The axis comes first and the variable second, as in "pos X myx
                            // Steve". The int cast truncates toward zero, so -3.7 becomes -3.
                            if (c.length == 4) {
                                if (c[1] != null && c[2] != null && c[3] != null) {
                                    String var = c[2];
                                    if (Bukkit.getPlayer(c[3]) != null) {
                                        Player player = Bukkit.getPlayer(c[3]);

                                        int x = (int) player.getLocation().getX();
                                        int y = (int) player.getLocation().getY();
                                        int z = (int) player.getLocation().getZ();

                                        if (c[1].equalsIgnoreCase("X")) {
                                            vars.put(var, x + "");
                                        } else if (c[1].equalsIgnoreCase("Y")) {
                                            vars.put(var, y + "");
                                        } else if (c[1].equalsIgnoreCase("Z")) {
                                            vars.put(var, z + "");
                                        } else {
                                            error("Specify X, Y or Z!", ln);
                                        }
                                    } else {
                                        error("Player is not online", ln);
                                    }
                                } else {
                                    error("Arg error", ln);
                                }
                            } else if (c.length > 4) {
                                error("Too many arguments", ln);
                            } else {
                                error("Too few arguments", ln);
                            }
                        } else if (cu.startsWith("url")) {
                            if (c.length >= 3) {
                                String runurl = c[2];
                                String var = c[1];

                                try {
                                    URL url1 = new URL(runurl);
                                    URLConnection connection1 = url1.openConnection();
                                    connection1.setConnectTimeout(10000);
                                    connection1.setReadTimeout(10000);
                                    connection1.connect();

                                    BufferedReader in1 = new BufferedReader(new InputStreamReader(connection1.getInputStream()));
                                    String cu1 = in1.readLine();

                                    vars.put(var, cu1 == null ? "" : cu1);
                                } catch (IOException e) {
                                    error("Url is not valid", ln);
                                }
                            } else if (c.length < 3) {
                                error("Too few arguments", ln);
                            }

                        } else if (cu.startsWith("gotoline")) {
                            if (c.length == 2) {
                                String s = c[1];
                                connection = ur.openConnection();
                                connection.setConnectTimeout(10000);
                                connection.setReadTimeout(10000);
                                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                                for (ln = 0; ln < Integer.parseInt(s) - 1; ln++) {
                                    in.readLine();
                                }
                                if_run = new String[100];
                            }
                        } else if (cu.startsWith("chest")) {
                            if (c != null) {
                                if (c.length == 6) {
                                    if (c[1] != null && c[2] != null && c[3] != null && c[4] != null) {
                                        int x = Integer.parseInt(c[2]);
                                        int y = Integer.parseInt(c[3]);
                                        int z = Integer.parseInt(c[4]);

                                        World world = Bukkit.getWorld(c[1]);
                                        if (world != null) {

                                            Location loc = new Location(world, x, y, z);
                                            Block block = loc.getBlock();
                                            if (block.getType() == Material.CHEST) {
                                                sender.sendMessage(c[5]);
                                                int sitem = Integer.parseInt(c[5]);
                                                ItemStack itemstack = new ItemStack(sitem);

                                                Chest chest = (Chest) block.getState();

                                                chest.getBlockInventory().addItem(itemstack);

                                            } else {
                                                error("The target block must be an chest", ln);
                                            }
                                        } else {
                                            error("Invalid world", ln);
                                        }
                                    } else {
                                        error("Invalid coordinates", ln);
                                    }
                                } else if (c.length > 6) {
                                    error("Too many arguments", ln);
                                } else {
                                    error("Too few arguments", ln);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught here. A NumberFormatException or
                // ArrayIndexOutOfBoundsException from a malformed script line ends the run and
                // propagates to the caller.
                e.printStackTrace();
            }
        }
    }
}
