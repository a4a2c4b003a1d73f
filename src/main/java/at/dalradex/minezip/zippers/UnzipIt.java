/*
 * Extracts a zip archive, named relative to the working directory, into that directory and
 * overwrites files already there. It reports the start, the end and any error to the sender
 * through message templates from the config. Each entry whose resolved path would leave the
 * working directory is skipped with an error message. Every other entry is streamed to disk in
 * 1024-byte chunks.
 */
package at.dalradex.minezip.zippers;

import at.dalradex.minezip.commands.Messenger;
import at.dalradex.minezip.commands.ZipCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class UnzipIt {

	/**
	 * Unzips a .zip file of the server folder into the server folder, replacing existing files.
	 * @param sender
	 * 		whoever is responsible
	 * @param zipName
	 * 		the name of the zip file
	 * @param config
	 * 		the config for the messages
	 */
	public static void unzip(CommandSender sender, String zipName, FileConfiguration config) {
		// A bare name such as "world" becomes "world.zip" before the existence check and in the
		// messages.
		if (!zipName.endsWith(".zip")) {
			zipName += ".zip";
		}
		if (!ZipCommand.checkFiles(zipName)) {
			Messenger.sendMessage(config.getString("messages.unziperror").replace("%file%", zipName).replace("%errormessage%", "File not found"), sender);
			return;
		}
		Messenger.sendMessage(config.getString("messages.unzipstarting").replace("%file%", zipName), sender);
		try {
			// The canonical form resolves "." and symbolic links, so the containment test compares
			// paths of the same kind.
			File base = new File(".").getCanonicalFile();
			String show = config.getString("preferences.showallextractions");
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipName));
			try {
				byte[] buf = new byte[1024];
				int len;
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					// Canonicalizing collapses "..": with base /srv, the entry "../x" becomes /x.
					// Path.startsWith then rejects it, because it compares whole name elements, so
					// /srv2 would not pass either.
					File file = new File(base, entry.getName()).getCanonicalFile();
					// an entry such as "../x" would land outside the server folder
					if (!file.toPath().startsWith(base.toPath())) {
						Messenger.sendMessage(config.getString("messages.unziperror").replace("%file%", entry.getName()).replace("%errormessage%", "Outside of the server folder"), sender);
						continue;
					}
					if (show.equalsIgnoreCase("true")) {
						sender.sendMessage(ChatColor.GRAY + "Extracting: " + file.getPath());
					}
					// With "console", each path goes only to standard output. With "true", it goes
					// to the sender, and also to standard output when the sender is a player.
					if (show.equalsIgnoreCase("console") || (show.equalsIgnoreCase("true") && sender instanceof Player)) {
						System.out.println("Extracting: " + file.getPath());
					}
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// A file entry may come without an earlier entry for its folder, so the parent
					// folders are created here.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						// read returns -1 at the end of the current entry, not at the end of the
						// archive, so this loop copies just one file.
						while ((len = zip.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
			Messenger.sendMessage(config.getString("messages.unzipdone").replace("%file%", zipName), sender);
		} catch (Exception e) {
			// Any exception stops the whole extraction, and files already written stay. A null
			// exception message is shown as "unknown".
			Messenger.sendMessage(config.getString("messages.unziperror").replace("%file%", zipName).replace("%errormessage%", e.getLocalizedMessage() == null ? "unknown" : e.getLocalizedMessage()), sender);
			e.printStackTrace();
		}
	}
	
}
