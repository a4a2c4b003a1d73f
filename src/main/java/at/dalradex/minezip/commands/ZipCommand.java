/*
 * Handles the /zip command and its tab completion. onCommand matches the first argument against
 * the subcommands in a fixed order and passes the work to ListFiles, ZipIt, UnzipIt, DeleteZip and
 * RenameCommand, using this plugin's config. Any exception, or an input that no branch takes,
 * falls through to the help text. The current sender is kept in a field, which isAvailable and
 * displayHelp read.
 */
package at.dalradex.minezip.commands;

import at.dalradex.minezip.MineZip;
import at.dalradex.minezip.zippers.DeleteZip;
import at.dalradex.minezip.zippers.UnzipIt;
import at.dalradex.minezip.zippers.ZipIt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ZipCommand implements CommandExecutor, TabCompleter {
	/**
	 * Set at the start of every onCommand call; displayHelp and isAvailable only work after that.
	 */
	private CommandSender sender;
	private MineZip plugin;


	public ZipCommand(MineZip plugin) {
		this.plugin = plugin;
	}


	/**
	 * Synchronized so that a second command cannot replace the stored sender while the first is
	 * still running.
	 */
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		this.sender = sender;

		if(!sender.hasPermission("zip.commands")) {
			Messenger.sendMessage(plugin.getConfig().getString("messages.nopermission"), sender);
			return true;
		}

		// With no arguments, args[0] throws and the catch below shows the help text. The same
		// happens for any other exception thrown in these branches.
		try {
			if(args[0].equalsIgnoreCase("check") && args.length == 2) {
				isAvailable(args[1]);
				return true;
			}

			if(args[0].equalsIgnoreCase("unzip") && args.length == 1) {
				ListFiles.listZips(sender);
				return true;
			}

			if(args[0].equalsIgnoreCase("unzip") && args.length == 2) {
				UnzipIt.unzip(sender, args[1], plugin.getConfig());
				return true;
			}

			if(args[0].equalsIgnoreCase("zip") && args.length == 1) {
				ListFiles.listFolders(sender);
				return true;
			}

			// This must come before the general zip branch, or * would be passed on as a literal
			// file name.
			if(args[0].equalsIgnoreCase("zip") && args.length == 2 && args[1].equalsIgnoreCase("*")) {
				ZipIt.zipIt(sender, new File(".").list(), plugin.getConfig());
				return true;
			}

			if(args[0].equalsIgnoreCase("zip") && args.length >= 2) {
				String[] list = Arrays.copyOfRange(args, 1, args.length);
				ZipIt.zipIt(sender, list, plugin.getConfig());
				return true;
			}

			// This runs only when the config enables it; otherwise delete falls through to the
			// help text. For example, "delete *" deletes each entry ending in .zip.
			if(plugin.getConfig().getBoolean("preferences.deletecommandavailable") && args[0].equalsIgnoreCase("delete")) {
				if(args.length >= 2) {
					if(args[1].equals("*")) {
						for(String file : new File(".").list()) {
							if(file.endsWith(".zip")) {
								DeleteZip.deleteZip(file, sender, plugin.getConfig());
							}
						}
						
						return true;
					} else {
						for(int x = 1; x < args.length; x++) {
							DeleteZip.deleteZip(args[x], sender, plugin.getConfig());
						}
	
						return true;
					}
				} else {
					if(args.length == 1) {
						ListFiles.listZips(sender);
						return true;
					}
				}
			}

			// Pending entries are keyed by the player's name, or by the fixed console key for any
			// other sender. accept passes the stored value to DeleteZip and then drops the entry;
			// deny only drops it.
			if(args[0].equalsIgnoreCase("accept") && ZipIt.pendingZips.containsKey(sender instanceof Player ? sender.getName() : "c o n s o l e")) {
				String s = sender instanceof Player ? sender.getName() : "c o n s o l e";      //c o n s o l e = console
				DeleteZip.deleteZip(ZipIt.pendingZips.get(s), sender, plugin.getConfig());
				ZipIt.pendingZips.remove(s);
				return true;				
			}

			if(args[0].equalsIgnoreCase("deny") && ZipIt.pendingZips.containsKey(sender instanceof Player ? sender.getName() : "c o n s o l e")) {
				String s = sender instanceof Player ? sender.getName() : "c o n s o l e";      //c o n s o l e = console
				ZipIt.pendingZips.remove(s);
				return true;
			}

			// With exactly three arguments both names are taken as they are. With more, either
			// name may be spread over several arguments in double quotes.
			if(args[0].equalsIgnoreCase("rename") && args.length >= 3) {
				if(args.length == 3) {
					String oldName = args[1];
					String newName = args[2];
					RenameCommand.renameIt(oldName, newName, sender, plugin.getConfig());
					return true;
				} else {
					String oldName;
					String newName;

					// x moves forward to the argument that ends the quote. For example, rename "my
					// old" new.zip gives x = 2 and the name "my old" (the quotes are removed and
					// the words joined by one space). If the quote is never closed, x runs past
					// the end and the help text is shown.
					int x = 1;
					if(args[x].startsWith("\"")) {
						while(!args[x].endsWith("\"")) {
							x++;
						}

						StringBuffer buffer = new StringBuffer();
						for(int y = 1; y <= x; y++) {
							String tmp = args[y];
							
							if(x == 1) {				//quoted name in a single argument
								buffer.append(tmp.substring(1, tmp.length() - 1));
								break;
							}
							

							if(y == 1) {                                              //first loop
								buffer.append(tmp.substring(1, tmp.length()));
								buffer.append(' ');
								continue;
							}
							
							if(y == x) {                                              //last loop
								buffer.append(tmp.substring(0, tmp.length() - 1));
								break;
							}
							
							buffer.append(tmp);
							buffer.append(' ');
						}

						oldName = buffer.toString();
					} else {
						oldName = args[x];
					}

					// The new name starts right after the last argument of the old name, and is
					// parsed the same way from base to x.
					x++;
					if(args[x].startsWith("\"")) {
						int base = x;
						while(!args[x].endsWith("\"")) {
							x++;
						}

						StringBuffer buffer = new StringBuffer();
						for(int y = base; y <= x; y++) {
							String tmp = args[y];
							
							if(x == base) {                                              //quoted name in a single argument
								buffer.append(tmp.substring(1, tmp.length() - 1));
								break;
							}
							
							if(y == base) {                                              //first loop
								buffer.append(tmp.substring(1, tmp.length()));
								buffer.append(' ');
								continue;
							}
							
							if(y == x) {                                              //last loop
								buffer.append(tmp.substring(0, tmp.length() - 1));
								break;
							}
							
							buffer.append(tmp);
							buffer.append(' ');
						}

						newName = buffer.toString();
					} else {
						newName = args[x];
					}

					RenameCommand.renameIt(oldName, newName, sender, plugin.getConfig());
					
					return true;
				}
			}

			// More than two arguments to list prints nothing.
			if(args[0].equalsIgnoreCase("list")) {
				if(args.length == 1) {
					ListFiles.listFiles(sender, plugin.getConfig().getBoolean("preferences.sortlistalphabetically"));

				} else if(args.length == 2) {
					if(args[1].equalsIgnoreCase("all")) {
						ListFiles.listFiles(sender, plugin.getConfig().getBoolean("preferences.sortlistalphabetically"));

					} else if(args[1].equalsIgnoreCase("zip")) {
						ListFiles.listZips(sender);

					} else if(args[1].equalsIgnoreCase("folder")) {
						ListFiles.listFolders(sender);

					} else {
						displayHelp();
					}
				}

				return true;
			}
		} catch(Exception e) {
			displayHelp();
			return true;
		}

		displayHelp();
		return true;
	}

	/**
	 * Matches by substring, so check abc reports every entry whose name contains abc. The
	 * not-found message is sent only when no entry matched, and it shows the absolute path the
	 * name would have.
	 */
	private void isAvailable(String file) {
		int x = 0;
		for(File tmp : new File(".").listFiles()) {
			if(tmp.getName().contains(file)) {
				Messenger.sendMessage(plugin.getConfig().getString("messages.checktrue").replace("%file%", tmp.getName()).replace("%path%", tmp.getAbsolutePath()), sender);
				x++;
			}
		}

		if(x == 0) {
			Messenger.sendMessage(plugin.getConfig().getString("messages.checkfalse").replace("%file%", file).replace("%path%", new File(file).getAbsolutePath()), sender);
		}

	}

	/**
	 * Returns true only when the name exactly and case-sensitively matches an entry directly in
	 * the working directory; subfolders are not searched.
	 */
	public static boolean checkFiles(String fileName) {
		for(String s : new File(".").list()) {
			if(fileName.equals(s)) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean checkFiles(File file) {
		return checkFiles(file.getName());
	}

	/**
	 * The delete line appears only when the config setting that enables delete is on.
	 */
	private void displayHelp() {
		sender.sendMessage(ChatColor.WHITE + "--------| Minezip |--------");
		ChatColor keyColor = ChatColor.GREEN;
		ChatColor descrColor = ChatColor.GRAY;

		sender.sendMessage(descrColor + "/zip " + keyColor + "list [all/zip/folder]" + descrColor + ": List all files, every zip file or folder.");

		sender.sendMessage(descrColor + "/zip " + keyColor + "check <filename>" + descrColor + ": Check, if a file is available.");

		sender.sendMessage(descrColor + "/zip " + keyColor + "zip <files/*>" + descrColor + ": Compress one, more or all (*) files/folders.");

		sender.sendMessage(descrColor + "/zip " + keyColor + "unzip <zipfile>" + descrColor + ": Unzip a zip file.");

		if(plugin.getConfig().getBoolean("preferences.deletecommandavailable")) {
			sender.sendMessage(descrColor + "/zip " + keyColor + "delete <zipfiles/*>" + descrColor + ": Delete one, more or all (*) zip files.");
		}

		sender.sendMessage(descrColor + "/zip " + keyColor + "rename <zipfile> <new name>" + descrColor + ": Rename a zip file.");
	}

	/**
	 * The last argument is used as the prefix to filter on. Folder and zip names come from a fresh
	 * listing of the working directory on each call.
	 */
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		List<String> list = new ArrayList<String>();
		String arg = args[args.length - 1];

		try {
			if(args[0].equalsIgnoreCase("list")) {
				String[] tmp = {"all", "zip", "folder"};
				for(String s : tmp) {
					if(s.startsWith(arg)) {
						list.add(s);
					}
				}

				return list;
			}

			if(args[0].equalsIgnoreCase("zip")) {
				for(File file : new File(".").listFiles()) {
					if(file.getName().startsWith(arg)) {
						list.add(file.getName());
					}
				}

				return list;
			}

			if(args[0].equalsIgnoreCase("unzip") || args[0].equalsIgnoreCase("delete") || (args[0].equalsIgnoreCase("rename") && args.length == 2)) {
				for(File file : new File(".").listFiles()) {
					if(file.getName().endsWith(".zip") && file.getName().startsWith(arg)) {
						list.add(file.getName());
					}
				}

				return list;
			}

			// For the new name in rename, three fixed example names are offered instead of a
			// directory listing.
			if(args[0].equalsIgnoreCase("rename") && args.length == 3) {
				list.add("TakeMe.zip");
				list.add("NoTakeMe.zip");
				list.add("IAmTheChosenOne.zip");

				return list;
			}
		} catch(IndexOutOfBoundsException e) {
			//nothing
		}

		// This is reached when no subcommand branch returned or when an index was out of range. It
		// offers the subcommand names that start with the first argument.
		String[] tmp = {"list", "check", "zip", "unzip", "delete", "rename"};
		for(String s : tmp) {
			if(s.startsWith(args[0])) {
				list.add(s);
			}
		}

		return list;
	}
}
