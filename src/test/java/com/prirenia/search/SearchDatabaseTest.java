/*
 * Exercises the search history store on the Robolectric application context: saving, dropping
 * repeats that differ only in case, capping the recent list, and the promote-then-cleanup cycle.
 */
package com.prirenia.search;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchDatabaseTest {
	@Test
	public void recentSearchesDropCaseRepeatsAndKeepTheLastEightNewestFirst() {
		SearchDatabase db = new SearchDatabase(RuntimeEnvironment.getApplication());
		db.saveSearch("Apple", 0);
		db.saveSearch("apple", 0);
		// Apple and apple count as one, so nine more saves make ten distinct words. Keeping the
		// newest eight, newest first, gives w9 at index 0 down to w2 at index 7, so Apple and w1
		// are dropped.
		for (int i = 1; i <= 9; i++) {
			db.saveSearch("w" + i, 0);
		}
		List<SearchRecord> recent = db.getRecentSearches();
		assertEquals(8, recent.size());
		assertEquals("w9", recent.get(0).getSearchInfo());
		assertEquals("w2", recent.get(7).getSearchInfo());
		db.close();
	}

	@Test
	public void cleanupDeletesPromotedRowsAndHidesPendingOnes() {
		SearchDatabase db = new SearchDatabase(RuntimeEnvironment.getApplication());
		db.saveSearch("old", 0);
		// old is promoted before new is saved, so cleanup deletes the promoted row while new
		// survives only in the pending list, and the recent list shows nothing.
		db.promoteSearches();
		db.saveSearch("new", 0);
		db.cleanupSearches();
		assertEquals(0, db.getRecentSearches().size());
		List<SearchRecord> pending = db.getPendingSearches();
		assertEquals(1, pending.size());
		assertEquals("new", pending.get(0).getSearchInfo());
		db.close();
	}
}
