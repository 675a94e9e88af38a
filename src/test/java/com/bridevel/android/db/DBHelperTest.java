/*
 * Exercises DBHelper's search history under a Robolectric application: four inserts, a row count,
 * a read-back into the static Utils lists, then a delete and a second read.
 */
package com.bridevel.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridevel.android.constant.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The recent-search history as tab2.Search keeps it: insert on a pick, read back into Utils, clear. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void historyStoresEachPickOnceReadsBackAndClears() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertHistory("7", "Green Tea", "Product", "Leafco", "http://img/7.png");
        db.insertHistory("3", "Save the Bees", "Campaign", "Environment", "http://img/3.png");
        // Same id and type as the first insert, so the row count stays at three and the first row
        // keeps its title and action.
        db.insertHistory("7", "Green Tea again", "Product", "other", "other");
        // Same id but type Company counts as a new row, so duplicates are judged by id and type
        // together.
        db.insertHistory("7", "Leafco", "Company", "", "");

        assertEquals(3, db.numberOfRows());
        // Returns nothing used here; the rows land in Utils' static lists in insertion order,
        // replacing what those lists held.
        db.getAllHistory();
        assertEquals(Arrays.asList("Green Tea", "Save the Bees", "Leafco"), Utils.HistoryTitle);
        assertEquals(Arrays.asList("7", "3", "7"), Utils.HistoryId);
        assertEquals(Arrays.asList("Product", "Campaign", "Company"), Utils.HistoryType);
        assertEquals("Leafco", Utils.HistoryAction.get(0));
        assertEquals("http://img/3.png", Utils.HistoryUrl.get(1));

        db.deleteHistory();
        assertEquals(0, db.numberOfRows());
        db.getAllHistory();
        assertTrue(Utils.HistoryTitle.isEmpty());
    }
}
