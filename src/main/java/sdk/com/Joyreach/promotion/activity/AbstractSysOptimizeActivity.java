/*
 * Loads a list of ApkInfo entries on a background AsyncTask and hands it to the subclass through
 * refreshList. taskType picks the task: 0 lists installed packages (mode 3) or parses every .apk
 * under /mnt and reports once at the end, while 1 walks /mnt and posts each match as it is found.
 * mode filters archives by whether their package is installed, and keepNewestVersion collapses
 * duplicates in the first task. onResume starts a task, or shows PromGlobalState.pendingApks when
 * scanOnResume is false; onPause cancels it. Subclasses must assign progressLayout before resume,
 * since each task shows it in onPreExecute.
 */
package sdk.com.Joyreach.promotion.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.com.Joyreach.activity.AbstractActivity;
import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.util.FileUtils;
import sdk.com.Joyreach.util.PackageUtil;

public abstract class AbstractSysOptimizeActivity extends AbstractActivity {
	/**
	 * Set in onCreate from whether INSTALL_PACKAGES is granted to this app or its caller.
	 */
	protected boolean hasInstallPermission = false;

	protected ArrayList<ApkInfo> apkInfos = new ArrayList<ApkInfo>();

	private Handler handler = new Handler();

	protected ImageButton backButton;

	protected LinearLayout progressLayout;

	/**
	 * Set true by onPostExecute of either task, or at once when onResume shows the pending
	 * entries.
	 */
	protected boolean scanFinished = false;

	/**
	 * Set true when a task starts; clearing it makes both archive scans skip every file not yet
	 * parsed.
	 */
	protected boolean scanning = true;

	protected boolean scanOnResume = true;

	/**
	 * In InstalledLoadTask, mode 3 lists installed packages. For archives, 1 keeps those whose
	 * package is not installed and 2 those whose package is; any other value keeps every parsed
	 * archive.
	 */
	protected int mode = 0;
	protected InstalledLoadTask installedLoadTask;
	protected ApkScanTask apkScanTask;
	/**
	 * 0 starts InstalledLoadTask and 1 starts ApkScanTask; any other value starts nothing.
	 */
	protected int taskType = 0;
	/**
	 * Only InstalledLoadTask reads this, in modes 1 and 2, keeping one entry per package with the
	 * highest versionCode.
	 */
	protected boolean keepNewestVersion = false;
	
