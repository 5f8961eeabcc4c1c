/*
 * A single shared dashboard fragment that shows account details, the affection level with its
 * progress bar, and the live wallpaper controls. onCreateView builds the views once, loads the
 * stored flags (dataInit), syncs the switches and login display (refreshSwitches) and asks the
 * server for the affection value (refreshLove); onResume repeats the last two steps. Switch and
 * button handlers store their settings in Preferences and send broadcast intents. refreshLove sets
 * canRequestLove to false so only one request runs at a time, and onLoveFinished sets it back.
 * Countdown ticks are posted on handler through scheduleCountdown and shown by setTime.
 */
package org.peldelia.momona.view.fragment;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.peldelia.momona.R;
import org.peldelia.momona.util.AccountManager;
import org.peldelia.momona.util.AccountStore;
import org.peldelia.momona.util.HttpHelper;
import org.peldelia.momona.util.Preferences;
import org.peldelia.momona.util.TimeUtil;
import org.peldelia.momona.util.ToastUtil;
import org.peldelia.momona.view.application.MomonaApplication;
import org.peldelia.momona.view.service.LiveWallpaperService;

 /**
  * One shared instance. The view hierarchy and the request params are built once and kept across
  * view recreations; they are let go when the fragment is destroyed with its activity.
  */
 public class DashboardFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
 {
	/**
	 * Created lazily by getInstance; every caller gets this same object.
	 */
	private static DashboardFragment	instance	= null;
	
	private TextView					userId;
	
	private TextView					userMail;
	
	private TextView					nonet;	
	
	private TextView					changeLabel;
	
	private Button						changeButton;
	
	private View						btnList;
	
	private TextView					resetposButton;
	
	private SwitchButton				touchSwitch;
	
	private SwitchButton				voiceSwitch;	
	
	private SwitchButton				lockSwitch;
	
	private Button						loginButton;
	
	private TextView					loveTime;
	
	private ImageView					lovePer;
	
	private TextView					loveLv;
	
	private TextView					loveText;
	
	private View						loveWrap;	
	
	/**
	 * Made visible when a love request starts in refreshLove.
	 */
	View								progressBar;
	
	/**
	 * current language state; 0 : default / chinese 1 : japanese
	 */
	private int							language				= 0;
	
	/**
	 * The full height of the bar, read from its layout params before the first updateLoveLevel
	 * scales them; each level's fill is a fraction of this.
	 */
	private int							loveBarHeight			= 0;
	
	long								loveTimestamp			= 0;
	
	/**
	 * Time of the last finished love request, in seconds (milliseconds / 1000), set in
	 * onLoveFinished.
	 */
	long								lastLoveTime			= 0;
	
	/**
	 * Holds the raw affection value last given to updateLoveLevel, not the level number; the
	 * love_wrap toast shows it.
	 */
	private int							loveLevel				= 0;
	
	/**
	 * False from the moment a love request is sent until onLoveFinished runs; while false,
	 * refreshLove sends nothing.
	 */
	private boolean						canRequestLove			= true;
	
	private boolean						canTouch				= true;
	
	private boolean						canSpeak				= true;
	
	/**
	 * Shown inverted on lockSwitch: the switch is on when movement is locked.
	 */
	private boolean						canMove					= true;
	
	/**
	 * Cached by refreshSwitches; chooses whether change_button toggles the language or opens the
	 * wallpaper picker.
	 */
	private boolean						isLiveWallpaper			= false;
	
	/**
	 * Set to false while refreshSwitches sets switch states in code, so onCheckedChanged does not
	 * treat them as user changes and re-broadcast.
	 */
	private boolean						switchListenerEnabled	= true;
	
	/**
	 * Caches the inflated view; non-null means the view fields are bound, and updateLoginState
	 * does nothing while it is null.
	 */
	private View						rootView				= null;
	
	/**
	 * Uses the looper of the thread that builds the fragment; countdownTask is posted here.
	 */
	Handler								handler					= new Handler();
	
	/**
	 * 倒计时任务,用于刷新倒计时显示
	 */
	private Runnable					countdownTask			= new CountdownTask(this);
	
	/**
	 * Created once in onCreateView and reused; each request overwrites the "token" entry.
	 */
	private RequestParams				params;
	
	/**
	 * 获取好感度等级的分界线
	 * 
	 * @param level
	 * @return
	 */
	private int levelThreshold(int level)
	{
		// Threshold for level n is 1000·4^(n−1): 1 → 1000, 2 → 4000, 3 → 16000, 4 → 64000, 5 →
		// 256000. For level 0 or below the loop does not run and the result is 0.
		int max = 0;
		for (int i = 1; i < level + 1; i++)
		{
			if (i == 1)
			{
				max = 1000;
			}
			else
			{
				max = max + max * 3;
			}
		}
		return (level == 0) ? 0 : max;
	}
		
	/**
	 * Double-checked creation of the shared instance, so cached views and flags live as long as
	 * the process.
	 */
	public static DashboardFragment getInstance()
	{
		if (instance == null)
		{
			synchronized (DashboardFragment.class)
			{
				if (instance == null)
				{
					instance = new DashboardFragment();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Falls back to the application context when detached, so broadcasts and system lookups still
	 * work.
	 */
	private Context getSafeContext()
	{
		return (getActivity() == null) ? MomonaApplication.getAppContext()
				: getActivity();
	}
	
	/**
	 * With nothing stored, the defaults are language 0 and touch, voice and movement all enabled.
	 */
	private void dataInit()
	{
		language = Preferences.getInt("lang", 0);
		canTouch = Preferences.getBoolean("canTouch", true);
		canSpeak = Preferences.getBoolean("canSpeak", true);
		canMove = Preferences.getBoolean("canMove", true);
	}
	
	/**
	 * 请求刷新好感度数据
	 */
	private void refreshLove()
	{
		// Offline: stop the countdown and clear its label, but leave canRequestLove unchanged.
		if (!MomonaApplication.networkAvailable)
		{
			handler.removeCallbacks(countdownTask);
			setTime(0);
			return;
		}
		// Needs both no request in flight and a stored token; otherwise nothing happens.
		if (canRequestLove && !TextUtils.isEmpty(AccountStore.get("token")))
		{
			// Clear the countdown and level label and show the progress bar until the result
			// arrives.
			setTime(0);
			loveLv.setText("");
			progressBar.setVisibility(View.VISIBLE);			
			params.put("token", AccountStore.get("token"));
			HttpHelper.request(
					"https://api.app.example/api/v2/getlove",
					params, new LoveRequestCallback(this));
			canRequestLove = false;
		}
	}
	
	/**
	 * 刷新设置开关显示
	 */
	private void refreshSwitches()
	{
		switchListenerEnabled = false;// 禁用onCheckedChanged,避免从数据中加载开关状态被判定为手动触发
		touchSwitch.setCheckedImmediately(canTouch);
		voiceSwitch.setCheckedImmediately(canSpeak);
		lockSwitch.setCheckedImmediately(!canMove);// 开关打开时锁定位置,关闭时可以拖动
		switchListenerEnabled = true;// 重新启用
		// Asked again on every refresh, because the user can change the system wallpaper outside
		// the app; this runs on resume and after the picker returns.
		isLiveWallpaper = isLiveWallpaperSet();
		// When our wallpaper is not active, the button offers to set it and the extra buttons are
		// hidden. When it is active, the button shows the current language as its label.
		if (!isLiveWallpaper)
		{
			changeButton.setText(R.string.setbtn);
			btnList.setVisibility(View.GONE);
			changeLabel.setText(R.string.setbg);
		}
		else
		{
			btnList.setVisibility(View.VISIBLE);
			changeLabel.setText(R.string.change);
			if (language == 0)
			{
				changeButton.setText(R.string.chinese);
			}
			else
			{
				changeButton.setText(R.string.japanese);
			}
		}
		// The login area depends on both network state and token, so it is updated together with
		// the switches.
		updateLoginState(MomonaApplication.networkAvailable);
	}
	
	/**
	 * lang is 0 or 1, matching the language field. The broadcast goes out before the value is stored.
	 */
	public void saveLanguage(int lang)
	{
		// The language is read by refreshSwitches and onClick from the language field, not from
		// this method; callers keep the field in step.
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changemodel");
		intent.putExtra("lang", lang);
		getSafeContext().sendBroadcast(intent);
		Preferences.setInt("lang", lang);
	}
 
	/**
	 * 更新好感度等级与进度显示
	 * 
	 * @param loveValue
	 */
	public void updateLoveLevel(int loveValue)
	{
		// Returns before attach or after detach, when the view fields may be missing or stale.
		if (!isAdded())
		{
			return;
		}
		loveLevel = loveValue;
		int level = 1;
		// Move up while the value reaches the next threshold. For example, 5000 passes 1000 and
		// 4000 but not 16000, so the level is 3.
		for (; level < 6 && loveLevel >= levelThreshold(level); level++)
			;
		// Level 5 is the highest: from its threshold on, the bar stays full.
		if (level >= 6)
			level = 5;
		int min = levelThreshold(level - 1);
		int max = levelThreshold(level);
		// The fraction within the current band, capped at 1. For 5000 at level 3:
		// (5000−4000)/(16000−4000) ≈ 0.083. For 300000 at level 5: (300000−64000)/192000 > 1 →
		// 1.0. max−min is never 0 for levels 1–5.
		float percent = Math.min(1.0f, 1.0f * (loveLevel - min) / (max - min));
		loveLv.setText("Lv." + level);
		ViewGroup.LayoutParams layoutParams = lovePer.getLayoutParams();
		// The bar's height is set directly in pixels, as a fraction of the height captured in
		// onCreateView.
		layoutParams.height = (int) (loveBarHeight * percent);
		lovePer.setLayoutParams(layoutParams);
	}
	
	public void setCanTouch(boolean cantouch)
	{
		// Each of the three setters updates the field, broadcasts the new flag as an extra, then
		// stores it under the same key that dataInit reads.
		this.canTouch = cantouch;
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changetouch");
		intent.putExtra("cantouch", cantouch);
		getSafeContext().sendBroadcast(intent);
		Preferences.setBoolean("canTouch", cantouch);
	}
	
	public void setCanSpeak(boolean canspeak)
	{
		this.canSpeak = canspeak;
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changevoice");
		intent.putExtra("canspeak", canspeak);
		getSafeContext().sendBroadcast(intent);
		Preferences.setBoolean("canSpeak", canspeak);
	}
	
	public void setCanMove(boolean canMove)
	{
		this.canMove = canMove;
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.changemovable");
		intent.putExtra("canMove", canMove);
		getSafeContext().sendBroadcast(intent);
		Preferences.setBoolean("canMove", canMove);
	}
	
	/**
	 * 根据网络与登录状态更新显示
	 * 
	 * @param isnet
	 */
	public void updateLoginState(boolean isnet)
	{
		// Does nothing until onCreateView has bound the views, and after onDestroy.
		if (rootView != null)
		{
			if (isnet)
			{
				nonet.setVisibility(View.GONE);
				// Online without a token: show the login prompt in place of the affection area.
				if (TextUtils.isEmpty(AccountStore.get("token")))
				{
					loveText.setText(R.string.notlogin);
					loginButton.setVisibility(View.VISIBLE);
					loveWrap.setVisibility(View.GONE);
				}
				else
				{
					loveText.setText(R.string.love_text);
					loveWrap.setVisibility(View.VISIBLE);
					loginButton.setVisibility(View.GONE);
				}
			}
			else
			{
				// Offline hides both login and affection area whatever the token.
				nonet.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				loveWrap.setVisibility(View.GONE);
				loveText.setText(R.string.love_text_disable);
			}
			
			String userIdStr = AccountStore.get("userId");
			String emailStr = AccountStore.get("email");
			// The ID and email are shown only when online and when a value is stored.
			if (isnet && !TextUtils.isEmpty(userIdStr))
			{
				userId.setText("ID:" + userIdStr);
			}
			else
			{
				userId.setText("");
			}
			
			if (isnet && !TextUtils.isEmpty(emailStr))
			{
				userMail.setText(emailStr);
			}
			else
			{
				userMail.setText("");
			}
		}
	}
	
	/**
	 * 好感度刷新后的回调方法
	 * 
	 * @param isOk
	 */
	public void onLoveFinished(boolean isOk)
	{
		// Recorded on success or failure alike, so a failed request does not block later ones;
		// only success shows a toast.
		this.canRequestLove = true;
		this.lastLoveTime = TimeUtil.currentTimeMillis() / 1000;
		if (isOk)
			ToastUtil.show(R.string.addlove);
	}
	
	public boolean isLiveWallpaperSet()
	{
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(getSafeContext()
				.getApplicationContext());
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		String serviceName = LiveWallpaperService.class.getName();
		// getWallpaperInfo is null for a static wallpaper. Otherwise this compares the running
		// service's class name with LiveWallpaperService.
		return wallpaperInfo != null && serviceName.equals(wallpaperInfo.getServiceName());
	}
	
	public void resetPosition()
	{
		// Only broadcasts; this fragment keeps no position state.
		Intent intent = new Intent();
		intent.setAction("org.peldelia.action.resetpos");
		getSafeContext().sendBroadcast(intent);
	}
	
	public void scheduleCountdown()
	{
		// Removing first leaves a single pending tick; each call sets the next tick to one second
		// from now.
		handler.removeCallbacks(countdownTask);
		handler.postDelayed(countdownTask, 1000L); // 一秒后回调,定时刷新
	}
	
	public void openLiveWallpaperPicker(String pkg, String cls)
	{
		ComponentName name = new ComponentName(pkg, cls);
		
		Intent i = null;
		// Before Jelly Bean the chooser cannot preselect a component, so the user picks from the
		// list; newer versions open our service directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			i = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		else
		{
			i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, name);
		}

		try
		{
			// Request code 1991 routes the return to onActivityResult.
			startActivityForResult(i, 1991);
		}
		catch (ActivityNotFoundException ex)
		{
			// No activity handles the intent on this device.
			ToastUtil.show(R.string.no_wallpaper_activity);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the picker's return is handled; resultCode and data are ignored, because
		// refreshSwitches asks the system directly.
		switch (requestCode)
		{
		case 1991:
			refreshSwitches();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Each case acts only while switchListenerEnabled is true.
		switch (buttonView.getId())
		{
		case R.id.touch_switch:
			if(switchListenerEnabled)
			{			
				setCanTouch(isChecked);
			}			
			break;
		case R.id.voice_switch:
			if(switchListenerEnabled)
			{	
				setCanSpeak(isChecked);
			}
			break;
		case R.id.lock_switch:
			if(switchListenerEnabled)
			{	
				setCanMove(!isChecked);// 开关打开时锁定位置
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v)
	{		
		switch (v.getId())
		{
			case R.id.login_button:
				// Login and the toast run only while attached.
				if (isAdded())
					AccountManager.toggleLogin(getSafeContext());
				break;
			case R.id.love_wrap:
				if (isAdded())
					ToastUtil.showText("您当前与梦梦奈的好感度为" + loveLevel
							+ "~~");
				break;
			case R.id.resetpos_button:
				resetPosition();
				break;
			case R.id.change_button:
				// With our wallpaper active, the tap flips language 0↔1 and the label follows the
				// new value (1 → japanese), then it is broadcast and stored. Otherwise the tap
				// opens the picker for our service.
				if (isLiveWallpaper)
				{
					if (language == 0)
					{
						changeButton.setText(R.string.japanese);
						language = 1;
					}
					else
					{
						changeButton.setText(R.string.chinese);
						language = 0;
					}
					saveLanguage(language);
				}
				else
				{
					openLiveWallpaperPicker(getSafeContext().getPackageName(),
							LiveWallpaperService.class.getCanonicalName());
				}
				break;
				default:
					break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Builds the views only the first time; later calls return the cached tree with its
		// listeners and state.
		if (rootView == null)
		{
			
			params = new RequestParams();
			
			rootView = inflater.inflate(R.layout.fragment_dashboard,
					container, false);
			nonet = rootView.findViewById(R.id.nonet);
			userId = rootView.findViewById(R.id.user_id);
			userMail = rootView.findViewById(R.id.user_mail);			
			changeLabel = rootView.findViewById(R.id.change_label);
			changeButton = rootView.findViewById(R.id.change_button);
			btnList = rootView.findViewById(R.id.btn_list);
			touchSwitch = rootView.findViewById(R.id.touch_switch);
			voiceSwitch = rootView.findViewById(R.id.voice_switch);
			lockSwitch = rootView.findViewById(R.id.lock_switch);
			resetposButton = rootView.findViewById(R.id.resetpos_button);
			loginButton = rootView.findViewById(R.id.login_button);
			loveTime = rootView.findViewById(R.id.love_time);
			lovePer = rootView.findViewById(R.id.love_per);
			loveLv = rootView.findViewById(R.id.love_lv);
			loveText = rootView.findViewById(R.id.love_text);
			loveWrap = rootView.findViewById(R.id.love_wrap);
			progressBar = rootView.findViewById(R.id.progressBar);
			
			// Must be read before updateLoveLevel below, which overwrites this same height with a
			// scaled one.
			loveBarHeight = lovePer.getLayoutParams().height;
			updateLoveLevel(loveLevel);
			
			changeButton.setOnClickListener(this);
			resetposButton.setOnClickListener(this);
			loveWrap.setOnClickListener(this);
			loginButton.setOnClickListener(this);
			touchSwitch.setOnCheckedChangeListener(this);
			voiceSwitch.setOnCheckedChangeListener(this);
			lockSwitch.setOnCheckedChangeListener(this);
			// dataInit has to come before refreshSwitches so the switches show the stored flags
			// and not the field defaults.
			dataInit();
			refreshSwitches();
			refreshLove();
		}
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Letting the view go means the next onCreateView rebuilds it and creates new params.
		rootView = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("HomePage");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("HomePage");	
		// Login, network or wallpaper may have changed while paused, so the switches and love data
		// are refreshed.
		refreshSwitches();
		refreshLove();
	}
	
	
	/** 秒 */
	public void setTime(long s)
	{
		// Returns before attach or after detach, when loveTime may not be usable.
		if (!isAdded())
		{
			return;
		}
		// s is in seconds; only 1–300 is shown, e.g. 90 → "01:30". Zero, negatives and anything
		// over five minutes clear the label.
		if (s <= 0L || s > 300L)
		{
			loveTime.setText("");
		}
		else
		{
			String timeStr = TimeUtil.formatTime(s * 1000, "mm:ss");
			loveTime.setText("距离下次亲密接触还剩" + timeStr + "~");
		}
	}
 }
