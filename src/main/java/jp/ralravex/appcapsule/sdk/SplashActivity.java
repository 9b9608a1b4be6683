/*
 * startHome opens the home activity only after all five flags are true: design ready, geo-push
 * loaded, onUuDataPosted, push-open result and pass code posted. Each callback sets its flag and
 * calls startHome, so the signals may arrive in any order. isSplashBlocked starts one download per
 * uncached image. SplashHandler then removes each finished URL from downloadList, and the last one
 * triggers cleanup and onDataReady. Notification channels are registered in onCreate and
 * updateData runs in onStart.
 */
package jp.ralravex.appcapsule.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.ralravex.appcapsule.sdk.data.PushOpen;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.FileDownloadTask;

// Waits until every startup step has finished, then opens the home screen.
// Missing images are downloaded first and unused cached images are deleted.
public class SplashActivity extends BaseSplashActivity implements FileDownloadTask.DownloadCallback {
	private SplashHandler handler = new SplashHandler(this);
	private Boolean designUpdated = false;
	private Boolean geoPushLoaded = false;
	private Boolean uuPosted = false;
	private Boolean pushOpened = false;
	private Boolean lastStepDone = false;

	private FileDownloadTask downloadTask;
	private List<FileDownloadTask> downloadTasks = new ArrayList<FileDownloadTask>();
	private List<String> downloadList;
	private List<String> imageUrls = new ArrayList<String>();
	private PushOpen pushOpen;

