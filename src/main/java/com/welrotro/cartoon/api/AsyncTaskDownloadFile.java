/*
 * Downloads one URL into a file inside a save directory on an AsyncTask, and reports progress and
 * the outcome through a status-bar notification (notifyFlag 1), through a caller's Handler
 * (notifyFlag 2), or with a Toast for errors otherwise. The constructor creates the notification.
 * setLocalFilePath and setHandlerNotify must be called before execute. onPreExecute falls back to
 * the public Downloads folder when no path is set. doInBackground checks the name, skips existing
 * files and streams the body. onPostExecute opens the file or updates the notification. An empty
 * error string means success.
 */
package com.welrotro.cartoon.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.OpenFiles;
import com.welrotro.cartoon.util.UtilNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载附件，或者创建线程下载安装包 Activity ctx，要记得传this ; String fileName 保存的文件名称
 * String downloadUrl 下载地址 ; int size 文件大小，单位是B,可以是0 ; int notifyFlag 是否显示通知，1使用通知栏，2取一个
 * Handler ; int overType 下载完成后是否打开对应的文件。1，不自动打开。2，直接打开
 */
public class AsyncTaskDownloadFile extends AsyncTask<String, Integer, String> {

	/**
	 * Codes sent to handlerNotify when notifyFlag is 2: MSG_START before the transfer, MSG_PROG
	 * with arg1 100 and arg2 the percent, MSG_OVER_SUCC with the file path as obj, and
	 * MSG_OVER_ERROR with no payload.
	 */
	public static final int MSG_START = 10;
	public static final int MSG_PROG = 11;
	public static final int MSG_OVER_SUCC = 12;
	public static final int MSG_OVER_ERROR = 13;

	private Activity ctx;
	private UtilNotification mNotify = null;
	private String originalname = "";
	private String downloadUrl = "";
	private String localFilePath = "";
	/**
	 * lastPourcent lets progress be published only when the whole-number percent rises, so there
	 * are at most about 100 updates however many chunks arrive.
	 */
	private int currentPourcent = 0;
	private int lastPourcent = 0;
	private int notifyFlag;
	private int notifyID;
	private int overType;
	private Handler handlerNotify;

	/**
	 * Must be set before execute. With notifyFlag 2 and no handler, progress and success are
	 * dropped, and an error falls through to the Toast.
	 */
	public void setHandlerNotify(Handler handler) {
		this.handlerNotify = handler;
	}

	public AsyncTaskDownloadFile(Activity ctx, String fileName,
			String downloadUrl, int size, int notifyFlag, int overType) {
		this.ctx = ctx;
		this.originalname = fileName;
		this.downloadUrl = downloadUrl;
		this.notifyFlag = notifyFlag;
		this.overType = overType;
		// Combines Common.getRandom(3) with the download notification id NFID_DOWN to form this
		// task's notification id, which removeNotify uses later.
		notifyID = Integer.valueOf(Common.getRandom(3)) + UtilNotification.NFID_DOWN;
		String notifyMsg = "下载中";
		if (size > 0) {
			notifyMsg += "(总大小：" + Common.convertSize(size) + ")";
		}
		// The notification is built and put into progress state in the constructor, so it shows
		// before the task runs.
		if (notifyFlag == 1) {
			mNotify = new UtilNotification(ctx, originalname, notifyMsg,
					notifyID, null, null, null);
			mNotify.setProgressStart();
		}
	}

	/**
	 * Takes effect only if set before execute, because onPreExecute fills in the default only when
	 * this is empty.
	 */
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	@Override
	protected void onPreExecute() {
		// mkdir creates only the last folder, so a missing parent leaves the directory absent.
		if (TextUtils.isEmpty(localFilePath)) {
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!path.exists()) {
				path.mkdir();
			}
			localFilePath = path.getPath();
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		File file = new File(localFilePath, originalname);
		// Canonical resolution rejects names such as "../x" that would land outside the save
		// directory.
		if (!isInsideLocalPath(file)) {
			return "文件名无效";
		}
		// An existing file counts as already downloaded: the empty result makes onPostExecute open
		// or report it, and no MSG_START is sent.
		if (file.exists()) {
			return "";
		}
		if (notifyFlag == 2 && handlerNotify != null) {
			handlerNotify.sendEmptyMessage(MSG_START);
		}
		String err = downloadFilesGetFile();
		if (!TextUtils.isEmpty(err)) {
			file.delete(); // 未下完的文件不留，否则下次当作已下载
		}
		return err;
	}

