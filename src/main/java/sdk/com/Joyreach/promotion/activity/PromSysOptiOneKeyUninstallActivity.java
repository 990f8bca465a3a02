/*
 * Lists the apps held in apkInfos and uninstalls the ones the user picks. Row taps and the
 * select-all box edit the SelectableAppAdapter selection, and the uninstall button copies it into
 * selectedPositions. With hasInstallPermission, a worker thread uninstalls each package silently
 * and posts its step index to uninstallHandler. The handler updates a progress dialog and, on -1,
 * drops the selected entries and rebuilds the list through refreshList. Without the permission,
 * PackageUtil.uninstallApp is called once per selected package. Selecting every app first asks for
 * confirmation.
 */
package sdk.com.Joyreach.promotion.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.adapter.SelectableAppAdapter;
import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;
import sdk.com.Joyreach.promotion.widget.PromOptionDialog;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.widget.CommonProgressDialog;

/**
 * 一键卸载已安装的apk
 */
public class PromSysOptiOneKeyUninstallActivity extends AbstractSysOptimizeActivity {
	private ListView appListView;

	private TextView titleView;
	private TextView installedCountView;
	private TextView roomSizeView;

	private CheckBox selectAllCheckBox;
	private Button uninstallButton;

	SelectableAppAdapter appAdapter;

