package org.bukkit.configuration.file;

import java.util.Map;

/**
 * Stand-in for the game server's plug-in settings: a YAML tree read with dotted paths.
 */
public class FileConfiguration {
	private final Map<?, ?> root;

	public FileConfiguration(Map<?, ?> root) {
		this.root = root == null ? Map.of() : root;
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	/**
	 * The text of any scalar, so "true" or 3 read as strings; null for a missing key or a section.
	 */
	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
