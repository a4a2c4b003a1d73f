package at.dalradex.minezip.zippers;

import at.dalradex.minezip.commands.Messenger;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class DeleteZip {

	/**
	 * Deletes a .zip file.
	 * @param zipName
	 * 		the path and name of the zip file to delete
	 * @param sender
	 * 		whoever is responsible
	 * @param config
	 * 		the config for the messages
	 */
	@SuppressWarnings("deprecation")
	public static void deleteZip(String zipName, CommandSender sender, FileConfiguration config) {
		// The suffix is added only when missing, so "backup" and "backup.zip" name the same file.
		if (!zipName.endsWith(".zip")) {
			zipName += ".zip";
		}
		File file = new File(zipName);
		if (sender != null) {
			if (file.exists() && isInServerFolder(file)) {
				Messenger.sendMessage(config.getString("messages.deletezipstarting").replace("%file%", zipName), sender);
				if (file.delete()) {
					Messenger.sendMessage(config.getString("messages.deletezipsuccessfull").replace("%file%", zipName), sender);
				} else {
					Messenger.sendMessage(config.getString("messages.deletezipfailed").replace("%file%", zipName), sender);
				}
			} else {
				Messenger.sendMessage(config.getString("messages.deletezipnotfound").replace("%file%", zipName), sender);
			}
		} else {
			// With no sender, the file is deleted without the existence or server-folder check,
			// and the result is ignored.
			file.delete();
		}
	}
	
	/**
	 * Checks whether a file lies within the server folder.
	 * @param file
	 * 		the file to check
	 * @return
	 * 		true if the file is inside the server folder
	 */
	private static boolean isInServerFolder(File file) {
		try {
			// Both paths are canonical, so ".." and links resolve before comparing.
			// Path.startsWith compares whole name parts, so "/srv/ab" does not count as inside
			// "/srv/a".
			File base = new File(".").getCanonicalFile();
			return file.getCanonicalFile().toPath().startsWith(base.toPath());
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
}
