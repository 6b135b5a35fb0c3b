/*
 * Checks how the brand index fragment reads its CSV by feeding it a chosen text instead of the
 * packaged file. CsvHost hands out a Resources object whose openRawResource returns the static
 * sCsv string. load sets that string, builds the host, adds a new fragment, refreshes it and
 * returns the list rows without the first one.
 */
package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.garvadex.chemistconnect.fragments.BrandIndexFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** How the brand index reads its CSV: the header, blank lines, short and long rows. */
public class BrandIndexCsvTest extends AppTestBase {

    /** Hosts the fragment with another brandindex.csv in place of the shipped one. */
    public static class CsvHost extends FragmentActivity {
        /**
         * Static because Robolectric builds the activity itself, so load must set it before each
         * build.
         */
        static String sCsv;
        Resources mRes;

        @Override
        public Resources getResources() {
            // Built once per activity and reused, so every later call returns the same overriding
            // object.
            if (mRes == null) {
                Resources r = super.getResources();
                mRes = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int iId) {
                        // Every raw resource id returns the same CSV text, whichever id the
                        // fragment asks for.
                        return new ByteArrayInputStream(sCsv.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
            return mRes;
        }
    }

    static List<String> load(String sCsv) {
        CsvHost.sCsv = sCsv;
        CsvHost host = Robolectric.buildActivity(CsvHost.class).setup().get();
        BrandIndexFragment f = new BrandIndexFragment(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The rows are read right after this call with no waiting, so the load has to finish on
        // this thread.
        f.onRefresh();
        ListView lv = (ListView) f.getView().findViewById(R.id.lvBrandIndex);
        // Row 0 is the fixed top row, not CSV data. For a header-only CSV the adapter holds one
        // row, and subList(1, 1) is empty.
        return rows(lv).subList(1, lv.getAdapter().getCount());
    }

    @Test
    public void headerIsSkippedAfterBlankLinesAndShortRowsAreDropped() {
        // The blank and whitespace-only lines come before the header, yet the header is still
        // skipped. The empty line and the one-field LoneName row give no entry, and the
        // three-field row keeps only its first two fields.
        assertEquals(Arrays.asList("Amoxil 500 | Amoxicillin", "Dolo 650 | Paracetamol"),
                load("\n  \nProduct,Molecule\nAmoxil 500,Amoxicillin\n\nLoneName\nDolo 650,Paracetamol,Strip of 15\n"));
        assertEquals(Arrays.asList(), load("Product,Molecule\n"));
    }
}
