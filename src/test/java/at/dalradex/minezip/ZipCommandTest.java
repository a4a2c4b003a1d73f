/*
 * Tests the /zip command end to end. Each test empties the working directory, loads the plug-in
 * from the test class path through StandInServer, and dispatches command lines as a sender that
 * records every message. Assertions compare the joined messages, colour codes included, and
 * inspect the files and zips left on disk. setPreference edits the config file that enabling
 * wrote, and the tests expect each later command to see that edit.
 */
package at.dalradex.minezip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Loads the plug-in as the stand-in server does and runs /zip in the scratch server folder (the
 * working directory).
 */
class ZipCommandTest {
	/**
	 * Records each message instead of printing it and answers every permission check with one
	 * fixed value.
	 */
	static class Sender implements CommandSender {
		final List<String> messages = new ArrayList<>();
		final boolean permitted;

		Sender(boolean permitted) {
			this.permitted = permitted;
		}

		public void sendMessage(String message) {
			messages.add(message);
		}

		public boolean hasPermission(String permission) {
			return permitted;
		}

		public String getName() {
			return "Alex";
		}
	}

	/**
	 * Adds only the Player type, so code that tests for instanceof Player treats this sender as
	 * being in the game.
	 */
	static class PlayerSender extends Sender implements Player {
		PlayerSender(boolean permitted) {
			super(permitted);
		}
	}

	/**
	 * A relative path: start empties the working directory, so enabling writes this file anew for
	 * each test.
	 */
	final File config = new File("plugins/MineZip/config.yml");
	final Sender console = new Sender(true);
	StandInServer server;

	@BeforeEach
	void start() throws Exception {
		// Clears everything in the working directory so that no file or config survives from an
		// earlier test.
		for (File file : new File(".").listFiles()) {
			delete(file);
		}
		server = new StandInServer();
		// Loading enables the plug-in, and the first test expects that to save the default
		// config.yml.
		server.load(getClass().getClassLoader());
	}

