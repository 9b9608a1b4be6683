/*
 * Collects a PIN code, checks it through the pin-check API, and on success launches the QR code
 * capture screen. The OK button trims and validates the input, then calls requestCheckPinCode. The
 * outcome of that call arrives later in onCheckResult. onStart sets the title from the pageTitle
 * argument and shows the back button.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jwetherell.quick_response_code.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

public class PinInputFragment extends BaseRequestFragment {

    @Override
    public void onCheckResult(Boolean result) {
        // On success, the capture activity is started from the host activity with request code
        // 12013, so its result goes to the activity's onActivityResult rather than to this
        // fragment. This fragment is then popped off the parent's child back stack, so going back
        // does not return to the PIN screen.
        if (result) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CaptureActivity.class);
            getActivity().startActivityForResult(intent, 12013);

            getParentFragment().getChildFragmentManager().popBackStack();
        } else {
            // A failed check keeps this screen open and shows an error dialog, so the user can
            // retry.
            DialogHelper.showTextDialog(getActivity(), "エラー", "パスワードを確認してください", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.fragment_pointcard_pin, container, false);

        final EditText pinEditText = (EditText) rootView.findViewById(AppResources.IdRes.pinET);
        pinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard; gaining focus leaves it as it is.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        ((Button) rootView.findViewById(AppResources.IdRes.okBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Whitespace is trimmed first, so input made only of spaces counts as empty and
                // gets the prompt dialog instead of a request.
                final String code = pinEditText.getText().toString().trim();
                if (code.length() == 0) {
                    DialogHelper.showTextDialog(getActivity(), null, getString(AppResources.StringRes.put_pincode), null);
                    return;
                }

                Map<String, String> params = new HashMap<String, String>();
                // The code is sent as the single pin_code parameter of the check request.
                params.put(ApiConstants.RequestParam.pin_code.toString(), code);
                requestCheckPinCode(ApiMethod.point_card__check_pin, params);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        openPage(arguments.getString("pageTitle"));
        setTitleBar();
        ((MainActionBarActivity)getActivity()).showBackButton();
    }
}
