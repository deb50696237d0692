/*
 * Tests the /ht command of Httptools, always sent as Steve, an op who joins a new Server at 0 64 0
 * in "world" before the plugin is enabled. Scripts go to temporary files and run from their file:
 * URIs, and one test serves its own pages from a local HttpServer. Each test checks the messages
 * Steve kept and, where errors are expected, the console text captured from System.out.
 */
package se.ixtevia.httptools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
        Bukkit.setServer(new Server());
        steve = Bukkit.getServer().join("Steve", new Location(Bukkit.getWorld("world"), 0, 64, 0));
        steve.setOp(true);
        plugin.onEnable();
    }

    /** Steve types /ht as the server hands it on; returns what the console showed. */
    private String ht(String... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Player and console messages both print to System.out; the finally puts the real stream
        // back even if onCommand throws.
        System.setOut(new PrintStream(out, true));
        try {
            plugin.onCommand(steve, new Command("ht"), "ht", args);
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
        ht();
        assertEquals(6, steve.getMessages().size());
        assertEquals(ChatColor.GOLD + "/ht load <name> | Load a script", steve.getMessages().get(4));
    }

    @Test
    public void lcTellsWhereThePlayerLooks() {
        Bukkit.getWorld("world").getBlockAt(0, 60, 0).setType(Material.STONE);
        ht("lc");
        assertEquals(Arrays.asList(ChatColor.GREEN + "You are looking at: 0 60 0!"), steve.getMessages());
    }

    @Test
    public void variablesListsTheVariables() {
        ht("variables");
        assertEquals(9, steve.getMessages().size());
        assertEquals(ChatColor.GREEN + "Server motd = %motd", steve.getMessages().get(4));
    }

    @Test
    public void runRunsEachLineOfTheScript() throws IOException {
        // A kills score of 3 for Steve, read by "set k score kills Steve" into the /say 7 3
        // checked below.
        Bukkit.getScoreboardManager().getMainScoreboard().registerNewObjective("kills", "dummy").getScore(steve).setScore(3);
        // setblock with id 54 makes 1 2 3 a CHEST in the Material table, which the chest line
        // after it needs; "pos Y y Steve" puts Steve's Y, 64, into %y.
        String console = ht("run", script(
                "set n 7",
                "set k score kills Steve",
                "broadcast: <red>%s %sp %pc %max %port %motd",
                "command: say %n %k",
                "random r 4 4",
                "arrayrand a only",
                "pos Y y Steve",
                "setblock world 1 2 3 54",
                "chest world 1 2 3 264",
                "broadcast: %r %y %a"), "Steve");
        assertTrue(console.contains("CONSOLE issued server command: /say 7 3"));
        assertEquals(Arrays.asList(ChatColor.RED + "Steve Steve 1 20 25565 A Minecraft Server", "1", "264", "4 64 only"), steve.getMessages());
        Chest chest = (Chest) Bukkit.getWorld("world").getBlockAt(1, 2, 3).getState();
        assertEquals(264, chest.getBlockInventory().getContents()[0].getTypeId());
    }

    @Test
    public void loadRunsAScriptFromTheDataFolderWithOutput() throws IOException {
        plugin.getDataFolder().mkdirs();
        Files.write(new File(plugin.getDataFolder(), "hello").toPath(), Arrays.asList("broadcast: hello %s"));
        // The third argument "output" echoes each script line in gold after a header, before that
        // line's result.
        ht("load", "hello", "output");
        assertEquals(Arrays.asList(ChatColor.GREEN + "Recived data: ", ChatColor.GOLD + "broadcast: hello %s", "hello Steve"), steve.getMessages());
    }

    @Test
    public void ifComparesWithEachOperator() throws IOException {
        // 2 > 2 and 1 >= 2 are false and %s is not Alex, so only three of the six blocks
        // broadcast.
        ht("run", script(
                "if %s == Steve", "broadcast: ==", "end", "if %s == Alex", "broadcast: not ==", "end",
                "if 3 > 2", "broadcast: >", "end", "if 2 > 2", "broadcast: not >", "end",
                "if 2 >= 2", "broadcast: >=", "end", "if 1 >= 2", "broadcast: not >=", "end"));
        assertEquals(Arrays.asList("==", ">", ">="), steve.getMessages());
    }

    @Test(timeout = 10000)
    public void gotolineJumpsForwardsAndBack() throws IOException {
        String console = ht("run", script(
                "broadcast: pass",
                "if %back == yes",
                "gotoline 7",
                "end",
                "set back yes",
                "gotoline 1",
                "broadcast: done",
                "random r"));
        assertEquals(Arrays.asList("pass", "pass", "done"), steve.getMessages());
        assertTrue(console.contains("[HT] Error: Too few arguments at line: 8"));
    }

    @Test
    public void gotolineJumpsPastLine99() throws IOException {
        String[] lines = new String[130];
        for (int i = 0; i < 120; i++) {
            lines[i] = "set x " + (i + 1);
        }
        lines[120] = "gotoline 130";
        Arrays.fill(lines, 121, 129, "broadcast: skipped");
        lines[129] = "broadcast: %x";
        ht("run", script(lines));
        assertEquals(Arrays.asList("120"), steve.getMessages());
    }

    @Test
    public void runWorksWithNobodyOnline() throws IOException {
        // With nobody online, %pc is expected to be 0 and %rs empty, and the text is found only in
        // the console output.
        Bukkit.setServer(new Server());
        assertTrue(ht("run", script("broadcast: %pc [%rs]")).contains("0 []"));
    }

    @Test(timeout = 30000)
    public void aUrlThatNeverAnswersGivesUp() throws IOException {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            // The socket accepts but never answers; the timeout fails the test if the command
            // waits forever, and Steve must get nothing, not even the output header.
            ht("run", "http://127.0.0.1:" + silent.getLocalPort() + "/", "output");
            assertTrue(steve.getMessages().isEmpty());
        } finally {
            silent.close();
        }
    }

    @Test
    public void outputShowsEachLineAndBlankLinesAreSkipped() throws IOException {
        // The blank line is expected to be neither echoed nor run.
        ht("run", script("broadcast: a", "", "broadcast: b"), "output");
        assertEquals(Arrays.asList(ChatColor.GREEN + "Recived data: ", ChatColor.GOLD + "broadcast: a", "a",
                ChatColor.GOLD + "broadcast: b", "b"), steve.getMessages());
    }

    @Test
    public void urlPutsTheFirstLineOfAUrlIntoAVariable() throws IOException {
        // Port 0 takes any free loopback port, which is read back below to build the script's
        // URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/word", exchange -> {
            // Two lines are sent, but only the first, hello, is expected in %w.
            byte[] body = "hello\nworld\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/empty", exchange -> {
            // Length -1 sends the headers with no body, so %e is expected to be empty, shown as
            // [].
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            String console = ht("run", script("url w " + base + "/word", "url m " + base + "/missing", "url e " + base + "/empty", "broadcast: %w [%e]"));
            assertEquals(Arrays.asList("hello []"), steve.getMessages());
            assertTrue(console.contains("[HT] Error: Url is not valid at line: 2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void statementErrorsGoToTheConsoleWithTheirLine() throws IOException {
        String console = ht("run", script("setblock world 1 2 3 999", "pos X x Alex", "chest world 1 2 3 264"));
        assertTrue(console.contains("[HT] Error: Unvalid block id '999'  at line: 1"));
        assertTrue(console.contains("[HT] Error: Player is not online at line: 2"));
        assertTrue(console.contains("[HT] Error: The target block must be an chest at line: 3"));
        assertEquals(Material.AIR, Bukkit.getWorld("world").getBlockAt(1, 2, 3).getType());
    }
}