	CommonProgressDialog progressDialog;
	PromOptionDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_sys_opti_one_key_uninstall_activity);

		backButton = (ImageButton) findViewById(R.id.jr_ibtn_title_left);
		titleView = (TextView) findViewById(R.id.jr_tv_title);
		installedCountView = (TextView) findViewById(R.id.jr_tv_installed_app_count);
		roomSizeView = (TextView) findViewById(R.id.jr_tv_room);
		progressLayout = (LinearLayout) findViewById(R.id.jr_ll_general_loading);
		appListView = (ListView) findViewById(R.id.jr_lv_apk_info_list);
		uninstallButton = (Button) findViewById(R.id.jr_btn_uninstall);
		selectAllCheckBox = (CheckBox) findViewById(R.id.jr_cb_select_all);

		titleView.setText(R.string.jr_one_key_uninstall);

		TextView emptyView = (TextView) findViewById(R.id.jr_tv_empt);
		emptyView.setText(R.string.jr_tip_no_enable_apks);
		appListView.setEmptyView(emptyView);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// appAdapter needs no null check here: rows exist only after refreshList has
				// created the adapter and attached it to the list.
				appAdapter.toggleSelection(position);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The adapter's current selection replaces this field. The worker thread and
				// uninstallHandler later read it by index, and each value is a position in apkInfos. Before
				// the list has loaded there is no adapter and nothing is selected.
				selectedPositions = appAdapter == null ? new ArrayList<Integer>() : appAdapter.getSelectedPositions();
				if (selectedPositions.size() == 0) {
					showToast(getString(R.string.jr_tip_no_one_choice));
				} else {
					// Selecting every listed app goes through the confirm dialog, while a partial
					// selection acts at once. For example, 5 of 5 selected asks first, but 4 of 5
					// does not.
					if (selectedPositions.size() == apkInfos.size()) {
						if (confirmDialog == null) {
							confirmDialog = new PromOptionDialog(PromSysOptiOneKeyUninstallActivity.this);
						}

						confirmDialog.show();
						confirmDialog.setTitleText(getString(R.string.jr_error_title));
						confirmDialog.setMessageText(getString(R.string.jr_tip_part_uninstall_all_apps));
						confirmDialog.setLeftClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								// The branch without permission shows no progress and never sends
								// -1, so apkInfos and the displayed list stay as they were.
								if (hasInstallPermission) {
									uninstallSilently();
								} else {
									for (Integer position : selectedPositions) {
										ApkInfo apkInfo = apkInfos.get(position);
										PackageUtil.uninstallApp(getApplicationContext(), apkInfo.getPackageInfo().packageName);
									}
								}
							}
						});

						confirmDialog.setRightClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
					} else {
						if (hasInstallPermission) {
							uninstallSilently();
						} else {
							for (Integer position : selectedPositions) {
								ApkInfo apkInfo = apkInfos.get(position);
								PackageUtil.uninstallApp(getApplicationContext(), apkInfo.getPackageInfo().packageName);
							}
						}
					}
				}
			}

			/**
             * 显示进度框并在后台线程中逐个卸载选中的应用
			 */
			private void uninstallSilently() {
				// An empty selection never starts the worker, so uninstallHandler receives no -1 and the
				// list is not refreshed.
				if (selectedPositions.size() != 0) {

					if (progressDialog == null) {
						progressDialog = new CommonProgressDialog(PromSysOptiOneKeyUninstallActivity.this);
						// The dialog is not cancelable, so it stays up while the worker runs.
						// uninstallHandler dismisses it on -1.
						progressDialog.setCancelable(false);
					}

					progressDialog.show();
					progressDialog.setTitleText("正在卸载");
					progressDialog.showIcon();
					// The worker runs off the UI thread and reports back only through
					// uninstallHandler messages, so views are touched only by the handler.
					new Thread(worker).start();
				}
			}
		});
		
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (appAdapter != null) {
					if (isChecked) {
						appAdapter.selectAll();
					} else {
						appAdapter.clearSelection();
					}
				}
			}
		});

		mode = 3;
		keepNewestVersion = true;
	}
	
	/**
	 * 用于记录需要卸载的应用在列表中的位置
	 */
	List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * The handler is built with the no-argument constructor while the activity is constructed, so
	 * it handles messages on the main looper. msg.what is either a worker step index or -1 for
	 * done.
	 */
	private Handler uninstallHandler = new Handler() {
						
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {				
				// Entries are removed by object, taken from a copy, so positions recorded against
				// the unchanged list stay valid while earlier entries disappear. Every selected
				// entry is dropped without checking whether its uninstall took effect.
				List<ApkInfo> snapshot = new ArrayList<ApkInfo>();
				snapshot.addAll(apkInfos);
				
				for (Integer index : selectedPositions) {					
					apkInfos.remove(snapshot.get(index));					
				}		
				snapshot.clear();
				
				refreshList();				
				progressDialog.dismiss();
			} else {
				// count is zero-based. With 3 apps selected, message 1 shows 2/3 and progress
				// (int)(2/3f*100) = 66, and the last step reaches 100.
				int count = msg.what;
				PackageManager pm = getPackageManager();
				ApkInfo apkInfo = apkInfos.get(selectedPositions.get(count));
				progressDialog.setMessage1("正在卸载'" + pm.getApplicationLabel(apkInfo.getPackageInfo().applicationInfo) + "', 请稍候...");
				progressDialog.setMessage2((count + 1) + "/" + selectedPositions.size());
				progressDialog.setProgress((int) ((float)(count + 1) / selectedPositions.size() * 100));
			}
		}
	};
	Runnable worker = new Runnable() {	
		@Override
		public void run() {
			for (int i = 0; i < selectedPositions.size(); i++) {
				Integer index = selectedPositions.get(i);
				// The step is posted before the uninstall call, so the dialog names the app now
				// being removed rather than the one just finished.
				uninstallHandler.sendEmptyMessage(i);
				ApkInfo apkInfo = apkInfos.get(index);
				PackageUtil.silentUninstall(apkInfo.getPackageInfo().packageName);
			}
			// The -1 message is sent only after the loop ends, and it triggers pruning and
			// dismissal of the progress dialog.
			uninstallHandler.sendEmptyMessage(-1);
		}
	};

	/* (non-Javadoc)
	 * @see sdk.com.Joyreach.promotion.activity.AbstractSysOptimizeActivity#refreshList()
	 */
	@Override
	protected final void refreshList() {
		installedCountView.setText("" + apkInfos.size());
		
		long fileSizeTotal = 0;
		for (ApkInfo apkInfo : apkInfos) {
			fileSizeTotal += apkInfo.getFileSize();
		}
		roomSizeView.setText(Formatter.formatFileSize(getApplicationContext(), fileSizeTotal));
		
		// Later calls clear the selection and uncheck select-all, because old positions would not
		// match the shortened list. If the box was checked, its listener clears the selection
		// again.
		if (appAdapter == null) {
			appAdapter = new SelectableAppAdapter(getApplicationContext());
		} else {
			appAdapter.clearSelection();
			selectAllCheckBox.setChecked(false);
		}
		
		appAdapter.setApps(apkInfos);
		
		if (appListView.getAdapter() == null) {
			appListView.setAdapter(appAdapter);
		} else {
			appAdapter.notifyDataSetChanged();
		}
	}
}
