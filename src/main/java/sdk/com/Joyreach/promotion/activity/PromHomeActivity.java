/*
 * Shows a promotion home screen that requests promoted items over the network and draws them in
 * one of two layouts. retry sends the request with the launch position and current tab id, and
 * mainHandler's case 1 reads the response from PromotionManager, splits its tabs into an ad tab
 * and recommended tabs, then fills either a fixed 14-image star panel or an ad carousel above a
 * paged app grid. Both carousels are HorizontalFlingGallery instances fed by ArrayAdapters that
 * build and cache one view per position, and their switch events repaint the dot indicators. One
 * Handler chain moves the ad carousel every 5 s and another uploads ad stats every 20 minutes;
 * onPause, onResume and onDestroy stop and restart these chains.
 */
package sdk.com.Joyreach.promotion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.prom.bto.PromAppInfo;
import edu.weltedor.cap.prom.bto.PromTabPageInfo;
import edu.weltedor.cap.prom.bto.xip.GetPromItemResp;

import java.util.ArrayList;
import java.util.List;

import sdk.com.Joyreach.R;
import sdk.com.Joyreach.Update.activity.ChooseUpdateDialogActivity;
import sdk.com.Joyreach.notify.DownloadNotifier;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.exception.NetworkException;
import sdk.com.Joyreach.promotion.manager.PromGlobalState;
import sdk.com.Joyreach.promotion.manager.PromotionManager;
import sdk.com.Joyreach.promotion.storage.PrefsStore;
import sdk.com.Joyreach.promotion.widget.PromAdListLayout;
import sdk.com.Joyreach.promotion.widget.PromPageGridLayout;
import sdk.com.Joyreach.statistics.report.StatsReporter;
import sdk.com.Joyreach.util.PackageUtil;
import sdk.com.Joyreach.widget.HorizontalFlingGallery;

public class PromHomeActivity extends AbstractPromActivity {

	private ImageButton manageButton;
	private TextView titleView;

	/**
	 * Fourteen fixed slots of the star panel; onCreate puts them into homeImages in order 1 to 14,
	 * and that order decides which app each slot shows.
	 */
	private ImageView homeImage1;
	private ImageView homeImage2;
	private ImageView homeImage3;
	private ImageView homeImage4;
	private ImageView homeImage5;
	private ImageView homeImage6;
	private ImageView homeImage7;
	private ImageView homeImage8;
	private ImageView homeImage9;
	private ImageView homeImage10;
	private ImageView homeImage11;
	private ImageView homeImage12;
	private ImageView homeImage13;
	private ImageView homeImage14;

	private LinearLayout style1Layout;
	private LinearLayout style2Layout;

	private LinearLayout adListLayout;
	private LinearLayout pageIconsLayout;
	private LinearLayout appListLayout;
	private LinearLayout adIconsLayout;
	private LinearLayout loadingLayout;
	/**
	 * Ad carousel; adPages caches one PromAdListLayout per ad, and pageLayouts does the same for
	 * app grid pages, one PromPageGridLayout per page. Both arrays are replaced on each redraw, so
	 * views are rebuilt from the new data.
	 */
	HorizontalFlingGallery adGallery;
	PromAdListLayout[] adPages;
	PromPageGridLayout[] pageLayouts;

	/**
	 * pageCount is the number of grid pages from the last list-mode draw and stays 0 before it,
	 * which keeps the page indicator hidden; adCount is the ad tab's app count from the last draw.
	 */
	int pageCount = 0;
	private int adCount = 0;
	/**
	 * Indicator dots, one per ad and one per page; switch events repaint them so only the dot at
	 * currentAdIndex or currentPageIndex has the selected drawable.
	 */
	ImageView[] adIcons;
	ImageView[] pageIcons;
	private HorizontalFlingGallery appGallery;
	/**
	 * Index of the ad or grid page now shown; set in the switch listeners and read when the dots
	 * are rebuilt.
	 */
	int currentPageIndex;
	int currentAdIndex;
	/**
	 * Read from the launch intent in onCreate; appInfoPosition goes with every request and into
	 * PromGlobalState.sessionState on each resume.
	 */
	private int appInfoPosition;
	private int appInfoChannel;

