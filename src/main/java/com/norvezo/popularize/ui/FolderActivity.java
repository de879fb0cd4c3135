/*
 * Builds a launcher-style folder screen: a title bar with a refresh link above a four-column grid
 * of app cells. The grid shows promoted packages from the online config first, capped at 16, then
 * randomly drawn installed launcher apps, up to 20 cells in all, skipping this app's own package.
 * The activity and its click handler share one AppsAdapter, whose two lists hold that state;
 * bindAppsView fills both lists once, and refreshAppsView redraws only the random part. Tapping an
 * installed entry launches it; tapping a promoted package that is not installed installs a local
 * APK whose MD5 matches, or downloads it first while a progress bar in the cell shows the
 * download.
 */
package com.NorveZo.popularize.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.NorveZo.Util.Util;
import com.NorveZo.log.ZhTTSDKLog;
import com.NorveZo.popularize.Download.DownloadListener;
import com.NorveZo.popularize.PopularizeDesktop;
import com.NorveZo.popularize.PopularizeDownlaod;
import com.NorveZo.popularize.PopularizeUtil;
import com.NorveZo.popularize.data.DataControl;
import com.NorveZo.popularize.data.DataPopularizeApk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderActivity extends Activity {
	
	/**
	 * Created in onCreate and handed the same adapter by bindAppsView and again by each
	 * refreshAppsView.
	 */
	GridView gridView;
	private Context mContext;
	/**
	 * One instance for the activity's lifetime; its apkDatas and appDatas lists are the state read
	 * by the grid, the click handler and refreshAppsView.
	 */
	private AppsAdapter mAppsAdapter;
	
	TextView txtTitle;
	TextView txtRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and the inner adapter can build views and query
		// packages.
		mContext = this;
		// Created empty before bindAppsView fills it, because the item click listener reads it by
		// position.
		mAppsAdapter = new AppsAdapter();
		// 每次进入更新一下配置
		DataControl.updateOnlineConfig(this);
		
		LinearLayout rootlinearLayout = new LinearLayout(this);
		rootlinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootlinearLayout.setOrientation(LinearLayout.VERTICAL);
		rootlinearLayout.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("zhttsdk_bg", "drawable", getPackageName())));		
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("zhttsdk_titlebar", "drawable", getPackageName())));		
		
		//放标题
		txtTitle = new TextView(this);
		// Id 1 is the anchor that the refresh link's ALIGN_BOTTOM rule names below, so the two
		// values must stay equal.
		txtTitle.setId(1);
		// The title text is taken from the config's shortcut name, with the Chinese literal passed
		// as the second argument.
		txtTitle.setText(Util.getString(DataControl.getDataConfig().popularizeConfigShortcutName, "应用程序"));
		txtTitle.setTextColor(Color.parseColor("#5E5E5E")); 
		txtTitle.setTextSize(24);
		LayoutParams txtTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		txtTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		txtTitleLayoutParams.leftMargin = Util.dip2px(mContext, 10);
		txtTitleLayoutParams.topMargin = Util.dip2px(mContext, 20);
		relativeLayout.addView(txtTitle, txtTitleLayoutParams);
		
		//放刷新按钮
		txtRefresh = new TextView(this);
		txtRefresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		txtRefresh.setClickable(true);
		txtRefresh.setFocusable(true);
		txtRefresh.setText(Util.getString(DataControl.getDataConfig().popularizeConfigShortcutRefresh, "给朕换一批"));
		txtRefresh.setTextColor(Color.parseColor("#007aff")); 
		txtRefresh.setOnClickListener(onRefreshClicked); 
		LayoutParams txtRefreshLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtRefreshLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Lines up the link's bottom edge with the title's, so the link sits at the right end of
		// the title row.
		txtRefreshLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		txtRefreshLayoutParams.rightMargin = Util.dip2px(mContext, 10);
		relativeLayout.addView(txtRefresh, txtRefreshLayoutParams);
		
		// The title bar has a fixed height of 65dp, converted to pixels for the current screen
		// density.
		rootlinearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 65)));
		
		//应用列表
		gridView = new GridView(this);
		gridView.setGravity(Gravity.CENTER);
		// The value 4 also appears in the row and column math of the click log and in the 4*4 and
		// 4*5 limits in bindAppsView and refreshAppsView.
		gridView.setNumColumns(4); // 每行4个显示
		gridView.setHorizontalSpacing(8);
		gridView.setOnItemClickListener(onAppClicked);
		rootlinearLayout.addView(gridView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// 显示布局
		setContentView(rootlinearLayout);

		// 开始下载比较小的图片
		PopularizeDownlaod.downloadPictures(this, DataControl.getDataPopularizeConfigs(), new DownloadListener() {
			// All four callbacks do nothing. A downloaded picture appears only when getView next
			// finds the file on disk with a matching MD5.
			@Override
			public void onStart() {
			}
			
			@Override
			public void onProgress(int rate) {
			}
			
			@Override
			public void onFinsh(int code, String url) {
			}

			@Override
			public boolean onCancel() {
				return false;
			}
		});
		
		// Must run after gridView is created above, because it ends by setting the adapter on it.
		bindAppsView();
		ZhTTSDKLog.getInstance(getApplicationContext()).log2("Open-file", mContext.getPackageName(), "", "", ""); // 打开文件夹 文件夹-displayName
	}

	@Override
	protected void onStart() {
		// onStart also runs when the user comes back from a launched app or the installer, so this
		// display log fires on each return, not only on first open.
		ZhTTSDKLog.getInstance(getApplicationContext()).log2("show", "", "", "", ""); // 广告展示日志
		super.onStart();
	}
	
	private OnClickListener onRefreshClicked = new OnClickListener() {
		public void onClick(View arg0) {
			// Keeps the promoted entries and redraws only the random app entries.
			refreshAppsView();
		}
	};
	
	private OnItemClickListener onAppClicked = new OnItemClickListener() {
				
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position,
				long id) {
			// Positions below apkDatas.size() give promoted entries; the rest give random apps
			// (see getItem).
			final AppData appData = (AppData)mAppsAdapter.getItem(position);
			
			// The third field is "row,column" from the four-column grid: position 5 gives
			// (5/4)+1=2 and (5%4)+1=2, so "2,2". The fourth field is Y only for promoted entries.
			ZhTTSDKLog.getInstance(getApplicationContext()).log2("click-file", mContext.getPackageName(), ((position / 4) + 1) + "," + (position % 4 + 1), appData.type == AppData.TYPE_APK ? "Y" : "N", ""); // 文件click-信息流位置-点击-是否推广-空
			
			// 是否应用桌面
			if(appData.type == AppData.TYPE_APP || (appData.type == AppData.TYPE_APK && appData.apkIsInstall)){
				// 应用直接打开
				Intent intent = getPackageManager().getLaunchIntentForPackage(appData.resolveInfo.activityInfo.packageName);
				// Reached for ordinary apps and for promoted packages that the last scan found
				// installed; both carry the ResolveInfo taken from the launcher query.
				startActivity(intent);
			}
			else{
				// 如果是APK
				final DataPopularizeApk dataPopularizeApk = appData.dataPopularizeApk;
				// The same path is checked before the download and again when it finishes, so both
				// checks look at one file.
				final String localFile = PopularizeUtil.getExternalStorageDownloadsDirectoryPath() + "/" + dataPopularizeApk.apkLocal;
				
				// Checks installation again at tap time, because apkIsInstall only reflects the
				// last bind or refresh scan.
				if(PopularizeUtil.isPackageInstalled(mContext, dataPopularizeApk.apkPkg)){
					Intent intent = getPackageManager().getLaunchIntentForPackage(dataPopularizeApk.apkPkg);
					startActivity(intent);
				}
				else{
					// 没有安装 && 文件存在 && md5匹配
					if((new File(localFile)).exists() && dataPopularizeApk.apkMd5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localFile))){
						PopularizeDesktop.installPackage(mContext, localFile);
					}else{
						// Looks up id 6 inside the tapped cell; only cells built by getApkView
						// contain this bar.
						final ProgressBar progressBar = (ProgressBar)view.findViewById(mAppsAdapter.id_progressbar);

						// The callbacks wrap every view change in runOnUiThread, so they work
						// whichever thread the download reports on.
						PopularizeDownlaod.downloadPackag(mContext, dataPopularizeApk, new DownloadListener() {
							@Override
							public void onStart() {
								ZhTTSDKLog.getInstance(getApplicationContext()).log2("DL-start", mContext.getPackageName(), "主动", "", ""); // APK下载-直接广告包名-开始时机-判定来源-空

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The bar starts out INVISIBLE in getApkView and appears
										// only once the download begins.
										progressBar.setVisibility(View.VISIBLE);
									}
								});
							}
							
							@Override
							public boolean onCancel() {
								return false;
							}
							
							@Override
							public void onProgress(final int rate) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A ProgressBar's default maximum is 100, so the rate is
										// shown against that range.
										progressBar.setProgress(rate);
									}
								});
							}
							
							@Override
							public void onFinsh(int code, String url) {
								// The finish log is written whatever the code argument is; whether
								// to install depends only on the file check below.
								ZhTTSDKLog.getInstance(getApplicationContext()).log2("DL-finish", mContext.getPackageName(), "主动", "", ""); // APK下载结束-直接广告包名-开始时机-判定来源-空

								 runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.INVISIBLE); 
										
										// Runs the same existence and MD5 check as before the
										// download, so a failed or corrupt download only hides the
										// bar and installs nothing.
										if((new File(localFile)).exists() && dataPopularizeApk.apkMd5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localFile))){
											PopularizeDesktop.installPackage(mContext, localFile);
										}
									}
								});
							}
						});
					}
				}
			}
		}
	};
	
	/**
	 * Fills both adapter lists from the config and the launcher query. For example, with 20
	 * configured packages, only the first 16 become cells, but all 20 take their installed matches
	 * out of the pool. With 50 apps left in the pool, min(49, 20-16)=4 random apps are added,
	 * giving 20 cells, or five rows of four.
	 */
	private void bindAppsView(){
		// 获取应用列表
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        // MAIN plus LAUNCHER returns one ResolveInfo for each activity that shows in the launcher.
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // 获取系统应用列表
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(mainIntent, 0);
        
        // 对比列表
        List<DataPopularizeApk> listApks = DataControl.getDataPopularizeConfigs();
        
        // Every configured entry is matched against the launcher list, but only indexes below 16
        // (four rows of four) are added, so later entries still pull their installed packages out
        // of the random pool.
        for (int i = 0, size = listApks.size(); i < size; i++) {
        	AppData appData = new AppData();
        	appData.type = AppData.TYPE_APK;
        	appData.dataPopularizeApk = listApks.get(i);
        	
        	for(int j = 0, appSize = apps.size(); j < appSize; j ++){
        		if(apps.get(j).activityInfo.packageName.equals(listApks.get(i).apkPkg)){
                	// 判断安装包是否安装
        			appData.apkIsInstall = true;
        			// Removing the match keeps promoted packages out of the random draw. The break
        			// is required because the removal shifts the indexes and leaves appSize one
        			// too large.
        			appData.resolveInfo = apps.remove(j);
        			
        			break;
        		}
        	}
        	
        	// 只显示有限的根广告
        	if(i < 4 * 4){
        		// file列表是根广告
        		mAppsAdapter.apkDatas.add(appData);
        	}
        }

        // 看看还剩下多少显示条目
        int appCnt = mAppsAdapter.apkDatas.size();
        // The minus one allows for this app's own launcher entry, which the draw below throws away
        // when picked.
        int appRand = Math.min(apps.size() - 1, 4 * 5 - appCnt); // 本身的应用不算
        
        for (int i = 0; i < appRand; i++) {
        	// 随机一个应用
        	ResolveInfo resolveInfo;
        	while(true){
        		// Gives an index from 0 to apps.size()-1 of the shrinking list.
        		int rand = (int) Math.floor(Math.random() * apps.size());
        		
        		// Removing each drawn entry means no app is picked twice, and a drawn own-package
        		// entry is discarded rather than put back.
        		resolveInfo = apps.remove(rand);
        		
        		// 不显示本身的应用, 继续随机
        		if(!resolveInfo.activityInfo.packageName.equals(getPackageName()))
        			break;
        	}
        	
        	AppData appData = new AppData();
        	appData.type = AppData.TYPE_APP;
        	appData.resolveInfo = resolveInfo;
        	
        	// 动态列表显示有限条目
        	mAppsAdapter.appDatas.add(appData);
        }
        
        // Handing over the adapter makes the grid read getCount and getView for the freshly filled
        // lists.
        gridView.setAdapter(mAppsAdapter);
	}

	/**
	 * Runs the same launcher query and random draw as bindAppsView, but keeps apkDatas and only
	 * sets apkIsInstall to true for promoted packages that are now found.
	 */
	private void refreshAppsView(){
		// 获取应用列表
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // 获取系统应用列表
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(mainIntent, 0);
        
        // 清除已经列出来的动态列表
        mAppsAdapter.appDatas.clear();
        
        // 更新列表的是否安装列表
        int apkCnt = mAppsAdapter.apkDatas.size();
        for (int i = 0; i < apkCnt; i++) {
        		AppData appData = mAppsAdapter.apkDatas.get(i);
        		
        	for(int j = 0, appSize = apps.size(); j < appSize; j ++){
        		if(apps.get(j).activityInfo.packageName.equals(appData.dataPopularizeApk.apkPkg)){
                	// 判断安装包是否安装
        			appData.apkIsInstall = true;
        			// Also pulls installed promoted packages out of the pool, so they cannot show
        			// up a second time among the random apps.
        			appData.resolveInfo = apps.remove(j);
        			
        			break;
        		}
        	}
        }
        
        // 看看还剩下多少显示条目
        int appRand = Math.min(apps.size() - 1, 4 * 5 - apkCnt); // 本身的应用不算
        
        // The number to draw is min(pool size - 1, 20 - promoted count), the same as in
        // bindAppsView.
        for (int i = 0; i < appRand; i++) {
        	// 随机一个应用
        	ResolveInfo resolveInfo;
        	while(true){
        		int rand = (int) Math.floor(Math.random() * apps.size());
        		
        		resolveInfo = apps.remove(rand);
        		
        		//  不显示本身的应用, 继续随机
        		if(!resolveInfo.activityInfo.packageName.equals(getPackageName()))
        			break;
        	}
        	
        	AppData appData = new AppData();
        	appData.type = AppData.TYPE_APP;
        	appData.resolveInfo = resolveInfo;
        	
        	// 动态列表显示有限条目
        	mAppsAdapter.appDatas.add(appData);
        }
        
        // Setting the adapter again makes the grid rebuild every cell from the new lists.
        gridView.setAdapter(mAppsAdapter);
	}
	
	/**
	 * 用来显示应用和Apk
	 */
	class AppData{
		/**
		 * These values also serve as view types through getItemViewType, so they must stay 0 and
		 * 1, within the count of 2 that getViewTypeCount returns.
		 */
		public static final int TYPE_APP = 0; 
		public static final int TYPE_APK = 1; 
		
		public int type; // 0是APP, 1是APK
		
		/**
		 * Always set for TYPE_APP; for TYPE_APK it is set only when the package was found
		 * installed.
		 */
		public ResolveInfo resolveInfo;
		/**
		 * Set only for TYPE_APK entries.
		 */
		public DataPopularizeApk dataPopularizeApk;
		
		public boolean apkIsInstall = false;
		
		/**
		 * Chosen once for each entry: floor(random*100) lies in 0..99, and mod 4 maps it to a
		 * badge, e.g. 57 gives 1. getView reads it only for installed promoted entries.
		 */
		public int tipsType = (int) (Math.floor(Math.random() * 100) % 4); // 0新 ，， 1经典 ，， 2热门 ，，3 首发
	}
	
	/**
	 * 应用显示适配器 
	 */
	class AppsAdapter extends BaseAdapter{
		/**
		 * Promoted entries, always placed ahead of appDatas in adapter positions.
		 */
		public List<AppData> apkDatas = new ArrayList<FolderActivity.AppData>();
		public List<AppData> appDatas = new ArrayList<FolderActivity.AppData>();
		
		/**
		 * These ids are looked up only inside one cell's view, so reusing values such as 1 (also
		 * the title's id) causes no clash.
		 */
		int id_imgApp = 1;
		int id_txtApp = 2;
		
		int id_imgRedPoint = 3;
		int id_txtRedPoint = 4;
		
		int id_imgTips = 5;
		
		/**
		 * Also read by the item click handler to find the cell's download bar.
		 */
		int id_progressbar = 6; 
		
		// 获取普通应用的View
		public View getAppView(){
			// The cell for an ordinary app is a 68dp icon with a marquee label under it; the
			// default icon shows until getView sets the real one.
			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			relativeLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// 图标
			ImageView imgApp = new ImageView(mContext);
			imgApp.setId(id_imgApp);
			imgApp.setScaleType(ScaleType.FIT_CENTER);
			imgApp.setImageResource(getResources().getIdentifier("zhttsdk_icon_default", "drawable", getPackageName()));
			LayoutParams imgAppLayoutParams = new LayoutParams(Util.dip2px(mContext, 68), Util.dip2px(mContext, 68));
			imgAppLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imgAppLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imgAppLayoutParams.topMargin = Util.dip2px(mContext, 13);
			relativeLayout.addView(imgApp, imgAppLayoutParams);
			
			// 文字
			TextView txtApp = new AlwaysMarqueeTextView(mContext);
			txtApp.setId(id_txtApp);
			txtApp.setTextColor(Color.BLACK); 
			txtApp.setSingleLine(true);
			txtApp.setEllipsize(TruncateAt.MARQUEE);
			
			LayoutParams txtAppLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Puts the label under the icon, centred, through the icon's id.
			txtAppLayoutParams.addRule(RelativeLayout.BELOW, id_imgApp);
			txtAppLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			relativeLayout.addView(txtApp, txtAppLayoutParams);
			
			return relativeLayout;
		}
		
		// 获取有管理APK的View
		public View getApkView(){
			// The cell for a promoted package is a 65dp icon with a red dot, a number, a badge and
			// a hidden progress bar, each placed over the icon through ALIGN rules on id_imgApp.
			RelativeLayout relativeLayout = new RelativeLayout(mContext);
			relativeLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			// 图标
			ImageView imgApp = new ImageView(mContext);
			imgApp.setId(id_imgApp);
			imgApp.setScaleType(ScaleType.FIT_CENTER);
			LayoutParams imgAppLayoutParams = new LayoutParams(Util.dip2px(mContext, 65), Util.dip2px(mContext, 65));
			imgAppLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imgAppLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imgAppLayoutParams.topMargin = Util.dip2px(mContext, 15);
			relativeLayout.addView(imgApp, imgAppLayoutParams);
			
			// 文字
			TextView txtApp = new AlwaysMarqueeTextView(mContext);
			txtApp.setId(id_txtApp);
			txtApp.setTextColor(Color.BLACK); 
			txtApp.setSingleLine(true);
			txtApp.setEllipsize(TruncateAt.MARQUEE);
			
			LayoutParams txtAppLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txtAppLayoutParams.addRule(RelativeLayout.BELOW, id_imgApp);
			txtAppLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			relativeLayout.addView(txtApp, txtAppLayoutParams);
			
			// 小红点
			ImageView imgRedPoint = new ImageView(mContext);
			imgRedPoint.setId(id_imgRedPoint);
			imgRedPoint.setScaleType(ScaleType.FIT_CENTER);
			imgRedPoint.setImageResource(getResources().getIdentifier("zhttsdk_red_point", "drawable", getPackageName()));
			LayoutParams imgRedPointLayoutParams = new LayoutParams(Util.dip2px(mContext, 20), Util.dip2px(mContext, 20));
			imgRedPointLayoutParams.addRule(RelativeLayout.ALIGN_TOP, id_imgApp);
			imgRedPointLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, id_imgApp);
			// The negative margins push the dot 3dp past the icon's top-right corner.
			imgRedPointLayoutParams.topMargin = Util.dip2px(mContext, -3);
			imgRedPointLayoutParams.rightMargin = Util.dip2px(mContext, -3);
			relativeLayout.addView(imgRedPoint, imgRedPointLayoutParams);
			
			// 小红点数字
			TextView txtRedPoint = new TextView(mContext);
			txtRedPoint.setId(id_txtRedPoint);
			// The count shown on the dot is always "1".
			txtRedPoint.setText("1");
			txtRedPoint.setTextColor(Color.WHITE);
			txtRedPoint.setGravity(Gravity.CENTER);
			txtRedPoint.setTextSize(12);
			
			LayoutParams txtRedPointLayoutParams = new LayoutParams(Util.dip2px(mContext, 20), Util.dip2px(mContext, 20));
			// Sized and aligned to match the dot, so the number sits on top of it.
			txtRedPointLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, id_imgRedPoint);
			txtRedPointLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id_imgRedPoint);
			relativeLayout.addView(txtRedPoint, txtRedPointLayoutParams);
			
			// 新增标识
			ImageView imgTips = new ImageView(mContext);
			imgTips.setId(id_imgTips);
			imgTips.setScaleType(ScaleType.FIT_CENTER);
			imgTips.setImageResource(getResources().getIdentifier("zhttsdk_tips_new", "drawable", getPackageName()));
			LayoutParams imgTipsLayoutParams = new LayoutParams(Util.dip2px(mContext, 40), Util.dip2px(mContext, 40));
			imgTipsLayoutParams.addRule(RelativeLayout.ALIGN_TOP, id_imgApp);
			imgTipsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, id_imgApp);
			imgTipsLayoutParams.topMargin = Util.dip2px(mContext, -3);
			imgTipsLayoutParams.leftMargin = Util.dip2px(mContext, -3);
			relativeLayout.addView(imgTips, imgTipsLayoutParams);
			
			// 进度条
			ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setId(id_progressbar);
			// Kept hidden until a download's onStart makes it visible.
			progressBar.setVisibility(View.INVISIBLE);
			progressBar.setProgressDrawable(getResources().getDrawable(getResources().getIdentifier("zhttsdk_progress", "drawable", getPackageName())));
			
			// 10dp tall and pinned 3dp above the icon's bottom edge.
			LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dip2px(mContext, 10));
			progressLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id_imgApp);
			progressLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			progressLayoutParams.bottomMargin = Util.dip2px(mContext, 3);
			relativeLayout.addView(progressBar, progressLayoutParams);
			
			return relativeLayout;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds or reuses a cell of the right layout and then fills it. Because
			// getItemViewType splits the two types, a recycled convertView always has that type's
			// child ids.
			AppData appData = (AppData)getItem(position);
			
			if(appData.type == AppData.TYPE_APP){//一.Common区域
				if(convertView == null)
				{
					convertView = getAppView();
				}
				
				ImageView imgApp = (ImageView) convertView.findViewById(id_imgApp);
				TextView txtApp = (TextView) convertView.findViewById(id_txtApp);
				
				// 获取应用信息
				ResolveInfo resolveInfo = appData.resolveInfo; 
				
				// The icon and label are loaded from the package manager on every bind, which also
				// overwrites whatever a recycled cell showed before.
				imgApp.setImageDrawable(resolveInfo.activityInfo.loadIcon(mContext.getPackageManager()));
	            txtApp.setText(resolveInfo.loadLabel(mContext.getPackageManager()).toString());
			}
			else{
				if(convertView == null){
					convertView = getApkView();
				}
				
				ImageView imgApp = (ImageView) convertView.findViewById(id_imgApp);
				TextView txtApp = (TextView) convertView.findViewById(id_txtApp);
				
				ImageView imgRedPoint = (ImageView) convertView.findViewById(id_imgRedPoint);
				TextView txtRedPoint = (TextView) convertView.findViewById(id_txtRedPoint);
				
				ImageView imgTips = (ImageView) convertView.findViewById(id_imgTips);
				
				// An installed promoted entry hides the red dot and shows a badge; an entry not
				// yet installed shows the dot and hides the badge.
				if(appData.apkIsInstall){
					imgRedPoint.setVisibility(View.INVISIBLE);
					txtRedPoint.setVisibility(View.INVISIBLE);
					
					imgTips.setVisibility(View.VISIBLE);
					
					// Picks the badge drawable from tipsType: 0, 1 and 2 each get their own image,
					// and any other value gets the last one.
					if(appData.tipsType == 0){
						imgTips.setImageResource(getResources().getIdentifier("zhttsdk_tips_new", "drawable", getPackageName()));
					}
					else if(appData.tipsType == 1){
						imgTips.setImageResource(getResources().getIdentifier("zhttsdk_tips_jingdian", "drawable", getPackageName()));
					}
					else if(appData.tipsType == 2){
						imgTips.setImageResource(getResources().getIdentifier("zhttsdk_tips_remen", "drawable", getPackageName()));
					}
					else {
						imgTips.setImageResource(getResources().getIdentifier("zhttsdk_tips_soufa", "drawable", getPackageName()));
					}
				}
				else{
					imgRedPoint.setVisibility(View.VISIBLE);
					txtRedPoint.setVisibility(View.VISIBLE);
				
					imgTips.setVisibility(View.INVISIBLE);
				}
				
				// 图标文件存在且md5匹配时显示下载的图标
				DataPopularizeApk dataPopularizeApk = appData.dataPopularizeApk;
				
				String localPic = PopularizeUtil.getExternalStorageDownloadsDirectoryPath() + "/" + dataPopularizeApk.picLocal;
				// Uses the downloaded picture only when it exists and its MD5 matches. The hash is
				// worked out again each time the cell is bound.
				if((new File(localPic)).exists() && dataPopularizeApk.picMd5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localPic))){
					imgApp.setImageBitmap(Util.getLoacalBitmap(localPic));
				}
				else{
					// Falls back to the default icon, which also clears any picture left over from
					// a recycled cell.
					imgApp.setImageResource(getResources().getIdentifier("zhttsdk_icon_default", "drawable", getPackageName()));
				}
				
	            txtApp.setText(dataPopularizeApk.apkName);
			}
			
			return convertView;
		}
		
		// 普通应用和APK的View不同, 各自复用
		@Override
		public int getViewTypeCount() {
			// One view type for each of the two cell layouts, so each layout is reused only for
			// its own type.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Returns 0 or 1, which stays within the range 0 to getViewTypeCount()-1 that the
			// adapter contract requires.
			return ((AppData)getItem(position)).type;
		}
		
		@Override
		public int getCount() {
			return apkDatas.size() + appDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// For example, with 16 promoted entries, position 18 maps to appDatas index 2.
			if(position < apkDatas.size())
				return apkDatas.get(position);
			else{
				return appDatas.get(position - apkDatas.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Reports itself as focused, so the single-line MARQUEE ellipsize set on the cell labels keeps
	 * scrolling long names without the label actually holding focus.
	 */
	public class AlwaysMarqueeTextView extends TextView {
		public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public AlwaysMarqueeTextView(Context context) {
			super(context);
		}
		@Override
		public boolean isFocused() {
			return true;
		}
	}
	
	/**
	 * Builds a Drawable from a file path and returns null when creating it throws.
	 */
	public Drawable getXmlDrawable(String xmlName) {
		Drawable da = null;
		try {
			da = Drawable.createFromPath(xmlName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return da;
	}
}
