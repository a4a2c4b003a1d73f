package org.bukkit;

/**
 * Stand-in for the game server's chat colours: only the colours MineZip uses. Each one prints as
 * the colour character followed by its code.
 */
public enum ChatColor {
	DARK_GREEN('2', 32), GRAY('7', 37), GREEN('a', 92), RED('c', 91), YELLOW('e', 93), WHITE('f', 97);

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;
	private final int ansi;

	ChatColor(char code, int ansi) {
		this.code = code;
		this.ansi = ansi;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/**
	 * Turns altColorChar followed by a colour or format code into the colour character.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i + 1 < chars.length; i++) {
			// Bukkit also lowercases the code letter; this stub leaves it as written.
			if (chars[i] == altColorChar && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
				chars[i] = COLOR_CHAR;
			}
		}
		return new String(chars);
	}

	/**
	 * Stand-in only: renders colour codes as terminal colours for the console; any other code resets.
	 */
	public static String toAnsi(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == COLOR_CHAR && i + 1 < text.length()) {
				char code = Character.toLowerCase(text.charAt(++i));
				int ansi = 0;
				for (ChatColor color : values()) {
					if (color.code == code) {
						ansi = color.ansi;
					}
				}
				out.append("\u001B[").append(ansi).append('m');
			} else {
				out.append(text.charAt(i));
			}
		}
		return out.append("\u001B[0m").toString();
	}
}
