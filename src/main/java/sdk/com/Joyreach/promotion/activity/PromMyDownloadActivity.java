/*
 * Shows the download apps stored in PrefsStore as a list, and reloads them every time the screen
 * resumes. onCreate binds the views and gives the list an empty view. onResume then calls retry,
 * which reads the apps on a new thread and posts the result back through a Handler so the adapter
 * is swapped on the UI thread. The widgets of an adapter are released when it is replaced and
 * again in onDestroy.
 */
package sdk.com.Joyreach.promotion.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import java.util.ArrayList;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.adapter.DownloadListAdapter;
import sdk.com.Joyreach.promotion.storage.PrefsStore;

public class PromMyDownloadActivity extends AbstractPromActivity {

	private ImageButton closeButton;
	private ListView downloadList;
	private ArrayList<PromAppInfo> apps;
	private DownloadListAdapter adapter;
	private LinearLayout loadingView;
	private TextView titleView;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there and may touch views.
	 */
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_mydownload_activity);
		titleView=(TextView)findViewById(R.id.jr_tv_title);
		closeButton=(ImageButton)findViewById(R.id.jr_ibtn_title_right);
		downloadList=(ListView)findViewById(R.id.jr_lv_download_list);
		loadingView=(LinearLayout)findViewById(R.id.jr_ll_general_loading);
		
		titleView.setText(R.string.jr_download_manage);
		//为空白List设置文字
		TextView emptyView=(TextView)findViewById(R.id.jr_tv_empt);
		emptyView.setText(R.string.jr_label_no_download_tasks);
		// When the list has no adapter, or an empty one, it shows this text instead of rows.
		downloadList.setEmptyView(emptyView);
		
		closeButton.setBackgroundResource(R.drawable.jr_btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				finish();
			}
		});
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		retry();
	}
	
	@Override
	protected final void retry() {
		new Thread(new Runnable() {
			public final void run() {
				// Read off the main thread; the field is then used by the posted runnable, which
				// runs after this assignment.
				apps=PrefsStore.getInstance(getApplicationContext()).getDownloadApps();
				handler.post(new Runnable() {
					public final void run() {
						loadingView.setVisibility(View.GONE);
						// The adapter being replaced first releases the widgets it registered.
						if (adapter!=null) {
							adapter.releaseWidgets();
						}
						if (apps.size()>0) {
							adapter=new DownloadListAdapter(PromMyDownloadActivity.this);
							adapter.setApps(apps);
						} else {
							// With no apps the list gets a null adapter, so the empty view set in
							// onCreate appears.
							adapter=null;
						}
						downloadList.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter!=null) {
			adapter.releaseWidgets();
		}
	}
}
