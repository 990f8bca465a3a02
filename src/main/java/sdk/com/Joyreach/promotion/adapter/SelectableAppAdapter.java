/*
 * Binds ApkInfo entries to list rows with an icon, name, version, size and a checkbox, and tracks
 * which rows are checked as a list of positions. A checkbox click runs a ToggleClickListener,
 * which toggles the position and then notifies the SelectionListener. selectAll and clearSelection
 * change the list in bulk. Each change calls notifyDataSetChanged, so getView redraws every
 * checkbox from selectedPositions.
 */
package sdk.com.Joyreach.promotion.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.promotion.apkinfo.ApkInfo;
import sdk.com.Joyreach.promotion.manager.PromotionManager;

public final class SelectableAppAdapter extends BaseAdapter {
  private ArrayList<ApkInfo> apps = new ArrayList<ApkInfo>();
  private Context context;
  private LayoutInflater inflater;
  private PackageManager packageManager;
  /**
   * Selection is kept by position, not by item, so it does not follow the entries when setApps
   * replaces or reorders them. The methods here keep each position in it at most once.
   */
  private List<Integer> selectedPositions;
  /**
   * Package-private so ToggleClickListener can read it; it may be null, which that class checks.
   */
  SelectionListener listener;
  private ImageLoader imageLoader;

  public SelectableAppAdapter(Context context) {
    this.context = context;
    this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.packageManager = this.context.getPackageManager();
    this.selectedPositions = new ArrayList<Integer>();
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
    ItemHolder holder;
    if (convertView == null)
    {
      holder = new ItemHolder();
      convertView = inflater.inflate(R.layout.jr_prom_sys_opti_apk_info_list_item, null);

      holder.icon = ((ImageView)convertView.findViewById(R.id.jr_iv_app_icon));
      holder.name = ((TextView)convertView.findViewById(R.id.jr_tv_app_name));
      holder.size = ((TextView)convertView.findViewById(R.id.jr_tv_app_size));
      holder.version = ((TextView)convertView.findViewById(R.id.jr_tv_app_version));
      holder.checkBox = ((CheckBox)convertView.findViewById(R.id.jr_cb_select));

      convertView.setTag(holder);
    } else {
      holder = (ItemHolder)convertView.getTag();
    }

    // Set on every bind, because a recycled row keeps the checked state of the position it showed
    // before.
    if (this.selectedPositions.contains(Integer.valueOf(position))) {
      holder.checkBox.setChecked(true);
    } else {
      holder.checkBox.setChecked(false);
    }

    // getPackageInfo must be non-null, since versionName is read below even when applicationInfo
    // is null.
    PackageInfo packageInfo = this.apps.get(position).getPackageInfo();

    ApplicationInfo applicationInfo = packageInfo.applicationInfo;

    // A new listener on each bind carries the current position, so a recycled checkbox toggles the
    // row it now shows.
    holder.checkBox.setOnClickListener(new ToggleClickListener(this, position));

    if (applicationInfo != null) {
      holder.icon.setImageDrawable(this.packageManager
        .getApplicationIcon(applicationInfo));

      holder.name.setText(this.packageManager
        .getApplicationLabel(applicationInfo));
    } else {
      this.imageLoader.a(holder.icon, 
        this.apps.get(position).getIconUrl(), 
        new ImageLoader.a() {
        public final void a(String url) {
        }

        public final void a() {
          holder.icon.setBackgroundDrawable(null);
        }
      });
      holder.name.setText(this.apps.get(position)
        .getAppName());
    }

    holder.version.setText(packageInfo.versionName);

    // Formatter.formatFileSize turns the byte count into a short size string with units.
    holder.size.setText(Formatter.formatFileSize(this.context, 
      this.apps.get(position).getFileSize()));

    return convertView;
  }

  public final void toggleSelection(int position) {
    // The boxed Integer makes remove delete by value, not by index: with [0, 3], toggling 3
    // removes the value 3 and not the element at index 3.
    if (this.selectedPositions.contains(Integer.valueOf(position)))
      this.selectedPositions.remove(Integer.valueOf(position));
    else {
      this.selectedPositions.add(Integer.valueOf(position));
    }

    // The SelectionListener is not called here; ToggleClickListener calls it after this returns.
    notifyDataSetChanged();
  }

  public final void selectAll() {
    // Adds only the missing positions from 0 to getCount()-1, so a repeat call adds nothing;
    // positions at or past the count, left from an earlier list, stay.
    for (int i = 0; i < getCount(); i++) {
      if (!this.selectedPositions.contains(Integer.valueOf(i))) {
        this.selectedPositions.add(Integer.valueOf(i));
      }
    }
    notifyDataSetChanged();
  }

  public final void clearSelection() {
    this.selectedPositions.clear();
    notifyDataSetChanged();
  }

  public final void setApps(ArrayList<ApkInfo> appsList) {
    this.apps = appsList;
  }

  public final List<Integer> getSelectedPositions() {
    // Returns the live list, not a copy, so callers see later changes, and their own edits change
    // the selection.
    return this.selectedPositions;
  }

  public final void setSelectionListener(SelectionListener listener) {
    this.listener = listener;
  }

  public static interface SelectionListener
  {
    public void onSelectionChanged();
  }

  final class ItemHolder
  {
    ImageView icon;
    TextView name;
    TextView version;
    TextView size;
    CheckBox checkBox;
  }
}
