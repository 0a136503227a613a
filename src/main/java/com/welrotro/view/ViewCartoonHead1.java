/*
 * Compound view that shows one comic's cover, name and two text lines from the view_cartoon_head1
 * layout. setData fills all four at once.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrotro.cartoon.R;

/**
 * 首页当前漫画面板：封面、名称、两行说明
 */
public class ViewCartoonHead1 extends LinearLayout {

	private ImageView imgPhoto;
	private TextView tvName;
	private TextView tvDec1;
	private TextView tvDec2;

	public ViewCartoonHead1(Context context) {
		this(context, null);
	}

	public ViewCartoonHead1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating into this view makes the layout's views its children, so the lookups below
		// find them.
		LayoutInflater.from(context).inflate(R.layout.view_cartoon_head1, this);
		imgPhoto = (ImageView) findViewById(R.id.photo);
		tvName = (TextView) findViewById(R.id.name);
		tvDec1 = (TextView) findViewById(R.id.dec1);
		tvDec2 = (TextView) findViewById(R.id.dec2);
	}

	public void setData(String imageUrl, String name, String dec1, String dec2) {
		// The URL is loaded as given, and a failed load shows the default image.
		Glide.with(getContext()).load(imageUrl).error(R.drawable.default_loadimage).into(imgPhoto);
		tvName.setText(name);
		tvDec1.setText(dec1);
		tvDec2.setText(dec2);
	}
}
