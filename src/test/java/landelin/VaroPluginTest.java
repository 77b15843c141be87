/*
 * Tests run the Varo plug-in end to end on the server in org.bukkit. start() builds a server on
 * the test's fresh temporary folder, loads and enables the plug-in, and makes Alice an operator;
 * the restart test calls it twice on one folder. type() and ticks() clear the captured output
 * first, so each returns only what that call printed. section() parses config.yml again on every
 * call.
 */
package landelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/**
 * Each test loads the plug-in from the built classes and its plugin.yml into the stand-in server,
 * types console lines as a user would, and reads what is printed and config.yml on disk.
 */
class VaroPluginTest
{
	/**
	 * Server.print drops each section sign and the character after it, so the plug-in's coloured
	 * prefix compares as this plain text.
	 */
	private static final String PREFIX = "[Varo] ";

	@TempDir
	Path dir;
	Path configFile;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@BeforeEach
	void start() throws Exception
	{
		// Server.load names the data folder after the name in plugin.yml, so this path holds only
		// while that name is VaroPlugin.
		configFile = dir.resolve("plugins/VaroPlugin/config.yml");
		server = new Server(dir.toFile(), new PrintStream(out, true));
		// Needs the compiled classes and plugin.yml under target/classes; load also runs onEnable.
		server.load(new File("target/classes"));
		// Player.hasPermission is an operator check, so Alice passes permission checks and Bob,
		// never made operator, does not.
		type("op Alice");
	}

	String type(String... lines)
	{
		out.reset();
		for(String line : lines)
		{
			server.console(line);
		}
		return out.toString();
	}

