/*
 * Favorites screen that keeps the parent's layout, paging and load flow. It overrides only the
 * title, the API call for each cursor page and the empty-page type.
 */
package cn.jalmetia.qianqu.ui.activity;

import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.utils.Constants;

import java.io.Serializable;

/**
 * 我的收藏
 */
public class MyFavoritesActivity extends MyDiscoversActivity {

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.base_title_tv)).setText("我的收藏");
	}

	@Override
	protected DiscoverList load(long cursor) {
		return api.discoverOperations().getUserFavorites(cursor);
	}

	@Override
	protected Serializable getEmptyType() {
		return Constants.EMPTY_TYPE.FAVORITE;
	}
}