	@Override
	protected void onPostExecute(String err) {
		if (TextUtils.isEmpty(err)) {
			File file = new File(localFilePath, originalname);
			if (file.exists() && file.isFile()) {
				Message msg;
				// overType 2 drops the notification and opens the file at once. Any other value
				// turns the notification into "下载完毕" with an intent that opens the file.
				if (overType == 2) {
					if (notifyFlag == 1) {
						mNotify.removeNotify(notifyID);
					} else if (notifyFlag == 2 && handlerNotify != null) {
						msg = handlerNotify.obtainMessage(MSG_OVER_SUCC,
								file.getPath());
						handlerNotify.sendMessage(msg);
					}
					ctx.startActivity(new OpenFiles().open(ctx, file));
				} else {
					if (notifyFlag == 1) {
						mNotify.setProgressOver("下载完毕",
								new OpenFiles().open(ctx, file));
					} else if (notifyFlag == 2 && handlerNotify != null) {
						msg = handlerNotify.obtainMessage(MSG_OVER_SUCC,
								file.getPath());
						handlerNotify.sendMessage(msg);
					}
				}
			}
		} else {
			// The null check covers the error path when the notification was never created.
			if (notifyFlag == 1 && mNotify != null) {
				mNotify.setProgressOver("下载出错了：" + err, null, null);
			} else if (notifyFlag == 2 && handlerNotify != null) {
				handlerNotify.sendEmptyMessage(MSG_OVER_ERROR);
			} else {
				Toast.makeText(ctx, "下载出错了：" + err, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (notifyFlag == 1) {
			// values[0] is a percent out of a maximum of 100.
			mNotify.setProgress(100, values[0]);
		} else if (notifyFlag == 2 && handlerNotify != null) {
			Message msg = handlerNotify.obtainMessage(MSG_PROG, 100,
					values[0].intValue());
			handlerNotify.sendMessage(msg);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// 判断文件是否位于保存目录之内
	private boolean isInsideLocalPath(File file) {
		try {
			// Adding a trailing separator stops "/a/b" from accepting "/a/bc/x". Example: base
			// /sdcard/Download with name "../x" resolves to /sdcard/x, which fails the prefix
			// test. An IOException counts as outside.
			String base = new File(localFilePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 下载文件的公共方法，返回错误信息,如果是"", 下载正常完毕
	private String downloadFilesGetFile() {
		String errorStr = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout 8 s; a read that waits 30 s for data fails.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(downloadUrl);
			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			Log.i("getStatusCode()", "------->" + code);
			// Only 200 and 201 are accepted; any other status gives "接口出错了" and writes nothing.
			if (code >= 200 && code <= 201) {
				final HttpEntity resEntity = response.getEntity();
				// An unknown length comes back as -1, and the len > 0 test then turns off progress
				// reporting.
				int len = (int) resEntity.getContentLength(); // 获取文件大小
				InputStream is = resEntity.getContent();
				// A null stream writes nothing and still returns "", so onPostExecute finds no
				// file and does nothing.
				if (is != null) {
					File file = new File(localFilePath, originalname);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] tmp = new byte[1024];
					int pros = 0;
					int ch;
					while ((ch = is.read(tmp)) != -1) {
						fos.write(tmp, 0, ch);
						// Cancellation is checked after each chunk is written. The non-empty error
						// then makes doInBackground delete the partial file.
						if (isCancelled()) {
							errorStr = "已取消";
							break;
						}
						if (len > 0) {
							pros += ch;
							// Example: pros 512 of len 2048 gives 0.25 * 100 = 25.
							currentPourcent = (int) ((((float) pros) / len) * 100);
							if (currentPourcent > lastPourcent) {
								// 这里呼唤onProgressUpdate(P… values)方法
								this.publishProgress(currentPourcent);
								lastPourcent = currentPourcent;
								Log.i("wocaonima", "-----" + pros + "---"
										+ currentPourcent + "%");
							}
						}
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}
				}
			} else {
				errorStr = "接口出错了";
			}
		} catch (ClientProtocolException ce) {
			errorStr = "客户端协议异常";
		} catch (IOException io) {
			errorStr = "无法连接服务端";
		} catch (Exception e) {
			errorStr = "网络异常";
		}
		return errorStr;
	}

}
