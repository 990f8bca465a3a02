/*
 * Binds ApkInfo entries to grid cells that show an icon and a name. Entries with an
 * ApplicationInfo take their icon and label from PackageManager; the others load the icon from its
 * URL through the ImageLoader held by PromotionManager and show the stored app name. Cells are
 * recycled, with their child views cached in a ViewHolder kept in each cell's tag.
 */
package sdk.com.Joyreach.promotion.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import java.util.ArrayList;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;
import sdk.com.Joyreach.promotion.manager.PromotionManager;

public final class AppListAdapter extends BaseAdapter {
	private ArrayList<ApkInfo> apps = new ArrayList<ApkInfo>();
	private Context context;
	private LayoutInflater inflater;
	private PackageManager packageManager;
	private ImageLoader imageLoader;

	public AppListAdapter(Context context) {
		this.context = context;
		this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.packageManager = this.context.getPackageManager();
		this.imageLoader = PromotionManager.getInstance(this.context).getImageLoader();
	}

	public final int getCount() {
		return this.apps.size();
	}

	public final Object getItem(int position) {
		return this.apps.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled cell, inflate one and cache its child views in a holder; otherwise
		// reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.jr_prom_sys_opti_apk_info_grid_item, null);
			holder.icon = ((ImageView) convertView
					.findViewById(R.id.jr_iv_app_icon));
			holder.name = ((TextView) convertView
					.findViewById(R.id.jr_tv_app_name));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getPackageInfo must be non-null here; only its applicationInfo may be null, and a null
		// one selects the remote-icon branch.
		ApplicationInfo applicationInfo = this.apps.get(position)
				.getPackageInfo().applicationInfo;
		if (applicationInfo != null) {
			holder.icon.setImageDrawable(this.packageManager
					.getApplicationIcon(applicationInfo));
			holder.name.setText(this.packageManager
					.getApplicationLabel(applicationInfo));
		} else {
			this.imageLoader.a(holder.icon, this.apps
					.get(position).getIconUrl(),
					new ImageLoader.a() {
						public final void a(String url) {
						}

						public final void a() {
							// The no-argument callback clears the icon's background drawable; the
							// one taking a url does nothing.
							holder.icon.setBackgroundDrawable(null);
						}
					});

			holder.name.setText(this.apps.get(position)
					.getAppName());
		}

		return convertView;
	}

	public final void setApps(ArrayList<ApkInfo> apps) {
		// Only replaces the list reference and does not call notifyDataSetChanged, so callers must
		// notify for the grid to refresh.
		this.apps = apps;
	}

	final class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
