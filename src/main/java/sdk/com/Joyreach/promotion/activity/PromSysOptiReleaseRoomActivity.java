/*
 * Lists APK files held in apkInfos and deletes the selected ones from storage to free room. Row
 * taps, the select-all box and the adapter's selection listener all set scanning to false. The
 * delete button copies the selection into selectedPositions and always asks for confirmation,
 * showing the count. Confirming starts a worker thread that deletes each file at getSavedPath and
 * reports each step to deleteHandler. On -1, deleteHandler prunes the list and calls refreshList.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.adapter.SelectableAppAdapter;
import sdk.com.Joyreach.promotion.adapter.SelectableAppAdapter.SelectionListener;
import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;
import sdk.com.Joyreach.promotion.widget.PromOptionDialog;
import sdk.com.Joyreach.widget.CommonProgressDialog;

/**
 * 释放空间：删除选中的安装包文件
 */
public class PromSysOptiReleaseRoomActivity extends AbstractSysOptimizeActivity {
	private ListView appListView;

	private TextView titleView;
	private TextView appCountView;
	private TextView roomSizeView;

	private CheckBox selectAllCheckBox;
	private Button deleteButton;
	
	SelectableAppAdapter appAdapter;
	private SelectionListener selectionListener;
	
	CommonProgressDialog progressDialog;
	PromOptionDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_sys_opti_release_room_activity);

		backButton = (ImageButton) findViewById(R.id.jr_ibtn_title_left);
		titleView = (TextView) findViewById(R.id.jr_tv_title);
		appCountView = (TextView) findViewById(R.id.jr_tv_apk_count);
		roomSizeView = (TextView) findViewById(R.id.jr_tv_room);
		progressLayout = (LinearLayout) findViewById(R.id.jr_ll_general_loading);
		appListView = (ListView) findViewById(R.id.jr_lv_apk_info_list);
		deleteButton = (Button) findViewById(R.id.jr_btn_delete);
		selectAllCheckBox = (CheckBox) findViewById(R.id.jr_cb_select_all);

		titleView.setText(R.string.jr_release_room);

		TextView emptyView = (TextView) findViewById(R.id.jr_tv_empt);
		emptyView.setText(R.string.jr_tip_no_release_apks);
		appListView.setEmptyView(emptyView);

		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after refreshList has attached the adapter, so appAdapter is set
				// whenever a tap arrives.
				scanning = false;
				appAdapter.toggleSelection(position);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The adapter's selection replaces this field. The worker thread and deleteHandler read
				// it by index as positions in apkInfos. Before the first entry is listed there is no
				// adapter and nothing is selected.
				selectedPositions = appAdapter == null ? new ArrayList<Integer>() : appAdapter.getSelectedPositions();
				if (selectedPositions.size() == 0) {
					showToast(getString(R.string.jr_tip_no_one_choice));
				} else {
					if (confirmDialog == null) {
						confirmDialog = new PromOptionDialog(PromSysOptiReleaseRoomActivity.this);
					}
					
					confirmDialog.show();
					confirmDialog.setTitleText(getString(R.string.jr_error_title));
					// The text embeds selectedPositions.size(), so it always matches the number
					// the worker will process.
					confirmDialog.setMessageText("确定删除这" + selectedPositions.size() + "个安装包？");
					confirmDialog.setLeftClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (progressDialog == null) {
								progressDialog = new CommonProgressDialog(PromSysOptiReleaseRoomActivity.this);
								progressDialog.setCancelable(false);
							}
							
							progressDialog.show();
							progressDialog.setTitleText("正在删除");
							progressDialog.showIcon();
							// The worker starts before the confirm dialog closes. The progress
							// dialog cannot be cancelled and stays until deleteHandler gets -1.
							new Thread(worker).start();
							
							confirmDialog.dismiss();
						}
					});
					
					confirmDialog.setRightClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();	
						}
					});
				}
			}
		});
		
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (appAdapter != null) {
					// scanning is cleared only once an adapter exists. Unchecking the box also
					// clears the whole selection.
					scanning = false;
					if (isChecked) {
						appAdapter.selectAll();
					} else {
						appAdapter.clearSelection();
					}
				}
			}
		});

		mode = 2;
		taskType = 1;
		keepNewestVersion = false;
	}
	
	/**
	 * 用于记录需要删除的应用在列表中的位置
	 */
	List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * The handler is created during activity construction with the no-argument constructor, so it
	 * runs on the main looper. msg.what is a worker step index, or -1 when all steps are done.
	 */
	private Handler deleteHandler = new Handler() {
						
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {				
				List<ApkInfo> snapshot = new ArrayList<ApkInfo>();
				snapshot.addAll(apkInfos);
				
				for (Integer index : selectedPositions) {					
					// Entries are removed by object from snapshot positions, so earlier removals
					// do not shift later indices. A file that could not be deleted stays listed.
					if (!new File(snapshot.get(index).getSavedPath()).exists()) {
						apkInfos.remove(snapshot.get(index));
					}
				}		
				snapshot.clear();
				
				refreshList();				
				progressDialog.dismiss();
			} else {
				// This uses the same arithmetic as the uninstall screen: with 4 files selected,
				// message 2 shows 3/4 and progress 75.
				int count = msg.what;
				PackageManager pm = getPackageManager();
				// apkInfos changes only on -1, so this index still points at the entry whose file
				// the worker is about to delete.
				ApkInfo apkInfo = apkInfos.get(selectedPositions.get(count));
				progressDialog.setMessage1("正在删除'" + pm.getApplicationLabel(apkInfo.getPackageInfo().applicationInfo) + "', 请稍候...");
				progressDialog.setMessage2((count + 1) + "/" + selectedPositions.size());
				progressDialog.setProgress((int) ((float)(count + 1) / selectedPositions.size() * 100));
			}
		}
	};
	Runnable worker = new Runnable() {
		@Override
		public void run() {
			// Only the file at getSavedPath is deleted. On -1 deleteHandler drops the selected entries
			// whose file is gone.
			for (int i = 0; i < selectedPositions.size(); i++) {
				Integer index = selectedPositions.get(i);
				// Posting before the delete lets the dialog name the file currently being removed.
				deleteHandler.sendEmptyMessage(i);
				ApkInfo apkInfo = apkInfos.get(index);
				File file = new File(apkInfo.getSavedPath());
				// The boolean result of delete is not used. deleteHandler decides by checking
				// whether the file still exists.
				file.delete();			
			}			
			// The -1 message follows the loop and makes deleteHandler prune the list, refresh it
			// and dismiss the progress dialog.
			deleteHandler.sendEmptyMessage(-1);
		}
	};

	/* (non-Javadoc)
	 * @see sdk.com.Joyreach.promotion.activity.AbstractSysOptimizeActivity#refreshList()
	 */
	@Override
	protected final void refreshList() {
		appCountView.setText("" + apkInfos.size());

		long fileSizeTotal = 0;
		for (ApkInfo apkInfo : apkInfos) {
			fileSizeTotal += apkInfo.getFileSize();
		}
		roomSizeView.setText(Formatter.formatFileSize(getApplicationContext(), fileSizeTotal));
		
		if (appAdapter == null) {
			appAdapter = new SelectableAppAdapter(getApplicationContext());
			// The listener is attached once, together with the adapter, so every selection change
			// the adapter reports also clears scanning.
			selectionListener = new SelectionListener() {
				@Override
				public void onSelectionChanged() {
					scanning = false;
				}
			};
			appAdapter.setSelectionListener(selectionListener);
		} else {
			// Later refreshes clear the selection and uncheck select-all, because old positions no
			// longer match the pruned list.
			appAdapter.clearSelection();
			selectAllCheckBox.setChecked(false);
		}
		
		appAdapter.setApps(apkInfos);
		
		// The adapter is attached once. After that, notifyDataSetChanged redraws it with the data
		// just passed to setApps.
		if (appListView.getAdapter() == null) {
			appListView.setAdapter(appAdapter);
		} else {
			appAdapter.notifyDataSetChanged();
		}
	}
}
