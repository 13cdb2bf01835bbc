/*
 * Loads IO element definitions from a comma-separated file into a map keyed by element id, and
 * hands them out one at a time. The constructor runs readCsv once, so getElement only finds rows
 * read before the first bad line. Each row becomes an immutable IoElementParameter. Its byte
 * count, multiplier and limit decide how TeltonikaFmcDecoder reads and judges the raw value.
 */
package dataprocessing.teltonikafmc;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import tools.Logger;

/**
 * Klasse som tar hånd om parametere gjort tilgjengelig fra Teltonika.
 */
public class TeltonikaFmcParameters {

    /**
     * One CSV row. The decoder scales a raw reading by multiplier and compares the scaled value
     * with limit. For example, a raw 500 with multiplier 0.01 gives 5.0, which counts as plow down
     * only if limit is above 5.0.
     */
    public static class IoElementParameter {

        private final int id;
        private final String name;
        /**
         * Holds 0 when the file says NaN. The default decoder does not treat 0 as a fixed width,
         * so it reads a two-byte length from the stream first.
         */
        private final int bytes;
        private final String type;
        private final String min;
        private final String max;
        private final double multiplier;
        private final double limit;

        IoElementParameter(int id, String name, int bytes, String type, String min, String max, double multiplier, double limit) {
            this.id = id;
            this.name = name;
            this.bytes = bytes;
            this.type = type;
            this.min = min;
            this.max = max;
            this.multiplier = multiplier;
            this.limit = limit;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getBytes() {
            return bytes;
        }

        public String getType() {
            return type;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public double getLimit() {
            return limit;
        }

        @Override
        public String toString() {
            return "\nParameter med id " + id +
                    "\n\tid: " + id +
                    "\n\tname: " + name +
                    "\n\tbytes: " + bytes +
                    "\n\ttype: " + type +
                    "\n\tmin: " + min +
                    "\n\tmax: " + max +
                    "\n\tmultiplier: " + multiplier +
                    "\n";
        }
    }

    /**
     * Filled only by readCsv. It is not cleared, so a second readCsv call adds rows to the old
     * ones.
     */
    private final HashMap<Integer, IoElementParameter> parameters = new HashMap<>();

    public TeltonikaFmcParameters(String url) {
        // A failed read only logs. The object stays usable with whatever rows were stored before
        // the error.
        if (!this.readCsv(url)) Logger.writeToConsole("\nKlarte ikke lese CSV fil");
    }

    public IoElementParameter getElement(final int id) throws IllegalArgumentException {
        // TeltonikaFmcProtocol passes this straight on, so an unknown id throws there and
        // processData drops the whole message.
        if (!parameters.containsKey(id)) throw new IllegalArgumentException("IoElement med id " + id + ", finnes ikke.");
        return parameters.get(id);
    }

    /**
     * Leser csv og lagre data som fins.
     * Blir en mengde overfladisk sjekk stilt på fila, ikke 100% sikker.
     *
     * @param url addressen til csv fila.
     * @return om CSV-fil er i forventet format eller ikke.
     */
    public boolean readCsv(final String url) {

        Scanner s;
        try {
            File file = new File(url);
            s = new Scanner(file);
        } catch (FileNotFoundException e) {
            Logger.writeToConsole("Fant ikke filen med addresse: " + url);
            return false;
        }
        // The first line is taken to be a header and is never parsed.
        if (s.hasNextLine()) s.nextLine(); // Hopper over første linje.
        // Starts at 2 so that error messages give the line number as seen in the file, after the
        // skipped header.
        int ln = 2; // ln = linje
        while (s.hasNextLine()) {
            // String.split drops trailing empty strings, so a row that ends in empty fields fails
            // the count check below.
            List<String> values = Arrays.asList(s.nextLine().split(","));

            // Det må være 8 argumenter: id, navn, byte, type, min, max, multiplier, limit
            if (values.size() != 8) {
                printFileError(url, "For " + (values.size() > 8 ? "mange" : "få") + " argumenter på linje " + ln);
                s.close();
                return false;
            }
            int id;
            try {
                id = Integer.parseInt(values.get(0));
            } catch (NumberFormatException e) {
                printFileError(url, "Feil format for 'id' med type 'Integer' på linje " + ln);
                s.close();
                return false;
            }
            String name = values.get(1);
            int bytes;
            try {
                // The literal NaN stands for no fixed size and is stored as 0. Any other text that
                // is not an integer rejects the file.
                bytes = !values.get(2).equals("NaN") ? Integer.parseInt(values.get(2)) : 0;
            } catch (NumberFormatException e) {
                printFileError(url, "Feil format for 'bytes' med type 'Integer' på linje " + ln);
                s.close();
                return false;
            }
            String type = values.get(3);
            String min = values.get(4);
            String max = values.get(5);
            double multiplier;
            try {
                multiplier = Double.parseDouble(values.get(6));
            } catch (NumberFormatException e) {
                printFileError(url, "Feil format for 'multiplier' med type 'Double' på linje " + ln);
                s.close();
                return false;
            }
            double limit;
            try {
                limit = Double.parseDouble(values.get(7));
            } catch (NumberFormatException e) {
                printFileError(url, "Feil format for 'limit' med type 'Double' på linje " + ln);
                s.close();
                return false;
            }

            // A repeated id overwrites the earlier row, so the last one in the file wins.
            parameters.put(id, new IoElementParameter(id, name, bytes, type, min, max, multiplier, limit));
            ln++;
        }
        s.close();
        return true;
    }

    /**
     * Bare en split som printer feilmelding om evt. feil i lesing av fil.
     *
     * @param url addressen til filen man prøvet å lese
     * @param str feilmelding
     */
    void printFileError(String url, String str) {
        Logger.writeToConsole("Feil i fil '" + url + "':\n\t" + str + "\n");
    }

}
