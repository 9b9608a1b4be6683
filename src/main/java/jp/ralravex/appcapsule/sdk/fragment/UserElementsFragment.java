/*
 * Shows a form of user elements whose items come from a UserElement, lets the user fill or pick
 * values, and posts them. onStart takes the UserElement from the application's launch list or
 * requests it; onUserElementLoaded handles both that first load and the reply to a post.
 * buildItemViews creates one row per item and tags each input with its item index plus tagBase;
 * submitInput and showChoiceDialog find the views again by the same tag. showInLauncher, read in
 * onStart, decides whether finishing closes the activity with a broadcast or just goes back.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources.AnimIds;
import jp.ralravex.appcapsule.sdk.AppResources.ColorRes;
import jp.ralravex.appcapsule.sdk.AppResources.DimenIds;
import jp.ralravex.appcapsule.sdk.AppResources.DrawableIds;
import jp.ralravex.appcapsule.sdk.AppResources.IdRes;
import jp.ralravex.appcapsule.sdk.AppResources.LayoutRes;
import jp.ralravex.appcapsule.sdk.AppResources.StringRes;
import jp.ralravex.appcapsule.sdk.BackButtonActivity;
import jp.ralravex.appcapsule.sdk.CapsuleApplication;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.UserElement;
import jp.ralravex.appcapsule.sdk.data.UserElementItem;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

public class UserElementsFragment extends BaseRequestFragment {

    private TextView messageView;
    private UserElement userElement;
    private LinearLayout contentLayout;
    private RelativeLayout splashLayout;
    /**
     * Set in onStart from the "isShowInLauncher" argument, so click handlers that read it see the
     * value from the last onStart.
     */
    private Boolean showInLauncher = false;
    /**
     * Offset for the view tags: the item at index 0 gets tag "100" and index 3 gets "103". The
     * index counts every item, including skipped ones, so tags stay aligned with
     * userElement.getItems() in submitInput.
     */
    private final int tagBase = 100;

    @Override
    public void onUserElementLoaded(UserElement tmpUserElement, Boolean isSubmitResponse) {
        if (tmpUserElement == null) {
            return;
        }
        // The name field carries the status of a post reply; a non-submit reply is the form
        // definition itself.
        if (isSubmitResponse) {
            // 入力成功
            if (tmpUserElement.getName().equals("20")) {
                // Status "20" is handled as success. The stored form is dropped from the arguments
                // before leaving the page.
                AppUtils.logVerbose("responseUserElements status 20");
                arguments.remove("item");
                Toast.makeText(getActivity(), getString(StringRes.user_elements_regist_ok), Toast.LENGTH_SHORT).show();
                // In launcher mode the package name plus ".SHOW_USER_ELEMENTS_FINISH" is broadcast
                // and the activity closes with a slide-out; in a tab the page stays open.
                if (showInLauncher) {
                    Intent intent = new Intent(getActivity().getPackageName()
                            + ".SHOW_USER_ELEMENTS_FINISH");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(AnimIds.none,
                            AnimIds.push_up_out);
                } else {
                    if (!(Boolean) arguments.getBoolean("TAB")) {
                        getActivity().onBackPressed();
                    }
                }
            } else {
                // 入力失敗
                if (!tmpUserElement.getName().equals("90")) {
                    // Any failure status other than "90" carries a new form, which replaces the
                    // current one and is rebuilt; the reply's label is shown as the error message
                    // in every failure case.
                    userElement = tmpUserElement;
                    contentLayout.removeAllViews();
                    buildItemViews();
                }
                AppUtils.logVerbose("responseUserElements status=" + tmpUserElement.getName());
                DialogHelper.showTextDialog(getActivity(),
                        "",
                        tmpUserElement.getLabel(), null);
            }
        } else {
            // First load: the form is built and also stored under "item" in the arguments.
            userElement = tmpUserElement;
            buildItemViews();
            arguments.putParcelable("item", userElement);
        }
    }

    /**
     * Opens a single-choice list for the choice button with the given tag. The button carries its
     * item in tag_data and the currently chosen id in tag_id.
     */
    public void showChoiceDialog(String tag) {
        final Button b = (Button) contentLayout.findViewWithTag(tag);

        final UserElementItem item = (UserElementItem) b.getTag(IdRes.tag_data);
        String id = (String) b.getTag(IdRes.tag_id);
        // Stays -1, meaning no row pre-checked, when the button has no id or no choice matches it.
        // With choice ids ["a", "b"] and current id "b", check becomes 1.
        int check = -1;

        final String[] choices = new String[item.getExtras().size()];
        for (int i = 0; i < item.getExtras().size(); i++) {
            choices[i] = item.getExtras().get(i)
                    .getString("item");
            if (id != null && !id.equals("")) {
                if (id.equals(item.getExtras().get(i).getString("id"))) {
                    check = i;
                }
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setSingleChoiceItems(choices, check,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a row stores the choice's id in tag_id, which is the value
                        // submitInput sends, and marks the button as chosen.
                        b.setText(choices[which]);
                        b.setTextColor(getResources().getColor(ColorRes.orange));
                        b.setBackgroundResource(DrawableIds.user_select2);
                        b.setTag(IdRes.tag_id, item.getExtras().get(which)
                                .getString("id"));
                        dialog.cancel();
                    }
                });
        Dialog d = dialog.create();
        d.setCanceledOnTouchOutside(true);
        d.show();

    }

    @Override
    public void onDataReady() {
        Intent intent = new Intent(getActivity().getPackageName()
                + ".SHOW_USER_ELEMENTS_FINISH");
        getActivity().sendBroadcast(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(AnimIds.none,
                AnimIds.push_up_out);
    }

    /**
     * ユーザ要素の項目のviewを作成する
     */
    public void buildItemViews() {
        // Can run more than once on the same views, from onStart and from each reply, so the
        // splash is hidden and the content is cleared before rows are added.
        splashLayout.setVisibility(View.GONE);
        // A back button is added only in launcher mode and when the form's value is "1"; the host
        // activity must then be a BackButtonActivity.
        if (showInLauncher && userElement.getValue() != null
                && userElement.getValue().equals("1")) {
            ((BackButtonActivity) getActivity()).addBackButton(this);
        }
        openPage(userElement.getDescription());
        messageView.setText(userElement.getIconUrl());
        contentLayout.removeAllViews();

        List<UserElementItem> value = userElement.getItems();
        // An empty item list leaves the cleared content with no rows.
        if (value == null || value.size() == 0) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with an 8dp bottom margin is shared by every row added below.
        params.setMargins(0, 0, 0,
                getResources().getDimensionPixelSize(DimenIds.margin8dp));

        LinearLayout layout = null;
        for (int i = 0; i < value.size(); i++) {
            final UserElementItem item = value.get(i);
            final String category = item.getCategory();

            // Category "2" is free text, "1" is a choice list, and any other category gets no row
            // and no tag, so submitInput skips it too.
            if (category.equals("2")) {
                // 自由入力
                layout = (LinearLayout) LinearLayout.inflate(getActivity(), LayoutRes.ueser_element_item_input, null);
                TextView properyTV = (TextView) layout.findViewById(IdRes.properyTV);
                TextView itemTV = (TextView) layout.findViewById(IdRes.itemTV);
                EditText itemET = (EditText) layout.findViewById(IdRes.itemET);
                itemTV.setText(item.getCaption());
                itemET.setText(item.getSummary());
                itemET.setTag(String.valueOf(i + tagBase));
                // Note "0" marks a required item, shown with a red label; any other note is
                // optional, shown grey.
                if (item.getNote().equals("0")) {
                    properyTV.setText("必須");
                    properyTV.setBackgroundColor(Color.RED);
                } else {
                    properyTV.setText("任意");
                    properyTV.setBackgroundColor(Color.GRAY);
                }

            } else if (category.equals("1")) {
                // 選択肢
                List<Bundle> choices = item.getExtras();
                // A choice item with no choices gets no row, so its tag is never found at submit
                // time.
                if (choices.size() == 0) {
                    continue;
                }
                layout = (LinearLayout) LinearLayout.inflate(getActivity(),
                        LayoutRes.item_user_elements_spinner, null);
                TextView properyTV = (TextView) layout.findViewById(IdRes.properyTV);
                if (item.getNote().equals("0")) {
                    properyTV.setText("必須");
                    properyTV.setBackgroundColor(Color.RED);
                } else {
                    properyTV.setText("任意");
                    properyTV.setBackgroundColor(Color.GRAY);
                }
                TextView lableTV = (TextView) layout.findViewById(IdRes.lableTV);
                lableTV.setText(item.getCaption());

                final Button selectBtn = (Button) layout
                        .findViewById(IdRes.selectBtn);
                // The button holds three tags: the string tag for lookup, the item for the dialog
                // and the selected id for submission, which starts as the item's summary.
                selectBtn.setTag(String.valueOf(i + tagBase));
                selectBtn.setTag(IdRes.tag_data, item);
                selectBtn.setTag(IdRes.tag_id, item.getSummary());

                selectBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View src) {
                        showChoiceDialog((String) src.getTag());
                    }
                });
                String id = item.getSummary();
                // No preselected id shows a grey prompt; otherwise the text and id come from the
                // first choice whose id equals the summary. With no match the button keeps the
                // summary as its id.
                if (id == null || id.equals("")) {
                    selectBtn.setText("選択してください");
                    selectBtn.setTextColor(getResources().getColor(ColorRes.light_gray));
                } else {
                    for (int j = 0; j < choices.size(); j++) {
                        Bundle choice = choices.get(j);
                        if (id.equals(choice.get("id"))) {
                            selectBtn.setText(choice.getString("item"));
                            selectBtn.setTag(IdRes.tag_id, choice.get("id"));
                            break;
                        }
                    }
                }
            } else {
                continue;
            }
            Log.v("mou", item.getCaption());
            contentLayout.addView(layout, params);
        }
    }

    /**
     * 入力内容をサーバにポストする
     */
    public void submitInput() {
        // Builds post values keyed "item" plus the item code. A required text item with code "5"
        // and input " abc " puts "item5" = "abc".
        Map<String, String> params = new HashMap<>();
        // Becomes false when any required value is missing; the loop still checks every item so
        // each empty required field is marked.
        Boolean mandatary = true;
        List<UserElementItem> items = userElement.getItems();
        UserElementItem item;
        EditText et;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (!item.getCategory().equals("1")) {
                et = (EditText) contentLayout.findViewWithTag(String.valueOf(i + tagBase));
                if (et == null) {
                    continue;
                }
                if (item.getNote().equals("0")) {
                    // mandatary
                    if (et.getText().toString().trim().equals("")) {
                        mandatary = false;
                        et.setBackgroundResource(DrawableIds.user_input3);
                    } else {
                        et.setBackgroundResource(DrawableIds.user_input2);
                        params.put("item" + item.getCode(), et.getText().toString().trim());
                    }
                } else {
                    // An empty optional text field is still sent, as an empty string.
                    if (et.getText().toString().trim().equals("")) {
                        params.put("item" + item.getCode(), "");
                        et.setBackgroundResource(DrawableIds.user_input1);
                    } else {
                        et.setBackgroundResource(DrawableIds.user_input2);
                        params.put("item" + item.getCode(), et.getText().toString().trim());
                    }
                }
            } else {
                Button btn = ((Button) contentLayout
                        .findViewWithTag(String.valueOf(i + tagBase)));
                if (btn == null) {
                    continue;
                }
                if (item.getNote().equals("0")) {
                    if (btn.getTag(IdRes.tag_id) == null
                            || btn.getTag(IdRes.tag_id).equals("")) {
                        mandatary = false;
                        btn.setBackgroundResource(DrawableIds.user_select3);
                    } else {
                        btn.setBackgroundResource(DrawableIds.user_select2);
                        params.put("item" + item.getCode(), (String) btn.getTag(IdRes.tag_id));
                    }
                } else {
                    // An optional choice with nothing selected is left out of the post entirely.
                    if (btn.getTag(IdRes.tag_id) == null
                            || btn.getTag(IdRes.tag_id).equals("")) {
                    } else {
                        btn.setBackgroundResource(DrawableIds.user_select2);
                        params.put("item" + item.getCode(), (String) btn.getTag(IdRes.tag_id));
                    }
                }
            }
        }

        // The request is made only when all required values are present; otherwise nothing is sent
        // and a message is shown.
        if (mandatary) {
            requestUserElements(ApiConstants.ApiMethod.push_user_elements, params, null);
        } else {
            DialogHelper.showTextDialog(getActivity(),
                    "",
                    "必須項目が入力されていません。", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle arg2) {
        // Without a parent no view is built and the fields stay null, so buildItemViews must not
        // run for this instance.
        if (group == null) {
            return null;
        }
        ViewGroup v = (ViewGroup) inflater.inflate(LayoutRes.fragment_user_elements, group, false);
        messageView = (TextView) v.findViewById(IdRes.contentMessageTV);
        splashLayout = (RelativeLayout) v.findViewById(IdRes.splash);
        contentLayout = (LinearLayout) v.findViewById(IdRes.contentListLL);
        Button postData = (Button) v.findViewById(IdRes.postDataBtn);
        postData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In preview mode nothing is posted; closing the message leaves the page, by
                // finishing in launcher mode or going back otherwise.
                if (AppConfig.isPreview) {
                    DialogHelper.showTextDialog(getActivity(), null, getString(StringRes.disable_in_preview), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (showInLauncher) {
                                getActivity().finish();
                            } else {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    return;
                }

                // Posting needs a confirmation; only OK calls submitInput.
                DialogHelper.showCustomTwoButtonDialog(getActivity(), "", getString(StringRes.user_elements_confirmation),
                        getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                submitInput();
                            }
                        }, getString(android.R.string.cancel), null);
            }
        });
        applyBackgroundToGroup(v);
        openPage(getString(StringRes.user_elements));
        setTitleBar();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read here, not in onCreateView, so the post button's handlers depend on onStart having
        // run.
        showInLauncher = arguments.getBoolean("isShowInLauncher", false);

        if (!showInLauncher) {
            Boolean isTab = (Boolean) arguments.getBoolean("TAB");
            if (isTab == null || isTab.booleanValue() != true) {
                ((MainActionBarActivity) getActivity()).onSubPageStart();
            }
        }

        // In launcher mode the form always comes from the application's launch list, replacing any
        // held one.
        if (showInLauncher) {
            userElement = ((CapsuleApplication) getActivity().getApplication()).getLaunchList().getUserElement();
        }

        // Without a form it is requested, with the splash layout passed along; a form already held
        // is rebuilt directly, so a restarted page makes no new request.
        if (userElement == null) {
            requestUserElements(ApiConstants.ApiMethod.user_elements, null, splashLayout);
        } else {
            buildItemViews();
        }
    }
}
