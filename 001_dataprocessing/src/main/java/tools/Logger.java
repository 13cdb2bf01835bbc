/*
 * Appends timestamped lines to log.txt in the working directory, opening the file anew for each
 * write so nothing stays open between calls. The level methods call init themselves if it has not
 * succeeded, but writeSubLine drops lines silently until then.
 */
package tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Logger {

    private Logger() {
    }

    private static final String FILE_NAME = "log.txt";

    private static boolean isInitialized = false;

    public static void init() {
        try {
            File logFile = new File(FILE_NAME);
            // Only a newly created file gets the creation line. This writeInfo runs before
            // isInitialized is set, so it calls init again, which finds the file now exists and
            // returns.
            if (logFile.createNewFile()) {
                writeInfo(FILE_NAME + " - Created: " + LocalDateTime.now());
            }
            isInitialized = true;
        } catch (IOException e) {
            writeToConsole("Feil i Logger klasse");
            e.printStackTrace();
        }
    }

    public static void writeWarning(String logDetails) {
        writeToLog(logDetails, "Warning");
    }

    public static void writeError(String logDetails) {
        writeToLog(logDetails, "ERROR");
    }

    public static void writeInfo(String logDetails) {
        writeToLog(logDetails, "Info");
    }

    public static void writeSubLine(String logDetails) {
        // Sub-lines carry no timestamp and are indented, to sit under the preceding entry.
        if (!isInitialized) return;
        try (FileWriter writerObj = new FileWriter(FILE_NAME, true)) {
            writerObj.write("\t " + logDetails);
            writerObj.write(System.getProperty("line.separator"));
        } catch (IOException e) {
            writeToConsole("Klarte ikke skrive til " + FILE_NAME);
            e.printStackTrace();
        }
    }

    private static void writeToLog(String logDetails, String type) {
        if (!isInitialized) init();
        try (FileWriter writerObj = new FileWriter(FILE_NAME, true)) {
            LocalDateTime date = LocalDateTime.now();
            // Day-first, 24-hour timestamps with seconds, followed by the level in brackets.
            DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
            String formattedDate = date.format(format);
            writerObj.write(formattedDate + " [" + type + "] " + logDetails);
            writerObj.write(System.getProperty("line.separator"));
        } catch (IOException e) {
            writeToConsole("Klarte ikke skrive til " + FILE_NAME);
            e.printStackTrace();
        }
    }

    public static void writeToConsole(String logDetails) {
        System.out.println(logDetails);
    }
}
