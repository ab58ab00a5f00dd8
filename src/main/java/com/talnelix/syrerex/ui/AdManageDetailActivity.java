/*
 * Shows an ad-plugin report for one installed package and lets the user block its mobile network,
 * wifi and notification-bar ads. onCreate reads the package name from the launching intent and
 * pulls actions, ad styles, risky behaviours, platforms, platform count and block flags from
 * AdInfoDao. It then fills the header, toggle rows, detail texts and style gallery. Block flags
 * use 0 for allowed; a toggle is checked when its flag is 0, and updateState turns those checked
 * states into row texts and the summary badge. onClick expands or collapses the four detail panels
 * and rebuilds the action and platform text each time one opens.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talnelix.syrerex.R;
import com.syrerex.util.AdInfoDao;

import java.util.ArrayList;
import java.util.List;

public class AdManageDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * These lists come from AdInfoDao as single strings joined by the enumeration comma 、 and are
	 * split back into items for display.
	 */
	public String actionNames = null; //广告插件行为名称列表
	public String adTypeNames = null; //广告插件类型名称列表
	public String platformNames = null; //广告插件平台列表
	/**
	 * All risky behaviours in one string; their count is taken as the number of pieces after
	 * splitting on ':' minus one.
	 */
	private String riskyBehaviors; //最具危害性的广告插件
	
	public String packageName = null;
	/**
	 * When zero, every detail section shows its no-plugin text and the gallery shows only the
	 * notification picture.
	 */
	public int adCount = 0; //平台数量
	/**
	 * Block flags as stored: 0 means allowed, and any other value is shown as blocked.
	 */
	public int netBlocked=0; //是否禁止网络
	public int mobileBlocked = 0;  //是否禁止手机网络
	public int wifiBlocked = 0;    //是否禁止WiFi网络
	public int notifyBlocked = 0; //是否禁止通知栏广告
	private TextView stateIconText;
	private TextView stateText;
	/**
	 * Summary badge backgrounds; the allowed one is used unless all three channels are blocked.
	 */
	private Drawable blockedStateDrawable; 
	private Drawable allowedStateDrawable; 
	private Drawable allowToggleDrawable; //强制联网：之前禁止联网，今后要允许联网 （1->0）
	private Drawable forbidToggleDrawable; //禁止联网：之前允许联网，今后要禁止联网 （0->1）
	/**
	 * Text colours paired with the two badge backgrounds.
	 */
	private ColorStateList allowedTextColor; 
	private ColorStateList blockedTextColor;
	/**
	 * A toggle's checked state means that channel is allowed.
	 */
	ToggleButton wifiToggle;
	ToggleButton notifyBarToggle;
	private TextView mobileText;
	private TextView wifiText;
	private TextView notifyText;
	AdInfoDao adInfoManager;
	private Button uninstallButton;
	private Gallery galleryView;
	private AdTypeGalleryAdapter adapter;
	
	private final String adInfoKey = "AD_INFO";
	/**
	 * Pictures offered to the gallery, chosen by which of the three labels below appear in
	 * adTypeNames.
	 */
	private final int bannerDrawableId = R.drawable.adbanner;
	private final int wallDrawableId = R.drawable.adwall;
	private final int notifyDrawableId = R.drawable.adnotify;
	private final String inlineAdLabel = "内嵌广告";
	private final String notifyAdLabel = "通知栏广告";
	private final String wallAdLabel = "广告墙";
	
	/**
	 * Resource ids handed to the gallery adapter in display order; filled once in onCreate.
	 */
	private List drawableIds = new ArrayList();
	
	private LinearLayout backButton;
	private RelativeLayout actionRow;
	private RelativeLayout managerRow;
	private RelativeLayout platformRow;
	private RelativeLayout styleRow;
	
	private RelativeLayout actionPanel;
	private RelativeLayout managerPanel;
	private RelativeLayout platformPanel;
	private RelativeLayout stylePanel;
	
	private TextView appNameText;
	private TextView insertPlatformText;
	private ImageView iconImage;
	
	/**
	 * Each argument is true while that channel is still allowed. It is turned into a flag with 0
	 * for allowed and 1 for blocked, matching the stored flags.
	 */
	public void updateState(boolean hasMobileNet, boolean hasWifiNet, boolean hasNotify, int operType) {
		int net2g3g = (hasMobileNet) ? 0 : 1;
		int wifi = (hasWifiNet) ? 0 : 1;
		int notifyBar = (hasNotify) ? 0 : 1;
		
		// Each row states whether its own channel is blocked, independent of the others.
		if(hasMobileNet) mobileText.setText("未禁止2G/3G网络");
		else mobileText.setText("已禁止2G/3G网络");
		if(hasWifiNet) wifiText.setText("未禁止wifi网络");
		else wifiText.setText("已禁止wifi网络");
		if(hasNotify) notifyText.setText("未禁止通知栏广告");
		else notifyText.setText("已禁止通知栏广告");
		
		
		// The summary names whatever is still allowed and keeps the allowed badge. Only 1,1,1
		// reaches the else and shows the blocked badge. Example: mobile allowed, wifi blocked,
		// notify allowed gives 0,1,0 and the text 未禁止2G/3G和通知.
		if(net2g3g == 0 && wifi == 0 && notifyBar == 0) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止");
			stateText.setTextColor(allowedTextColor);	
		} else if(net2g3g == 0 && wifi == 0 && notifyBar == 1) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止网络");
			stateText.setTextColor(allowedTextColor);	
		} else if(net2g3g == 0 && wifi == 1 && notifyBar == 0) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止2G/3G和通知");
			stateText.setTextColor(allowedTextColor);	
		} else if(net2g3g == 1 && wifi == 0 && notifyBar == 0) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止wifi和通知");
			stateText.setTextColor(allowedTextColor);	
		} else if(net2g3g == 1 && wifi == 1 && notifyBar == 0) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止通知");
			stateText.setTextColor(allowedTextColor);	
		} else if(net2g3g == 1 && wifi == 0 && notifyBar == 1) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止wifi");
			stateText.setTextColor(allowedTextColor);	
		} else if(net2g3g == 0 && wifi == 1 && notifyBar == 1) {
			stateIconText.setBackgroundDrawable(allowedStateDrawable);
			stateText.setText("未禁止2G/3G");
			stateText.setTextColor(allowedTextColor);	
		} else {
			stateIconText.setBackgroundDrawable(blockedStateDrawable);
			stateText.setText("已禁止");
			stateText.setTextColor(blockedTextColor);	
		}
		// Toggle backgrounds are redrawn only for operType 1; onCreate passes 0 because it has
		// already set them.
		if(operType == 1) {
			//强制联网：之前禁止联网，今后要允许联网 （1->0），btnBackground=allow
			if(net2g3g == 0) mobileToggle.setBackgroundDrawable(allowToggleDrawable);
			else mobileToggle.setBackgroundDrawable(forbidToggleDrawable);
			if(wifi == 0) wifiToggle.setBackgroundDrawable(allowToggleDrawable);
			else wifiToggle.setBackgroundDrawable(forbidToggleDrawable);
			if(notifyBar == 0) notifyBarToggle.setBackgroundDrawable(allowToggleDrawable);
			else notifyBarToggle.setBackgroundDrawable(forbidToggleDrawable);
		} 
		
	}
	
	/**
	 * Declared after updateState but assigned in onCreate before updateState is first called.
	 */
	ToggleButton mobileToggle;
	/**
	 * ImplementationofbuttonClickreceiver
	 */
	@Override
	public void onClick(View v) {

		// Each button is looked up inside the clicked row. A case uses only the button from its
		// own row, setting top_arrow while the panel is open and bottom_arrow while it is closed.
		Button b1=(Button)v.findViewById(R.id.setting_action_button);
		Button b2=(Button)v.findViewById(R.id.setting_manager_button);
		Button b3=(Button)v.findViewById(R.id.setting_platform_button);
		Button b4=(Button)v.findViewById(R.id.setting_style_button);
		switch (v.getId()) {
		case R.id.setting_action:
			// Opening the panel rebuilds its text from the current fields, following the same
			// rules onCreate uses.
			if(actionPanel.getVisibility()==View.GONE){
				actionPanel.setVisibility(View.VISIBLE);
				b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_arrow));
				
				TextView adDetailAction = (TextView) findViewById(R.id.ad_detail_action);
				if(adCount == 0) {
					adDetailAction.setText("会发送通知栏信息");
				} else if(actionNames != null) {
					String[] nameOfAction = actionNames.split("、");
					StringBuilder builder1 = new StringBuilder();
					for(int i = 0; i < nameOfAction.length; i++) {
						builder1.append("· " + nameOfAction[i] + "\n");
					}
					String[] nameOfAdType = adTypeNames.split("、");
					StringBuilder builder2 = new StringBuilder();
					for(int i = 0; i < nameOfAdType.length; i++) {
						builder2.append("· " + nameOfAdType[i] + "\n");
					}
					// deleteCharAt removes only the final newline, so the type list follows the
					// action lines directly. Example: actions A、B and types 广告墙 give three lines:
					// · A, · B, · 广告墙.
					adDetailAction.setText(builder1.toString() + builder2.deleteCharAt(builder2.length() - 1).toString());
				} else {
					String[] nameOfAdType = adTypeNames.split("、");
					StringBuilder builder2 = new StringBuilder();
					for(int i = 0; i < nameOfAdType.length; i++) {
						builder2.append("· " + nameOfAdType[i] + "\n");
					}
					adDetailAction.setText(builder2.deleteCharAt(builder2.length() - 1).toString());
				}
			}
			else{
				actionPanel.setVisibility(View.GONE);
				b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_arrow));
			}
			break;
		case R.id.setting_manager:
			if(managerPanel.getVisibility()==View.GONE){
				managerPanel.setVisibility(View.VISIBLE);
				b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_arrow));
			}
			else{
				managerPanel.setVisibility(View.GONE);
				b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_arrow));
			}
			break;
		case R.id.setting_platform:
			if(platformPanel.getVisibility()==View.GONE){
				platformPanel.setVisibility(View.VISIBLE);
				b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_arrow));
				
				TextView adDetailPlatform = (TextView) findViewById(R.id.ad_detail_platform);
				if(adCount == 0) {
					adDetailPlatform.setText("没有广告平台");
				} else {
			        StringBuilder builder1 = new StringBuilder();
			        String[] strs = platformNames.split("、");
			        for(int i = 0; i < strs.length; i++) {
			        	// Each name gets a trailing 、 and the last one is removed below, so X、Y
			        	// comes back as X、Y.
			        	builder1.append(strs[i] + "、");
			        }
			        
			        // Unlike onCreate, this text always shows both counts and writes 无 when there
			        // are no risky behaviours. Example: adCount 3 and riskyBehaviors a:b, newline,
			        // c:d split into three pieces, giving 2 risky and 1 other plugin.
			        adDetailPlatform.setText("共含有" + adCount + "个广告插件" + "\n" +
			        		((riskyBehaviors != null) ? (riskyBehaviors.split(":").length - 1) : 0) + "个最具危害的行为：\n" +
			        		(riskyBehaviors == null ? "无\n" : riskyBehaviors) +
			        		(adCount - (riskyBehaviors != null ? (riskyBehaviors.split(":").length - 1) : 0)) +
			        				"个其他广告插件：\n" +
			        				builder1.deleteCharAt(builder1.length() - 1).toString());
				}
			}
			else{
				platformPanel.setVisibility(View.GONE);
				b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_arrow));
			}
			break;
		case R.id.setting_style:
			if(stylePanel.getVisibility()==View.GONE){
				stylePanel.setVisibility(View.VISIBLE);
				b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_arrow));
			}
			else{
				stylePanel.setVisibility(View.GONE);
				b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_arrow));
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ad_detail);
        // Expects to be started with extras holding the package name under pkg.
        packageName = getIntent().getExtras().getString("pkg");
        
        // Every report field is loaded here before any view is filled, since the texts, toggles
        // and gallery below all read them.
        adInfoManager = AdInfoDao.getInstance(this);
        //获取应用广告插件行为
        actionNames = adInfoManager.getAction(packageName);
        //获取广告插件展示形式
        adTypeNames = adInfoManager.getStyle(packageName);
        //获取应用含有最具危害的行为
        riskyBehaviors = adInfoManager.getAnalyse(packageName);
        //获取应用广告平台
        platformNames = adInfoManager.getPlatform(packageName);
        //获取广告平台数
        adCount = adInfoManager.getPlatformNum(packageName);
        //获取是否禁止网络
        netBlocked = adInfoManager.getForbitNet(packageName);
        //获取是否禁止2g3g网络
        mobileBlocked = adInfoManager.getForbitNet2G3G(packageName);
        //获取是否禁止wifi网络
        wifiBlocked = adInfoManager.getForbitNetWiFi(packageName);
        //获取是否禁止通知栏广告
        notifyBlocked = adInfoManager.getForbitBar(packageName);
        //实例化相关按钮
		blockedStateDrawable = getResources().getDrawable(R.drawable.ad_stop);
		// The drawables and colours must be loaded before updateState runs, because it reads them.
		allowedStateDrawable = getResources().getDrawable(R.drawable.ad_not_stop);  
		allowToggleDrawable = getResources().getDrawable(R.drawable.allow);
		forbidToggleDrawable = getResources().getDrawable(R.drawable.forbit);
		allowedTextColor = getResources().getColorStateList(R.color.ad_not_stop);
		blockedTextColor = getResources().getColorStateList(R.color.ad_stop);
		
		stateIconText = (TextView) findViewById(R.id.ad_detail_info_state_img);
		stateText = (TextView) findViewById(R.id.ad_detail_info_state_text);
		
        mobileToggle = (ToggleButton) findViewById(R.id.ad_detail_setting_net_btn_2g3g);
		mobileText = (TextView) findViewById(R.id.ad_detail_setting_net_tv_2g3g);
        wifiToggle = (ToggleButton) findViewById(R.id.ad_detail_setting_net_btn_wifi);
		wifiText = (TextView) findViewById(R.id.ad_detail_setting_net_tv_wifi);
        notifyBarToggle = (ToggleButton) findViewById(R.id.ad_detail_setting_notify_bar_btn);
		notifyText = (TextView) findViewById(R.id.ad_detail_setting_notify_bar_tv);
		uninstallButton = (Button) findViewById(R.id.ad_detail_uninstall);
		
		backButton = (LinearLayout) findViewById(R.id.ad_manager_back_button); 
		
		appNameText = (TextView) findViewById(R.id.ad_detail_info_app_name);
		insertPlatformText = (TextView) findViewById(R.id.ad_detail_info_insert_platform);
		iconImage = (ImageView) findViewById(R.id.ad_detail_info_icon);
		
		actionRow = (RelativeLayout) findViewById(R.id.setting_action);
		managerRow = (RelativeLayout) findViewById(R.id.setting_manager);
		platformRow = (RelativeLayout) findViewById(R.id.setting_platform);
		styleRow = (RelativeLayout) findViewById(R.id.setting_style);
		
		actionPanel = (RelativeLayout) findViewById(R.id.setting_ad_detail_action);
		managerPanel = (RelativeLayout) findViewById(R.id.setting_ad_detail_manager);
		platformPanel = (RelativeLayout) findViewById(R.id.setting_ad_detail_platform);
		stylePanel = (RelativeLayout) findViewById(R.id.setting_ad_detail_style);
		
		galleryView = (Gallery) findViewById(R.id.galleryview);
		
        
        // Only the four header rows use this activity as their click listener; onClick switches on
        // their ids.
        actionRow.setOnClickListener(this);
        managerRow.setOnClickListener(this);
        platformRow.setOnClickListener(this);
        styleRow.setOnClickListener(this);
		
		//获取广告插件应用名称、图标
	    PackageManager packageManager = getPackageManager();  
	    PackageInfo packageInfo = null;  
	    // If the package is not installed, the exception is ignored and the header keeps the
	    // layout's own icon and name.
	    try {  
	        packageInfo = packageManager.getPackageInfo(packageName, 0);  
	    } catch (PackageManager.NameNotFoundException e) {  
	    } 
	    
	    if (packageInfo != null) {  
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;  
            Drawable drawable = applicationInfo.loadIcon(packageManager);  
            this.iconImage.setImageDrawable(drawable);  
            this.appNameText.setText(applicationInfo.loadLabel(packageManager));
        }
	        
	    insertPlatformText.setText("包含" + this.adCount + "个广告平台");
		
		// A stored flag of 0 makes the toggle checked with the allow background, so checked means
		// allowed.
		if(mobileBlocked == 0) {
			mobileToggle.setChecked(true);
			mobileToggle.setBackgroundDrawable(allowToggleDrawable);
		} else {
			mobileToggle.setChecked(false);
			mobileToggle.setBackgroundDrawable(forbidToggleDrawable);
		}		
		if(wifiBlocked == 0) {
			wifiToggle.setChecked(true);
			wifiToggle.setBackgroundDrawable(allowToggleDrawable);
		} else {
			wifiToggle.setChecked(false);
			wifiToggle.setBackgroundDrawable(forbidToggleDrawable);
		}
		if(notifyBlocked == 0) {
			notifyBarToggle.setChecked(true);
			notifyBarToggle.setBackgroundDrawable(allowToggleDrawable);
		} else {
			notifyBarToggle.setChecked(false);
			notifyBarToggle.setBackgroundDrawable(forbidToggleDrawable);
		}
		// Passes the checked states as the allowed flags; operType 0 keeps the backgrounds just
		// set.
		updateState(mobileToggle.isChecked(), wifiToggle.isChecked(), notifyBarToggle.isChecked(), 0);
		//获取应用行为列表
		TextView adDetailAction = (TextView) findViewById(R.id.ad_detail_action);
		// Same text rules as the action case in onClick.
		if(adCount == 0) {
			adDetailAction.setText("会发送通知栏信息");
		} else if(actionNames != null) {
			String[] nameOfAction = actionNames.split("、");
			StringBuilder builder1 = new StringBuilder();
			for(int i = 0; i < nameOfAction.length; i++) {
				builder1.append("· " + nameOfAction[i] + "\n");
			}
			String[] nameOfAdType = adTypeNames.split("、");
			StringBuilder builder2 = new StringBuilder();
			for(int i = 0; i < nameOfAdType.length; i++) {
				builder2.append("· " + nameOfAdType[i] + "\n");
			}
			adDetailAction.setText(builder1.toString() + builder2.deleteCharAt(builder2.length() - 1).toString());
		} else {
			String[] nameOfAdType = adTypeNames.split("、");
			StringBuilder builder2 = new StringBuilder();
			for(int i = 0; i < nameOfAdType.length; i++) {
				builder2.append("· " + nameOfAdType[i] + "\n");
			}
			adDetailAction.setText(builder2.deleteCharAt(builder2.length() - 1).toString());
		}
		//获取应用平台列表
		TextView adDetailPlatform = (TextView) findViewById(R.id.ad_detail_platform);
		if(adCount != 0) {
	        StringBuilder builder1 = new StringBuilder();
	        String[] strs = platformNames.split("、");
	        for(int i = 0; i < strs.length; i++) {
	        	builder1.append(strs[i] + "、");
	        }
	        
	        // Zero or missing parts are left out here. With no risky behaviours, the risky count
	        // and its heading become empty strings, and the other-plugin count and heading appear
	        // only when that count is not 0. An empty platformNames splits into one empty item and
	        // leaves builder1 as a lone 、, so the list is skipped instead of trimmed.
	        adDetailPlatform.setText("共含有" + adCount + "个广告插件" + "\n" +
	        		((riskyBehaviors != null) ? (riskyBehaviors.split(":").length - 1): "") + (riskyBehaviors == null ? "" : "个最具危害的行为：\n") + 
	        		(riskyBehaviors == null ? "" : riskyBehaviors) + 
	        		((adCount - (riskyBehaviors != null ? (riskyBehaviors.split(":").length - 1) : 0)) != 0 ?
	        				adCount - (riskyBehaviors != null ? (riskyBehaviors.split(":").length - 1) : 0) : "") + 
	        				((adCount - (riskyBehaviors != null ? riskyBehaviors.split(":").length - 1 : 0)) != 0 ? "个其他广告插件：\n" : "") +     		
	        				(platformNames.equals("") ? "" : builder1.deleteCharAt(builder1.length() - 1).toString()));
		} else {
			adDetailPlatform.setText("没有广告平台");
		}
		
		
		//设置广告插件网络限制
		RelativeLayout net2g3g = (RelativeLayout) findViewById(R.id.ad_detail_setting_net_2g3g);
		// The whole row receives the click listener, not the toggle button, and the listener is
		// given this activity.
		net2g3g.setOnClickListener(new Net2G3GToggleListener(this));
		
		RelativeLayout netWifi = (RelativeLayout) findViewById(R.id.ad_detail_setting_net_wifi);
		netWifi.setOnClickListener(new WiFiToggleListener(this));
		
		RelativeLayout notifyBar = (RelativeLayout) findViewById(R.id.ad_detail_setting_notify_bar);
		notifyBar.setOnClickListener(new BarToggleListener(this));
				
		//设置广告插件展示形式gallery，并根据广告插件的展示形式给gallery传如不同的资源
        if(adCount == 0) {
        	// With no plugins the gallery shows the notification picture alone.
        	drawableIds.add(notifyDrawableId);
        	adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
        } else if(adTypeNames.contains(inlineAdLabel) && adTypeNames.contains(notifyAdLabel) && adTypeNames.contains(wallAdLabel)) {
			// The three-label test comes first so a pair test cannot catch it, and pictures always
			// go in banner, notification, wall order. Example: 内嵌广告、广告墙 fails the first two tests
			// and adds banner then wall.
			drawableIds.add(bannerDrawableId);
			drawableIds.add(notifyDrawableId);
			drawableIds.add(wallDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		} else if(adTypeNames.contains(notifyAdLabel) && adTypeNames.contains(wallAdLabel)) {
			drawableIds.add(notifyDrawableId);
			drawableIds.add(wallDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		} else if(adTypeNames.contains(inlineAdLabel) && adTypeNames.contains(wallAdLabel)) {
			drawableIds.add(bannerDrawableId);
			drawableIds.add(wallDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		} else if(adTypeNames.contains(inlineAdLabel) && adTypeNames.contains(notifyAdLabel)) {
			drawableIds.add(bannerDrawableId);
			drawableIds.add(notifyDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		} else if(adTypeNames.contains(inlineAdLabel)) {
			drawableIds.add(bannerDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		} else if(adTypeNames.contains(notifyAdLabel)) {
			drawableIds.add(notifyDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		} else if(adTypeNames.contains(wallAdLabel)) {
			// Reached only when neither other label matched; if none of the three labels is
			// present, no adapter is set.
			drawableIds.add(wallDrawableId);
			adapter = new AdTypeGalleryAdapter(this, this, drawableIds);
    		galleryView.setAdapter(adapter);
		}
		
		uninstallButton.setOnClickListener(new DeleteAppListener(this));
		
		backButton.setOnClickListener(new CloseAdDetailListener(this));
	}	
	
}
