/*
 * Exercises the app's content provider through the application ContentResolver, one table or
 * joined view per test. Rows are written with insert and read back with query, and count wraps
 * query for tests that only need the number of matching rows. The tests cover item URIs, delete by
 * code, the user-tag join, the wrapped user-tag and search-suggestion views, and batches that must
 * apply all operations or none.
 */
package cn.jalmetia.qianqu.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.models.Search;
import cn.jalmetia.qianqu.models.SearchSuggestionCache;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TableCustomNav;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserTag;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QianquProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private ContentValues userTag(String token, int tagId, String name, int index) {
		ContentValues values = new ContentValues();
		values.put("token", token);
		values.put("tag_id", tagId);
		values.put("tag_name", name);
		values.put("index_num", index);
		return values;
	}

	private int count(Uri uri, String selection, String... args) {
		// An empty varargs array becomes null selection arguments, so calls without placeholders
		// pass none at all.
		Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void itemUrisReadUpdateAndDeleteOneRow() {
		ContentValues values = new ContentValues();
		values.put("search", "苹果");
		values.put("date", 1L);
		// The first insert gets a copy, so putting the second search into values leaves what the
		// first insert was handed untouched. The returned URI names the new row.
		Uri first = resolver.insert(Search.CONTENT_URI, new ContentValues(values));
		values.put("search", "香蕉");
		resolver.insert(Search.CONTENT_URI, values);

		ContentValues update = new ContentValues();
		update.put("search", "苹果派");
		// Through the item URI, update reports exactly one changed row, and the query returns just
		// that row, not the second search.
		assertEquals(1, resolver.update(first, update, null, null));
		Cursor cursor = resolver.query(first, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("苹果派", cursor.getString(cursor.getColumnIndex("search")));
		assertEquals(1, cursor.getCount());
		cursor.close();

		assertEquals(1, resolver.delete(first, null, null));
		// After the first row is deleted by its URI, the second search is still there, and a
		// pattern matching neither row counts zero.
		assertEquals(1, count(Search.CONTENT_URI, "search like ?", "%香蕉%"));
		assertEquals(0, count(Search.CONTENT_URI, "search like ?", "%天气预报%"));
	}

	@Test
	public void customNavItemIsDeletedByCode() {
		ContentValues values = new ContentValues();
		values.put("name", "测试");
		values.put("code", "test_code");
		values.put("url", "http://test.example/");
		values.put("index_num", 9);
		values.put("status", 1);
		resolver.insert(TableCustomNav.CONTENT_URI, values);
		// The last path segment is the nav code, not a row id, so the row inserted with code
		// test_code is removed by name.
		assertEquals(1, resolver.delete(Uri.withAppendedPath(TableCustomNav.CONTENT_URI, "test_code"), null, null));
		assertEquals(0, count(TableCustomNav.CONTENT_URI, "code=?", "test_code"));
	}

	@Test
	public void defaultTagsJoinMarksOnlyThatUsersTags() {
		resolver.insert(UserTag.CONTENT_URI, userTag("t1", 3, "美食", 1));
		resolver.insert(UserTag.CONTENT_URI, userTag(null, 5, "电影", 1));

		// The user/t1 path joins default_tags with user_tags for token t1. All eight default tag
		// rows come back, ordered by tag id, and user_tags.token is non-null only where t1 has
		// that tag. With tag 3 under t1 and tag 5 under no token, only tag 3 is marked.
		Cursor cursor = resolver.query(Uri.withAppendedPath(Tag.CONTENT_URI, "user/t1"),
				new String[] { "default_tags.tag_id", "user_tags.token" }, null, null, "default_tags.tag_id");
		assertEquals(8, cursor.getCount());
		int marked = 0;
		while (cursor.moveToNext()) {
			if (!cursor.isNull(1)) {
				marked++;
				assertEquals(3, cursor.getInt(0));
			}
		}
		cursor.close();
		assertEquals(1, marked);

		// For user/null the join matches tags stored without a token, so filtering on a joined
		// user_tags id leaves just tag 5.
		cursor = resolver.query(Uri.withAppendedPath(Tag.CONTENT_URI, "user/null"),
				new String[] { "default_tags.tag_id" }, "user_tags._id is not null", null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(5, cursor.getInt(0));
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void localUserTagsLeadWithMyInterests() {
		resolver.insert(UserTag.CONTENT_URI, userTag("t2", 7, "读书", 2));
		resolver.insert(UserTag.CONTENT_URI, userTag("t2", 1, "科技", 1));

		// The wrapper URI puts a leading row named 我的兴趣, with 0 in column 1, ahead of the user's
		// tags. The tags follow in index_num order: index 1 first, then 读书 at 2, even though 读书
		// was inserted first.
		Cursor cursor = resolver.query(UserTag.WRAPPER_CONTENT_URI, null, "token=?", new String[] { "t2" }, null);
		assertEquals(3, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("我的兴趣", cursor.getString(2));
		assertEquals(0, cursor.getInt(1));
		cursor.moveToNext();
		assertEquals(1, cursor.getInt(1));
		cursor.moveToNext();
		assertEquals("读书", cursor.getString(2));
		cursor.close();

		// A token with no tags still gets the leading row, so the count is one, not zero.
		cursor = resolver.query(UserTag.WRAPPER_CONTENT_URI, null, "token=?", new String[] { "nobody" }, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void searchSuggestionTakesFivePastSearchesThenCacheUpToTen() {
		for (int i = 0; i < 7; i++) {
			ContentValues values = new ContentValues();
			values.put("search", "java " + i);
			values.put("date", (long) i);
			resolver.insert(Search.CONTENT_URI, values);
		}
		for (int i = 0; i < 8; i++) {
			ContentValues values = new ContentValues();
			values.put("keyword", "java");
			values.put("content", "cached " + i);
			resolver.insert(SearchSuggestionCache.CONTENT_URI, values);
		}
		// The selection argument carries the keyword java. From seven past searches (dates 0 to 6)
		// and eight cache rows, the view returns ten. First come the five newest searches, java 6
		// down to java 2 at position 4, then cache rows starting with cached 0 at position 5.
		Cursor cursor = resolver.query(Search.WRAPPER_CONTENT_URI, null, null, new String[] { "java" }, null);
		assertEquals(10, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("java 6", cursor.getString(1));
		cursor.moveToPosition(4);
		assertEquals("java 2", cursor.getString(1));
		cursor.moveToPosition(5);
		assertEquals("cached 0", cursor.getString(1));
		assertEquals(6, cursor.getInt(0));
		cursor.close();
	}

	@Test
	public void batchRollsBackWhenOneOperationFails() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentValues values = new ContentValues();
		values.put("nick", "回滚");
		values.put("token", "rollback");
		ops.add(ContentProviderOperation.newInsert(User.CONTENT_URI).withValues(values).build());
		// This operation targets a path the provider does not match, so applyBatch throws when it
		// reaches it, after the first insert has run.
		ops.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(User.CONTENT_URI, "no_such/path/x")).withValues(values).build());
		try {
			resolver.applyBatch("cn.jalmetia.qianqu.provider.QianquProvider", ops);
			fail("the second insert has an unknown uri");
		} catch (Exception expected) {
		}
		// No row with token rollback remains, so the first insert was undone along with the
		// failing one.
		assertEquals(0, count(User.CONTENT_URI, "token=?", "rollback"));

		// With the bad operation removed, the same batch must succeed and leave the row. That
		// shows the empty count above came from the rollback, not from a first insert that never
		// worked.
		ops.remove(1);
		try {
			resolver.applyBatch("cn.jalmetia.qianqu.provider.QianquProvider", ops);
		} catch (Exception e) {
			fail(e.toString());
		}
		assertFalse(count(User.CONTENT_URI, "token=?", "rollback") == 0);
	}
}
