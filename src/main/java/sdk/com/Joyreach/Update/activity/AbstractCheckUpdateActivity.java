package sdk.com.Joyreach.Update.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;

import java.io.IOException;
import java.util.ArrayList;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.Update.data.ResourceDatabase;
import sdk.com.Joyreach.Update.manager.UpdateManager;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.Transport;

public abstract class AbstractCheckUpdateActivity
extends AbstractUpdateActivity {
	protected Handler completeHandler;
	protected Handler responseHandler;
	protected ImageView loadingView;
	protected AnimationDrawable loadingAnimation;
	protected GetUpdateResResp updateResponse;
	protected UpdateManager updateManager;
	protected TextView tipView;
	protected int tipIds[];
	protected int tipIndex;
	protected Handler handler;
	protected Runnable tipRotator;
	/**
	 * Uncompresses the given resources, or all of them when the list is null. It then reports to
	 * completeHandler with what 1 after a full copy and 2 otherwise. A full copy that fails goes
	 * to responseHandler with what 2 instead.
	 */
	final class ResourceUncompressTask
	implements Runnable {
		private ArrayList<String> resources;

		public ResourceUncompressTask(ArrayList<String> resources) {
			this.resources = resources;
		}

		public final void run() {
			try {
				UpdateManager.getInstance(AbstractCheckUpdateActivity.this).uncompressResources(resources);
				System.gc();
				System.gc();
			} catch (IOException e1) {
				e1.printStackTrace();
				if (resources == null) {
					// A failed full copy is not marked as copied: responseHandler shows dialog 5, whose
					// retry copies again.
					Bundle bundle = new Bundle();
					bundle.putString("com.Joyreach.Update.error", getResources().getString(AppResources.StringRes.jr_update_res_fail));
					responseHandler.obtainMessage(2, bundle).sendToTarget();
					return;
				}
			}
			if (resources == null) {
				// Only the full copy marks the resources as copied.
				ResourceDatabase.getInstance(AbstractCheckUpdateActivity.this.getApplicationContext()).setConfigValue("update_key_has_copy_res", "true");
			}
			Message msg = new Message();
			msg.what = resources == null ? 1 : 2;
			// dispatchMessage runs handleMessage on this thread instead of queueing it.
			// completeHandler must be set and must cope with being called from the task's thread.
			AbstractCheckUpdateActivity.this.completeHandler.dispatchMessage(msg);
		}
	}

	@Override
	public void retry() {
	}

	protected java.util.ArrayList<String> resourceNames;
	protected Transport transport;
	
	protected AbstractCheckUpdateActivity() {
		transport = null;
		tipIndex = 0;
		resourceNames = new ArrayList<String>();
		handler = new Handler();
		completeHandler = null;
		responseHandler = null;
		// Each run advances to the next tip and reschedules itself 10 seconds later, stopping
		// after the last entry. Index 0 is never shown by this runnable.
		tipRotator = new Runnable() {
			public final void run() {
				tipIndex++;
				if (tipIndex < tipIds.length) {
					tipView.setText(tipIds[tipIndex]);
					handler.postDelayed(tipRotator, 10000L);
				}
			}}
		;
	}

	protected final void startRequest()
	throws NetworkException {
		transport = TransportFactory.createTransport(1);
		// UpdateManager's server connection is set before connect opens it.
		transport.setConnection(UpdateManager.getInstance(this).getConnection());
		transport.connect();
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	protected void onResume() {
		// Set before super.onResume, which clears it again when storage or network is missing.
		active = true;
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		active = false;
		// The connection is dropped on pause; startRequest must be called again to reconnect.
		if (transport != null) {
			transport.disconnect();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
}
