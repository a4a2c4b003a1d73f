package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the game server's player: a command sender in the game.
 */
public interface Player extends CommandSender {
}
