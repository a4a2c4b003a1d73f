/*
 * Prints the entries of the working directory to a command sender in colour: green for names
 * ending in .zip, dark green for folders, gray for everything else. Each method reads the
 * directory into the shared static list again before it loops.
 */
package at.dalradex.minezip.commands;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ListFiles {
	private static File[] list;
	private static File folder = new File(".");

	public static void listFiles(CommandSender sender, boolean sortAlphabetically) {
		list = folder.listFiles();

		// When true, all entries print in one pass in the order the listing returns them, and a
		// folder whose name ends in .zip shows green. Otherwise plain files print first, then
		// zips, then folders.
		if(sortAlphabetically) {
			for(File file : list) {
				sender.sendMessage(file.getName().endsWith(".zip") ? ChatColor.GREEN + file.getName() : file.isDirectory() ? ChatColor.DARK_GREEN + file.getName() :  ChatColor.GRAY + file.getName());
			}
		} else {
			for(File file : list) {
				if(file.getName().endsWith(".zip") || file.isDirectory()) {
					continue;
				} else {
					sender.sendMessage(ChatColor.GRAY + file.getName());
				}
			}
			listZips(sender);
			listFolders(sender);
		}
	}

	public static void listZips(CommandSender sender) {
		list = folder.listFiles();

		for(File file : list) {
			if(file.getName().endsWith(".zip")) {
				sender.sendMessage(ChatColor.GREEN + file.getName());
			}
		}
	}

	public static void listFolders(CommandSender sender) {
		list = folder.listFiles();

		for(File file : list) {
			if(file.isDirectory()) {
				sender.sendMessage(ChatColor.DARK_GREEN + file.getName());
			}
		}
	}
}
