/*
 * Image slider: a ViewPager inside a FrameLayout shows one page per image name, loading each
 * through ApiPublic's URL builder. Clicking a page reports its index and name to the listener. An
 * optional timer advances one page every scrollTime milliseconds and wraps from the last page to
 * the first. It runs only while the view is attached and restarts on attach with the last
 * interval.
 */
package com.welrotro.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;
import com.welrotro.cartoon.api.ApiPublic;

/**
 * 幻灯片：图片名列表，点击回调序号，可定时翻页
 */
public class ViewPageAd extends FrameLayout {

	private ViewPager mViewPager;
	/**
	 * Never null: setData turns null into an empty array, so the adapter and the timer can always
	 * read its length.
	 */
	private String[] imgs = new String[0];
	private imageOnClickListener mImageOnClickListener;
	private Handler handler = new Handler();
	private int scrollTime;

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (imgs.length > 1) {
				// Example: with 3 images on page 2, (2+1)%3 gives 0, back to the first page.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % imgs.length);
			}
			// Reposts itself even with one image, so the loop continues until its callback is
			// removed.
			handler.postDelayed(this, scrollTime);
		}
	};

	public ViewPageAd(Context context) {
		this(context, null);
	}

	public ViewPageAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page, so new images show
				// after setData.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position < imgs.length guards pages still on screen after setData shrank
						// the array.
						if (mImageOnClickListener != null && position < imgs.length)
							mImageOnClickListener.addOnClickListener(position, imgs[position]);
					}
				});
				Glide.with(getContext()).load(ApiPublic.getImageUrl(imgs[position])).error(R.drawable.default_loadimage).into(iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 图片名（服务器的pic_name） **/
	public void setData(String[] imgs) {
		this.imgs = imgs == null ? new String[0] : imgs;
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	/** 每time毫秒翻一页，0为不翻 **/
	public void startScroll(int time) {
		scrollTime = time;
		// Removing the callback first keeps a second call from running two loops at once.
		handler.removeCallbacks(scrollRunnable);
		if (time > 0)
			handler.postDelayed(scrollRunnable, time);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startScroll(scrollTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	public void setImageOnClickListener(imageOnClickListener l) {
		mImageOnClickListener = l;
	}

	public interface imageOnClickListener {
		public void addOnClickListener(int index, String tag);
	}
}
