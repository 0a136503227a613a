package com.welrotro.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welrotro.cartoon.util.InterfaceBaseFragment;

/**
 * 子类在onCreateView中调initView，视图建好后initData
 */
public abstract class BaseFragment extends Fragment implements InterfaceBaseFragment, View.OnClickListener {

	private ProgressDialog mProgressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public void showProgressDialog(String msg) {
		if (getActivity() == null)
			return;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
