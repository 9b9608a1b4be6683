/*
 * Lets the user set a four-character pass to obtain a device change code, then shows the saved
 * pass and code and lets them be shared as text. The pass field enables the register button only
 * at exactly four characters. Pressing that button either saves a preview code locally or sends
 * the pass to the register API, whose answer comes back in onDeviceRegistered. registered decides
 * which of the two layouts refreshView shows; it starts from the isDeviceChangeRegisted argument,
 * is overridden by saved state, and becomes true only after registerCode saves a non-empty pass
 * and code to the application.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

/**
 * Device Change Regist page 
 * User enters a 4-character pass to get a change code, which can then be shared
 */
public class DeviceChangeRegistFragment extends BaseRequestFragment {
	private ViewGroup rootView;
	private EditText passEdit;
	private String passCode;
	private String deviceCode;
	/**
	 * Read by refreshView and written by onSaveInstanceState, so it has to be assigned in
	 * onCreateView before either of them runs.
	 */
	private Boolean registered;
	private RelativeLayout splashLayout;
	private Button registButton;
	private Boolean showInLauncher = false;


	private void registerCode() {
		// Both values must be non-empty; otherwise nothing is saved and registered keeps its
		// value.
		if (!AppUtils.isEmpty(passCode) && !AppUtils.isEmpty(deviceCode)) {
			CapsuleApplication application = (CapsuleApplication)getActivity().getApplicationContext();
			application.saveDeviceChange(passCode, deviceCode);
			registered = true;
		}
	}
	
	private void shareCode() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String appUrl = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
		// The format string receives, in order, the pass, the change code, the app name and the
		// app's store page address built from the package name.
		String shareBody = String.format(getString(StringRes.device_change_regist_share_body_text_format), passCode, deviceCode, getAppInfo().getAppName(), appUrl);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(StringRes.device_change_regist_share_subject_text_format));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(shareIntent);
	}



	public void refreshView() {
    	LinearLayout notRegisteredLayout = (LinearLayout)rootView.findViewById(IdRes.not_registered_layout);
    	LinearLayout registeredLayout = (LinearLayout)rootView.findViewById(IdRes.registered_layout);
    	// In the registered state, the pass and code on screen are reloaded from what the
    	// application saved, and they overwrite the fields.
    	if (registered) {
    		notRegisteredLayout.setVisibility(View.GONE);
    		registeredLayout.setVisibility(View.VISIBLE);

    		CapsuleApplication application = (CapsuleApplication)getActivity().getApplicationContext();
    		DeviceChange dc = application.getDeviceChange();
    		passCode = dc.getChangePass();
    		deviceCode = dc.getChangeCode();

    		TextView passText = (TextView)rootView.findViewById(IdRes.registered_pass_tv);
    		passText.setText(passCode);
    		TextView codeText = (TextView)rootView.findViewById(IdRes.registered_code_tv);
    		codeText.setText(deviceCode);
    	} else {
    		notRegisteredLayout.setVisibility(View.VISIBLE);
    		registeredLayout.setVisibility(View.GONE);
    	}

        openPage("端末変更コード発行");
        splashLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDeviceRegistered(DeviceChange data) {
        // deviceCode is taken from the reply before the status check, but only status "1" saves
        // it; any other status leaves registered unchanged and still refreshes the view.
        String status = data.getStatusCode(); // Status: "1" == success
        deviceCode = data.getChangeCode(); 
		if (status.equalsIgnoreCase("1")) {
			registerCode();
		}

        refreshView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(LayoutRes.fragment_device_change_regist, container, false);
        splashLayout = (RelativeLayout) rootView.findViewById(IdRes.splash);
        passEdit = (EditText)rootView.findViewById(IdRes.edittext);
        passEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				
		    	Button button = (Button)rootView.findViewById(IdRes.registButton);
		    	// Exactly four characters select the active background and enable the button, and
		    	// any other length disables it; passCode follows every edit, not only valid ones.
		    	final int bitmapResId = 
		    			text.length() == 4 ? DrawableIds.regist_device_change_active_button : DrawableIds.regist_device_change_deactive_button;

		    	registButton.setEnabled(text.length() == 4 ? true : false);
	            passCode = text;
		        button.setBackgroundResource(bitmapResId);
			}
        });

        splashLayout.setVisibility(View.GONE);

        registButton = (Button)rootView.findViewById(IdRes.registButton);
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// An empty pass is skipped here as well as by the disabled button.
            	if (!AppUtils.isEmpty(passCode)) {
            		if (AppConfig.isPreview == true)
            		{
            			// Preview mode sends no request: a fixed code from resources is saved with
            			// the pass and the registered layout is shown at once.
            			deviceCode = getString(StringRes.device_change_regist_preview_change_code);
	        			registerCode();
	        			refreshView();
            		}
            		else
            		{
            			Map<String, String> changePassMap = new HashMap<String, String>();
            			changePassMap.put(RequestParam.change_pass.toString(), passCode);
                		// The splash layout is handed to the request helper, and the reply is
                		// delivered to onDeviceRegistered.
                		requestDeviceChange(ApiMethod.device_change__register, changePassMap, splashLayout);
            		}
            	}
            }
        });
        Button sharedButton = (Button)rootView.findViewById(IdRes.registered_share_btn);
        sharedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Sharing needs both values, which are filled in once the pass is registered.
            	if (!AppUtils.isEmpty(passCode) && !AppUtils.isEmpty(deviceCode)) {
            		shareCode();
                }
            }
        });

		// getBoolean gives false when the argument is absent, and a value from saved state, when
		// present, takes precedence over the argument.
		registered = getArguments().getBoolean("isDeviceChangeRegisted");
		if (savedInstanceState != null) {
			registered = savedInstanceState.getBoolean("isDeviceChangeRegisted");
		}


        setTitleBar();
		return rootView;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isDeviceChangeRegisted", registered);
	}

	@Override
	public void onStart() {
		super.onStart();
		// No back button is shown inside the launcher; otherwise one is shown unless the page is a
		// tab.
		showInLauncher = arguments.getBoolean("isShowInLauncher", false);
		if(!showInLauncher) {
            Boolean isTab = arguments.getBoolean("TAB");
            if(!(isTab != null && isTab)) {
                ((MainActionBarActivity)getActivity()).showBackButton();
            }
		}
		// Runs after onCreateView, so rootView and splashLayout are already set.
		refreshView();
	}
}
