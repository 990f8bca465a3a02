/*
 * Screen that lists APK files not yet installed, with their count and total size, and opens the
 * system installer for each one the user selects. onCreate binds the views and listeners and sets
 * the inherited scan settings. refreshList, an override of the base class hook, drops packages
 * that are already installed, saves the list to PromGlobalState and rebinds the adapter.
 */
package sdk.com.Joyreach.promotion.activity;

import android.os.Bundle;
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
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.util.PackageUtil;

/**
 * 一键安装：列出未安装的apk安装包（同一包名只留最新版本），安装选中的
 */
public class PromSysOptiOneKeyInstallActivity extends AbstractSysOptimizeActivity {
	private ListView appListView;
	private TextView apkCountView;
	private TextView roomSizeView;
	private CheckBox selectAllCheckBox;
	private Button installButton;

	SelectableAppAdapter appAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_sys_opti_one_key_install_activity);

		backButton = (ImageButton) findViewById(R.id.jr_ibtn_title_left);
		TextView titleView = (TextView) findViewById(R.id.jr_tv_title);
		apkCountView = (TextView) findViewById(R.id.jr_tv_apk_count);
		roomSizeView = (TextView) findViewById(R.id.jr_tv_room);
		progressLayout = (LinearLayout) findViewById(R.id.jr_ll_general_loading);
		appListView = (ListView) findViewById(R.id.jr_lv_apk_info_list);
		installButton = (Button) findViewById(R.id.jr_btn_install);
		selectAllCheckBox = (CheckBox) findViewById(R.id.jr_cb_select_all);

		titleView.setText(R.string.jr_one_key_install);
		TextView emptyView = (TextView) findViewById(R.id.jr_tv_empt);
		emptyView.setText(R.string.jr_tip_no_enable_apks);
		appListView.setEmptyView(emptyView);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks need list rows, which exist only after refreshList has set the adapter,
				// so appAdapter is non-null here.
				appAdapter.toggleSelection(position);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		installButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the first refresh there is no adapter, so the selection is empty and the
				// no-choice toast is shown.
				List<Integer> selectedPositions = appAdapter == null ? new ArrayList<Integer>() : appAdapter.getSelectedPositions();
				if (selectedPositions.size() == 0) {
					showToast(getString(R.string.jr_tip_no_one_choice));
				} else {
					for (Integer position : selectedPositions) {
						// Positions index apkInfos because that list was last given to the adapter
						// in refreshList.
						ApkInfo apkInfo = apkInfos.get(position);
						// Each selected package opens its own installer screen, with one call per
						// APK.
						PackageUtil.openApkInstaller(getApplicationContext(), apkInfo.getSavedPath(),
								apkInfo.getPackageInfo().packageName, apkInfo.getPackageInfo().versionCode);
					}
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

		mode = 1;
		taskType = 0;
		keepNewestVersion = true;
		// 已扫描过（从安装界面返回）时不再扫描，用保存的列表重建
		scanOnResume = (PromGlobalState.pendingApks == null);
	}

	/**
	 * 去掉已经安装了的，保存列表供返回时重建，刷新列表（模式1时扫描任务不隐藏进度，这里隐藏）
	 */
	@Override
	protected final void refreshList() {
		// Walking backward means removing index i never shifts an index still to be checked. With
		// 3 items, removing index 2 leaves indexes 0 and 1 where they were.
		for (int i = apkInfos.size() - 1; i >= 0; i--) {
			if (PackageUtil.findInstalledPackage(getApplicationContext(), apkInfos.get(i).getPackageInfo().packageName) != null) {
				apkInfos.remove(i);
			}
		}
		// A copy is saved, so later removals from apkInfos do not change the list kept for
		// rebuilding.
		PromGlobalState.pendingApks = new ArrayList<ApkInfo>(apkInfos);
		scanOnResume = false;
		progressLayout.setVisibility(View.GONE);

		apkCountView.setText("" + apkInfos.size());
		long fileSizeTotal = 0;
		for (ApkInfo apkInfo : apkInfos) {
			fileSizeTotal += apkInfo.getFileSize();
		}
		roomSizeView.setText(Formatter.formatFileSize(getApplicationContext(), fileSizeTotal));

		if (appAdapter == null) {
			appAdapter = new SelectableAppAdapter(getApplicationContext());
		} else {
			// On a refresh the old selection is cleared and the select-all box is unchecked,
			// because the old positions may now point to different APKs.
			appAdapter.clearSelection();
			selectAllCheckBox.setChecked(false);
		}
		appAdapter.setApps(apkInfos);
		// The adapter is attached only once; later refreshes just notify it of the new data.
		if (appListView.getAdapter() == null) {
			appListView.setAdapter(appAdapter);
		} else {
			appAdapter.notifyDataSetChanged();
		}
	}
}
