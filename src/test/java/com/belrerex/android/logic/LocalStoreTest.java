/*
 * Exercises the local database layer through DBKnowLogic and DbReadStatusLogic, with
 * TestBackend.start before each test so DAO singletons are rebuilt on the current application. The
 * tests cover knowledge ordering by creation time, read-count updates, picture lists stored as
 * strings and read back, and expiry of read marks. stored indexes current rows by id so assertions
 * can pick single entries.
 */
package com.belrerex.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrerex.android.Constance;
import com.belrerex.android.TestBackend;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.ReadStatusEntity;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Before
	public void setUp() {
		TestBackend.start();
	}

	static Map<String, KnowledgeEntity> stored() {
		Map<String, KnowledgeEntity> byId = new HashMap<String, KnowledgeEntity>();
		for (KnowledgeEntity k : DBKnowLogic.queryKnow())
			byId.put(k.getId(), k);
		return byId;
	}

	@Test
	public void knowledgeRowsGiveNewestIdsAndTakeReadCounts() {
		// An empty table gives null from queryKnow and an empty string from the id query, not
		// empty lists.
		assertNull(DBKnowLogic.queryKnow());
		assertEquals("", DBKnowLogic.queryKnowIdsByOffsetNum(200));
		List<KnowledgeEntity> list = GsonUtil.jsonToList("[{\"id\":\"11\",\"createTime\":100,\"readNum\":\"5\"},"
				+ "{\"id\":\"12\",\"createTime\":300,\"readNum\":\"6\"},{\"id\":\"13\",\"createTime\":200,\"readNum\":\"7\"}]", Constance.TYPE_TOKEN_KNOW_LIST);
		for (KnowledgeEntity k : list)
			DBKnowLogic.saveOrUpdateKnow(k);
		// Ids come newest createTime first: 300, 200, 100 gives 12,13,11. The argument caps the
		// count, so 2 keeps only 12 and 13.
		assertEquals("12,13,11", DBKnowLogic.queryKnowIdsByOffsetNum(200));
		assertEquals("12,13", DBKnowLogic.queryKnowIdsByOffsetNum(2));
		assertEquals("12", DBKnowLogic.queryKnow().get(0).getId());

		DBKnowLogic.updateKnowReadNum("11", "42");
		// Updating an unknown id adds no row and throws nothing, so the count stays 3.
		DBKnowLogic.updateKnowReadNum("99", "1");
		assertEquals(3, DBKnowLogic.queryKnow().size());
		assertEquals("42", stored().get("11").getReadNum());
		assertEquals("6", stored().get("12").getReadNum());
	}

	@Test
	public void cachedKnowledgeKeepsItsPictures() {
		List<KnowledgeEntity> list = GsonUtil.jsonToList("[{\"id\":\"21\",\"picurlList\":[\"http://h/a_c.jpg\",\"http://h/b_c.jpg\"]},{\"id\":\"22\",\"picurlList\":[]}]",
				Constance.TYPE_TOKEN_KNOW_LIST);
		for (KnowledgeEntity k : list) {
			// The picture list is stored as one string built by CacheTools and parsed back by
			// getPictureList. An empty list returns as an empty list, not null.
			k.setPictureListStringValues(CacheTools.getPictureListStringValues(k.getPicurlList()));
			DBKnowLogic.saveOrUpdateKnow(k);
		}
		assertEquals(Arrays.asList("http://h/a_c.jpg", "http://h/b_c.jpg"), CacheTools.getPictureList(stored().get("21").getPictureListStringValues()));
		assertEquals(new ArrayList<String>(), CacheTools.getPictureList(stored().get("22").getPictureListStringValues()));
	}

	@Test
	public void readStatusIsKeptPerItemAndCategoryForThirtyDays() throws Exception {
		// Marks are keyed by item and category together, so 7 in category 4 does not mark 7 in
		// category 1 or 8 in category 4.
		DbReadStatusLogic.saveReadStatus("7", 4);
		assertTrue(DbReadStatusLogic.queryReadStatus("7", 4));
		assertFalse(DbReadStatusLogic.queryReadStatus("7", 1));
		assertFalse(DbReadStatusLogic.queryReadStatus("8", 4));

		long day = 24L * 60 * 60 * 1000;
		// Writes a row dated 31 days back directly through the DAO under key 9-4. The query still
		// sees this row until deleteExpiredData removes it.
		WGApplication.getInstance().getDbHelper().getDao(ReadStatusEntity.class)
				.create(new ReadStatusEntity("9-4", System.currentTimeMillis() - 31 * day));
		assertTrue(DbReadStatusLogic.queryReadStatus("9", 4));
		DbReadStatusLogic.deleteExpiredData();
		assertFalse(DbReadStatusLogic.queryReadStatus("9", 4));
		// The fresh mark for 7 survives the prune.
		assertTrue(DbReadStatusLogic.queryReadStatus("7", 4));
	}
}
