/*
 * Runs Script.main with standard output captured and checks the statistics it prints for the
 * sample inputs. Before each test the three sample files are copied from stubs/script into the two
 * fixed directories Script reads from. After the test only the copies made here are deleted, so
 * files that were already present stay untouched.
 */
package com.welnemex;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Script reads its inputs from the paths coded in it; the sample inputs from stubs/script are put
 * there as the README tells a user to.
 */
public class ScriptTest {

    private static final String ASSETS = "/Users/jdoe/Projects/Android/node-framework/Android.API/src/main/assets/";
    private static final String DOWNLOADS = "/Users/jdoe/Downloads/";
    private final List<File> placed = new ArrayList<>();

    /**
     * Copies only when the target is absent, and records the target so removeInputs deletes just
     * what this test created.
     */
    private void place(String name, String directory) throws Exception {
        File target = new File(directory, name);
        if (!target.exists()) {
            target.getParentFile().mkdirs();
            Files.copy(new File("stubs/script", name).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            placed.add(target);
        }
    }

    @Before
    public void placeInputs() throws Exception {
        place("89819585A03F.json", ASSETS);
        place("89819585A03F_368Color_2015-11-17 10-01-49.csv", DOWNLOADS);
        place("RefLAB-368.csv", DOWNLOADS);
    }

    @After
    public void removeInputs() {
        for (File file : placed) {
            file.delete();
        }
    }

    @Test
    public void printsDeltaEStatistics() {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Script.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        String out = printed.toString();
        // The captured text is also written to the real output, so it still shows in the test log.
        original.print(out);
        assertTrue(out, out.contains("median:\t0.934") && out.contains("max:\t0.994") && out.contains("min:\t0.292"));
        // matches() anchors the whole output: it must start with the eight equals signs and then
        // hold median, max, min, dev and mean in that order, each with exactly three decimals.
        assertTrue(out, out.matches("(?s)========\\s+median:\\t\\d+\\.\\d{3}\\s+max:\\t\\d+\\.\\d{3}\\s+min:\\t\\d+\\.\\d{3}\\s+dev:\\t\\d+\\.\\d{3}\\s+mean:\\t\\d+\\.\\d{3}\\s*"));
    }
}