	/**
	 * Gate for autoScrollRunnable: while false the runnable neither scrolls nor reposts itself,
	 * which ends the chain. Touch down and onPause clear it; touch up and onResume set it.
	 */
	boolean autoScrollEnabled = true;
	private int currentTabIndex;

	PromotionManager promManager;

	/**
	 * Tab id sent with each request; the value 0 makes the handler rebuild tabPages and adTab from
	 * the response.
	 */
	private int currentTabId = 0;

	/**
	 * Set in onCreate and used in onDestroy to log how long the screen stayed open.
	 */
	private long startTime;
	private ArrayList<PromTabPageInfo> tabPages = new ArrayList<PromTabPageInfo>();// 存储应用列表内容的数据结构

	private ArrayList<ImageView> homeImages = new ArrayList<ImageView>();// 存储首页ImageView的数据结构

	/**
	 * Replaced in onCreate by the resource metrics; density then picks the grid page size and
	 * scales the touch offset in dispatchTouchEvent.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private float density;

	/**
	 * Last type-4 tab of the formatted response, or null if there was none; it feeds the ad
	 * carousel.
	 */
	PromTabPageInfo adTab;
	/**
	 * Starts at 1, so list mode is used until a formatted response sets another value.
	 */
	private int displayType = 1;// 显示类型

