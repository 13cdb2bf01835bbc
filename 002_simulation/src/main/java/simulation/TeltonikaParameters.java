/*
 * Loads an IO element parameter table from a CSV file into a map keyed by element ID. The first
 * line is skipped as a header. Every other line must split into exactly eight comma-separated
 * fields: id, name, bytes, type, min, max, multiplier and limit. The first bad line stops loading
 * and makes readCsv return false, but rows already stored stay in the map. Callers check
 * isEmpty(), then idExists() before getElement(), which throws for unknown IDs.
 */
package simulation;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class TeltonikaParameters {
    /**
     * One CSV row, immutable after construction. min and max are kept as the raw text, so callers
     * must parse them and handle non-numeric values.
     */
    static public class IoElementParameter{
        private final int id;
        private final String name;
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
                    "\n\tmultiplier: " + multiplier + "\n";
        }
    }
    /**
     * A later row with the same ID replaces the earlier one.
     */
    private final HashMap<Integer, IoElementParameter> parameters;

    public TeltonikaParameters(String url){
        this.parameters = new HashMap<>();
        if(!readCsv(url)) System.out.println("\nKlarte ikke lese CSV fil");
    }

    /**
     * Throws for an unknown ID rather than returning null, so callers check idExists() first.
     */
    public IoElementParameter getElement(int id) throws IllegalArgumentException{
        if(!parameters.containsKey(id)) throw new IllegalArgumentException("IoElement med id " + id + ", finnes ikke.");
        return parameters.get(id);
    }

    public boolean idExists(int id){
        return parameters.containsKey(id);
    }

    public boolean isEmpty(){
        return parameters.isEmpty();
    }

    /**
     * Returns false if the file is missing or at the first malformed line. Earlier lines remain in
     * the map, so a failed load can leave it partly filled. Calling this again adds to the same
     * map.
     */
    public boolean readCsv(String url){
        Scanner s = null;
        try {
            s = new Scanner(new File(url));
        } catch (FileNotFoundException e) {
            System.out.println("Fant ikke filen med addresse: " + url);
        }

        // A null scanner here means the file was not found.
        if(s == null) return false;

        if(s.hasNextLine()) s.nextLine();  //Hopper over header
        int ln = 2;
        while(s.hasNextLine()){
            // split drops trailing empty strings, so "1,a,1,t,0,9,1.0," gives seven values and is
            // rejected. There is no quoting, so a comma inside a name adds a field.
            List<String> values = Arrays.asList(s.nextLine().split(","));
            if (values.size() != 8) {
                printFileError(url, "For " + (values.size() > 8 ? "mange" : "få") + " argumenter på linje " + ln);
                s.close();
                return false;
            }
            int id;
            // parseInt does not trim, so an ID with surrounding spaces is rejected.
            try { id = Integer.parseInt(values.get(0)); }
            catch (NumberFormatException e){
                printFileError(url, "Feil format for 'id' med type 'Integer' på linje " + ln);
                s.close();
                return false;
            }
            String name = values.get(1);
            int bytes;
            // A size of "NaN" is stored as 0 bytes.
            try { bytes = values.get(2).equals("NaN") ? 0 : Integer.parseInt(values.get(2)); }
            catch (NumberFormatException e){
                printFileError(url, "Feil format for 'bytes' med type 'Integer' på linje " + ln);
                s.close();
                return false;
            }
            String type = values.get(3);
            String min = values.get(4);
            String max = values.get(5);
            double multiplier;
            // parseDouble accepts "NaN" and surrounding whitespace, so such multiplier and limit
            // values load without error.
            try { multiplier = Double.parseDouble(values.get(6)); }
            catch (NumberFormatException e){
                printFileError(url, "Feil format for 'multiplier' med type 'Double' på linje " + ln);
                s.close();
                return false;
            }
            double limit;
            try { limit = Double.parseDouble(values.get(7)); }
            catch (NumberFormatException e){
                printFileError(url, "Feil format for 'limit' med type 'Double' på linje " + ln);
                s.close();
                return false;
            }
            parameters.put(id, new IoElementParameter(id, name, bytes, type, min, max, multiplier, limit));
            ln++;
        }
        s.close();
        return true;
    }

    /**
     * Reports the file path and the problem on separate lines.
     */
    void printFileError(String url, String e){
        System.out.println("Feil i fil '" + url + "':\n\t" + e + "\n");
    }
}
