/*
 * Bukkit plugin entry point: when enabled it writes the bundled default config if none exists,
 * logs a start line, and hands the zip command to a ZipCommand bound to this plugin; when disabled
 * it only logs.
 */
package at.dalradex.minezip;

import at.dalradex.minezip.commands.ZipCommand;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MineZip extends JavaPlugin {
	Logger log = Logger.getLogger("Minecraft");

	@Override
	public void onEnable() {
		saveDefaultConfig();
		PluginDescriptionFile pdf = this.getDescription();
		log.info("[" + pdf.getName() + "] Plugin v" + pdf.getVersion() + " started.");

		getCommand("zip").setExecutor(new ZipCommand(this));
	}

	@Override
	public void onDisable() {
		PluginDescriptionFile pdf = this.getDescription();
		log.info("[" + pdf.getName() + "] Plugin disabled.");
	}
}
