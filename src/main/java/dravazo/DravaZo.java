/*
 * Builds one date-by-window grid from many per-window CSV files in the working directory. For each
 * window length, main tries to load a file named from the index argument, the window number and
 * "days.csv". Each file that opens becomes a sorted table with the date as the row, that window
 * length as the column, and a long as the value. These tables are merged into a single
 * TreeBasedTable, which writeStructureFile turns into a tab-separated file with a "Dates" header
 * and one line per date.
 */
package dravazo;

import com.google.common.collect.Table;
import com.google.common.collect.TreeBasedTable;
import com.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DravaZo {
    public static void main(String[] args) throws IOException {
        String indexName = args[0];
        HashMap<Integer, Table<String,Integer,Long>> windowCache = new HashMap<>();

        // Window lengths are simply 0 through 999999, so each possible length is probed for a
        // matching file.
        int[] windows = new int[1000000];
        for (int i=0; i<windows.length; i++){
            windows[i] = i;
        }

        for (int i=0; i<windows.length; i++){
            // A missing file raises FileNotFoundException, which is an IOException, so the empty
            // catch moves on to the next window; a NumberFormatException while parsing is not
            // caught and stops the run.
            try {
                // For example, index "abc" and window 5 give user.dir + "/abc5days.csv".
                String filePath =System.getProperty("user.dir")+"/"+indexName+String.valueOf(windows[i])+"days.csv";
                Table<String,Integer,Long> tempDataTable = createTreeTable(filePath, ',', true, windows[i]);
                windowCache.put(windows[i], tempDataTable);
                System.out.println("Window length: "+windows[i]+" imported.");
            }

            catch(IOException e){
                // do nothing, just go to the next round
            }
        }

        // Every cached table holds only its own window as a column, so putAll never overwrites
        // values that came from another window.
        Table<String,Integer,Long> table = TreeBasedTable.create();
        for (Map.Entry<Integer, Table<String,Integer, Long>> entry: windowCache.entrySet()){
            table.putAll(entry.getValue());
        }

        String outputFile = System.getProperty("user.dir")+"/"+indexName+"NewStructure.tsv";
        writeStructureFile(outputFile, table);
    }

    private static void writeStructureFile(String outputFile, Table<String, Integer, Long> allTables) throws IOException {

        String separator = "\t";

        File writeFile = new File(outputFile);
        // A relative name gets user.dir prepended directly, with no separator between them.
        if (!writeFile.isAbsolute()) {
            outputFile = System.getProperty("user.dir") + outputFile;
        }

        Path writePath = Paths.get(outputFile);

        BufferedWriter fw = Files.newBufferedWriter(writePath, Charset.forName("UTF-8"));

        // A TreeBasedTable keeps its column keys in ascending order, so this array and the header
        // loop below list the windows in the same order.
        Set<Integer> columns= allTables.columnKeySet();
        Iterator<Integer> columnIterator = columns.iterator();
        int[] columnIntArray = new int[columns.size()];
        int index = 0;
        while(columnIterator.hasNext()){
            columnIntArray[index] = columnIterator.next();
            index++;
        }

        String header = "Dates";
        for (Integer entry: columns){
            header += separator+String.valueOf(entry);
        }
        header += "\n";
        fw.write(header);
        Set<String> rows = allTables.rowKeySet();
        Iterator<String> rowIterator= rows.iterator();
        while (rowIterator.hasNext()){
            String date = rowIterator.next();
            fw.write(date);
            for (int i=0; i<columnIntArray.length; i++) {
                // Checking contains first avoids unboxing the null that get returns for a missing
                // cell; such gaps are written as 0.
                if (allTables.contains(date,columnIntArray[i])) {
                    long value = allTables.get(date, columnIntArray[i]);
                    fw.write(separator + String.valueOf(value));
                } else{
                    fw.write(separator+"0");
                }
            }
            fw.write("\n");
        }

        fw.close();
    }

    /**
     * Reads a tab-separated file at user.dir + dailyData and returns the first field of every row,
     * including any header row, in file order.
     */
    private static String[] createDateKeys(String dailyData) throws IOException {
        CSVReader reader = new CSVReader(new FileReader(System.getProperty("user.dir")+dailyData), '\t');
        List<String[]> myEntries = reader.readAll();
        reader.close();
        ArrayList<String> dateKeysArrayList = new ArrayList<String>();
        Iterator<String[]> it = myEntries.iterator();
        while (it.hasNext()) {
            String[] temp = it.next();
            dateKeysArrayList.add(temp[0]);
        }
        return dateKeysArrayList.toArray(new String[dateKeysArrayList.size()]);
    }

    /**
     * The first line is always treated as a header and never becomes a record.
     */
    private static Table<String, Integer, Long> createTreeTable(String fpn, char separator, boolean dailyData, int dailyWindow) throws IOException {
        //Open the file
        CSVReader reader = createCSVReader(fpn, separator);
        //Create the data structures to hold the information
        String[] header = reader.readNext();
        List<String[]> records = reader.readAll();
        reader.close();
        Table<String, Integer, Long> table = TreeBasedTable.create();

        //Read in the records
        int recSize = records.size();
        int colSize = header.length;
        for (int i =0; i<recSize; i++) {
            // In non-daily mode, header fields from index 1 onward become integer column keys and
            // field 0 becomes the row key.
            if(!dailyData) {
                for(int j = 1; j<colSize; j++) {
                    table.put(records.get(i)[0], Integer.parseInt(header[j]), Double.valueOf((records.get(i)[j])).longValue());
                }
            } else {
                // In daily mode, field 2 is the date and field 1 the value, and the column is
                // fixed to dailyWindow; a repeated date keeps its last value, and "3.9" is stored
                // as 3 because longValue truncates.
                table.put(records.get(i)[2], dailyWindow, Double.valueOf((records.get(i)[1])).longValue());
            }
        }
        return table;
    }

    private static CSVReader createCSVReader(String fpn, char separator) throws FileNotFoundException {
        File f = new File(fpn);
        //Check to see if the specified file is not absolute to the system.
        if (!f.isAbsolute()) {
            fpn = System.getProperty("user.dir") + fpn;
        }
        //Specifies the files to be read from and the CSVReader will be the tool that reads.
        FileReader fr = new FileReader(fpn);
        return new CSVReader(fr, separator);
    }

    private static void joinTables(Table<String,Integer, Long> allTables, HashMap<Integer, Table<String,Integer, Long>> windowCache){
        for (Map.Entry<Integer, Table<String,Integer, Long>> entry: windowCache.entrySet()){
            ;
        }
    }
}
