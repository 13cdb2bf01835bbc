/*
 * Reads commands from standard input on a daemon thread and prints each command's reply to the
 * console. init registers the commands under lower-case names and then starts the thread, so every
 * command exists before the first line is read. Commands reach the rest of the program through the
 * Server and Main singletons. An operator can use them to inspect the packet queue and clients,
 * drop a client by its list index, or stop the main loop.
 */
package tools;

import java.util.HashMap;
import java.util.Scanner;

import main.Main;

import networking.Client;
import networking.Server;

public class Cli extends Thread {

    private static Cli instance;

    public static Cli getInstance() {
        if (instance == null) {
            instance = new Cli();
        }
        return instance;
    }

    private final Scanner scanner = new Scanner(System.in);
    private final HashMap<String, Cmd> cmd = new HashMap<>();

    private Cli() {
        // As a daemon thread it does not keep the JVM running once main returns, even while
        // blocked waiting for input.
        this.setDaemon(true);
    }

    public void init() {
        //Add Commands
        add("Packetqueue", new Cmd() {
            @Override
            public String call(String... args) {
                return "Packages waiting for processing: " + Server.getInstance().getPacketQueueSize();
            }

            @Override
            public String help() {
                return "Prints out how many packages are waiting for processing";
            }
        });

        add("Disconnect", new Cmd() {
            @Override
            public String call(String... args) {
                String out = "";
                try {
                    // A missing argument throws ArrayIndexOutOfBoundsException, a subtype of
                    // IndexOutOfBoundsException, so it is reported below as Client not found like
                    // a bad index.
                    int idx = Integer.parseInt(args[0]);

                    // The index is a position in the Server's client list, which shifts as clients
                    // leave, so an index shown earlier by Client may now point at another client.
                    Client client = Server.getInstance().getClient(idx);
                    Logger.writeToConsole("Are you sure? (y/n)");

                    String inn = scanner.nextLine();
                    if (inn.equalsIgnoreCase("y")) {

                        client.disconnect();
                        out += "Client kicked";
                    } else {
                        out += "Aborted";
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    out += "Client not found";
                }
                return out;
            }

            @Override
            public String help() {
                return "Disconnect a client" +
                        "\n\t[Index] - Disconnect client with index, where index is a number.";
            }
        });
        add("Client", new Cmd() {
            @Override
            public String call(String... args) {
                StringBuilder out = new StringBuilder();
                if (args.length == 0) {
                    out.append("Connected clients:");
                    int idx = 0;
                    // The count is read again on each pass because clients can connect or leave
                    // while listing; one that leaves between the check and the read ends the list.
                    try {
                        while (idx < Server.getInstance().getClientCount()) {
                            out.append("\n\t[index: ").append(idx).append("] Client information: ").append(Server.getInstance().getClient(idx));
                            idx++;
                        }
                    } catch (IndexOutOfBoundsException ignore) { }
                    // The count is read again here, so it can differ from the number of entries
                    // listed above.
                    out.append("\nCount: ").append(Server.getInstance().getClientCount());
                } else {
                    try {
                        int idx = Integer.parseInt(args[0]);

                        out.append("[index: ").append(idx).append("] Client information: ").append(Server.getInstance().getClient(idx));
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        out.append("Client not found");
                    }
                }
                return out.toString();
            }

            @Override
            public String help() {
                return "Shows client information." +
                        "\n\t[Index] - Show client information with index, where index is a number.";
            }
        });


        add("Network", new Cmd() {
            @Override
            public String call(String... args) {
                return Server.getInstance().toString();
            }

            @Override
            public String help() {
                return "Shows global network status.";
            }
        });

        add("exit", new Cmd() {
            @Override
            public String call(String... args) {
                // Only clears Main's running flag; the main loop ends on its next pass and then
                // closes the server.
                Main.getInstance().stop();
                return "Closing...";
            }

            @Override
            public String help() {
                return "Close the program";
            }
        });

        add("Help", new Cmd() {
            @Override
            public String call(String... args) {
                StringBuilder out = new StringBuilder();
                if (args.length == 0) {
                    out.append("Commands: \t");

                    // Names print upper-case though add stores them lower-case, in HashMap order
                    // rather than the order they were added.
                    for (String name : cmd.keySet()) {
                        out.append("\n\t").append(name.toUpperCase());
                    }
                } else {
                    // args[0] arrives lower-cased from run, so it matches the lower-case keys.
                    if (cmd.containsKey(args[0])) {
                        out.append(args[0].toUpperCase()).append(": ").append(cmd.get(args[0]).help());
                    } else {
                        out.append("Command not found");
                    }
                }
                return out.toString();
            }

            @Override
            public String help() {
                return "Show help information for commands" +
                        "\n\t[Command] - Show help information for given command";
            }
        });
        // Started last, after every command is added, since run looks commands up in the map.
        start();
    }

    /**
     * Add command
     * @param name Name of the command
     * @param callback Functionality of the command
     */
    public void add(String name, Cmd callback) {
        // Lower-casing here pairs with run lower-casing input, so commands match in any case;
        // adding the same name again replaces the earlier command.
        cmd.put(name.toLowerCase(), callback);
    }


    @Override
    public void run() {
        while (true) {
            // Empty input splits to one empty string, and leading spaces give an empty first
            // token; either key is unknown and prints Command not found. For "client 2" the key is
            // "client" and args is ["2"].
            String[] in = scanner.nextLine().toLowerCase().split("\\s+"); //split by space
            String key = in[0]; //get command
            String[] args = new String[in.length - 1]; //get parameters
            System.arraycopy(in, 1, args, 0, args.length);

            if (cmd.containsKey(key)) {
                Logger.writeToConsole(cmd.get(key).call(args)); //Run command and print out result
            } else {
                Logger.writeToConsole("Command not found");
            }

            Logger.writeToConsole("");
        }
    }

    /**
     * Each command returns its output as text for run to print, plus a help text shown by Help.
     */
    private interface Cmd {
        String call(String... args);

        String help();
    }
}
