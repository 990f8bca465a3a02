/*
 * Shows a dialog in the jr_dialog style whose layout holds an icon, a title, two text lines, a
 * button and a progress bar. Views are looked up once in onCreate and kept in fields, and the
 * setters then write to them. The setters therefore work only after onCreate has run.
 */
package sdk.com.Joyreach.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.R;

public final class CommonProgressDialog extends Dialog {
	private ImageView icon;// 图标
	private TextView title;// 标题
	private TextView message1;// 第一行文字
	private TextView message2;// 第二行文字
	private Button button;// 按钮
	private ProgressBar progressBar;// 进度条

	public CommonProgressDialog(Context context) {
		// The theme comes from the SDK resource table, not the platform's default dialog theme.
		super(context, AppResources.StyleRes.jr_dialog);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.jr_common_progress_dialog_layout);
		icon = ((ImageView) findViewById(AppResources.IdRes.jr_iv_dialog_icon));
		title = ((TextView) findViewById(AppResources.IdRes.jr_tv_title));
		message1 = ((TextView) findViewById(AppResources.IdRes.jr_tv_msg_1));
		message2 = ((TextView) findViewById(AppResources.IdRes.jr_tv_msg_2));
		button = ((Button) findViewById(AppResources.IdRes.jr_btn_dialog_m));
		progressBar = (ProgressBar) findViewById(AppResources.IdRes.jr_pb_progress);
		// The icon takes no space until showIcon is called.
		this.icon.setVisibility(View.GONE);
	}

	/**
	 * Only this call reveals the icon hidden in onCreate.
	 */
	public final void showIcon() {
		this.icon.setVisibility(View.VISIBLE);
		// The image is set as the background rather than the source, so it is stretched to the
		// view's bounds.
		this.icon
				.setBackgroundResource(R.drawable.jr_app_icon_sys_optimize);
	}

	public final void setTitleText(String title) {
		this.title.setText(title);
	}

	public final void setMessage1(String message) {
		this.message1.setText(message);
	}

	public final void setMessage2(String message) {
		this.message2.setText(message);
	}

	public final void setProgress(int progress) {
		// ProgressBar clamps values below 0 or above its max.
		this.progressBar.setProgress(progress);
	}
}
