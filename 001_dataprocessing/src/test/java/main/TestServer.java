package main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import database.Database;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.Callable;

import networking.Server;

/**
 * Starts the real server in the test JVM as Main.main does, with a pipe as its console input and
 * its console output captured, and reaches its database; for the tests of both modules.
 */
public class TestServer {

    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static PrintStream console;
    private static Thread main;

    /** Starts the server once and waits until its console answers; returns the main loop's thread. */
    public static synchronized Thread start() throws Exception {
        if (main == null) {
            PipedOutputStream pipe = new PipedOutputStream();
            System.setIn(new PipedInputStream(pipe));
            console = new PrintStream(pipe, true);
            PrintStream terminal = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    synchronized (output) {
                        output.write(b);
                    }
                    terminal.write(b);
                }
            }, true));
            main = new Thread(() -> Main.main(new String[0]));
            main.setDaemon(true);
            main.start();
            await("the listener", () -> written(0).contains("Listening on port: 8160"));
            expect("help", "Commands:");
        }
        return main;
    }

    private static String written(int from) {
        synchronized (output) {
            return output.toString().substring(from);
        }
    }

    /** Waits up to 20 seconds for the condition. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call(), "waited in vain for " + what);
    }

    /** Waits until the console output holds the text. */
    public static void awaitOutput(String text) throws Exception {
        await(text, () -> written(0).contains(text));
    }

    /** Types a console line and waits until the output written after it holds the text. */
    public static void expect(String line, String text) throws Exception {
        int from;
        synchronized (output) {
            from = output.size();
        }
        console.println(line);
        await(text + " after " + line, () -> written(from).contains(text));
    }

    public static void awaitClients(int count) throws Exception {
        await(count + " clients", () -> Server.getInstance().getClientCount() == count);
    }

    public static void update(String sql, Object... params) throws SQLException {
        try (Connection connection = Database.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
            statement.executeUpdate();
        }
    }

    /** Each row's columns joined by ", ". */
    public static List<String> rows(String sql, Object... params) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = Database.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                StringJoiner row = new StringJoiner(", ");
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) row.add(result.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Adds the device to the device table, as the README's INSERT does. */
    public static void register(long id) throws SQLException {
        update("INSERT IGNORE INTO device (id) VALUES (?)", id);
    }
}
