/*
 * Renames a zip archive in the working directory and adds .zip to either name that lacks it. Each
 * outcome goes to the sender as a config message with %oldfile% and %newfile% filled in. The
 * checks run in order: the old name must exactly match an entry, the new path must stay inside the
 * directory, the new file must not exist, and then the rename runs.
 */
package at.dalradex.minezip.commands;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class Rename {
	public static void renameIt(String oldName, String newName, CommandSender sender, FileConfiguration config) {
		oldName = oldName.endsWith(".zip") ? oldName : (oldName + ".zip");
		newName = newName.endsWith(".zip") ? newName : (newName + ".zip");

		if(!ZipCommand.checkFiles(oldName)) {
			Messenger.sendMessage(config.getString("messages.renamefilenotfound").replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
			return;
		}

		if(!isInsideServerFolder(newName)) {
			Messenger.sendMessage(config.getString("messages.renamefilefailed").replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
			return;
		}

		if(new File(newName).exists()) {
			Messenger.sendMessage(config.getString("messages.renamefilenotoverwritable").replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
			return;
		}


		if(new File(oldName).renameTo(new File(newName))) {
			Messenger.sendMessage(config.getString("messages.renamefilesuccessfull").replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
		} else {
			Messenger.sendMessage(config.getString("messages.renamefilefailed").replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
		}
	}

	/**
	 * Both paths are resolved to canonical form, so .. is followed; for example, ../other.zip
	 * resolves outside the base and gives false. The base directory itself also gives false, and
	 * an IOException counts as outside.
	 */
	private static boolean isInsideServerFolder(String name) {
		try {
			File base = new File(".").getCanonicalFile();
			File target = new File(name).getCanonicalFile();
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch(IOException e) {
			return false;
		}
	}
}