	String ticks(int ticks)
	{
		out.reset();
		server.tick(ticks);
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> section(String key) throws Exception
	{
		Map<String, Object> config = new Yaml().load(Files.readString(configFile));
		return (Map<String, Object>) config.get(key);
	}

	@Test
	void enableWritesHeaderAndMessagesAndKeepsEditedOnes() throws Exception
	{
		String text = Files.readString(configFile);
		assertTrue(text.startsWith("# VaroPlugin - Config.yml > Be careful when changing things!\n"));
		// Twelve message lines, indented under VaroConfig.messages and its subsections.
		assertEquals(12, text.split("\n {4,6}\\w+: \\S").length - 1);
		type("stop");
		Files.writeString(configFile, text.replace("start: The game starts!", "start: Los!").replace("    ban: You have no lives left.\n", ""));
		// A second start() on the same folder acts as a restart: the edited start message must
		// survive and the removed ban line must come back from the defaults.
		start();
		text = Files.readString(configFile);
		assertTrue(text.startsWith("# VaroPlugin"));
		assertTrue(text.contains("start: Los!\n") && text.contains("    ban: You have no lives left.\n"));
	}

	@Test
	void disableSavesConfig() throws Exception
	{
		Files.delete(configFile);
		type("stop");
		assertTrue(Files.readString(configFile).contains("losemessage:"));
	}

	@Test
	void varoAloneAsksForHelp()
	{
		assertEquals("[Alice] " + PREFIX + "Type /varo help!\n", type("Alice: /varo"));
		assertEquals("[console] " + PREFIX + "Type /varo help!\n", type("varo"));
	}

	@Test
	void helpListsCommandsElseUsageIsShown()
	{
		assertTrue(type("Alice: /varo help").contains("[Alice]       /varo stats [player]\n[Alice]       /varo start\n"));
		String usage = "/varo help | create <world> | register <player> | stats [player] | start\n";
		// Bob lacks permission, so the plug-in returns false and Server.dispatchCommand prints the
		// usage from plugin.yml, without the prefix.
		assertEquals("[Bob] " + usage, type("Bob: /varo help"));
		assertEquals("[Alice] " + usage + "[Alice] " + usage, type("Alice: /varo foo", "Alice: /varo create"));
	}

	@Test
	void createLocksTheWorld()
	{
		assertEquals("[command] rg flag __global__ build -w arena deny\n"
			+ "[command] rg flag __global__ pvp -w arena deny\n"
			+ "[command] region flag __global__ invincible -w arena allow\n"
			+ "[Alice] " + PREFIX + "The world has been configured for the Varo Event! Building and PVP is denied and Invincibility is allowed until the game starts with /varo start!\n",
			type("Alice: /varo create arena"));
		type("Alice: /varo start");
		// The countdown takes 200 ticks (1 + 9 × 20 + 19, as in the start test), so 201 reaches
		// the flags; endsWith skips the broadcasts before them.
		assertTrue(ticks(201).endsWith("[command] rg flag __global__ build -w arena allow\n"
			+ "[command] rg flag __global__ pvp -w arena allow\n"
			+ "[command] region flag __global__ invincible -w arena deny\n"));
	}

	@Test
	void registerWritesTwoLivesToDisk() throws Exception
	{
		assertEquals("[Alice] " + PREFIX + "You have registered Bob successfully!\n", type("Alice: /varo register Bob"));
		assertEquals(true, section("2Leben").get("Bob"));
		assertEquals(false, section("1Leben").get("Bob"));
	}

	@Test
	void statsOfNamedPlayerOrSender()
	{
		type("Alice: /varo register Bob");
		assertEquals("[Alice] " + PREFIX + "Show stats from Bob:\n[Alice] " + PREFIX + "The player Bob has two lives left!\n", type("Alice: /varo stats Bob"));
		assertEquals("[Alice] " + PREFIX + "Show stats from Alice:\n[Alice] " + PREFIX + "The player Alice has no lives left or didn't join the Varo game!\n", type("Alice: /varo stats"));
	}

	@Test
	void startCountsDownThenOpensTheWorld()
	{
		type("Alice: /varo start");
		assertEquals("[broadcast] " + PREFIX + "The game starts in 10s!\n", ticks(1));
		for(int seconds = 9; seconds >= 1; seconds--)
		{
			assertEquals("[broadcast] " + PREFIX + "The game starts in " + seconds + "s!\n", ticks(20));
		}
		assertEquals("[broadcast] " + PREFIX + "The game starts!\n"
			+ "[command] rg flag __global__ build -w world allow\n"
			+ "[command] rg flag __global__ pvp -w world allow\n"
			+ "[command] region flag __global__ invincible -w world deny\n", ticks(19));
	}

	@Test
	void killsTakeALifeThenBan() throws Exception
	{
		// Bob gets the display name Bobby: broadcasts show it, while the config, the ban and stats
		// use the account name.
		type("Alice: /varo register Bob", "nick Bob Bobby");
		assertEquals("[broadcast] " + PREFIX + "The player Bobby has a life less!\n"
			+ "[death] " + PREFIX + "The player Bobby has been killed by Alice!\n", type("death Bob Alice"));
		assertEquals(false, section("2Leben").get("Bob"));
		assertEquals(true, section("1Leben").get("Bob"));
		assertTrue(type("Alice: /varo stats Bob").endsWith("The player Bob has one life left!\n"));
		// The server records the ban line and then refuses Bob's next command with its reason.
		assertEquals("[command] ban Bob You have no lives left.\n"
			+ "[broadcast] " + PREFIX + "The player Bobby has lost the game, because he has no lives left!\n"
			+ "[death] " + PREFIX + "The player Bobby has been killed by Alice!\n"
			+ "[Bob] Refused, you are banned: You have no lives left.\n", type("death Bob Alice", "Bob: /varo"));
		assertEquals(false, section("1Leben").get("Bob"));
	}

	@Test
	void deathsThatCostNoLife() throws Exception
	{
		assertEquals("[death] " + PREFIX + "The player Carl has been killed by Alice!\n", type("death Carl Alice"));
		assertFalse(Files.readString(configFile).contains("Carl"));
		type("Alice: /varo register Bob");
		// Without a killer no life is lost and the server's own death message is left as it was.
		assertEquals("[death] Bob died\n", type("death Bob"));
		assertEquals(true, section("2Leben").get("Bob"));
	}
}
