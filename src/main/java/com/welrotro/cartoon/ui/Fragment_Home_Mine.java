/*
 * Lists the comics saved for offline reading, one row per download record, showing cover, title
 * and chapter progress. The list is reread from the download table each time the fragment resumes
 * and each time a download event reports a finished chapter. The empty view replaces the list when
 * there are no rows. Download events are received only between onResume and onPause. Tapping a row
 * wraps that record as a comic and passes it to the base class, which completes it from the server
 * before opening the chapter picker.
 */
package com.welrotro.cartoon.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanDownloadSerial;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.view.BaseFragment;
import com.welrotro.view.ViewEmpty;

import java.util.ArrayList;

/**
 * 我的缓存：已加入缓存的漫画，已完成集数/队列集数
 */
public class Fragment_Home_Mine extends BaseFragment implements DownloadEventHandle.InterfaceDownloadEvent {

	public static final String TAG = Fragment_Home_Mine.class.getSimpleName();

	private ListView mListView;
	private ViewEmpty mViewEmpty;
	private MineAdapter mAdapter = new MineAdapter();
	/**
	 * Rows from the download table. loadData replaces the whole list, and the adapter reads it,
	 * treating null as zero rows.
	 */
	private ArrayList<BeanDownloadSerial> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_mine);
	}

	@Override
	public View initView(LayoutInflater inflater, int resId) {
		View v = inflater.inflate(resId, null);
		mListView = (ListView) v.findViewById(R.id.mlistview);
		mViewEmpty = (ViewEmpty) v.findViewById(R.id.mViewEmpty);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes data directly because this list adds no header views.
				startComicPage(ActivityChooseSelection.class, new BeanComic(data.get(position)));
			}
		});
		return v;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so download callbacks only reach a visible
		// fragment and refresh its list.
		DownloadEventHandle.getInstance().regDownloadEventListener(this);
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadEventHandle.getInstance().unRegDownloadEventListener(this);
	}

	private void loadData() {
		// Reloading on every resume picks up downloads that finished while this page was hidden.
		data = DBHelperDownloadSerial.getInstance().selectList();
		// A null or empty result shows the empty message. No retry listener is set on this
		// ViewEmpty, so no retry button appears.
		if (data == null || data.size() == 0) {
			mViewEmpty.showEmpty(getString(R.string.mine_empty));
		} else {
			mViewEmpty.hide();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount) {
	}

	@Override
	public void onDownloadComicPicOver(String serial_id, String set_id, int size) {
	}

	@Override
	public void onDownloadSelectionOver(String serial_id, String set_id) {
		// A finished chapter changes a row's done count, so the whole list is reread.
		loadData();
	}

	private class MineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_home_mine, parent, false);
			// Each row shows the saved title and the mine_progress string filled with the current
			// and total chapter counts.
			BeanDownloadSerial bean = data.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bean.getTitle());
			((TextView) convertView.findViewById(R.id.dec)).setText(getString(R.string.mine_progress,
					bean.getSelection_current(), bean.getSelection_count()));
			// Cover names are turned into full URLs by ApiPublic, and a failed load shows the
			// default image.
			Glide.with(getActivity()).load(ApiPublic.getImageUrl(bean.getCover())).error(R.drawable.default_loadimage)
					.into((ImageView) convertView.findViewById(R.id.photo));
			return convertView;
		}
	}
}
