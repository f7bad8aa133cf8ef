/*
 * Checks where subscribe places new nav tiles: each goes one past the current highest index_num, a
 * row pinned at Integer.MAX_VALUE is left out of that maximum, and unsubscribing the last tile
 * lowers the maximum again. indexOf also asserts that each subscribed row has status 1.
 */
package cn.jalmetia.qianqu.services;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.jalmetia.qianqu.models.TableCustomNav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeServiceTest {

	private ContentValues tile(String code) {
		ContentValues values = new ContentValues();
		values.put("_id", "99");
		values.put("code", code);
		values.put("name", code);
		values.put("url", "http://" + code + ".example/");
		return values;
	}

	private int indexOf(Context context, String code) {
		Cursor cursor = context.getContentResolver().query(TableCustomNav.CONTENT_URI, new String[] { "index_num", "status" },
				"code=?", new String[] { code }, null);
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(1));
		int index = cursor.getInt(0);
		cursor.close();
		return index;
	}

	@Test
	public void newTileGoesAfterTheLastButPinnedRowsDoNotCount() {
		Context context = RuntimeEnvironment.getApplication();
		// Worked example: if max is 4 here, first lands at 5 and second at 6, and once second is
		// removed getMaxIndexNumber gives 5. The pinned row never counts.
		int max = SubscribeService.getMaxIndexNumber(context);
		ContentValues pinned = tile("pinned");
		pinned.remove("_id");
		pinned.put("index_num", Integer.MAX_VALUE);
		context.getContentResolver().insert(TableCustomNav.CONTENT_URI, pinned);

		SubscribeService.subscribe(context, tile("first"));
		SubscribeService.subscribe(context, tile("second"));
		assertEquals(max + 1, indexOf(context, "first"));
		assertEquals(max + 2, indexOf(context, "second"));

		SubscribeService.unSubscribe(context, tile("second"));
		assertEquals(max + 1, SubscribeService.getMaxIndexNumber(context));
	}
}
