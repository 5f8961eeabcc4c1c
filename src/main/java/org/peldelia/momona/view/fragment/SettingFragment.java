/*
 * Settings page for the push toggle, login/logout, set-password, feedback, about and emoticon
 * screens, and a manual update check. onCreateView builds the views once, wires listeners, turns
 * off the update agent's automatic popup and registers this fragment as its listener, then applies
 * the stored push setting (dataInit) and sets visibility for network and login (updateViews).
 * onResume runs updateViews again. The update button sets checkingUpdate and onUpdateReturned
 * clears it, so results are reported only for checks started from this page.
 */
package org.peldelia.momona.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.peldelia.momona.R;
import org.peldelia.momona.util.AccountManager;
import org.peldelia.momona.util.AccountStore;
import org.peldelia.momona.util.Preferences;
import org.peldelia.momona.util.ToastUtil;
import org.peldelia.momona.view.activity.AboutActivity;
import org.peldelia.momona.view.activity.EmoticonActivity;
import org.peldelia.momona.view.activity.FeedbackActivity;
import org.peldelia.momona.view.activity.SetPasswordActivity;
import org.peldelia.momona.view.application.MomonaApplication;

/**
 * One shared instance. It is also the update check's listener: onCreateView hands it to
 * UmengUpdateAgent, and onUpdateReturned receives the results.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		UmengUpdateListener
{
	/**
	 * Created lazily by getInstance; the same object is also the update agent's listener.
	 */
	private static SettingFragment	instance			= null;
	
	private View					setPasswordButton;
	
	private View					feedbackButton;
	
	private View					aboutButton;
	
	private View					emoticonButton;
	
	private View					updateButton;
	
	private View					logoutButton;
	
	private TextView				logoutText;
	
	private SwitchButton			pushSwitch;
	
	private TextView				versionNameText;
	
	private TextView				nonet;
	
	
	/**
	 * Obtained in dataInit; onCheckedChanged uses it, which is safe because dataInit runs before
	 * any user toggle is possible.
	 */
	private PushManager				pushManager;
	
	private PackageInfo				packageInfo;
	
	private PackageManager			packageManager;
	
	/**
	 * True from the update button tap until onUpdateReturned handles one result.
	 */
	private boolean					checkingUpdate	= false;
	
	private View					rootView = null;
	
	/**
	 * False while dataInit sets the switch in code, so the change is not applied to the push
	 * service again and saved again.
	 */
	private boolean					switchListenerEnabled    = true;
	
	public static SettingFragment getInstance()
	{
		if (instance == null)
		{
			synchronized (SettingFragment.class)
			{
				if (instance == null)
				{
					instance = new SettingFragment();
				}
			}
		}
		return instance;
	}	
	
	private void savePushPreference(boolean isPush)
	{
		// The same key dataInit reads, with true as the default.
		Preferences.setBoolean("canPush", isPush);
	}
	
	private Context getSafeContext()
	{
		return (getActivity() == null) ? MomonaApplication.getAppContext()
				: getActivity();
	}
	
	/**
	 * Returns null if the lookup throws; the concatenation in onCreateView then shows the text
	 * "null" after " v".
	 */
	public String getVersionName()
	{
		String versionName = null;
		try
		{
			packageManager = getSafeContext().getPackageManager();
			packageInfo = packageManager.getPackageInfo(
					getSafeContext().getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}
	
	public void updateViews(boolean isnet)
	{
		if (rootView != null)
		{			
			// The login state picks the label (login or logout) and whether set-password is
			// offered.
			if (TextUtils.isEmpty(AccountStore.get("token")))
			{
				logoutText.setText(R.string.login);				
				setPasswordButton.setVisibility(View.GONE);
			}
			else
			{
				logoutText.setText(R.string.logout);				
				setPasswordButton.setVisibility(View.VISIBLE);
			}
			// When offline, the account actions are hidden and the no-network notice is shown. Online,
			// set-password keeps what the login check above chose.
			if (isnet)
			{
				nonet.setVisibility(View.GONE);
				logoutButton.setVisibility(View.VISIBLE);				
			}
			else
			{
				nonet.setVisibility(View.VISIBLE);
				logoutButton.setVisibility(View.GONE);
				setPasswordButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
	{
		// Results that come in when no check was started from this page are dropped.
		if (!checkingUpdate)
		{
			return;
		}
		// Any other status shows no message but still clears the flag below.
		switch (updateStatus)
		{
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(MomonaApplication.getAppContext(),
					updateInfo);
			break;
		case 1: // has no update
			ToastUtil.show(R.string.no_update);
			break;
		case 2: // none wifi
			ToastUtil.show(R.string.nonewifi);
			break;
		case 3: // time out
			ToastUtil.show(R.string.timeout);
			break;
		}
		// Reset after every handled result, so the next result needs a new tap.
		checkingUpdate = false;
	}
	
	public void dataInit()
	{
		pushManager = PushManager.getInstance();
		// With no stored value, push is turned on.
		boolean isPush = Preferences.getBoolean("canPush", true);
		if (isPush)
		{
			// The stored choice is applied to the push service each time the views are built, not
			// only when the switch is used.
			pushManager.turnOnPush(getSafeContext());
		}
		else
		{
			pushManager.turnOffPush(getSafeContext());
		}
		switchListenerEnabled = false;
		pushSwitch.setCheckedImmediately(isPush);
		switchListenerEnabled = true;
	}	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.push_switch:
				// A user toggle is applied to the push service at once and then saved.
				if(switchListenerEnabled)
				{
					if (isChecked)
					{
						pushManager.turnOnPush(getSafeContext());
					}
					else
					{
						pushManager.turnOffPush(getSafeContext());
					}
					savePushPreference(isChecked);
				}		
				break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Offline, every button here, including about and feedback, only shows a toast.
		if (!MomonaApplication.networkAvailable)
		{
			ToastUtil.show(R.string.nonet_action);
			return;
		}
		switch (v.getId())
		{
		case R.id.setpassword_button:
			startActivity(new Intent(getSafeContext(), SetPasswordActivity.class));
			break;
		case R.id.feedback_button:
			startActivity(new Intent(getSafeContext(), FeedbackActivity.class));
			break;
		case R.id.logout_button:
			AccountManager.toggleLogin(getSafeContext());
			break;
		case R.id.about_button:
			startActivity(new Intent(getSafeContext(), AboutActivity.class));
			break;
		case R.id.emoticon_button:
			startActivity(new Intent(getSafeContext(), EmoticonActivity.class));
			break;
		case R.id.update_button:
			// Set before the request starts so that onUpdateReturned accepts its result.
			checkingUpdate = true;
			UmengUpdateAgent.forceUpdate(getSafeContext());
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Built once for each activity. Later calls return the cached view with its listeners and
		// state intact; onDestroy lets it go.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_setting,
					container, false);			
			setPasswordButton = rootView.findViewById(R.id.setpassword_button);
			feedbackButton = rootView.findViewById(R.id.feedback_button);
			aboutButton = rootView.findViewById(R.id.about_button);
			emoticonButton = rootView.findViewById(R.id.emoticon_button);
			updateButton = rootView.findViewById(R.id.update_button);
			versionNameText = rootView.findViewById(R.id.version_name);
			pushSwitch = rootView.findViewById(R.id.push_switch);
			logoutButton = rootView.findViewById(R.id.logout_button);
			logoutText = rootView.findViewById(R.id.logout_text);
			nonet = rootView.findViewById(R.id.nonet);			
			
			setPasswordButton.setOnClickListener(this);
			feedbackButton.setOnClickListener(this);
			aboutButton.setOnClickListener(this);
			emoticonButton.setOnClickListener(this);
			updateButton.setOnClickListener(this);
			logoutButton.setOnClickListener(this);
			pushSwitch.setOnCheckedChangeListener(this);
			versionNameText.setText(getString(R.string.app_name) + " v"
					+ getVersionName());
			// The popup is off so that onUpdateReturned decides what to show.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(this); // 设置更新结果回调
			dataInit();
			updateViews(MomonaApplication.networkAvailable);
		}
		return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the cache makes the next onCreateView inflate and wire a new tree.
		rootView = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SystemPage");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Login or network may have changed while this page was away.
		updateViews(MomonaApplication.networkAvailable);
		MobclickAgent.onPageStart("SystemPage");
	}
}
