/*
 * Runs scripts through /ht run as Steve, an op on a new Server at 0 64 0, passing "Steve" as the
 * extra argument. Each test then checks what Steve is sent or what reached the console.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 003's Run, called by 001's Httptools as in 003's jar. */
public class RunTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Httptools plugin = new Httptools();
	private Player steve;

	@Before
	public void setUp() {
		Bukkit.setServer(new Server());
		steve = Bukkit.getServer().join("Steve", new Location(Bukkit.getWorld("world"), 0, 64, 0));
		steve.setOp(true);
		plugin.onEnable();
	}

	/** Steve runs the script with /ht run as the server hands it on; returns what the console showed. */
	private String run(List<String> lines) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), lines);
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures System.out, where Player and console messages are printed, and restores it in
		// the finally.
		System.setOut(new PrintStream(out, true));
		try {
			// The URI and "Steve" follow run, as if typed after /ht.
			plugin.onCommand(steve, new Command("ht"), "ht", new String[] { "run", file.toURI().toString(), "Steve" });
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	@Test
	public void runRunsEachLineAndReturnsTheLastOne() throws IOException {
		// A kills score of 3 and a CHEST at 1 2 3 let "set k" supply the 3 in /say 7 3 and let the
		// chest line store its item.
		Bukkit.getScoreboardManager().getMainScoreboard().registerNewObjective("kills", "dummy").getScore(steve).setScore(3);
		Bukkit.getWorld("world").getBlockAt(1, 2, 3).setType(Material.CHEST);
		String console = run(Arrays.asList(
				"set k score kills Steve",
				"set n 7",
				"arrayrand a only",
				"command: say %n %k",
				"chest world 1 2 3 264",
				"if %n == 7",
				"broadcast: %s %sp %pc %max %port %motd %a",
				"end",
				"last %s"));
		assertTrue(console.contains("CONSOLE issued server command: /say 7 3"));
		assertEquals(Arrays.asList("Steve Steve 1 20 25565 A Minecraft Server only",
				ChatColor.GREEN + "Executed url! ", ChatColor.GRAY + "Return data: last Steve"), steve.getMessages());
		Chest chest = (Chest) Bukkit.getWorld("world").getBlockAt(1, 2, 3).getState();
		assertEquals(264, chest.getBlockInventory().getContents()[0].getTypeId());
	}

	@Test
	public void runWorksWithNobodyOnlineAndPastTheThousandthLine() throws IOException {
		// A new Server has nobody online; 1101 lines check that %x reaches 1100 past the
		// thousandth line.
		Bukkit.setServer(new Server());
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= 1100; i++) {
			lines.add("set x " + i);
		}
		lines.add("broadcast: %pc [%rs] %x");
		assertTrue(run(lines).contains("0 [] 1100"));
	}

	@Test(timeout = 30000)
	public void aUrlThatNeverAnswersGivesUp() throws IOException {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		try {
			// Called directly, without capturing output, so only the lack of messages to Steve is
			// checked, within the 30 second timeout.
			plugin.onCommand(steve, new Command("ht"), "ht", new String[] { "run", "http://127.0.0.1:" + silent.getLocalPort() + "/" });
			assertTrue(steve.getMessages().isEmpty());
		} finally {
			silent.close();
		}
	}

	@Test
	public void broadcastTakesEachColour() throws IOException {
		List<String> lines = new ArrayList<String>();
		List<String> broadcasts = new ArrayList<String>();
		// Each of the ten colours: <gold> is expected to turn into ChatColor.GOLD, whose text is §
		// followed by 6.
		for (ChatColor colour : ChatColor.values()) {
			lines.add("broadcast: <" + colour.name().toLowerCase() + ">in " + colour.name());
			broadcasts.add(colour + "in " + colour.name());
		}
		// A line without a tag is expected to stay uncoloured.
		lines.add("broadcast: plain");
		broadcasts.add("plain");
		broadcasts.add(ChatColor.GREEN + "Executed url! ");
		run(lines);
		assertEquals(broadcasts, steve.getMessages());
	}

	@Test
	public void randomStaysWithinMinAndMax() throws IOException {
		List<String> lines = new ArrayList<String>();
		// Forty random numbers; the first forty messages are the broadcasts, before the closing
		// Executed url! line.
		for (int i = 0; i < 40; i++) {
			lines.add("random r 5 10");
			lines.add("broadcast: %r");
		}
		run(lines);
		for (String number : steve.getMessages().subList(0, 40)) {
			// Both bounds are inclusive, so 5 and 10 each pass.
			assertTrue(number, Integer.parseInt(number) >= 5 && Integer.parseInt(number) <= 10);
		}
	}

	@Test
	public void ifSkipsItsBlockWhenTheSidesDiffer() throws IOException {
		// %s is Steve, so the block up to end is skipped.
		run(Arrays.asList("if %s == Alex", "broadcast: inside", "end", "broadcast: after"));
		assertEquals(Arrays.asList("after", ChatColor.GREEN + "Executed url! "), steve.getMessages());
	}
}
