/*
 * Screen that hosts Fragment_Choose_Selection for one comic and opens the reader when an episode
 * is picked. The comic arrives in the ComicData extra and is handed to the fragment as an
 * argument. On a click it is passed on to ActivityComicPlay with the fragment's episode list and
 * the chosen position.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrotro.cartoon.R;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.view.BaseActivity;

/**
 * 某部缓存漫画的选集，点已缓存的章节阅读
 */
public class ActivityChooseSelection extends BaseActivity implements Fragment_Choose_Selection.OnChooseClickListener {

	private BeanComic ComicData;
	private Fragment_Choose_Selection fragChooseSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_selection);
		ComicData = (BeanComic) getIntent().getSerializableExtra("ComicData");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		fragChooseSelection = new Fragment_Choose_Selection();
		Bundle b = new Bundle();
		b.putBoolean("isNeedTopbar", true);
		b.putBoolean("isNeedChoose", false);
		b.putBoolean("isLightTheme", true);
		// The light theme and five columns set this screen's chooser apart from the one inside the
		// reader.
		b.putInt("numColumns", 5);
		b.putSerializable("ComicData", ComicData);
		fragChooseSelection.setArguments(b);
		// commitAllowingStateLoss lets the commit go through even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.selection_layout, fragChooseSelection, Fragment_Choose_Selection.TAG)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSelectionItemClick(int position) {
		Intent intent = new Intent(this, ActivityComicPlay.class);
		intent.putExtra("position", position);
		// pageHistory 0 opens the reader at the first page of the chosen episode.
		intent.putExtra("pageHistory", 0);
		intent.putExtra("ComicData", ComicData);
		// The fragment's own episode list is passed, so position indexes the same list in the
		// reader.
		intent.putExtra("ComicSerialData", fragChooseSelection.getComicSerialData());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
