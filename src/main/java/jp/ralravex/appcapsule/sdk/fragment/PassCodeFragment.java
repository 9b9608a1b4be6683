/*
 * Shows a passcode entry screen and sends the typed code to the server. onStart takes the passcode
 * setting from the application's launch list when opened from the launcher; otherwise it requests
 * the setting with requestPassCode while the splash layout is shown. updateView then fills the
 * field, description, skip row and page title, and hides the splash. Submit hides the keyboard, is
 * blocked in preview mode, rejects blank input and sends the trimmed code. On a passing check,
 * onPinCodeChecked clears a list held by the application, then either broadcasts a finish action
 * and finishes the activity (launcher case) or goes back.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.PassCodeSetting;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.RequestParam;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

/**
 * パスコード入力画面
 */
public class PassCodeFragment extends BaseRequestFragment {

    /**
     * Pre-filled in updateView with the passcode held in the setting, so a stored code appears
     * already typed.
     */
    private EditText passcodeField;
    /**
     * Null until the setting comes from the launch list or from onPassCodeLoaded. onStart tests it
     * to choose between requesting the setting and redrawing, so a later start reuses the loaded
     * setting without a new request.
     */
    private PassCodeSetting setting;

    //ブロックの背景
    private RelativeLayout splashLayout;
    //スキップボタン有効・無効
    private Boolean skipEnabled = true;
    //ランチャー画面から開いているか
    private Boolean showInLauncher = false;

    //説明文
    private TextView descriptionView;

    private Button submitButton;

    /**
     * Kept so updateView, which runs after the request returns, can look up the skip row and skip
     * button.
     */
    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_pass_code, container, false);

        descriptionView = (TextView) rootView.findViewById(IdRes.descriptionTV);
        passcodeField = (EditText) rootView.findViewById(IdRes.passcodeET);
        splashLayout = (RelativeLayout) rootView.findViewById(IdRes.splash);

        submitButton = (Button) rootView.findViewById(IdRes.submitBtn);
        submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //キーボードを閉じる
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard first, so it does not sit over the dialogs shown below.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                //プレビューの場合
                if (AppConfig.isPreview) {
                    // In preview mode no code is sent. Confirming the dialog leaves the screen the
                    // same way a passing check does: finish when opened from the launcher,
                    // otherwise go back.
                    DialogHelper.showTextDialog(getActivity(), null, getString(StringRes.disable_in_preview),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (showInLauncher)
                                        getActivity().finish();
                                    else
                                        getActivity().onBackPressed();
                                }
                            });
                    return;
                }
                //入力を取得
                String passcode = passcodeField.getText().toString().trim();
                // The input is trimmed first, so whitespace-only input such as "  " becomes "" and
                // shows the prompt dialog instead of being sent.
                if (passcode.length() == 0) {
                    DialogHelper.showTextDialog(getActivity(), null, getString(StringRes.put_passcode), null);
                } else {
                    sendPasscode(passcode);
                }
            }
        });
        setTitleBar();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults to false when the argument is missing. It is set here, not in onCreateView, so
        // the click handlers read the value from the latest start.
        showInLauncher = arguments.getBoolean("isShowInLauncher", false);
        if (!showInLauncher) {
            /*
             * set back button
            */
            Boolean tab = arguments.getBoolean("TAB");
            // getBoolean returns a primitive that is autoboxed, so tab is never null here. A
            // missing "TAB" key gives false, and a back button is added.
            if (tab == null || !tab)
                ((MainActionBarActivity) getActivity()).addBackButton();
        }
        //ランチャー画面から開いている
        if (showInLauncher)
            setting = ((CapsuleApplication) getActivity().getApplication()).getLaunchList().getPassCodeSetting();
        // Reached with null on the first non-launcher start, or when the launch list has no
        // setting. The setting request passes splashLayout, while sendPasscode passes null.
        if (setting == null) {
            requestPassCode(ApiMethod.passcode__get_setting, null, splashLayout);
        } else
            updateView();
    }

    @Override
    public void onPassCodeLoaded(PassCodeSetting setting) {
        if (setting != null) {
            this.setting = setting;
            updateView();
        }
    }

    @Override
    public void onPinCodeChecked(Boolean isPass) {
        // Only a passing check acts; a failed check leaves the screen and the typed code as they
        // are.
        if (isPass) {
            ((CapsuleApplication) getActivity().getApplication()).clearSecondAcList();
            if (showInLauncher) {
                //ランチャ画面から開いている
                Intent intent = new Intent(getActivity().getPackageName() + ".SHOW_PASSCODE_FINISH");
                // The action is the app's package name plus ".SHOW_PASSCODE_FINISH". It is sent
                // before finish(), so listeners learn the passcode screen is closing.
                getActivity().sendBroadcast(intent);
                getActivity().finish();
            } else {
                getActivity().onBackPressed();
            }

        }
    }

    public void updateView() {
        // Only the exact string "1" enables skipping; any other value, for example "0", hides the
        // whole skip row.
        skipEnabled = setting.getSkipEnabled().equals("1");
        passcodeField.setText(setting.getPasscode());
        descriptionView.setText(setting.getDescription());
        if (!skipEnabled) {
            LinearLayout skipLayout = (LinearLayout) rootView.findViewById(IdRes.skipLL);
            skipLayout.setVisibility(View.GONE);
        } else {
            //スキップボタン処理
            Button skipButton = (Button) rootView.findViewById(IdRes.skipBtn);
            // A new listener is set on each updateView call and replaces the previous one.
            skipButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    //プレビューではなく、ランチャー画面から開いている場合
                    if (!AppConfig.isPreview && showInLauncher) {
                        // Outside preview, skipping from the launcher sends an empty passcode
                        // instead of leaving. The server's answer then goes through
                        // onPinCodeChecked like a normal submit. Every other case just goes back.
                        sendPasscode("");
                        return;
                    }
                    getActivity().onBackPressed();
                }
            });
        }

        openPage(setting.getTitle());
        // The splash is hidden only after the views are filled, so half-filled content is never
        // shown.
        splashLayout.setVisibility(View.GONE);
    }

    private void sendPasscode(String passcode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestParam.passcode.toString(), passcode);
        // No splash layout is passed, unlike the initial setting request in onStart.
        requestPassCode(ApiMethod.passcode__send_passcode, params, null);
    }
}