	@Override
	public void startHome() {
		// Calls made before the last flag is set return here doing nothing. For example, if
		// onDataReady arrives last, only its call builds the intent, starts home and finishes the
		// splash.
		if (designUpdated && geoPushLoaded && uuPosted && pushOpened && lastStepDone) {
			AppUtils.logVerbose("ACSplashActivity startHome");
			// The home activity class is looked up by the name "HomeActivity".
			Intent intent = new Intent(this, AppUtils.loadClassByName(this, "HomeActivity"));
			// Notification landing fields are copied only when handlePushOpenResult supplied a
			// non-null result.
			if (pushOpen != null) {
				intent.putExtra("notificationLandingType", pushOpen.getLandingType());
				intent.putExtra("notificationPageId", pushOpen.getPageId());
				intent.putExtra("notificationAreaId", pushOpen.getAreaId());
				intent.putExtra("notificationCategoryId", pushOpen.getCategoryId());
				intent.putExtra("notificationShopId", pushOpen.getShopId());
				intent.putExtra("notificationItemId", pushOpen.getItemId());
				intent.putExtra("notificationPageTitle", pushOpen.getPageTitle());
			}
			// The geofence that fired is removed by the home screen (GeofenceActivity.processGeofences).
			intent.putExtra("notificationId", getIntent().getStringExtra("notificationId"));
			// device_change_update_message is forwarded only when the splash intent has extras
			// holding it.
			if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("device_change_update_message") != null) {
				intent.putExtra("device_change_update_message", this.getIntent().getExtras().getString("device_change_update_message"));
			}
			startActivity(intent);
			overridePendingTransition(AppResources.AnimIds.fade_in, AppResources.AnimIds.fade_out);
			finish();
		}

	}

	@Override
	public void handlePushOpenResult(PushOpen result) {
		AppUtils.logVerbose("ACSplashActivity postPushOpenedEnd");
		pushOpened = true;
		pushOpen = result;
		startHome();
	}

	// Called when an image download finishes; hands the result to the handler
	@Override
	public void onDownloadResult(String[] result) {
		// The result array is wrapped in message 0 and handled later on the looper the handler was
		// created on, the one that built the activity.
		Bundle bundle = new Bundle();
		bundle.putStringArray("result", result);
		Message msg = new Message();
		msg.what = 0;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onDataReady() {
		designUpdated = true;
		startHome();
		AppUtils.logVerbose("ACSplashActivity updateDesignEnd");

	}

	@Override
	public void onGeoPushFinished() {
		geoPushLoaded = true;
		startHome();
		AppUtils.logVerbose("ACSplashActivity getGeoPushDataEnd");

	}

	@Override
	public void onUuDataPosted() {
		AppUtils.logVerbose("ACSplashActivity postUUDataEnd");
		uuPosted = true;
		startHome();
	}

	@Override
	public void onPassCodePosted() {
		lastStepDone = true;
		startHome();
	}

	@Override
	public Boolean isSplashBlocked() {
		AppUtils.logVerbose("ACSplashActivity needUpdateImages");
		// The application's image URLs are copied into imageUrls, which both getUncachedImages and
		// deleteStaleImages read.
		imageUrls.addAll(((CapsuleApplication) getApplication()).getImageUrls());
		downloadList = getUncachedImages();
		AppUtils.logVerbose("ACSplashActivity UpdateImagesSize:" + downloadList.size());
		if (downloadList != null && downloadList.size() != 0) {
			for (String url : downloadList) {
				AppUtils.logVerbose("ACSplashActivity downloadTaskList:" + url);
				// downloadTasks keeps every started task, and onDestroy cancels them all.
				downloadTask = new FileDownloadTask(this, url);
				downloadTasks.add(downloadTask);
				downloadTask.execute();
			}
			// true keeps the splash blocked until the handler sees every download finish. false
			// means all images are cached, so stale files are cleared right away.
			return true;
		} else {
			deleteStaleImages();
			return false;
		}
	}

	public List<String> getUncachedImages() {
		List<String> uncachedImages = new ArrayList<String>();
		for (String url : imageUrls) {
			// An image counts as cached when a file with the name from AppUtils.getCacheFileName
			// exists.
			String filename = AppUtils.getCacheFileName(url);
			if (!AppUtils.fileExists(filename, this)) {
				uncachedImages.add(url);
			}
		}
		return uncachedImages;
	}

	public void deleteStaleImages() {
		String savedStampCardImgName = prefs.getString("savedStampCardImgName", "");
		String savedStampCardIconName = prefs.getString("savedStampCardIconName", "");
		List<String> usedImages = new ArrayList<String>();
		for (String url : imageUrls) {
			usedImages.add(AppUtils.getCacheFileName(url));
		}
		// Every file in the files directory whose name is not a current cache name, a saved
		// stamp card name, the design or the crash log is deleted.
		for (File file : getFilesDir().listFiles()) {
			if (!usedImages.contains(file.getName()) && !file.getName().equals(savedStampCardImgName)
					&& !file.getName().equals(savedStampCardIconName)
					&& !file.getName().equals("design.xml") && !file.getName().equals("crash_log.txt")) {
				AppUtils.logError("ACSplashActivity deleteOldImages:" + file.getName());
				file.delete();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Notification channels exist only from Android O, and creating a channel whose id already
		// exists does not add a second one, so repeating this on each launch leaves two channels.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "updates";
			CharSequence channelName = "更新情報";
			int importance = NotificationManager.IMPORTANCE_HIGH;

			// 通知チャンネルインスタンス生成
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(channel);

			channelId = "geopush";
			channelName = "ジオプッシュ";
			importance = NotificationManager.IMPORTANCE_HIGH;

			// 通知チャンネルインスタンス生成
			channel = new NotificationChannel(channelId, channelName, importance);
			mNotificationManager.createNotificationChannel(channel);
		}

	}

	@Override
	protected void onDestroy() {
		for (FileDownloadTask task : downloadTasks) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.logVerbose("ACSplashActivity");
		// updateData is called on every onStart, not only on the first creation.
		updateData();

	}

	private class SplashHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages wait, and messages
		 * arriving after that are dropped.
		 */
		private final WeakReference<SplashActivity> activityRef;

		public SplashHandler(SplashActivity activity) {
			this.activityRef = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				// sent from onDownloadResult
				case 0:
					String[] result = msg.getData().getStringArray("result");
					// A missing result or list still ends the image step: the next update is
					// scheduled and onDataReady sets the design flag.
					if (result == null || result.length == 0 || downloadList == null) {
						activity.scheduleNextUpdate();
						activity.onDataReady();
						break;
					}
					// result[0] is looked up in downloadList so that entry can be removed. For
					// example, three downloads leave sizes 2, 1 and 0, and only the third result
					// runs cleanup, scheduling and onDataReady.
					int j = downloadList.indexOf(result[0]);

					AppUtils.logVerbose("ACSplashActivity downloadTaskFinish:" + result[0]);
					downloadList.remove(j);
					if (downloadList.size() == 0) {
						activity.deleteStaleImages();
						activity.scheduleNextUpdate();
						activity.onDataReady();
					}
					break;
			}
		}
	}

}
