/*
 * Builds a zip archive in the working directory from the named files and folders, reporting
 * progress and errors to the command sender through config messages. zipIt picks an unused archive
 * name, stores the config and sender in static fields that addFileToZip reads, then feeds each
 * input through addFolderToZip and addFileToZip, which call each other for nested directories.
 * Missing or failing inputs are collected, and if there are any, the archive name is recorded in
 * pendingZips so a later accept or deny can act on it. Each call to zipIt replaces the static
 * config and sender, so the helpers only work after zipIt has set them.
 */
package at.dalradex.minezip.zippers;

import at.dalradex.minezip.commands.Messenger;
import at.dalradex.minezip.commands.ZipCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ZipIt {
	
	/**
	 * Set by zipIt before any entry is added; addFileToZip reads preferences.showallextractions
	 * from it.
	 */
	private static FileConfiguration config;
	private static CommandSender sender;

    /**
     * Maps a player name, or "c o n s o l e" for any non-player sender, to an archive built with
     * failures; a later failing run by the same sender replaces the entry.
     */
    public static Map<String, String> pendingZips = new HashMap<String, String>();
	
	/**
	 * Zips the input folder
	 * 
	 * @param folders
	 */
	@SuppressWarnings("deprecation")
	public static void zipIt(CommandSender cmdsender, String[] folders, FileConfiguration configuration) {
		
		boolean somethingWentWrong = false;
		List<String> wrongList = new ArrayList<String>();

		String fileName;
		// check if zip of name already exists
		if (folders.length == 1) {
			// With one input, the name follows it: if world.zip is taken, world_2.zip, world_3.zip
			// and so on are tried until ZipCommand.checkFiles reports one free.
			if (ZipCommand.checkFiles(folders[0] + ".zip")) {
				int x = 2;
				while (ZipCommand.checkFiles(folders[0] + "_" + x + ".zip")) {
					x++;
				}
				fileName = folders[0] + "_" + x + ".zip";
			} else {
				fileName = folders[0] + ".zip";
			}
		} else {
			// With several inputs, the same numbering is applied to MineZip.zip, checked against a
			// single listing of the working directory taken here.
			File[] files = new File(".").listFiles();
			boolean isAlreadyThere = arrayContains(files, "MineZip.zip");
			if (isAlreadyThere) {
				int x = 2;
				while (arrayContains(files, "MineZip_" + x + ".zip")) {
					x++;
				}
				fileName = "MineZip_" + x + ".zip";
			} else {
				fileName = "MineZip.zip";
			}
		}
		config = configuration;
		sender = cmdsender;
		// send starting message
		StringBuffer buffer = new StringBuffer();
		// Joins names as "a, b and c": with three names, x=0 adds ", " since 2<3, x=1 adds " and "
		// since 3==3, and x=2 adds nothing.
		for (int x = 0; x < folders.length; x++) {
			buffer.append(folders[x]);
			if ((x+2) == folders.length) {
				buffer.append(" and ");
			}
			if ((x+2) < folders.length) {
				buffer.append(", ");
			}
		}
		Messenger.sendMessage(config.getString("messages.zipstarting").replace("%file%", buffer.toString()), sender);
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
					fileName));
			for (int x = 0; x < folders.length; x++) {
				// Each input has its own try, so a failure skips only that input, records it in
				// wrongList, and the rest are still written.
				try {
					File file = new File(folders[x]);
					
					if (file.exists()) {
						if (file.isDirectory()) {
							ZipIt.addFolderToZip("", file.getAbsolutePath(),
									zip);
						} else {
							ZipIt.addFileToZip("", file.getAbsolutePath(), zip);
						}
					} else {
						Messenger.sendMessage(config.getString("messages.ziperror").replace("%file%", file.getName()).replace("%errormessage%", "File not found"), sender);
						somethingWentWrong = true;
						wrongList.add(file.getName());
					}
				} catch (Exception e) {
					somethingWentWrong = true;
					wrongList.add(folders[x]);
					Messenger.sendMessage(config.getString("messages.ziperror").replace("%file%", folders[x]).replace("%errormessage%", e.getLocalizedMessage() == null ? "unknown" : e.getLocalizedMessage()), sender);
					e.printStackTrace();
				}

			}

			// The done message follows even when some inputs failed; the warning and accept/deny
			// prompt come after it.
			zip.flush();
			zip.close();

			Messenger.sendMessage(config.getString("messages.zipdone").replace("%file%", buffer.toString()), sender);
			
			if (somethingWentWrong) {
				StringBuffer tmp = new StringBuffer();
				for (String s : wrongList) {
					tmp.append(s + " ");
				}
				sender.sendMessage(ChatColor.YELLOW + "Not imported: " + tmp.toString());
				sender.sendMessage(ChatColor.YELLOW + "Do you want to delete the zip file again?");
				sender.sendMessage(ChatColor.GREEN + "/zip accept");
				sender.sendMessage(ChatColor.RED + "/zip deny");
				if (sender instanceof Player) {
					pendingZips.put(sender.getName(), fileName);
				} else {
					pendingZips.put("c o n s o l e", fileName);
				}
			}

		} catch (ZipException e) {
			// The loop catches its own exceptions, so only a ZipException from flush or close
			// reaches here, such as closing an archive with no entries; a null sender makes
			// deleteZip delete without messages or the server-folder check.
			sender.sendMessage(ChatColor.RED + "Cancelling process.");
			DeleteZip.deleteZip(fileName, null, config);
		} catch (Exception e) {
			Messenger.sendMessage(config.getString("messages.ziperror").replace("%file%", buffer.toString()).replace("%errormessage%", e.getLocalizedMessage() == null ? "unknown" : e.getLocalizedMessage()), sender);
			e.printStackTrace();
		}

	}

	/**
	 * Method to add a folder to the zip target. It uses methods to zip files
	 * its self, so it is recursive.
	 * 
	 * @param path
	 *            the path to the folder to add
	 * @param srcFolder
	 *            where to get the folder from
	 * @param zip
	 *            the zip target where to add the folder to
	 * @throws Exception
	 */
	private static void addFolderToZip(String path, String srcFolder,
			ZipOutputStream zip) throws Exception {
		File folder = new File(srcFolder);

		// Entries are prefixed with the folder's own name: adding /srv/world with path "" calls
		// addFileToZip("world", "/srv/world/region"), whose files become world/region/name.
		for (String fileName : folder.list()) {
			if (path.equals("")) {
				addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
			} else {
				addFileToZip(path + "/" + folder.getName(), srcFolder + "/"
						+ fileName, zip);
			}
		}
	}

	/**
	 * 
	 * @param path
	 *            the path to the folder to add
	 * @param srcFile
	 *            where to get the file from
	 * @param zip
	 *            the zip target where to add the file to
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private static void addFileToZip(String path, String srcFile,
			ZipOutputStream zip) throws Exception {
		File file = new File(srcFile);
		// "true" shows each path to the sender and also prints it to the console for players;
		// "console" only prints it; any other value shows nothing.
		if (config.getString("preferences.showallextractions").equalsIgnoreCase("true")) {
			sender.sendMessage(ChatColor.GRAY + "Extracting: " + file.getCanonicalPath());
			if (sender instanceof Player) {
				System.out.println("Extracting: " + file.getCanonicalPath());
			}
		} else {
			if (config.getString("preferences.showallextractions").equalsIgnoreCase("console")) {
				System.out.println("Extracting: " + file.getCanonicalPath());
			}
		}
		
		// Directories recurse rather than becoming entries, so an empty folder adds nothing to the
		// archive.
		if (file.isDirectory()) {
			addFolderToZip(path, srcFile, zip);
			return;
		}
		byte[] buf = new byte[1024];
		int len;
		FileInputStream in = new FileInputStream(srcFile);
		
		try {
			// Top-level files get their bare name; data is copied in 1024-byte chunks, and the
			// input stream is closed in finally even if writing fails.
			zip.putNextEntry(new ZipEntry((path.equals("") ? "" : path + "/") + file.getName()));
			while ((len = in.read(buf)) > 0) {
				zip.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * Checks if an array contains a String
	 * @param array
	 * @param find
	 * @return
	 * 		boolean
	 */
	private static boolean arrayContains(File[] array, String find) {
		// Matches only exact names among the entries of the listing passed in.
		for (int x = 0; x < array.length; x++) {
			if (array[x].getName().equals(find)) {
				return true;
			}
		}
		return false;
	}
	
}
