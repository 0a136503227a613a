/*
 * Binds comic beans to grid cells that show a cover image, name and description. The count shown
 * comes from showCount, which can cap the list, and setData or clean reset it. Each cell's height
 * is worked out once from the screen width, and recycled cells keep their holder in the view tag.
 */
package com.welrotro.cartoon.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;

import java.util.ArrayList;

public class AdapterRecommGrid extends BaseAdapter {
	private ViewHolder holder = null;
	private Context ctx;
	private int imageHeight;
	private ArrayList<BeanComic> cartoonData = new ArrayList<BeanComic>();
	private LayoutInflater inflater;
	/**
	 * Number of cells reported to the grid; it never exceeds the size of the list passed to the
	 * constructor or to setData.
	 */
	private int showCount;

	public AdapterRecommGrid(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Three columns share the width left after 32dp of padding, and the cell is 1.8 times a
		// column wide; for example, 1080px at density 3 gives (1080 - 96) / 3 = 328, and 328 * 1.8
		// gives 590px.
		imageHeight = (int) (((dm.widthPixels - dm.density * 32) / 3.0) * 1.8);
	}

	public AdapterRecommGrid(Context ctx, int showCount, ArrayList<BeanComic> data) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.cartoonData = data;
		this.showCount = showCount;
		// Clamped so that getView never indexes past the list; asking for 6 cells with 4 beans
		// shows 4.
		if (showCount > data.size()) {
			this.showCount = data.size();
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		imageHeight = (int) (((dm.widthPixels - dm.density * 32) / 3.0) * 1.8);
	}

	public void setData(ArrayList<BeanComic> data) {
		this.cartoonData = data;
		// Replaces the reference and shows every item, dropping any cap set in the constructor.
		showCount = data.size();
		this.notifyDataSetChanged();
	}

	public void clean() {
		// Empties the list object this adapter holds, which is the same object the caller passed
		// in.
		cartoonData.clear();
		showCount = 0;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return showCount;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here, so a click handler must read beans from its own copy of the
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_home_grid, parent,
					false);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvDec = (TextView) convertView.findViewById(R.id.dec);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.newtag = (ImageView) convertView.findViewById(R.id.newtag);

			// The fixed height is applied only when a cell is inflated; recycled cells already
			// carry it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, imageHeight));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BeanComic bean = cartoonData.get(position);

		holder.tvName.setText(bean.getName());
		holder.tvDec.setText(bean.getDescribe());
		Glide.with(ctx).load(ApiPublic.getImageUrl(bean.getCover())).error(R.drawable.default_loadimage).into(holder.photo);
		// The new tag is hidden for every item, including on recycled cells.
		holder.newtag.setVisibility(View.GONE);
		return convertView;
	}

	private final class ViewHolder {
		private TextView tvDec;
		private TextView tvName;
		private ImageView photo;
		private ImageView newtag;
	}
}
