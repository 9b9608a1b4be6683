/*
 * Collects a change pass and a change code, and enables the update button only when the pass has 4
 * characters and the code has 12. After a confirmation dialog, it posts both values through
 * requestDeviceChange along with the splash layout. Each text watcher writes its field into
 * changePass or changeCode and recomputes the button state, so these two fields are the state
 * shared by the input, the button and the submit step. onDeviceUpdated handles the DeviceChange
 * reply: on success it saves the new acid and registered count and restarts the home activity with
 * the reply's message. In preview mode, submitting only shows a notice dialog.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.prefs.PrefsKeys;
import jp.ralravex.appcapsule.sdk.data.DeviceChange;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

public class DeviceChangeUpdateFragment extends BaseRequestFragment {
	private ViewGroup rootView;
	private RelativeLayout splashLayout;
	private Boolean showInLauncher = false;
	private String changePass = "";
	private String changeCode = "";

	private void saveRegistration(String acid, String registeredCount) {
		// Mode 0 is MODE_PRIVATE. Each value is written with its own commit, and a null argument
		// leaves the stored value unchanged.
		SharedPreferences prefs = getActivity().getSharedPreferences(PrefsKeys.PREFS_NAME, 0);
		if (acid != null) {
			prefs.edit().putString("acid", acid).commit();
		}
		if (registeredCount != null) {
			prefs.edit().putString("registered_count", registeredCount).commit();
		}

	}

	private void showHomeWithMessage(String message) {
		// Expects a non-null message; an empty one is replaced with the default reset text.
		if (message.length() == 0) {
			message = getString(AppResources.StringRes.device_change_reset_dialog_text);
		}

		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing home activity, and
		// finish() then removes this one, so the user lands on home with
		// device_change_update_message in the extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The home class is resolved by name at run time rather than referenced directly.
		intent.setClass(getActivity().getApplicationContext(), AppUtils.loadClassByName(getActivity().getApplicationContext(), "HomeActivity"));
		intent.putExtra("device_change_update_message", message);
		startActivity(intent);
		getActivity().finish();
	}

	private void submitDeviceChange() {
		// In preview mode nothing is sent, and the dialog's click listener is empty.
		if (AppConfig.isPreview) {
			DialogHelper.showTextDialog(getActivity(), null, getString(AppResources.StringRes.disable_in_preview), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			Map<String, String> postParams = new HashMap<String, String>();
			// The values sent are the strings the text watchers last stored, the same ones that
			// enabled the button.
			postParams.put(ApiConstants.RequestParam.change_pass.toString(), changePass);
			postParams.put(ApiConstants.RequestParam.change_code.toString(), changeCode);
			requestDeviceChange(ApiConstants.ApiMethod.device_change__update, postParams, splashLayout);
		}

	}

	private void updateButtonState() {
		// For example, the pass "1234" with a 12-character code enables the button; a pass of 3 or
		// 5 characters, or an 11-character code, disables it and switches to the inactive
		// background.
		Boolean active = changePass.length() == 4 && changeCode.length() == 12;
		Button b = (Button) rootView.findViewById(AppResources.IdRes.updateButton);
		int imageId = active ? AppResources.DrawableIds.update_device_change_active_button : AppResources.DrawableIds.regist_device_change_deactive_button;
		b.setEnabled(active);
		b.setBackgroundResource(imageId);
	}

	@Override
	public void onDeviceUpdated(DeviceChange reply) {
		// Success needs status "1" plus a non-empty acid and registered count. Status "1" with
		// either value missing does nothing, as does any status other than "40"; result must be
		// non-null.
		String result = reply.getStatusCode();
		String acid = reply.getAcid();
		String registeredCount = reply.getRegisteredCount();
		String message = reply.getMessage();

		// If success, show Home and save new acid with registered count
		if (result.equalsIgnoreCase("1") && !AppUtils.isEmpty(acid) && !AppUtils.isEmpty(registeredCount)) {
			saveRegistration(acid, registeredCount);
			showHomeWithMessage(message);

		} else if (result.equalsIgnoreCase("40") && !AppUtils.isEmpty(message)) {
			DialogHelper.showTextDialog(getActivity(), "", message, null);
		}
	}

	public void showChangeCodeInput() {
		// Hides the splash layout after openPage has run.
		openPage("端末変更コード入力");
		splashLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_device_change_update, container, false);

		// Init objects
		splashLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes.splash);

		// Change Pass
		EditText editText = (EditText) rootView.findViewById(AppResources.IdRes.changepass_edittext);
		// afterTextChanged runs after every edit, deletions included, so the button state follows
		// the current text.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String pass = s.toString();
				changePass = pass;
				updateButtonState();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Change Code
		EditText editText2 = (EditText) rootView.findViewById(AppResources.IdRes.changecode_edittext);
		editText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String pass = s.toString();
				changeCode = pass;
				updateButtonState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Regist Button
		Button registButton = (Button) rootView.findViewById(AppResources.IdRes.updateButton);
		registButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards again against an empty field; the dialog's positive button is what
				// actually calls submitDeviceChange.
				if (AppUtils.isEmpty(changePass) || AppUtils.isEmpty(changeCode))
					return;

				// The keyboard is hidden before the confirmation dialog opens.
				AppUtils.hideKeyboard(getActivity());
				new AlertDialog.Builder(getActivity()).setTitle("").setMessage(AppResources.StringRes.device_change_update_submit_confirm_text).setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitDeviceChange();
					}
				}).setNegativeButton("いいえ", null).show();

			}
		});

		Bundle args = getArguments();

		setTitleBar();
		return rootView;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reads the base class's arguments field, which must be non-null here. A missing
		// isShowInLauncher defaults to false, so the back button is shown unless the fragment was
		// shown in the launcher or TAB is true.
		showInLauncher = arguments.getBoolean("isShowInLauncher", false);
		if (!showInLauncher) {
			Boolean tab = arguments.getBoolean("TAB");
			if (tab == null || tab == false)
				((MainActionBarActivity) getActivity()).showBackButton();
		}

		// Called on every start, so the splash is hidden each time the fragment starts.
		showChangeCodeInput();

	}

}
