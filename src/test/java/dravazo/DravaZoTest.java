/*
 * These tests write window CSV files into a temporary folder, point user.dir at it and run
 * DravaZo.main for the index SPX, then check either the merged tab-separated file it produces or
 * the exception it throws.
 */
package dravazo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DravaZoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void writeCsv(String name, String content) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void mergesWindowFilesIntoOneTable() throws IOException {
        writeCsv("SPX5days.csv", "Index,Value,Date\nSPX,12.9,2020-01-02\nSPX,11,2020-01-01\n");
        writeCsv("SPX30days.csv", "Index,Value,Date\nSPX,30,2020-01-02\nSPX,31,2020-01-03\n");
        // The test relies on main reading its inputs and writing SPXNewStructure.tsv in this
        // folder.
        System.setProperty("user.dir", folder.getRoot().getPath());

        DravaZo.main(new String[]{"SPX"});

        String tsv = new String(Files.readAllBytes(new File(folder.getRoot(), "SPXNewStructure.tsv").toPath()), StandardCharsets.UTF_8);
        // Columns 5 and 30 come from the two file names, and dates are in ascending order. 12.9 is
        // expected as 12, and a date missing from one window is expected as 0.
        assertEquals("Dates\t5\t30\n"
                + "2020-01-01\t11\t0\n"
                + "2020-01-02\t12\t30\n"
                + "2020-01-03\t0\t31\n", tsv);
    }

    /**
     * Only the 5-day file exists here, so the unparseable value "n/a" must surface from main as
     * NumberFormatException.
     */
    @Test(expected = NumberFormatException.class)
    public void nonNumericValueStopsTheRun() throws IOException {
        writeCsv("SPX5days.csv", "Index,Value,Date\nSPX,n/a,2020-01-01\n");
        System.setProperty("user.dir", folder.getRoot().getPath());

        DravaZo.main(new String[]{"SPX"});
    }
}
