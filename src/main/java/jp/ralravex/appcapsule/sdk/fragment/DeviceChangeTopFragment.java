/*
 * Entry page for device change: each time it starts, it checks whether a pass and a change code
 * are already registered, and it offers buttons that open the register page and the update page.
 * In preview mode the check reads the pair saved in the application, which onCreateView clears
 * first; otherwise it calls the confirm API, and onDeviceConfirmed stores or clears the pair. The
 * result is handed to the register page through the shared arguments bundle.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;

/**
 * Device Change Page
 *
 */
public class DeviceChangeTopFragment extends BaseRequestFragment {
	private ViewGroup rootView;
	private String passCode = "";
	private String deviceCode = "";
	private Boolean registered = false;
	private RelativeLayout splashLayout;
	private Boolean showInLauncher = false;

	private void confirmDeviceChange(){
		if (AppConfig.isPreview == true)
		{
			CapsuleApplication application = (CapsuleApplication)getActivity().getApplicationContext();
			DeviceChange dc = application.getDeviceChange();
			// Counts as registered only when both saved values are non-empty; the splash is hidden
			// here because no request runs.
			if (!AppUtils.isEmpty(dc.getChangePass()) && !AppUtils.isEmpty(dc.getChangeCode())) {
				registered = true;
			}
			splashLayout.setVisibility(View.GONE);
		}
		else
		{
			// No parameters are sent, and the reply arrives in onDeviceConfirmed.
			requestDeviceChange(ApiMethod.device_change__confirm, null, splashLayout);
		}
	}

	@Override
	public void onDeviceConfirmed(DeviceChange data) {
		passCode = "";
		deviceCode = "";

		// count reaches 2 only when both pass and code are non-empty; a reply with just one of
		// them is treated as not registered, and the saved pair is cleared.
		int count = 0;
		if (!AppUtils.isEmpty(data.getChangePass())) {
			passCode = data.getChangePass();
			count++;
		}
		if (!AppUtils.isEmpty(data.getChangeCode())) {
			deviceCode = data.getChangeCode();
			count++;
		}

		CapsuleApplication application = (CapsuleApplication)getActivity().getApplicationContext();

		if (count == 2) {
			registered = true;
			application.saveDeviceChange(passCode, deviceCode);
		} else {
			registered = false;
			application.saveDeviceChange(null, null);
		}

		refreshView();
	}


	public void refreshView() {
        // Only opens the page and hides the splash; the registered state does not change this
        // page's layout.
        openPage("端末変更");
        splashLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup)inflater.inflate(LayoutRes.fragment_device_change_top, container, false);
        splashLayout = (RelativeLayout) rootView.findViewById(IdRes.splash);
		if (AppConfig.isPreview == true)
		{
			CapsuleApplication application = (CapsuleApplication)getActivity().getApplicationContext();
			// In preview mode each view creation starts with no saved pair.
			application.saveDeviceChange(null, null);
		}
            
        Button regSendButton = (Button)rootView.findViewById(IdRes.registButton);
        regSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceChangeRegistFragment f = new DeviceChangeRegistFragment();
		        // Writes registered into this fragment's own arguments and hands that same Bundle
		        // to the new page, which reads it as isDeviceChangeRegisted; the value is the one
		        // known at click time.
		        getArguments().putBoolean("isDeviceChangeRegisted", registered);
                f.setArguments(getArguments());

				((NavigationFragment)getParentFragment()).showFragment(f, IdRes.containerFL, "", true);
            }
        });
        
        Button updateButton = (Button)rootView.findViewById(IdRes.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceChangeUpdateFragment f = new DeviceChangeUpdateFragment();
                // The update page receives the same arguments bundle that this page was given.
                f.setArguments(getArguments());

				((NavigationFragment)getParentFragment()).showFragment(f, IdRes.containerFL, "", true);
            }
        });

		ArrayList<ImageView> imgArray = new ArrayList<ImageView>();
		imgArray.add((ImageView)rootView.findViewWithTag("ten1"));
		imgArray.add((ImageView)rootView.findViewWithTag("ten2"));
		imgArray.add((ImageView)rootView.findViewWithTag("ten3"));
		
		for (final ImageView img : imgArray)
		{
			// Each of the three views tagged ten1 to ten3 needs a GradientDrawable background,
			// whose fill is set to one fixed color.
			GradientDrawable gd =  (GradientDrawable) img.getBackground();
			gd.setColor(Color.parseColor("#FF9900"));
		}
        
        setTitleBar();
		return rootView;
    }

	@Override
	public void onStart() {
		super.onStart();
		// Back button rule as on the register page: hidden inside the launcher and on a tab.
		showInLauncher = arguments.getBoolean("isShowInLauncher", false);
        if(!showInLauncher) {
            Boolean isTab = arguments.getBoolean("TAB");
            if (!(isTab != null && isTab)) {
                ((MainActionBarActivity)getActivity()).showBackButton();
            }
        }

		// Runs on every start, so returning to this page checks the registration again.
		confirmDeviceChange();
	}
}
