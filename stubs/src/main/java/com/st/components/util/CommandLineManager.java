package com.st.components.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the host program's command line: commands are registered by name (which may hold
 * spaces), usage and minimum argument count; a typed line runs the command with the longest
 * registered name that starts it, passing only the arguments. A later registration of a name
 * replaces the earlier one.
 */
public final class CommandLineManager {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private static final class Command {
        final String usage;
        final int nbMandatoryArgs;
        final CommandLineListener listener;

        Command(String usage, int nbMandatoryArgs, CommandLineListener listener) {
            this.usage = usage;
            this.nbMandatoryArgs = nbMandatoryArgs;
            this.listener = listener;
        }
    }

    /** Commands by their name words joined with one space. */
    private static final Map<String, Command> COMMANDS = new ConcurrentHashMap<>();

    private CommandLineManager() {
    }

    public static void addCommand(String name, String usage, int nbMandatoryArgs,
            CommandLineListener listener) {
        COMMANDS.put(String.join(" ", tokenize(name)), new Command(usage, nbMandatoryArgs, listener));
    }

    /**
     * Runs one typed line; double quotes group a token.
     * @return the command's result; false for an unknown command or missing arguments
     */
    public static boolean execute(String line) {
        List<String> tokens = tokenize(line);
        for (int words = tokens.size(); words > 0; words--) {
            Command command = COMMANDS.get(String.join(" ", tokens.subList(0, words)));
            if (command != null) {
                String[] args = tokens.subList(words, tokens.size()).toArray(new String[0]);
                if (args.length < command.nbMandatoryArgs) {
                    System.out.println("Usage: " + command.usage);
                    return false;
                }
                return command.listener.onCommandEntered(args);
            }
        }
        System.out.println("Unknown command: " + line);
        return false;
    }

    private static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
            tokens.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        return tokens;
    }
}
