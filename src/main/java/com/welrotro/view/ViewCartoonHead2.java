/*
 * Header of the comic detail page, inflated from view_cartoon_head2. It shows cover, name, author
 * and state texts, plus read and download buttons. Both buttons report to one OnBtnClickListener,
 * and clicks are dropped until one is set.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;

/**
 * 漫画详情页头部：封面、名称、作者、集数，阅读和缓存按钮
 */
public class ViewCartoonHead2 extends LinearLayout implements View.OnClickListener {

	private ImageView imgCover;
	private TextView tvName;
	private TextView tvAuthor;
	private TextView tvState;
	private Button btnRead;
	private Button btnDownload;
	private OnBtnClickListener onBtnClickListener;

	public ViewCartoonHead2(Context context) {
		this(context, null);
	}

	public ViewCartoonHead2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_cartoon_head2, this);
		imgCover = (ImageView) findViewById(R.id.photo);
		tvName = (TextView) findViewById(R.id.name);
		tvAuthor = (TextView) findViewById(R.id.dec1);
		tvState = (TextView) findViewById(R.id.dec2);
		btnRead = (Button) findViewById(R.id.btn_read);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnRead.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
	}

	/**
	 * The cover URL is loaded as given, with the default image shown if loading fails.
	 */
	public void setData(String coverUrl, String name, String author, String state) {
		Glide.with(getContext()).load(coverUrl).error(R.drawable.default_loadimage).into(imgCover);
		tvName.setText(name);
		tvAuthor.setText(author);
		tvState.setText(state);
	}

	/** 阅读按钮文字：免费试看 / 续看N集 **/
	public void setBtnRead(String text) {
		btnRead.setText(text);
	}

	public void setOnBtnClickListener(OnBtnClickListener l) {
		onBtnClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (onBtnClickListener == null)
			return;
		// The read button always asks for position 0. Any other click can only come from the
		// download button and calls download().
		if (v == btnRead) {
			onBtnClickListener.read(0);
		} else {
			onBtnClickListener.download();
		}
	}

	public interface OnBtnClickListener {
		/** 阅读 **/
		public void read(int position);

		/** 缓存全集 **/
		public void download();
	}
}
