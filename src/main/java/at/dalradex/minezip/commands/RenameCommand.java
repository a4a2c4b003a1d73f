/*
 * Renames a zip archive in the working directory, adding .zip to either name that lacks it. It
 * refuses with a configured message if either path leaves that directory, the source is not found,
 * or the target exists; otherwise it reports whether the rename worked.
 */
package at.dalradex.minezip.commands;

import java.io.File;
import java.io.IOException;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class RenameCommand {

	public static void renameIt(String oldName, String newName, final CommandSender sender,
			final FileConfiguration config) {
		if (!oldName.endsWith(".zip")) {
			oldName = oldName + ".zip";
		}
		if (!newName.endsWith(".zip")) {
			newName = newName + ".zip";
		}
		if (!isInsideBase(oldName) || !isInsideBase(newName)) {
			Messenger.sendMessage(config.getString("messages.renamefilefailed")
					.replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
			return;
		}
		if (!ZipCommand.checkFiles(oldName)) {
			Messenger.sendMessage(config.getString("messages.renamefilenotfound")
					.replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
			return;
		}
		// Checked beforehand so the rename never replaces an existing file, whatever renameTo does
		// on this platform.
		if (new File(newName).exists()) {
			Messenger.sendMessage(config.getString("messages.renamefilenotoverwritable")
					.replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
			return;
		}
		if (new File(oldName).renameTo(new File(newName))) {
			Messenger.sendMessage(config.getString("messages.renamefilesuccessfull")
					.replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
		} else {
			Messenger.sendMessage(config.getString("messages.renamefilefailed")
					.replace("%oldfile%", oldName).replace("%newfile%", newName), sender);
		}
	}

	private static boolean isInsideBase(final String name) {
		try {
			final File base = new File(".").getCanonicalFile();
			final File target = new File(name).getCanonicalFile();
			// Path.startsWith compares whole name elements, so ../x.zip resolving to a sibling
			// folder fails, and the base itself is rejected.
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (final IOException e) {
			return false;
		}
	}

}
