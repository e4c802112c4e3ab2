/*
 * Handles updates in an order the calls must follow: checkUpdate parses the server's version
 * record and saves its download address in downUrl, downloadPackage later reads that field, and
 * update starts the installer service. A volatile isCanceled flag, set by cancelDownload and reset
 * by each downloadPackage, links the caller's thread to the download loop. Every result reaches
 * UpdateCallback through the main-looper handler.
 */
package com.evvevex.homedisk.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.evvevex.homedisk.SysApp;
import com.evvevex.homedisk.services.InstallSelfService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序更新管理类: checks the server's version, downloads the package to
 * LOCAL_ROOT_FLODER/updateTV.apk and hands it to InstallSelfService. The network work runs on
 * the app's executor; every callback runs on the UI thread.
 */
public class UpdateManager {

	/**
	 * netError reports only failures of the version check; download failures arrive through
	 * downloadCompleted with false and a message.
	 */
	public interface UpdateCallback {
		void netError();

		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		void downloadProgressChanged(int progress);

		void downloadCanceled();

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);
	}

	private Context mContext;
	private SysApp app;
	private UpdateCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	// 服务器上新版本的下载地址
	private String downUrl;
	/**
	 * volatile so the worker thread sees a cancel set from another thread at its next loop check.
	 */
	private volatile boolean isCanceled = false;

	public UpdateManager(Context context, UpdateCallback callback) {
		this.mContext = context;
		this.app = (SysApp) context.getApplicationContext();
		this.callback = callback;
	}

	/**
	 * 检查更新: GET UPDATE_CHECK_URL, answered by {"version_code","version_name","info","url"}.
	 */
	public void checkUpdate() {
		app.LIMITED_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.GET_REQUEST_TIMEOUT_TIME);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, app.GET_REQUEST_TIMEOUT_TIME);
				try {
					HttpResponse response = client.execute(new HttpGet(app.UPDATE_CHECK_URL));
					// A status other than 200 ends the check with netError, without parsing the
					// body or changing downUrl.
					if (response.getStatusLine().getStatusCode() != 200) {
						postNetError();
						return;
					}
					JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					int versionCode = jo.getInt("version_code");
					final String updateInfo = jo.getString("version_name") + "\n" + jo.getString("info");
					// downUrl is saved even when no update is found, and before the local version
					// lookup, which can still fail afterwards.
					downUrl = jo.getString("url");
					int localVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// The server code must be strictly greater: a server at 12 and a local build
					// at 12 gives false.
					final boolean hasUpdate = versionCode > localVersionCode;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.checkUpdateCompleted(hasUpdate, updateInfo);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					postNetError();
				} catch (JSONException e) {
					e.printStackTrace();
					postNetError();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					postNetError();
				}
			}
		});
	}

	private void postNetError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.netError();
			}
		});
	}

	/**
	 * 下载新版本到 LOCAL_ROOT_FLODER/DOWN_APK_FILENAME，进度为0-100
	 */
	public void downloadPackage() {
		// Reset here so a cancel left over from an earlier download does not stop this one at
		// once.
		isCanceled = false;
		app.LIMITED_TASK_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File apkFile = new File(app.LOCAL_ROOT_FLODER, app.DOWN_APK_FILENAME);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, app.REQUEST_TIMEOUT_TIME);
				try {
					HttpResponse response = client.execute(new HttpGet(downUrl));
					int code = response.getStatusLine().getStatusCode();
					if (code != 200) {
						postCompleted(false, "HTTP " + code);
						return;
					}
					HttpEntity entity = response.getEntity();
					// getContentLength gives -1 when the server sends no length; then no progress
					// is posted, only the final result.
					long length = entity.getContentLength();
					// Creates the download folder if needed, so opening the FileOutputStream does
					// not fail for a missing directory.
					apkFile.getParentFile().mkdirs();
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					long count = 0;
					int lastProgress = -1;
					int len;
					// The flag is checked before each read, so after a cancel at most the block
					// already read is written before the loop stops.
					while (!isCanceled && (len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						if (length > 0) {
							// Example: 4,096,000 of 8,192,000 bytes gives 50; count is a long, so
							// count * 100 stays exact, and a post is made only when the whole
							// percent changes.
							final int progress = (int) (count * 100 / length);
							if (progress != lastProgress) {
								lastProgress = progress;
								handler.post(new Runnable() {
									@Override
									public void run() {
										callback.downloadProgressChanged(progress);
									}
								});
							}
						}
					}
					fos.close();
					is.close();
					// A cancelled download leaves a partial file, so it is deleted before
					// downloadCanceled is posted.
					if (isCanceled) {
						apkFile.delete();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.downloadCanceled();
							}
						});
					} else {
						postCompleted(true, "");
					}
				} catch (IOException e) {
					e.printStackTrace();
					// The partial file is removed; String.valueOf turns a null exception message
					// into the text "null".
					apkFile.delete();
					postCompleted(false, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	/**
	 * Every download outcome except a cancel ends here, delivered on the main thread.
	 */
	private void postCompleted(final boolean sucess, final CharSequence errorMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.downloadCompleted(sucess, errorMsg);
			}
		});
	}

	/**
	 * 取消下载
	 */
	public void cancelDownload() {
		// Only sets the flag; the worker notices it at its next loop check or right after the
		// loop, then deletes the file and posts downloadCanceled.
		isCanceled = true;
	}

	/**
	 * 安装下载好的新版本
	 */
	public void update() {
		mContext.startService(new Intent(mContext, InstallSelfService.class));
	}
}
