/*
 * Shows the detail page for one promoted app passed in the intent, and drives its download,
 * install or launch from the page's buttons. onCreate binds the views, wraps the app in a
 * PromAppGridItem that displays the icon and reports status and progress, and registers it with
 * the PromotionManager singleton; onDestroy unregisters it and logs how long the page was open.
 * onResume re-reads the package state and switches between the single action button and the
 * pause/cancel bar, and the click handlers change those same views when the user acts. Detail
 * pictures are laid out in a fling gallery, and tapping one opens a full-screen gallery at that
 * picture.
 */
package sdk.com.Joyreach.promotion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import edu.weltedor.cap.prom.bto.PromAppInfo;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.activity.BigImageGalleryActivity;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.promotion.widget.PromAppGridItem;
import sdk.com.Joyreach.util.NumberFormats;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.widget.HorizontalFlingGallery;

/**
 * 推广的应用详情界面
 */
public class PromAppDetailActivity extends AbstractPromActivity {

    private ImageButton closeButton;
    /**
     * Download, install or launch button; it is visible only while the pause/cancel bar is hidden,
     * and its text is set by onResume or the cancel handler.
     */
    Button actionButton;
    Button pauseButton;
    private Button cancelButton;

    private TextView titleView;
    private TextView appNameView;
    private TextView downloadNumView;
    private TextView versionView;
    private TextView sizeView;
    TextView descView;
    TextView foldToggleView;
    TextView progressView;
    private TextView overLabelView;

    ImageView foldIconView;
    private LinearLayout appIconLayout;
    LinearLayout unfoldLayout;
    private LinearLayout descPicsLayout;
    /**
     * Bar holding the pause and cancel buttons; every handler shows it and hides actionButton
     * together, or the reverse, so only one of the two is visible.
     */
    LinearLayout downloadControlBar;
    private HorizontalScrollView descPicsScroll;
    private HorizontalFlingGallery picGallery;
    ProgressBar progressBar;

    // ---member variables
    PromAppInfo appInfo;
    /**
     * Icon view and download driver for appInfo, created in onCreate before onResume reads
     * isDownloading, and registered with PromotionManager until onDestroy removes the same
     * instance.
     */
    PromAppGridItem downloader;
    Context context;
    GestureDetector gestureDetector;
    /**
     * Index of the picture last touched, written by each picture's touch listener just before the
     * gesture detector runs, so onSingleTapUp opens the gallery at that picture.
     */
    int currentImageIndex;
    /**
     * Last code from PackageUtil.checkApkState, or 5 when onResume finds a download already
     * running.
     */
    int downloadState;

