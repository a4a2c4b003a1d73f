package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the game server, not the real one. Run in a server folder, it loads and enables each
 * jar in plugins/, then reads console lines: "zip <args>" runs a command as the console, a line
 * ending in a tab prints its completions, and "stop" disables the plug-ins and ends.
 */
public class StandInServer {
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		StandInServer server = new StandInServer();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
		}
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				System.out.println(ChatColor.toAnsi(message));
			}

			public boolean hasPermission(String permission) {
				return true;
			}

			public String getName() {
				return "CONSOLE";
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (line.endsWith("\t")) {
				System.out.println(String.join("  ", server.complete(console, line.substring(0, line.length() - 1))));
			} else if (!line.isBlank()) {
				server.dispatch(console, line.trim());
			}
		}
		for (JavaPlugin plugin : server.plugins) {
			plugin.onDisable();
		}
	}

	/**
	 * Reads plugin.yml from the loader, creates the main class, hands it its description, data
	 * folder plugins/<name> and commands, and enables it.
	 */
	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		Map<String, PluginCommand> own = new HashMap<>();
		for (Object name : description.getCommands()) {
			own.put(String.valueOf(name).toLowerCase(), new PluginCommand());
		}
		// A later plug-in's command of the same name replaces the earlier one here; Bukkit keeps
		// the first.
		commands.putAll(own);
		plugin.init(description, new File("plugins", description.getName()), own);
		plugin.onEnable();
		plugins.add(plugin);
	}

	public void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	/**
	 * Completions for the last word of a command line; a trailing space starts an empty word.
	 */
	public List<String> complete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		PluginCommand command = commands.get(words[0].toLowerCase());
		return command == null || words.length < 2 ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
