/*
 * Binds comic beans to list rows showing a cover, a title, an episode status line and a
 * description. It shares the grid adapter's scheme: showCount caps the rows, setData and clean
 * reset it, and holders are kept in view tags. The cover size is worked out once from the screen
 * width and applied to the image of each newly inflated row.
 */
package com.welrotro.cartoon.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.bean.BeanComic;

import java.util.ArrayList;

public class AdapterRecommList extends BaseAdapter {
	private ViewHolder holder = null;
	private Context ctx;
	private int imageHeight;
	private int imageWidth;
	private ArrayList<BeanComic> cartoonData = new ArrayList<BeanComic>();
	private LayoutInflater inflater;
	/**
	 * Rows reported to the list; it is clamped to the data size in the constructor and set to the
	 * full size by setData.
	 */
	private int showCount;

	public AdapterRecommList(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		imageWidth=(int) ((dm.widthPixels - dm.density * 32) / 3.0);
		// The cover is one third of the width left after 32dp of padding, in a 3:4 shape; 1080px
		// at density 3 gives a width of 328 and a height of 328 * 1.3333, which truncates to 437.
		imageHeight=(int) (((dm.widthPixels - dm.density * 32) / 3.0) * 1.3333);
	}

	public AdapterRecommList(Context ctx, int showCount, ArrayList<BeanComic> data) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.cartoonData = data;
		this.showCount = showCount;
		// Clamped so that getView never reads beyond the list.
		if (showCount > data.size()) {
			this.showCount = data.size();
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		imageWidth=(int) ((dm.widthPixels - dm.density * 32) / 3.0);
		imageHeight=(int) (((dm.widthPixels - dm.density * 32) / 3.0) * 1.3333);
	}

	public void setData(ArrayList<BeanComic> data) {
		this.cartoonData = data;
		showCount = data.size();
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the caller's list object in place, since only its reference was stored.
	 */
	public void clean() {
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
			convertView = inflater.inflate(R.layout.view_cartoon_head1,
					parent, false);
			holder.mPhoto = (ImageView) convertView.findViewById(R.id.photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.name);
			holder.tvDec1 = (TextView) convertView.findViewById(R.id.dec1);
			holder.tvDec2 = (TextView) convertView.findViewById(R.id.dec2);
			// The image's existing layout params are resized rather than replaced, so the layout's
			// other settings stay as they are.
			holder.mPhoto.getLayoutParams().width=imageWidth;
			holder.mPhoto.getLayoutParams().height=imageHeight;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BeanComic bean = cartoonData.get(position);
		
		String upStr;
		// When part_all is 0, the text reads "updated to episode part_end"; otherwise it reads
		// "complete in part_end episodes".
		if (bean.getPart_all() == 0) {
			upStr = "更新至" + bean.getPart_end() + "集";
		} else {
			upStr = "全" + bean.getPart_end() + "集";
		}
		
		holder.tvTitle.setText(bean.getName());
		holder.tvDec1.setText(upStr);
		holder.tvDec2.setText(bean.getDescribe());
		
		Glide.with(ctx).load(ApiPublic.getImageUrl(bean.getCover())).error(R.drawable.default_loadimage).into(holder.mPhoto);
		return convertView;
	}

	private final class ViewHolder {
		private TextView tvDec1;
		private TextView tvDec2;
		private TextView tvTitle;
		private ImageView mPhoto;
	}
}
