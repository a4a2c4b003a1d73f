package org.bukkit.command;

/**
 * Stand-in for the game server's command: what a plug-in's executor is handed.
 */
public abstract class Command {
}