    private int appPosition; // 推广列表中的位置，用于统计
    private Handler handler = new Handler();
    /**
     * Set when the activity object is constructed; onDestroy subtracts it from the current time to
     * log the stay in milliseconds.
     */
    private long openTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jr_prom_app_detail_activity);
        context = getApplicationContext();

        // App相关数据
        Intent intent = getIntent();
        if (intent != null) {
            appInfo = (PromAppInfo) intent.getSerializableExtra("prom_bundle_app_info");
            // Defaults to 5 when the extra is absent; onResume copies it into
            // PromGlobalState.sessionState.
            appPosition = getIntent().getIntExtra("com.Joyreach.prom.appinfo_position", 5);
        }
        // Every later step reads appInfo, so without it the activity closes before any view is
        // bound.
        if (appInfo == null) {
            finish();
            return;
        }

        // 关闭按钮
        closeButton = (ImageButton) findViewById(R.id.jr_ibtn_title_right);
        actionButton = (Button) findViewById(R.id.jr_btn_action);
        pauseButton = (Button) findViewById(R.id.jr_btn_pause);
        cancelButton = (Button) findViewById(R.id.jr_btn_cancel);

        // 文字描述类
        titleView = (TextView) findViewById(R.id.jr_tv_title);
        appNameView = (TextView) findViewById(R.id.jr_tv_app_name);
        overLabelView = (TextView) findViewById(R.id.jr_tv_label_over);
        downloadNumView = (TextView) findViewById(R.id.jr_tv_app_download_num);
        versionView = (TextView) findViewById(R.id.jr_tv_app_version);
        sizeView = (TextView) findViewById(R.id.jr_tv_app_size);
        descView = (TextView) findViewById(R.id.jr_tv_app_desc);
        foldToggleView = (TextView) findViewById(R.id.jr_tv_unfold_or_fold);
        progressView = (TextView) findViewById(R.id.jr_tv_progress);

        // UI组件
        foldIconView = (ImageView) findViewById(R.id.jr_iv_introduce_fold);
        appIconLayout = (LinearLayout) findViewById(R.id.jr_ll_app_icon);
        unfoldLayout = (LinearLayout) findViewById(R.id.jr_ll_unfold_or_fold);
        descPicsLayout = (LinearLayout) findViewById(R.id.jr_ll_desc_pics);
        downloadControlBar = (LinearLayout) findViewById(R.id.jr_ll_download_control_bar);

        // 简介下面的图片集效果
        descPicsScroll = (HorizontalScrollView) findViewById(R.id.jr_hs_desc_pics);

        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.jr_pb_download);

        // ・・・・・・・・・・初始化视图・・・・・・・・・・
        // App图、名字、下载按钮
        downloader = new PromAppGridItem(context, appInfo);
        // The grid item serves only as the icon here; its name is hidden because appNameView shows
        // it, and download actions come from this page's buttons.
        downloader.hideName();
        downloader.disableTouch();
        downloader.setProgressListener(new PromAppGridItem.ProgressListener() {

            @Override
            public void onStatusChanged(int status) {
                // Status 2 from the item swaps in the pause/cancel bar and gives the pause button
                // its continue image; other status codes change nothing here.
                if (status == 2) {
                    downloadControlBar.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    pauseButton.setBackgroundResource(R.drawable.jr_btn_continue);
                }
            }

            @Override
            public void onProgress(float progress) {
                // Progress is a percentage; 37.56 is shown with one decimal and a percent sign,
                // while the bar gets the truncated int 37.
                progressView.setText(NumberFormats.ONE_DECIMAL.format(progress) + "%");
                progressBar.setProgress((int) progress);
            }
        });
        // Paired with removeListener in onDestroy, which must receive this same downloader
        // instance.
        PromotionManager.getInstance(getApplicationContext()).addListener(downloader);

        titleView.setText(R.string.jr_label_app_detail);
        appNameView.setText(appInfo.getAppName());
        // At exactly 100000 the label stays visible; any lower count removes it from the layout.
        if (appInfo.getDownloadNum() < 100000) { // 下载量超过10W才显示这个
            overLabelView.setVisibility(View.GONE);
        }
        downloadNumView.setText(PromotionManager.getInstance(context).formatCount(appInfo.getDownloadNum()));
        versionView.setText(appInfo.getVersionName());
        sizeView.setText(PromotionManager.getInstance(getApplicationContext()).formatSize(appInfo.getFileSize()));
        descView.setText(appInfo.getDesc());
        foldToggleView.setText(R.string.jr_label_more);
        foldIconView.setBackgroundResource(R.drawable.jr_introduce_unfold);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cleared first so the icon view created below is the only child.
        appIconLayout.removeAllViews();
        appIconLayout.addView(downloader.createView(), imgParams);
        closeButton.setBackgroundResource(R.drawable.jr_btn_close);

        // 关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 暂停、继续下载按钮
        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the item's own state: a running download is paused and shows the
                // continue image, otherwise a restart is attempted and the pause image appears
                // only if startDownload returns true.
                if (downloader.isDownloading()) {
                    pauseButton.setBackgroundResource(R.drawable.jr_btn_continue);
                    downloader.pauseDownload();
                } else {
                    if (downloader.startDownload()) {
                        pauseButton.setBackgroundResource(R.drawable.jr_btn_pause);
                    }
                }
            }
        });

        // 取消下载
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the page to the free-download state: the PrefsStore record is removed,
                // the item is reset, and the APK files for this package and version are deleted.
                downloadControlBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.jr_free_download);
                PrefsStore.getInstance(context).removeRecord(appInfo);
                downloader.resetDownload();
                PromotionManager.getInstance(context).deleteApkFiles(appInfo.getPackageName(), appInfo.getVer());
            }
        });

        // 下载、安装、启动
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State is read again on every click and stored in downloadState; only code 1
                // changes the UI here, by recording the download and showing the bar with the
                // pause image, and every code is then passed to handleAction with the item and app
                // info.
                downloadState = PackageUtil.checkApkState(context, appInfo.getPackageName(),
                        appInfo.getVer());
                switch (downloadState) {
                case 1:
                    PrefsStore.getInstance(context).recordDownload(appInfo);
                    downloadControlBar.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    pauseButton.setBackgroundResource(R.drawable.jr_btn_pause);
                    break;
                }
                PromotionManager.getInstance(context).handleAction(downloadState, downloader,
                        appInfo);
            }
        });

        // 收起或展开简介
        unfoldLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle label's text doubles as the fold state: when it reads the fold string
                // the description is clamped back to 6 lines, otherwise the limit is raised to
                // 10000 so the full text shows.
                if (foldToggleView.getText().toString().equals(getString(R.string.jr_label_fold))) {
                    descView.setMaxLines(6);
                    foldToggleView.setText(R.string.jr_label_more);
                    foldIconView.setBackgroundResource(R.drawable.jr_introduce_unfold);
                } else {
                    descView.setMaxLines(10000);
                    foldToggleView.setText(R.string.jr_label_fold);
                    foldIconView.setBackgroundResource(R.drawable.jr_introduce_fold);
                }
            }
        });

        // ・・・・・・・・・・组装页面・・・・・・・・・・
        // 简介界面，图片效果(简介没有事可以隐藏)
        if (appInfo.getDetailPic().size() > 0) {
            descPicsLayout.setVisibility(View.VISIBLE);
            // One detector serves every picture view; each picture's touch listener feeds it the
            // events.
            gestureDetector = new GestureDetector(new ImageGestureListener());
            descPicsScroll.removeAllViews();
            picGallery = new HorizontalFlingGallery(context);
            // ・・・・・・组装图片控件・・・・・・
            final int size = appInfo.getDetailPic().size();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A single loading view is shared by the whole row; it is added before the pictures
            // and hidden by the image loader callback.
            final LinearLayout loadingLayout = (LinearLayout) inflater.inflate(
                    R.layout.jr_general_loading_layout, null);
            picGallery.setPaddingWidth(5);
            // The one-element array makes the adapter report a single item, and getView builds
            // that item as one horizontal row holding every picture.
            picGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                    android.R.layout.simple_list_item_1, new String[1]) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // 包含所有图片的整体布局
                    LinearLayout picsLayout = new LinearLayout(context);
                    picsLayout.setPadding(0, 10, 5, 10);
                    picsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // 默认显示加载界面，在有一幅图片出现之前一直显示在最前面
                    picsLayout.addView(loadingLayout, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Each picture is a fixed 192 by 288 pixel view with 5 pixel margins on both
                    // sides, stretched to fill by FIT_XY.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(192, 288);
                    params.rightMargin = 5;
                    params.leftMargin = 5;
                    for (int i = 0; i < size; i++) {
                        // A final copy of the loop index lets each touch listener record which
                        // picture it belongs to.
                        final int index = i;
                        ImageView picView = new ImageView(context);
                        picView.setScaleType(ImageView.ScaleType.FIT_XY);
                        picView.setBackgroundResource(R.drawable.jr_default_image_bg);
                        picsLayout.addView(picView, params);

                        // 使用ImageLoader做图片加载,加载完后回调去去掉loading界面
                        PromotionManager.getInstance(context).getImageLoader()
                                .a(picView, appInfo.getDetailPic().get(i),
                                new ImageLoader.a() {

                                    @Override
                                    public void a() {
                                        // Because the loading view is shared, the first picture to
                                        // reach this callback hides it for the whole row.
                                        loadingLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void a(String url) {
                                        // The callback with a URL only logs that URL at error
                                        // level; the picture keeps its default background.
                                        Log.e("PromAppDetailActivity", url);
                                    }
                                });
                        picView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                currentImageIndex = index;
                                // Returning the detector's result, which is true on a down event,
                                // keeps the rest of the gesture coming so a single tap can be
                                // recognised.
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                    }
                    return picsLayout;
                }
            });
            // HorizontalFlingGallery位于HorizontalScrollView，其尺寸要与父控件对齐
            descPicsScroll.addView(picGallery, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            descPicsLayout.setVisibility(View.GONE);
        }

        // ・・・・・・在onResume后获取组件UI信息
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 行数大于6行才显示展开提示
                if (descView.getLineCount() > 6) {
                    unfoldLayout.setVisibility(View.VISIBLE);
                } else {
                    unfoldLayout.setVisibility(View.GONE);
                }
                descView.setMaxLines(6);
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 根据下载、安装状态刷新按钮
        PromGlobalState.sessionState = (short) appPosition;
        PromGlobalState.sessionMode = 1;
        // A running download takes priority over the package check and maps to 5; any code outside
        // 1 to 5 leaves the views as they were.
        if (downloader.isDownloading()) {
            downloadState = 5;
        } else {
            downloadState = PackageUtil.checkApkState(context, appInfo.getPackageName(),
                    appInfo.getVer());
        }

        switch (downloadState) {
        case 2: // 下载完成，显示下载“安装”按钮
            downloadControlBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(context.getResources().getString(R.string.jr_install));
            break;
        case 4: // 暂停，显示“继续”按钮
            downloadControlBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            pauseButton.setBackgroundResource(R.drawable.jr_btn_continue);
            break;
        case 5: // 下载中，显示“暂停”按钮
            downloadControlBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            pauseButton.setBackgroundResource(R.drawable.jr_btn_pause);
            break;
        case 1: // 未安装，显示“免费下载”按钮
            downloadControlBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(context.getResources().getString(R.string.jr_free_download));
            break;
        case 3: // 已安装，显示“打开”按钮
            downloadControlBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(context.getResources().getString(R.string.jr_launch));
            break;
        }
    }

    @Override
    protected final void retry() {
        // 重试开放但本界面并未进行操作，直接返回
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the item added in onCreate, then logs the open time; a page destroyed 30000
        // ms after construction logs 30000.
        PromotionManager.getInstance(context).removeListener(downloader);
        PromotionManager.getInstance(getApplicationContext()).logStayDuration(
                System.currentTimeMillis() - openTime);
    }

    // ・・・・・・图片浏览类・・・・・・
    final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true here is needed for the detector to keep tracking the gesture, otherwise
         * onSingleTapUp would never fire.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Opens the full-size gallery with every picture URL and currentImageIndex, so a tap
            // on the third picture starts it at index 2.
            Intent intent = new Intent(context, BigImageGalleryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putStringArrayListExtra("bundle_big_image_urls", appInfo.getDetailPic());
            intent.putExtra("bundle_big_image_index", currentImageIndex);
            startActivity(intent);
            return true;
        }
    }
}
