package at.dalradex.minezip.zippers;

import at.dalradex.minezip.commands.Messenger;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class DeleteZip {

	/**
	 * Deletes a .zip file.
	 * @param folder
	 * 		the path and name of the zip file to delete
	 * @param sender
	 * 		whoever is responsible
	 * @param config
	 * 		the config for the messages
	 */
	@SuppressWarnings("deprecation")
	public static void deleteZip(String folder, CommandSender sender, FileConfiguration config) {
		if (!folder.endsWith(".zip")) {
			folder += ".zip";
		}
		File file = new File(folder);
		if (sender != null) {
			if (file.exists() && isInServerFolder(file)) {
				Messenger.sendMessage(config.getString("messages.deletezipstarting").replace("%file%", folder), sender);
				if (file.delete()) {
					Messenger.sendMessage(config.getString("messages.deletezipsuccessfull").replace("%file%", folder), sender);
				} else {
					Messenger.sendMessage(config.getString("messages.deletezipfailed").replace("%file%", folder), sender);
				}
			} else {
				Messenger.sendMessage(config.getString("messages.deletezipnotfound").replace("%file%", folder), sender);
			}
		} else {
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
			File base = new File(".").getCanonicalFile();
			return file.getCanonicalFile().toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
}