	/**
	 * A new task is built on each call because an AsyncTask instance can run only once.
	 */
	protected final void startTask(){
		if(taskType==0){
			installedLoadTask = new InstalledLoadTask();
			installedLoadTask.execute((Void) null);
		}else if(taskType==1){
			apkScanTask = new ApkScanTask();
			apkScanTask.execute((Void) null);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hasInstallPermission = (checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a scan, the list is rebuilt from the shared pending entries and shown at once.
		if (scanOnResume) {
			startTask();
		} else {
			scanFinished = true;
			apkInfos.clear();
			apkInfos.addAll(PromGlobalState.pendingApks);
			refreshList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled task gets onCancelled instead of onPostExecute, and its loops and posted
		// entries check isCancelled, so its results never reach apkInfos or refreshList. The field
		// is cleared so the next resume starts a new task.
		if (installedLoadTask!=null && !installedLoadTask.isCancelled()) {
			installedLoadTask.cancel(true);
			installedLoadTask = null;
		}
		if (apkScanTask!=null && !apkScanTask.isCancelled()) {
			apkScanTask.cancel(true);
			apkScanTask = null;
		}
	}

	protected abstract void refreshList();

	@Override
	protected final void exitApp() {
	}

	/**
	 * Fills apkInfos in doInBackground and calls refreshList once in onPostExecute, so nothing
	 * shows until the whole load ends.
	 */
	final class InstalledLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected final void onPreExecute() {
			scanning = true;
			apkInfos.clear();
			// progressLayout must already be assigned by the subclass.
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected final Void doInBackground(
				Void... params) {
			long startTime = System.currentTimeMillis();
			if (mode == 3) {
				List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(
						PackageManager.GET_UNINSTALLED_PACKAGES);

				for (PackageInfo packageInfo : packageInfos) {
					// This uses continue rather than break, so after a cancel the loop just runs
					// out its remaining items.
					if (isCancelled()) {
						continue;
					}
					// skip system apps that were never updated, and this app itself
					if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
							&& (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || packageInfo.packageName
									.equals(getPackageName()))) {
						continue;
					}
					// Reaching here means the package is a user app or an updated system app other
					// than this one; its size is that of the installed archive at sourceDir.
					ApkInfo apkInfo = new ApkInfo();
					apkInfo.setPackageInfo(packageInfo);
					String sourceDir = packageInfo.applicationInfo.sourceDir;
					apkInfo.setFileSize(new File(sourceDir).length());
					apkInfos.add(apkInfo);
				}
			} else {
				ArrayList<File> allApks = new ArrayList<File>();
				// Every .apk path under /mnt is collected before any of them is parsed.
				FileUtils.findFiles(allApks, new File("/mnt"), ".apk");
				PackageManager pm = getPackageManager();
				// Maps a package name to its index in apkInfos. position tracks the next index and
				// equals the list size, because in modes 1 and 2 an entry is only appended
				// together with a put.
				Map<String, Integer> indexByPackage = new HashMap<String, Integer>();
				int position = 0;
				for (File file : allApks) {
					// Once scanning is false or the task is cancelled, the remaining files are
					// skipped without being parsed.
					if (!scanning || isCancelled()) {
						continue;
					}
					PackageInfo packageInfo = PackageUtil.getArchiveInfo(pm, file);
					if (packageInfo != null) {
						ApkInfo apkInfo = new ApkInfo();
						// The parsed info is pointed at the archive file itself.
						packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
						packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
						apkInfo.setPackageInfo(packageInfo);
						apkInfo.setSavedPath(file.getAbsolutePath());
						apkInfo.setFileSize(file.length());
						switch (mode) {
						case 1:
							if (PackageUtil.findInstalledPackage(getApplicationContext(),
									packageInfo.packageName) == null) {
								boolean addPending = true;
								// Example with v3 and then v5 of one package: v3 is stored at
								// index 0, v5 finds index 0 and replaces it, and a later v4 is
								// dropped. On an equal versionCode the first file found stays.
								if (keepNewestVersion) {
									Integer index = indexByPackage.get(packageInfo.packageName);
									if (index != null) {
										ApkInfo apk = apkInfos.get(index);
										if (packageInfo.versionCode > apk.getPackageInfo().versionCode) {
											// replace in place so the stored positions stay valid
											apkInfos.set(index, apkInfo);
										}
										addPending = false;
									}
								}
								if (addPending) {
									apkInfos.add(apkInfo);
									indexByPackage.put(packageInfo.packageName, position);
									position++;
								}
							}
							break;
						case 2:
							// Same as mode 1, but for packages that are installed.
							if (PackageUtil.findInstalledPackage(getApplicationContext(),
									packageInfo.packageName) != null) {
								boolean addPending = true;
								if (keepNewestVersion) {
									Integer index = indexByPackage.get(packageInfo.packageName);
									if (index != null) {
										ApkInfo apk = apkInfos.get(index);
										if (packageInfo.versionCode > apk.getPackageInfo().versionCode) {
											// replace in place so the stored positions stay valid
											apkInfos.set(index, apkInfo);
										}
										addPending = false;
									}
								}
								if (addPending) {
									apkInfos.add(apkInfo);
									indexByPackage.put(packageInfo.packageName, position);
									position++;
								}
							}
							break;
						default:
							// Duplicates are kept here, and indexByPackage is not updated.
							apkInfos.add(apkInfo);
							break;
						}
					}
				}
				// Logs how many milliseconds the /mnt scan took.
				Log.e("AbstractActivity", (System.currentTimeMillis() - startTime) + "");
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void param) {
			scanFinished = true;
			// In mode 1 the progress layout is left visible.
			if (mode != 1) {
				progressLayout.setVisibility(View.GONE);
			}
			Log.e("AbstractActivity", "apkInfos.size()=" + apkInfos.size());
			refreshList();
		}
	}

	/**
	 * Walks /mnt recursively and posts each match to the UI thread, which adds it to apkInfos and
	 * calls refreshList, so entries show up during the scan. onPostExecute only hides the progress
	 * layout.
	 */
	final class ApkScanTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected final void onPreExecute() {
			scanning = true;
			apkInfos.clear();
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected final Void doInBackground(
				Void... params) {
			scanDirectory(new File("/mnt"), ".apk");
			return null;
		}

		@Override
		protected final void onPostExecute(Void param) {
			scanFinished = true;
			// A posted entry may already have hidden it.
			if (progressLayout.getVisibility() == View.VISIBLE) {
				progressLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Recurses depth-first through dir. A blank suffix returns at once, and names are matched
		 * case-insensitively, so .APK also counts.
		 */
		private void scanDirectory(File dir, String endWith) {
			if (TextUtils.isEmpty(endWith.trim())) return;
			final PackageManager pm = getPackageManager();
			try {
				// listFiles gives null when dir is not a directory or cannot be read, and that
				// level is then skipped.
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						// Checked for each entry, so clearing scanning or cancelling also stops
						// descent into further subdirectories.
						if (scanning && !isCancelled()) {
							if (file.isFile()) {
								if (file.getName().toLowerCase().endsWith(endWith.toLowerCase())) {
									PackageInfo packageInfo = PackageUtil.getArchiveInfo(pm, file);

									if (packageInfo != null) {
										Log.e("AbstractActivity", "packageInfo=" + packageInfo.packageName);
										final ApkInfo apkInfo = new ApkInfo();
										packageInfo.applicationInfo.sourceDir = file.getAbsolutePath();
										packageInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
										apkInfo.setPackageInfo(packageInfo);
										apkInfo.setSavedPath(file.getAbsolutePath());
										apkInfo.setFileSize(file.length());
										// keepNewestVersion is not applied here, so each parsed
										// archive that passes the filter is posted.
										switch (mode) {
										case 1:
											if (PackageUtil.findInstalledPackage(getApplicationContext(),
													packageInfo.packageName) == null) {
												// The handler was created with the activity, so this
												// runnable runs on that thread rather than the
												// background one: only that thread changes apkInfos,
												// which the list reads. An entry of a cancelled task is
												// dropped.
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (isCancelled()) {
															return;
														}
														apkInfos.add(apkInfo);
														if (progressLayout.getVisibility() == View.VISIBLE) {
															progressLayout.setVisibility(View.GONE);
														}
														refreshList();
													}
												});

											}
											break;
										case 2:
											if (PackageUtil.findInstalledPackage(getApplicationContext(),
													packageInfo.packageName) != null) {
												Log.e("AbstractActivity", "packageInfo11=" + packageInfo.packageName);
												handler.post(new Runnable() {
													@Override
													public void run() {
														if (isCancelled()) {
															return;
														}
														apkInfos.add(apkInfo);
														if (progressLayout.getVisibility() == View.VISIBLE) {
															progressLayout.setVisibility(View.GONE);
														}
														refreshList();
													}
												});

											}
											break;
										default:
											handler.post(new Runnable() {
												@Override
												public void run() {
													if (isCancelled()) {
														return;
													}
													apkInfos.add(apkInfo);
													if (progressLayout.getVisibility() == View.VISIBLE) {
														progressLayout.setVisibility(View.GONE);
													}
													refreshList();
												}
											});

											break;
										}
									}
								}
							} else {
								scanDirectory(file, endWith);
							}
						}
					}
				}
			} catch (Exception e) {
				// Each level catches its own exceptions, so a failure ends only the rest of that
				// directory while the caller's loop goes on.
				e.printStackTrace();
			}
		}
	}

}
