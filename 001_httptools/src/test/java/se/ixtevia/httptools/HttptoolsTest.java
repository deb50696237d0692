/*
 * Tests the /ht command of Httptools. Each test starts on a new Server, where Steve joins as an op
 * at 0 64 0 in "world" before the plugin is enabled. The ht helper passes arguments to onCommand
 * as the server would and returns what reached System.out. The Player class keeps every message it
 * is sent, so tests can check both places. Scripts are written to temporary files and handed to
 * "run" as file: URIs.
 */
package se.ixtevia.httptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttptoolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Httptools plugin = new Httptools();
	private Player steve;

	@Before
	public void setUp() {
		// A new Server has no players, blocks or scores, so nothing from an earlier test carries
		// over.
		Bukkit.setServer(new Server());
		steve = join("Steve");
		// Player.hasPermission returns the op flag, so Steve passes any permission check, while
		// Alex, who is not an op, is refused.
		steve.setOp(true);
		plugin.onEnable();
	}

	private Player join(String name) {
		return Bukkit.getServer().join(name, new Location(Bukkit.getWorld("world"), 0, 64, 0));
	}

	/** Types /ht as the server hands it on, and returns what the console showed. */
	private String ht(CommandSender sender, String... args) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Console and Player messages both print to System.out, so swapping it for an autoflushing
		// stream captures them; the finally puts the real stream back even if the command throws.
		System.setOut(new PrintStream(out, true));
		try {
			plugin.onCommand(sender, new Command("ht"), "ht", args);
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	private String script(String... lines) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.toURI().toString();
	}

	@Test
	public void helpListsTheCommands() {
		ht(steve);
		assertEquals(6, steve.getMessages().size());
		assertEquals(ChatColor.GOLD + "/ht load <name> | Load a script", steve.getMessages().get(4));
	}

	@Test
	public void lcTellsWhereThePlayerLooks() {
		// The stone is the first non-AIR block below Steve's feet at 0 64 0, hence the expected 0
		// 60 0.
		Bukkit.getWorld("world").getBlockAt(0, 60, 0).setType(Material.STONE);
		ht(steve, "lc");
		assertEquals(Arrays.asList(ChatColor.GREEN + "You are looking at: 0 60 0!"), steve.getMessages());
	}

	@Test
	public void variablesListsTheVariables() {
		ht(steve, "variables");
		assertEquals(9, steve.getMessages().size());
		assertEquals(ChatColor.GREEN + "Server motd = %motd", steve.getMessages().get(4));
	}

	@Test
	public void runRunsEachLineOfTheScript() throws IOException {
		// Gives Steve a kills score of 3, which "set k score kills Steve" reads and "command: say
		// %n %k" shows as /say 7 3.
		Bukkit.getScoreboardManager().getMainScoreboard().registerNewObjective("kills", "dummy").getScore(steve).setScore(3);
		// Block.getState gives a Chest only for a CHEST block, and the same Chest each time, so
		// the item the script adds is still there when checked below.
		Bukkit.getWorld("world").getBlockAt(1, 2, 3).setType(Material.CHEST);
		String console = ht(steve, "run", script(
				"broadcast: <green>%s %sp %pc %max %port %motd",
				"set k score kills Steve",
				"set n 7",
				"command: say %n %k",
				"random r 4 4",
				"arrayrand a only",
				"chest world 1 2 3 264",
				"if %n == 7",
				"broadcast: %r %a",
				"end",
				"last %s"), "Steve");
		assertTrue(console.contains("CONSOLE issued server command: /say 7 3"));
		assertEquals(Arrays.asList(ChatColor.GREEN + "Steve Steve 1 20 25565 A Minecraft Server", "264", "4 only",
				ChatColor.GREEN + "Executed url! ", ChatColor.GRAY + "Return data: last Steve"), steve.getMessages());
		Chest chest = (Chest) Bukkit.getWorld("world").getBlockAt(1, 2, 3).getState();
		assertEquals(264, chest.getBlockInventory().getContents()[0].getTypeId());
	}

	@Test
	public void theConsoleRunsAScriptWithNobodyOnline() throws IOException {
		// A second new Server has nobody online, so %pc is expected to give 0 and %rs nothing, and
		// only the captured console text is checked.
		Bukkit.setServer(new Server());
		assertTrue(ht(Bukkit.getConsoleSender(), "run", script("broadcast: %pc [%rs]")).contains("0 []"));
	}

	@Test
	public void aScriptRunsPastItsThousandthLine() throws IOException {
		// 1100 set lines then one broadcast: the expected 1100 shows that every line of a script
		// longer than a thousand lines ran.
		String[] lines = new String[1101];
		for (int i = 0; i < 1100; i++) {
			lines[i] = "set x " + (i + 1);
		}
		lines[1100] = "broadcast: %x";
		ht(steve, "run", script(lines));
		assertEquals(Arrays.asList("1100", ChatColor.GREEN + "Executed url! "), steve.getMessages());
	}

	@Test(timeout = 30000)
	public void aUrlThatNeverAnswersGivesUp() throws IOException {
		// The socket accepts connections into its backlog but never answers; the 30 second timeout
		// fails the test if the command never gives up, and Steve must get no message.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		try {
			ht(steve, "run", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			assertTrue(steve.getMessages().isEmpty());
		} finally {
			silent.close();
		}
	}

	@Test
	public void loadRunsAScriptFromTheDataFolder() throws IOException {
		plugin.getDataFolder().mkdirs();
		Files.write(new File(plugin.getDataFolder(), "hello").toPath(), Arrays.asList("broadcast: hello %sp"));
		ht(steve, "load", "hello", "Steve");
		assertEquals(Arrays.asList("hello Steve", ChatColor.GREEN + "Executed url! "), steve.getMessages());
	}

	@Test
	public void runAndLoadWithoutANameShowTheUsage() {
		ht(steve, "run");
		ht(steve, "load");
		assertEquals(Arrays.asList(ChatColor.RED + "Usage: /ht run <url>", ChatColor.RED + "Usage: /ht load <name>"), steve.getMessages());
	}

	@Test
	public void aSenderWithoutThePermissionRunsNothing() throws IOException {
		Player alex = join("Alex");
		ht(alex, "run", script("broadcast: hi"));
		assertTrue(alex.getMessages().isEmpty());
		assertTrue(steve.getMessages().isEmpty());
	}

	@Test
	public void scriptErrorsGoToTheConsoleWithTheirLine() throws IOException {
		// Lines are counted from 1: "random" fails with one number and with three, and "nether" is
		// not a world of this Server, which holds only "world".
		String console = ht(steve, "run", script("random r 1", "random r 1 2 3", "chest nether 1 2 3 264"));
		assertTrue(console.contains("Error: Too few arguments at line: 1"));
		assertTrue(console.contains("Error: Too many arguments at line: 2"));
		assertTrue(console.contains("Error: Invalid world at line: 3"));
	}

	@Test
	public void ifSkipsItsBlockWhenTheSidesDiffer() throws IOException {
		// %s is Steve, so the condition is false and everything up to "end" is skipped.
		ht(steve, "run", script("if %s == Alex", "broadcast: inside", "end", "broadcast: after"));
		assertEquals(Arrays.asList("after", ChatColor.GREEN + "Executed url! "), steve.getMessages());
	}
}
