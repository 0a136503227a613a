// Stand-in for the Youmi ad SDK's spot listener: the events the app handles.
package tj.zl.op.normal.spot;

public interface SpotListener {
	void onShowSuccess();

	void onShowFailed(int errorCode);

	void onSpotClosed();

	void onSpotClicked(boolean isWebPage);
}
