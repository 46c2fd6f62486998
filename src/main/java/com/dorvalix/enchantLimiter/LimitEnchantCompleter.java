package com.dorvalix.enchantLimiter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Suggests the subcommands of /limitenchant that start with the first argument typed so far,
 * ignoring case; later arguments get no suggestions.
 */
public class LimitEnchantCompleter implements TabCompleter {

    private final List<String> subcommands = List.of("add", "remove", "reload", "manager");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length != 1) return completions;

        for (String subcommand : subcommands) {
            if (subcommand.startsWith(args[0].toLowerCase())) {
                completions.add(subcommand);
            }
        }
        return completions;
    }
}