	private GetPromItemResp promItemResp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_prom_home_activity);
		startTime = System.currentTimeMillis();
		displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		// Without these extras the position is 5 and the channel 2.
		appInfoPosition = this.getIntent().getIntExtra(
				"com.Joyreach.prom.appinfo_position", 5);
		appInfoChannel = this.getIntent().getIntExtra(
				"com.Joyreach.prom.appinfo_channel", 2);
		promManager = PromotionManager.getInstance(getApplicationContext());

		// 发送状态统计
		mainHandler.post(statRunnable);

		titleView = (TextView) findViewById(R.id.jr_tv_title);
		manageButton = (ImageButton) findViewById(R.id.jr_ibtn_title_right);
		style1Layout = (LinearLayout) findViewById(R.id.jr_ll_home_style_1);
		style2Layout = (LinearLayout) findViewById(R.id.jr_ll_home_style_2);
		adListLayout = (LinearLayout) findViewById(R.id.jr_ll_ad_list);
		pageIconsLayout = (LinearLayout) findViewById(R.id.jr_ll_page_icons);
		appListLayout = (LinearLayout) findViewById(R.id.jr_ll_app_list);
		adIconsLayout = (LinearLayout) findViewById(R.id.jr_ll_ad_icons);
		loadingLayout = (LinearLayout) findViewById(R.id.jr_ll_general_loading);
		// The galleries are built in code, not found in the layout; the handler adds them to
		// adListLayout and appListLayout only after data arrives.
		adGallery = new HorizontalFlingGallery(getApplicationContext());
		appGallery = new HorizontalFlingGallery(getApplicationContext());

		homeImage1 = (ImageView) findViewById(R.id.jr_iv_home_image_1);
		homeImage2 = (ImageView) findViewById(R.id.jr_iv_home_image_2);
		homeImage3 = (ImageView) findViewById(R.id.jr_iv_home_image_3);
		homeImage4 = (ImageView) findViewById(R.id.jr_iv_home_image_4);
		homeImage5 = (ImageView) findViewById(R.id.jr_iv_home_image_5);
		homeImage6 = (ImageView) findViewById(R.id.jr_iv_home_image_6);
		homeImage7 = (ImageView) findViewById(R.id.jr_iv_home_image_7);
		homeImage8 = (ImageView) findViewById(R.id.jr_iv_home_image_8);
		homeImage9 = (ImageView) findViewById(R.id.jr_iv_home_image_9);
		homeImage10 = (ImageView) findViewById(R.id.jr_iv_home_image_10);
		homeImage11 = (ImageView) findViewById(R.id.jr_iv_home_image_11);
		homeImage12 = (ImageView) findViewById(R.id.jr_iv_home_image_12);
		homeImage13 = (ImageView) findViewById(R.id.jr_iv_home_image_13);
		homeImage14 = (ImageView) findViewById(R.id.jr_iv_home_image_14);

		// List order is slot order: the handler gives slot i the i-th app, and appClickListener
		// uses indexOf on this list to bound taps.
		homeImages.add(homeImage1);
		homeImages.add(homeImage2);
		homeImages.add(homeImage3);
		homeImages.add(homeImage4);
		homeImages.add(homeImage5);
		homeImages.add(homeImage6);
		homeImages.add(homeImage7);
		homeImages.add(homeImage8);
		homeImages.add(homeImage9);
		homeImages.add(homeImage10);
		homeImages.add(homeImage11);
		homeImages.add(homeImage12);
		homeImages.add(homeImage13);
		homeImages.add(homeImage14);

		titleView.setText(R.string.jr_prom_home_title);
		manageButton.setBackgroundResource(R.drawable.jr_btn_manage);

		manageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PromHomeActivity.this,
						PromMyDownloadActivity.class);
				startActivity(intent);
			}
		});

		// All fourteen slots share one listener, which tells them apart by view id.
		homeImage1.setOnClickListener(appClickListener);
		homeImage2.setOnClickListener(appClickListener);
		homeImage3.setOnClickListener(appClickListener);
		homeImage4.setOnClickListener(appClickListener);
		homeImage5.setOnClickListener(appClickListener);
		homeImage6.setOnClickListener(appClickListener);
		homeImage7.setOnClickListener(appClickListener);
		homeImage8.setOnClickListener(appClickListener);
		homeImage9.setOnClickListener(appClickListener);
		homeImage10.setOnClickListener(appClickListener);
		homeImage11.setOnClickListener(appClickListener);
		homeImage12.setOnClickListener(appClickListener);
		homeImage13.setOnClickListener(appClickListener);
		homeImage14.setOnClickListener(appClickListener);
	}

	/**
	 * Created on the thread that builds the activity, so its messages and posted runnables run
	 * there; what 2 shows a network error toast and what 1 redraws from the stored response.
	 */
	Handler mainHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 网络错误
				showToast(getString(R.string.jr_error_network));
				break;
			case 1:// 星型图网络请求完毕，更新界面
				// The data comes from promManager, not from msg, so msg.obj is not read in this
				// case.
				promItemResp = promManager.getPromItemResp();

				// 将推广列表与广告格式化
				if (currentTabId == 0) {
					tabPages = new ArrayList<PromTabPageInfo>();
					displayType = promItemResp.getDisplayType();
					// Saved as a string built from the int, so a display type of 3 is stored as
					// "3".
					PrefsStore.getInstance(getApplicationContext()).putString(
							"prom_key_app_list_display_type",
							"" + displayType); // 存储其显示类型
					if (promItemResp.getPromTabPageInfos().size() > 0) {// 后台存在推广页面
						for (PromTabPageInfo tabPageInfo : promItemResp
								.getPromTabPageInfos()) {
							if (tabPageInfo == null) {
								continue;
							}
							// With several type-4 tabs the last one wins; type-3 tabs keep their
							// order and tabs of any other type are dropped.
							if (tabPageInfo.getType() == 4) {
								adTab = tabPageInfo;// 广告
							} else if (tabPageInfo.getType() == 3) {
								tabPages.add(tabPageInfo);// 推荐
								// Each add resets this to the first recommended tab's id, so the
								// loop ends with that id however many tabs follow.
								currentTabId = tabPages.get(0).getId();// 默认取第一个标签
							}
						}
					}

				}

				// The loading view is hidden before either layout is drawn.
				loadingLayout.setVisibility(View.GONE);
				// This check reads the response's display type directly, while list mode below
				// tests the displayType field saved during formatting.
				if (promItemResp.getDisplayType() == 3) {// 星型面板
					style1Layout.setVisibility(View.GONE);
					style2Layout.setVisibility(View.VISIBLE);

					ImageLoader imageLoader = promManager.getImageLoader();
					// The star panel reads only the first tab, and item i goes to homeImages i.
					// Without a tab no image is loaded, and apps past the 14th are not shown.
					ArrayList<PromAppInfo> appInfoList = tabPages.size() > 0 ? tabPages.get(0)
							.getPromAppInfos() : new ArrayList<PromAppInfo>();
					for (int i = 0; i < appInfoList.size() && i < homeImages.size(); i++) {
						PromAppInfo appInfo = appInfoList.get(i);
						// Each call gets the slot, the app's picture URL, a directory path on
						// external storage and the icon id as a string.
						imageLoader.a(
								homeImages.get(i),
								appInfo.getShowPicUrl(),
								"/sdcard/.sdk.com.joyreach/prom/showpics",
								appInfo.getShowIconId() + "", null);
					}
				} else {
					style1Layout.setVisibility(View.VISIBLE);
					style2Layout.setVisibility(View.GONE);
					{

						// Skipped when no type-4 tab arrived or it has no apps; then adCount keeps
						// its previous value.
						if (adTab != null) {
							final int size = adTab.getPromAppInfos().size();
							if (size > 0) {
								// adGallery is added again below, and adding a view that still has
								// a parent throws, so the old children are removed first.
								adListLayout.removeAllViews();
								adCount = size;
								// The first ad is on screen without any switch event, so its show
								// is logged here; later ones are logged in onItemSwitch.
								promManager.logShow(adTab.getPromAppInfos()
										.get(0).getPackageName(),
										adTab.getPromAppInfos().get(0)
												.getIconId());
								adPages = new PromAdListLayout[size];

								adGallery.setPaddingWidth(5);
								adGallery
										.setIsGalleryCircular(size >= 3); // 小于3非循环
								adGallery
										.setAdapter(new ArrayAdapter<PromAdListLayout>(
												getApplicationContext(),
												android.R.layout.simple_list_item_1,
												adPages) {
											@Override
											public View getView(int position,
													View convertView,
													ViewGroup parent) {
												// A page is built the first time its position is
												// asked for and then reused; convertView is ignored,
												// so each position keeps its own instance.
												if (adPages[position] == null) {
													PromAppInfo appInfo = adTab
															.getPromAppInfos()
															.get(position);
													PromAdListLayout item = new PromAdListLayout(
															getApplicationContext(),
															appInfo);
													adPages[position] = item;
													return item;
												} else {

													return adPages[position];

												}
											}

										});

								adGallery
										.setOnGalleryEventListener(new HorizontalFlingGallery.OnGalleryEventListener() {

											@Override
											public void onItemSwitch(int index,
													boolean isRight) {
												// pos is the neighbour of index in the move
												// direction, wrapping at both ends: with 5 ads,
												// index 4 moving right gives 0 and index 0 moving
												// left gives 4.
												int pos = 0;
												if (isRight) {
													pos = index + 1;
													if (pos >= size) {
														pos = 0;
													}
												} else {
													pos = index - 1;
													if (pos < 0) {
														pos = size - 1;
													}
												}
												if (pos < 0) {
													pos = 0;
												}
												currentAdIndex = pos;
												// 修改icon状态
												if (adIcons != null)
													for (int i = 0; i < adIcons.length; i++) {
														ImageView img = adIcons[i];
														if (i == currentAdIndex) {
															img.setBackgroundResource(R.drawable.jr_icon_page_select);
														} else {
															img.setBackgroundResource(R.drawable.jr_icon_page_unselect);
														}
													}
												// 做广告显示统计
												promManager.logShow(adTab
														.getPromAppInfos()
														.get(pos)
														.getPackageName(),
														adTab.getPromAppInfos()
																.get(pos)
																.getIconId());
											}

											@Override
											public void onItemClick(int index) {
												// The tapped ad's icon id is stored in shared state
												// before its intent is built.
												PromGlobalState.clickedIconId = adTab.getPromAppInfos().get(index).getIconId();
												Intent intent = promManager
														.buildPromIntent(adTab
																.getPromAppInfos()
																.get(index));
												// The intent is started as a service when
												// PromotionManager classifies it as a download
												// request, and as an activity otherwise.
												if (PromotionManager.isDownloadServiceIntent(adTab.getPromAppInfos().get(index), intent)) {
													startService(intent);
												} else {
													startActivity(intent);
												}
												// 做广告点击统计
												promManager
														.logClick(
																adTab.getPromAppInfos()
																		.get(index)
																		.getPackageName(),
																adTab.getPromAppInfos()
																		.get(index)
																		.getVer());
											}

										});
								final LinearLayout.LayoutParams adLlp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT);
								adListLayout.addView(adGallery, adLlp);
								adListLayout
										.setOnTouchListener(new View.OnTouchListener() {

											@Override
											public boolean onTouch(View v,
													MotionEvent event) {

												// Touches on the ad area go to the gallery, and its
												// result is returned, so a handled gesture is
												// consumed here.
												boolean handled = adGallery
														.onGalleryTouchEvent(event);
												// Only circular carousels auto-scroll: down drops
												// the queued tick and pauses, up resumes with a
												// fresh 5 s delay.
												if (size >= 3) {
													if (event.getAction() == MotionEvent.ACTION_UP) {
														autoScrollEnabled = true;
														mainHandler
																.postDelayed(
																		autoScrollRunnable,
																		5000);
													} else if (event
															.getAction() == MotionEvent.ACTION_DOWN) {
														mainHandler
																.removeCallbacks(autoScrollRunnable);
														autoScrollEnabled = false;
													}
												}
												return handled;
											}

										});
								// The first automatic move happens 5 s after the carousel is
								// built. A chain from an earlier response is removed first.
								if (size >= 3) {
									mainHandler.removeCallbacks(autoScrollRunnable);
									mainHandler.postDelayed(
											autoScrollRunnable, 5000); // 5s更新一次
								}

							}

						}

					}
					// 绘制页面icon
					{
						adIconsLayout.removeAllViews();
						// Dots are drawn only for two or more ads; for example 4 ads give 4 dots
						// with the one at currentAdIndex selected.
						if (adCount > 1) {
							final LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							pageLp.rightMargin = 5;
							adIcons = new ImageView[adCount];
							for (int i = 0; i < adCount; i++) {
								ImageView img = new ImageView(
										PromHomeActivity.this);
								img.setScaleType(ImageView.ScaleType.FIT_XY);
								if (i == currentAdIndex) {
									img.setBackgroundResource(R.drawable.jr_icon_page_select);
								} else {
									img.setBackgroundResource(R.drawable.jr_icon_page_unselect);
								}
								adIcons[i] = img;
								adIconsLayout.addView(img, pageLp);
							}
						}
					}
					// 绘制页面
					{
						// currentTabIndex is never assigned in this class, so the grid always
						// shows the first recommended tab.
						if (displayType == 1) {// 显示类型为应用列表模式
							if (tabPages.size() != 0) {
								final ArrayList<PromAppInfo> appInfos = tabPages
										.get(currentTabIndex).getPromAppInfos();
								final int size = appInfos.size();
								if (size > 0) {
									appListLayout.removeAllViews();

									// 可以根据像素密度进行修改图标数目
									final int pageSize;
									// Denser screens get 16 apps per page, others 12.
									if (density > 1) { // 高像素分辩率
										pageSize = 16;
									} else {
										pageSize = 12;
									}
									// Ceiling division: 30 apps at density 1.5 give 30 % 16 = 14,
									// so pageCount is 30 / 16 + 1 = 2; 24 apps at density 1 give
									// exactly 2 pages of 12.
									if (size % pageSize == 0) {
										pageCount = size / pageSize;
									} else {
										pageCount = size / pageSize + 1;
									}
									pageLayouts = new PromPageGridLayout[pageCount];
									appGallery.setPaddingWidth(5);
									appGallery
											.setAdapter(new ArrayAdapter<PromPageGridLayout>(
													getApplicationContext(),
													android.R.layout.simple_list_item_1,
													pageLayouts) {
												@Override
												public View getView(
														int position,
														View convertView,
														ViewGroup parent) {
													if (pageLayouts[position] == null) {
														// Page position covers apps from position * pageSize
														// up to the smaller of (position + 1) * pageSize and
														// the list size; with 30 apps and 16 per page, page
														// 1 is subList(16, 30).
														int toIndex = (position + 1)
																* pageSize;
														if (toIndex > appInfos
																.size()) {
															toIndex = appInfos
																	.size();
														}
														List<PromAppInfo> appInfoList = appInfos
																.subList(
																		position
																				* pageSize,
																		toIndex);
														PromPageGridLayout item = new PromPageGridLayout(
																getApplicationContext(),
																appInfoList);
														pageLayouts[position] = item;
														return item;
													} else {
														return pageLayouts[position];
													}
												}
											});

									final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.FILL_PARENT);
									// Weight 1 lets the grid take the space left in appListLayout.
									llp.weight = 1;
									appListLayout.addView(appGallery, llp);
									appGallery
											.setOnGalleryEventListener(new HorizontalFlingGallery.OnGalleryEventListener() {

												@Override
												public void onItemClick(int index) {
												}

												@Override
												public void onItemSwitch(int position,
														boolean isRight) {
													// Same wrap as the ad carousel, over pageCount: with
													// 2 pages, moving right from page 1 gives 0.
													int pos = 0;
													if (isRight) {
														pos = position + 1;
														if (pos >= pageCount) {
															pos = 0;
														}
													} else {
														pos = position - 1;
														if (pos < 0) {
															pos = pageCount - 1;
														}
													}
													if (pos < 0) {
														pos = 0;
													}
													currentPageIndex = pos;
													if (pageIcons != null)
														for (int i = 0; i < pageIcons.length; i++) {
															ImageView img = pageIcons[i];
															if (i == currentPageIndex) {
																img.setBackgroundResource(R.drawable.jr_icon_page_select);
															} else {
																img.setBackgroundResource(R.drawable.jr_icon_page_unselect);
															}
														}
												}
											});

								}
							}
							// Called in list mode even without tabs or apps, so the indicator
							// follows whatever pageCount was last computed.
							rebuildPageIndicator();
						}
					}
				}

				break;
			default:
				break;
			}

		}

	};

	/**
	 * Rebuilds the page dots from pageCount and currentPageIndex; with one page or none the whole
	 * indicator layout is hidden instead.
	 */
	private void rebuildPageIndicator() {
		pageIconsLayout.removeAllViews();
		if (pageCount > 1) {
			pageIconsLayout
					.setBackgroundResource(R.drawable.jr_prom_home_bottom_bg);
			final LinearLayout.LayoutParams pageLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pageLp.rightMargin = 5;
			pageIcons = new ImageView[pageCount];
			for (int i = 0; i < pageCount; i++) {
				ImageView img = new ImageView(PromHomeActivity.this);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				if (i == currentPageIndex) {
					img.setBackgroundResource(R.drawable.jr_icon_page_select);
				} else {
					img.setBackgroundResource(R.drawable.jr_icon_page_unselect);
				}
				pageIcons[i] = img;
				pageIconsLayout.addView(img, pageLp);
			}
		} else {
			pageIconsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each tick moves the ad carousel one item and queues the next 5000 ms later; a false
	 * autoScrollEnabled ends the chain, and removeCallbacks drops a tick already queued.
	 */
	Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// 每5s自动滚动一屏
			if (autoScrollEnabled) {
				adGallery.showNext();
				mainHandler.postDelayed(autoScrollRunnable, 5000);
			}
		}

	};
	/**
	 * Uploads ad stats and reposts itself every 1,200,000 ms (20 × 60 × 1000); the first run is
	 * the post from onCreate, and onDestroy removes the chain.
	 */
	Runnable statRunnable = new Runnable() {

		@Override
		public void run() {
			StatsReporter.getInstance(getApplicationContext())
					.uploadAdStats();
			mainHandler.postDelayed(statRunnable, 20 * 60 * 1000); // 每20分钟统计一次
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes forward, shared state records the launch position, cast to
		// short, and session mode 2.
		PromGlobalState.sessionState = (short) appInfoPosition;
		PromGlobalState.sessionMode = 2;
		// The request is repeated on each resume, but only when networkAvailable is true.
		if (networkAvailable) {
			retry();// 开始请求星型图数据
		}
		// onPause clears the flag and drops the pending tick, so the auto-scroll chain of a
		// circular carousel (3 or more ads) is restarted here.
		if (!autoScrollEnabled) {// 恢复自动滚动
			autoScrollEnabled = true;
			// With fewer than 3 ads the flag is set but nothing is queued, because only circular
			// carousels scroll.
			if (adCount >= 3) {
				mainHandler.postDelayed(autoScrollRunnable, 5000);
			}
		}
	}

	@Override
	protected final void retry() {// 发送请求
		// A new transport is made for each request and given the manager's shared connection
		// before connecting.
		final Transport transport = TransportFactory.createTransport(0);
		transport.setConnection(PromotionManager.getInstance(this)
				.getConnection());
		try {
			transport.connect();
			PromotionManager promManager = PromotionManager
					.getInstance(this);
			// mainHandler is passed in so the manager can report back through it; its case 1 then
			// reads the stored response.
			promManager.requestPromItem(transport, mainHandler, appInfoPosition,
					currentTabId);
		} catch (NetworkException e) {
			e.printStackTrace();
			// On a connection failure no request is sent; dialog 6 is shown with the network error
			// text under the com.Joyreach.prom.error key.
			Bundle bundle = new Bundle();
			bundle.putString("com.Joyreach.prom.error", getResources()
					.getString(R.string.jr_error_network));
			showDialog(6, bundle);
		}
	}

	/**
	 * Set at each touch down from where it lands and kept for the rest of that gesture.
	 */
	private boolean touchInAppList = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

	private boolean adLoaded = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Whatever happens here, every event still reaches super.dispatchTouchEvent, so child
		// views get it too.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// A touch counts as inside the list when it lands more than 25 dp below the list's
			// top, for example more than 50 px at density 2.
			if (ev.getY() - appListLayout.getTop() > 25 * density) { // 适当的向下偏移
				touchInAppList = true;
			} else {
				touchInAppList = false;
			}
			// A down goes to the app gallery whether it is inside the list or not.
			appGallery.onGalleryTouchEvent(ev);
			// 继续执行下面的分支

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			if (touchInAppList) {
				appGallery.onGalleryTouchEvent(ev);
			}
			break;

		}
		return super.dispatchTouchEvent(ev);

	}

	View.OnClickListener appClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PromAppInfo appInfo = null;
			// Image N opens app N-1 of the first tab. A tap before the data is loaded, or on an
			// image with no app, does nothing.
			int imageIndex = homeImages.indexOf(v);
			if (tabPages.size() == 0 || imageIndex >= tabPages.get(0).getPromAppInfos().size()) {
				return;
			}
			PromTabPageInfo promTagInfo = tabPages.get(0);
			if (v.getId() == R.id.jr_iv_home_image_1) {
				appInfo = promTagInfo.getPromAppInfos().get(0);
			} else if (v.getId() == R.id.jr_iv_home_image_2) {
				appInfo = promTagInfo.getPromAppInfos().get(1);
			} else if (v.getId() == R.id.jr_iv_home_image_3) {
				appInfo = promTagInfo.getPromAppInfos().get(2);
			} else if (v.getId() == R.id.jr_iv_home_image_4) {
				appInfo = promTagInfo.getPromAppInfos().get(3);
			} else if (v.getId() == R.id.jr_iv_home_image_5) {
				appInfo = promTagInfo.getPromAppInfos().get(4);
			} else if (v.getId() == R.id.jr_iv_home_image_6) {
				appInfo = promTagInfo.getPromAppInfos().get(5);
			} else if (v.getId() == R.id.jr_iv_home_image_7) {
				appInfo = promTagInfo.getPromAppInfos().get(6);
			} else if (v.getId() == R.id.jr_iv_home_image_8) {
				appInfo = promTagInfo.getPromAppInfos().get(7);
			} else if (v.getId() == R.id.jr_iv_home_image_9) {
				appInfo = promTagInfo.getPromAppInfos().get(8);
			} else if (v.getId() == R.id.jr_iv_home_image_10) {
				appInfo = promTagInfo.getPromAppInfos().get(9);
			} else if (v.getId() == R.id.jr_iv_home_image_11) {
				appInfo = promTagInfo.getPromAppInfos().get(10);
			} else if (v.getId() == R.id.jr_iv_home_image_12) {
				appInfo = promTagInfo.getPromAppInfos().get(11);
			} else if (v.getId() == R.id.jr_iv_home_image_13) {
				appInfo = promTagInfo.getPromAppInfos().get(12);
			} else if (v.getId() == R.id.jr_iv_home_image_14) {
				appInfo = promTagInfo.getPromAppInfos().get(13);
			}

			// Started as a service or an activity by the same test as an ad tap, but no click is
			// logged here.
			Intent intent = promManager.buildPromIntent(appInfo);
			if (PromotionManager.isDownloadServiceIntent(appInfo, intent)) {
				startService(intent);
			} else {
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the auto-scroll chain and drops its pending tick, and onResume restarts it.
		autoScrollEnabled = false;
		mainHandler.removeCallbacks(autoScrollRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 统计用户停留时间
		PromotionManager.getInstance(getApplicationContext()).logStayTime(
				System.currentTimeMillis() - startTime);

		// Both handler chains are removed so no queued tick runs after the views below are
		// cleared.
		mainHandler.removeCallbacks(autoScrollRunnable);
		mainHandler.removeCallbacks(statRunnable);
		promManager.release();
		DownloadNotifier.getInstance(getApplicationContext()).cancelStale();
		// The galleries and cached pages built for this screen are detached and their arrays
		// dropped.
		adListLayout.removeAllViews();
		pageIconsLayout.removeAllViews();
		adIconsLayout.removeAllViews();
		appListLayout.removeAllViews();
		pageLayouts = null;
		adPages = null;
		PackageUtil.installedPackages = null;
		System.gc();
		System.gc();
	}

	/**
	 * Acts only while networkAvailable is true. For what 1, msg.obj must be a Bundle holding a
	 * GetUpdateModResp under "update_bundle_update_apk_info".
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (networkAvailable) {
				Bundle data = (Bundle) msg.obj;
				switch (msg.what) {
				// 更新
				case 1:
					Intent chooseIntent = new Intent();
					GetUpdateModResp updateResp = (GetUpdateModResp) data
							.getSerializable("update_bundle_update_apk_info");
					// Only the first file location's update policy is read; policy 3 opens
					// nothing, and any other value opens ChooseUpdateDialogActivity with the
					// response and download type 2.
					int updatePolicy = updateResp
							.getFileLocationInfos().get(0).getUpdatePolicy();
					if (updatePolicy != 3) {
						chooseIntent.setClass(PromHomeActivity.this,
								ChooseUpdateDialogActivity.class);
						chooseIntent.putExtra(
								"update_bundle_update_apk_info",
								updateResp);
						chooseIntent.putExtra(
								"update_bundle_download_type",
								2);
						startActivity(chooseIntent);
					}
					break;
				}
			}

		}

	};
}
