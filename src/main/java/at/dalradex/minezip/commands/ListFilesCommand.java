/*
 * Sends the sender the working directory's entries, color-coded: zip names green, directories dark
 * green, all others gray. The entry array is read once at construction and shared by all three
 * methods, so later disk changes go unseen.
 */
package at.dalradex.minezip.commands;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ListFilesCommand {

	private File[] list = new File(".").listFiles();

	public void listFiles(final CommandSender sender, final boolean sortAlphabetically) {
		if (sortAlphabetically) {
			// Keeps the array's own order; a name ending in .zip gets green even if it is a
			// directory.
			for (final File file : this.list) {
				ChatColor color;
				if (file.getName().endsWith(".zip")) {
					color = ChatColor.GREEN;
				} else if (file.isDirectory()) {
					color = ChatColor.DARK_GREEN;
				} else {
					color = ChatColor.GRAY;
				}
				sender.sendMessage(color + file.getName());
			}
		} else {
			// Grouped output: plain files, then zips, then folders; a directory named like x.zip
			// appears in both later groups.
			for (final File file : this.list) {
				if ((!file.getName().endsWith(".zip")) && (!file.isDirectory())) {
					sender.sendMessage(ChatColor.GRAY + file.getName());
				}
			}
			this.listZips(sender);
			this.listFolders(sender);
		}
	}

	public void listZips(final CommandSender sender) {
		for (final File file : this.list) {
			if (file.getName().endsWith(".zip")) {
				sender.sendMessage(ChatColor.GREEN + file.getName());
			}
		}
	}

	public void listFolders(final CommandSender sender) {
		for (final File file : this.list) {
			if (file.isDirectory()) {
				sender.sendMessage(ChatColor.DARK_GREEN + file.getName());
			}
		}
	}

}