	/**
	 * Depth first: listFiles gives null for a plain file, and a folder's delete fails while it
	 * still has children, so the children go first.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		for (File child : children == null ? new File[0] : children) {
			delete(child);
		}
		file.delete();
	}

	static void write(String path, String text) throws IOException {
		File file = new File(path);
		// getAbsoluteFile is needed because a bare name like "b.zip" has no parent, so
		// getParentFile on it would be null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	static String read(String path) throws IOException {
		return Files.readString(new File(path).toPath());
	}

	void setPreference(String key, String value) throws IOException {
		// Rewrites the rest of each line that starts with "key: ", for example
		// "showallextractions: console" becomes "showallextractions: true". The key is used as a
		// regular expression.
		write(config.getPath(), read(config.getPath()).replaceAll(key + ": .*", key + ": " + value));
	}

	String run(Sender sender, String line) {
		// Clearing first makes the result hold only this command's messages, joined with "\n", or
		// "" when there were none.
		sender.messages.clear();
		server.dispatch(sender, line);
		return String.join("\n", sender.messages);
	}

	String run(String line) {
		return run(console, line);
	}

	static Map<String, String> entries(String zipName) throws IOException {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipName))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				// Each value is the entry's bytes read to its end as text. A later entry with the
				// same name would replace an earlier one.
				entries.put(entry.getName(), new String(zip.readAllBytes()));
			}
		}
		return entries;
	}

	@Test
	void enablingSavesTheConfigOnlyWhenNoneIsThereAndRegistersZip() throws Exception {
		// The first load in start has already copied the jar's default config.
		assertTrue(read(config.getPath()).contains("showallextractions: console"));
		write(config.getPath(), "messages:\n  nopermission: kept\n");
		server = new StandInServer();
		server.load(getClass().getClassLoader());
		// Reloading must leave an existing config untouched, and the messages must then come from
		// it.
		assertEquals("messages:\n  nopermission: kept\n", read(config.getPath()));
		assertEquals("kept", run(new Sender(false), "zip list"));
	}

	@Test
	void aSenderWithoutPermissionIsRefused() throws IOException {
		new File("world").mkdir();
		assertEquals("§cYou do not have permission to use this command.", run(new PlayerSender(false), "zip zip world"));
		assertFalse(new File("world.zip").exists());
	}

	@Test
	void helpShowsDeleteOnlyWhenItIsAvailable() throws IOException {
		String help = run("zip");
		assertTrue(help.startsWith(ChatColor.WHITE + "--------| Minezip |--------") && help.contains("delete <zipfiles/*>"));
		// An unknown subcommand gets the same help as no subcommand.
		assertEquals(help, run("zip nosuch"));
		setPreference("deletecommandavailable", "false");
		assertFalse(run("zip").contains("delete"));
	}

	@Test
	void listGroupsFilesZipsAndFoldersOrKeepsTheDirectoryOrder() throws IOException {
		write("b.zip", "");
		new File("world").mkdir();
		write("a.txt", "");
		List<String> all = new ArrayList<>();
		List<String> folders = new ArrayList<>();
		for (File file : new File(".").listFiles()) {
			String name = file.getName();
			// Builds the expected colours: green for zips, dark green for folders, grey for other
			// files, in listFiles order.
			all.add((name.endsWith(".zip") ? ChatColor.GREEN : file.isDirectory() ? ChatColor.DARK_GREEN : ChatColor.GRAY) + name);
			if (file.isDirectory()) {
				folders.add(ChatColor.DARK_GREEN + name);
			}
		}
		// Unsorted, the list shows files, then zips, then folders, each group in directory order.
		// Here a.txt and b.zip are the only non-folders.
		List<String> grouped = new ArrayList<>(List.of(ChatColor.GRAY + "a.txt", ChatColor.GREEN + "b.zip"));
		grouped.addAll(folders);
		assertEquals(grouped, List.of(run("zip list").split("\n")));
		assertEquals(grouped, List.of(run("zip list all").split("\n")));
		assertEquals(ChatColor.GREEN + "b.zip", run("zip list zip"));
		assertEquals(folders, List.of(run("zip list folder").split("\n")));
		// With this setting, the test expects the ungrouped listFiles order collected in all.
		setPreference("sortlistalphabetically", "true");
		assertEquals(all, List.of(run("zip list").split("\n")));
	}

	@Test
	void checkReportsEachNameContainingTheTextOrAMiss() throws IOException {
		write("world.zip", "");
		new File("world").mkdir();
		String hits = run("zip check orl");
		// Hits are built from "./name", so the expected absolute path keeps the "./" segment.
		assertTrue(hits.contains("§aFound world.zip at " + new File("./world.zip").getAbsolutePath()));
		assertTrue(hits.contains("§aFound world at " + new File("./world").getAbsolutePath()));
		assertEquals("§cNo file like nether at " + new File("nether").getAbsolutePath(), run("zip check nether"));
	}

	@Test
	void zipWritesNumberedZipsOfTheFilesAndOffersToDeleteAFailedOne() throws IOException {
		write("world/a.txt", "a");
		write("world/sub/c.txt", "c");
		write("b.txt", "b");
		assertEquals("§7Zipping world ...\n§aZipped world.", run("zip zip world"));
		assertEquals(Map.of("world/a.txt", "a", "world/sub/c.txt", "c"), entries("world.zip"));
		// A second zip of the same folder must not overwrite world.zip; it gets the suffix _2.
		run("zip zip world");
		assertTrue(new File("world_2.zip").isFile());
		// Zipping several names at once writes MineZip.zip, and each entry keeps its path relative
		// to the server folder.
		run("zip zip world b.txt");
		assertEquals(Map.of("world/a.txt", "a", "world/sub/c.txt", "c", "b.txt", "b"), entries("MineZip.zip"));
		String answer = run("zip zip nosuch");
		// A failed zip offers /zip accept to delete the zip it started.
		assertTrue(answer.contains("§cCould not zip nosuch: File not found") && answer.contains(ChatColor.GREEN + "/zip accept"));
	}

	@Test
	void acceptDeletesTheOfferedZipAndDenyKeepsItForEachSender() {
		Sender player = new PlayerSender(true);
		// The player's offer and the console's offer are kept apart, so the console's accept
		// deletes only gone.zip.
		run(player, "zip zip lost");
		run("zip zip gone");
		assertEquals("§7Deleting gone.zip ...\n§aDeleted gone.zip.", run("zip accept"));
		assertTrue(new File("lost.zip").exists());
		// Deny clears the player's offer with no reply. After that, accept has nothing to act on
		// and shows the help.
		assertEquals("", run(player, "zip deny"));
		assertTrue(run(player, "zip accept").contains("Minezip"));
		assertTrue(new File("lost.zip").exists());
	}

	@Test
	void unzipRestoresAZippedFolderAndWritesNothingOutsideTheServerFolder() throws IOException {
		write("world/a.txt", "a");
		write("world/sub/c.txt", "c");
		run("zip zip world");
		// Removing sub and changing a.txt checks that unzipping both recreates missing files and
		// overwrites existing ones.
		delete(new File("world/sub"));
		write("world/a.txt", "changed");
		assertEquals("§7Unzipping world.zip ...\n§aUnzipped world.zip.", run("zip unzip world"));
		assertEquals("a", read("world/a.txt"));
		assertEquals("c", read("world/sub/c.txt"));
		assertEquals("§cCould not unzip nosuch.zip: File not found", run("zip unzip nosuch"));
		// This file lies above the working directory that start clears, so a leftover from an
		// earlier run is removed here.
		new File("../evil.txt").delete();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("evil.zip"))) {
			// An entry with no data whose name climbs out of the server folder.
			zip.putNextEntry(new ZipEntry("../evil.txt"));
		}
		assertTrue(run("zip unzip evil.zip").contains("§cCould not unzip ../evil.txt: Outside of the server folder"));
		assertFalse(new File("../evil.txt").exists());
	}

	@Test
	void showAllExtractionsTrueTellsTheSenderEachFile() throws IOException {
		write("world/a.txt", "a");
		// Extraction lines show canonical paths, so the expected line is built the same way.
		String extracting = ChatColor.GRAY + "Extracting: " + new File("world/a.txt").getCanonicalPath();
		// The default value, console, prints only to standard output, so the sender sees no
		// Extracting line.
		assertFalse(run("zip zip world").contains("Extracting"));
		setPreference("showallextractions", "true");
		assertTrue(run("zip zip world").contains(extracting));
		assertTrue(run("zip unzip world").contains(extracting));
	}

	@Test
	void deleteRemovesNamedOrAllZipsWhenItIsAvailable() throws IOException {
		for (String name : new String[] {"a.zip", "b.zip", "c.zip", "d.zip", "keep.txt"}) {
			write(name, "");
		}
		assertEquals("§7Deleting a.zip ...\n§aDeleted a.zip.", run("zip delete a"));
		run("zip delete b c.zip");
		assertFalse(new File("b.zip").exists() || new File("c.zip").exists());
		assertEquals("§cThere is no nosuch.zip.", run("zip delete nosuch"));
		setPreference("deletecommandavailable", "false");
		// With delete disabled, the subcommand falls back to the help.
		assertTrue(run("zip delete d").contains("Minezip"));
		setPreference("deletecommandavailable", "true");
		// The * form removes every zip but leaves other files alone.
		run("zip delete *");
		assertFalse(new File("d.zip").exists());
		assertTrue(new File("keep.txt").exists());
	}

	@Test
	void renameRefusesAMissingSourceAnExistingTargetAndNamesOutsideTheServerFolder() throws IOException {
		write("a.zip", "");
		write("b.zip", "");
		write("../outside.zip", "");
		assertEquals("§aRenamed a.zip to c.zip.", run("zip rename a c"));
		// Quoted names may contain spaces. An unclosed quote makes a bad command and shows the
		// help.
		assertEquals("§aRenamed c.zip to my new.zip.", run("zip rename \"c\" \"my new\""));
		assertEquals("§aRenamed my new.zip to c.zip.", run("zip rename \"my new\" c"));
		assertTrue(run("zip rename \"my b c").contains("Minezip"));
		assertEquals("§cThere is no nosuch.zip.", run("zip rename nosuch x"));
		assertEquals("§cc.zip already exists.", run("zip rename b c"));
		write("sub/c.zip", "kept");
		// The existing-target check also covers subfolders, and the file already there keeps its
		// content.
		assertEquals("§csub/c.zip already exists.", run("zip rename b sub/c"));
		assertEquals("kept", read("sub/c.zip"));
		// Names that resolve outside the server folder, as source or as target, are refused, and
		// nothing moves.
		assertEquals("§cCould not rename ../outside.zip to x.zip.", run("zip rename ../outside x"));
		assertEquals("§cCould not rename b.zip to ../x.zip.", run("zip rename b ../x"));
		assertTrue(new File("../outside.zip").exists() && new File("b.zip").exists());
		assertFalse(new File("x.zip").exists() || new File("../x.zip").exists());
	}

	@Test
	void tabCompletionOffersSubcommandsListOptionsAndFileNames() throws IOException {
		write("world.zip", "");
		new File("world").mkdir();
		// An empty last word offers every subcommand, in this order.
		assertEquals(List.of("list", "check", "zip", "unzip", "delete", "rename"), server.complete(console, "zip "));
		assertEquals(List.of("unzip"), server.complete(console, "zip u"));
		assertEquals(List.of("folder"), server.complete(console, "zip list f"));
		// zip completes both files and folders, in no fixed order, hence the set. The other file
		// subcommands offer only zip files.
		assertEquals(Set.of("world", "world.zip"), Set.copyOf(server.complete(console, "zip zip w")));
		for (String subcommand : new String[] {"unzip", "delete", "rename"}) {
			assertEquals(List.of("world.zip"), server.complete(console, "zip " + subcommand + " w"));
		}
	}
}
