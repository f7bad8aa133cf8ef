/*
 * Shows a grid of navigation modules loaded from the custom-nav content provider through a
 * CursorLoader. Two resource-defined rows come before the stored rows and one comes after. Each
 * cell is a ModuleView. A long press on a module toggles edit mode across the visible cells, and a
 * module click or a single tap on the grid leaves it. The inEditMode flag is shared state that
 * bindView reads, so cells built later take the current mode.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.CustomNav;
import cn.jalmetia.qianqu.models.TableCustomNav;
import cn.jalmetia.qianqu.ui.components.ModuleView;
import cn.jalmetia.qianqu.ui.components.MyGestureListener;

public class NavHomeFragment extends Fragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, ModuleView.OnModuleLongClickListener,
		ModuleView.OnModuleClickListener
{

	private ModuleGridAdapter mAdapter;
	private GridView moduleGrid;

	/**
	 * setInEditMode only changes this flag. Visible cells change only through enterEditMode and
	 * enterNormalMode.
	 */
	public Boolean inEditMode = false;

	public static NavHomeFragment newInstance()
	{
		NavHomeFragment fragment = new NavHomeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.nav_home_fragment, container, false);
		moduleGrid = (GridView) view.findViewById(R.id.moduleGrid);
		// The adapter starts without a cursor; rows arrive when the loader calls onLoadFinished.
		mAdapter = new ModuleGridAdapter(getActivity(), null, true);
		// A transparent selector removes the grid's pressed highlight.
		moduleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		moduleGrid.setAdapter(mAdapter);
		moduleGrid.setOnTouchListener(new MyGestureListener(getActivity())
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// A single tap leaves edit mode only when the grid has more than one child view.
				if (inEditMode && moduleGrid.getChildCount() > 1)
				{
					enterNormalMode();
				}
				return super.onSingleTapConfirmed(e);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Loader id 0 with this fragment as callbacks; an existing loader with that id is reused.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Uri baseUri = TableCustomNav.CONTENT_URI;
		// A null projection requests all columns, ordered by index_num ascending.
		return new CursorLoader(getActivity(), baseUri, null, null, null,
				"custom_navs.index_num asc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// The loader's cursor is copied into a new MatrixCursor, and that copy is what the adapter
		// displays.
		mAdapter.swapCursor(fillMatrixCursor(cursor));
	}

	// Fixed entries first, then the stored navigations, then the "plus" entry
	private MatrixCursor fillMatrixCursor(Cursor cursor)
	{
		// Column names are copied from the loaded cursor, and each resource string array becomes
		// one whole row, so every array must list values in that column order and count.
		MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
		Resources res = getActivity().getResources();
		matrixCursor.addRow(res.getStringArray(R.array.common_url));
		matrixCursor.addRow(res.getStringArray(R.array.qr));
		// When no navigations are stored, moveToFirst fails and only the three resource rows
		// remain.
		if (cursor != null && cursor.moveToFirst())
		{
			int idIndex = cursor.getColumnIndex("_id");
			int nameIndex = cursor.getColumnIndex("name");
			int codeIndex = cursor.getColumnIndex("code");
			int typeIndex = cursor.getColumnIndex("type");
			int picMetroIndex = cursor.getColumnIndex("icon");
			int urlIndex = cursor.getColumnIndex("url");
			int indexNumberIndex = cursor.getColumnIndex("index_num");
			int statusIndex = cursor.getColumnIndex("status");
			while (!cursor.isAfterLast())
			{
				// MatrixCursor stores values by position, so this value order must match the order
				// of the copied column names.
				Object[] data = new Object[]
				{ cursor.getInt(idIndex), cursor.getString(nameIndex), cursor.getString(codeIndex),
						cursor.getString(typeIndex), cursor.getString(picMetroIndex),
						cursor.getString(urlIndex), cursor.getInt(indexNumberIndex),
						cursor.getInt(statusIndex) };
				matrixCursor.addRow(data);
				cursor.moveToNext();
			}
		}
		// The "plus" row is added last, so it is always the final cell. For example, three stored
		// rows give six cells: common_url, qr, the three rows, then plus.
		matrixCursor.addRow(res.getStringArray(R.array.plus));

		return matrixCursor;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Only the adapter's reference is dropped on reset.
		mAdapter.swapCursor(null);
	}

	public void enterNormalMode()
	{
		// Only child views that currently exist are switched; cells bound later take the mode from
		// inEditMode in bindView.
		for (int i = 0; i < moduleGrid.getChildCount(); i++)
		{
			ModuleView item = (ModuleView) moduleGrid.getChildAt(i);
			item.enterNormalMode();
		}
		inEditMode = false;
	}

	public void enterEditMode()
	{
		for (int i = 0; i < moduleGrid.getChildCount(); i++)
		{
			ModuleView item = (ModuleView) moduleGrid.getChildAt(i);
			item.enterEditMode();
		}

		inEditMode = true;
	}

	@Override
	public void onModuleClick()
	{
		if (inEditMode)
		{
			enterNormalMode();
		}
	}

	@Override
	public void onModuleLongClick()
	{
		// A long press toggles: it leaves edit mode when in it and enters it otherwise.
		isEditMode();
	}

	private void isEditMode()
	{
		if (inEditMode)
		{
			enterNormalMode();
		}
		else
		{
			enterEditMode();
		}
	}

	public Boolean getInEditMode()
	{
		return inEditMode;
	}

	public void setInEditMode(Boolean inEditMode)
	{
		this.inEditMode = inEditMode;
	}

	class ModuleGridAdapter extends CursorAdapter
	{

		public ModuleGridAdapter(Context context, Cursor cursor, boolean autoRequery)
		{
			super(context, cursor, autoRequery);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// The CustomNav is built from the cursor's current row, which getView positions just
			// before this call.
			CustomNav customModule = TableCustomNav.fromCursor(cursor);
			((ModuleView) view).setCustomModule(customModule);
			if (inEditMode)
			{
				((ModuleView) view).enterEditMode();
			}
			else
			{
				((ModuleView) view).enterNormalMode();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v;
			// getView never reuses convertView: every call builds a fresh ModuleView and binds it.
			// A position the cursor cannot reach throws.
			if (!mCursor.moveToPosition(position))
			{
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}

			v = newView(mContext, mCursor, parent);
			bindView(v, mContext, mCursor);
			return v;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Each cell is given this fragment as its first constructor argument.
			return new ModuleView(NavHomeFragment.this, getActivity(), null);
		}

	}
}
