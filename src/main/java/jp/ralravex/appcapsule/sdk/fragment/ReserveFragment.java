/*
 * Builds a reservation form from a server-supplied Reserve and sends the user's entries back
 * through requestReserve. onStart requests the Reserve when none came in args, and onReserveLoaded
 * stores it and calls populateForm. populateForm reveals the fixed rows whose type codes appear
 * and appends option rows to freeLL through createItemLayout. The chosen date lives in
 * year/month/day, set from args or the date picker, with year 0 meaning none chosen. After a
 * confirmation dialog the reserve button calls submitReserve, which runs validateForm and then
 * sends only non-empty values keyed by type code.
 */
package jp.ralravex.appcapsule.sdk.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ralravex.appcapsule.sdk.AppResources;
import jp.ralravex.appcapsule.sdk.MainActionBarActivity;
import jp.ralravex.appcapsule.sdk.data.Reserve;
import jp.ralravex.appcapsule.sdk.data.ReserveItemType;
import jp.ralravex.appcapsule.sdk.util.ApiConstants;
import jp.ralravex.appcapsule.sdk.util.AppConfig;
import jp.ralravex.appcapsule.sdk.util.AppUtils;
import jp.ralravex.appcapsule.sdk.util.DialogHelper;

public class ReserveFragment extends BaseRequestFragment 
{
	/**
	 * Picked date as the picker reports it, so month is zero-based. year 0 means no date chosen;
	 * validateForm, submitReserve and populateForm all test it. onCreateView restores all three
	 * from args, where a missing key gives 0.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;

	private EditText dateET;
	private EditText timeET;
	private EditText peopleET;
	private EditText nameET;
	private EditText nameKanaET;
	private EditText mailET;
	private EditText telET;
	private TextView noteTV;
	private LinearLayout freeLL;
	
	private RelativeLayout progressLayout;
	private ViewGroup rootView;
	private LinearLayout noticeLL;
   	private Reserve reserve;
	
	/**
	 * Type codes matched against ReserveItemType.getType(); submitReserve reuses the same strings
	 * as request parameter keys.
	 */
	final String dateKey = "reserve_date";
	final String timeKey = "reserve_time";
	final String peopleKey = "people";
	final String nameKey = "reserve_name";
	final String nameKanaKey = "reserve_name_kana";
	final String emailKey = "email";
	final String telKey = "tel";
	final String noteKey = "note";
	final String option1Key = "option1";
	final String option2Key = "option2";

	/**
	 * Returns a detached row for one option item; populateForm appends it to freeLL. Both layout
	 * variants must contain a view tagged "3", or the background call below fails on null.
	 */
	private LinearLayout createItemLayout(ReserveItemType itemType) {
		LinearLayout layout;
		// getInputType() "1" builds a free-text row edited through a dialog. Any other input type builds a
		// radio group with one button per choice, in list order.
		if (itemType.getInputType().equals("1")) {
			layout = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_reserve_free1, null);
			final TextView freeTextView = (TextView) layout.findViewById(AppResources.IdRes.freeTV);
			TextView labelTV = (TextView) layout.findViewById(AppResources.IdRes.free1TV);
			labelTV.setText(itemType.getItemName());
			labelTV.setTextColor(AppUtils.parseColorValue(textColorTag3));
			// Tapping the free-text field opens showEditDialog, which writes the edited text back
			// only on OK.
			freeTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showEditDialog(freeTextView);
				}
			});
		} else {
			layout = (LinearLayout) LinearLayout.inflate(getActivity(), AppResources.LayoutRes.item_reserve_free2, null);
			TextView titleTV = (TextView) layout.findViewById(AppResources.IdRes.itemTitleTV);
			titleTV.setText(itemType.getItemName());
			titleTV.setTextColor(AppUtils.parseColorValue(textColorTag3));
			RadioGroup choiceRG = (RadioGroup) layout.findViewById(AppResources.IdRes.choiceRG);
			List<String> choiceList = itemType.getChoices();
			// One LayoutParams instance is shared by every radio button added below.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < choiceList.size(); i++) {
				RadioButton radioButton = (RadioButton) LinearLayout.inflate(getActivity(),
						AppResources.LayoutRes.item_radio, null);
				radioButton.setText(choiceList.get(i));
				choiceRG.addView(radioButton, params);
			}
			choiceRG.check(888);
		}
		LinearLayout layoutLL = (LinearLayout) layout.findViewWithTag("3");
		layoutLL.setBackgroundColor(AppUtils.parseColorValue(bgColorTag3));
		
		return layout;
	}
	
	/**
	 * Opens a dialog whose field is prefilled with the view's trimmed text. OK copies the field
	 * into the view untrimmed, and cancel leaves the view unchanged.
	 */
	private void showEditDialog(final TextView textView) {
		RelativeLayout dialog_view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				AppResources.LayoutRes.dialog_edit, null);
		final EditText edit = (EditText) dialog_view.findViewById(AppResources.IdRes.edit);
		edit.setText(textView.getText().toString().trim());
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				// Posting defers the keyboard request until after the current UI pass, when the
				// field can take input.
				edit.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)
								getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
						imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
	    });
		// Requesting focus before the dialog is built is what fires the listener above and raises
		// the keyboard.
		edit.requestFocus();
		new AlertDialog.Builder(getActivity())
		.setView(dialog_view)
		.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					textView.setText(edit.getText().toString());
				}
			})
		.setNegativeButton(android.R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
		})
		.create()
		.show();
	}
	
	/**
	 * x is the child index in freeLL, which matches the option order from optionKeys because
	 * populateForm appends rows in item order. Shows one error and returns false when the tagged
	 * row is empty; a row with neither tag passes.
	 */
	public Boolean validateItem(ReserveItemType itemType, int x) {
		Boolean isValid = true;
		LinearLayout freeLayout = (LinearLayout) freeLL.getChildAt(x);
		if (freeLayout.getTag().equals("freetext")) {
			final TextView freeTextView = (TextView) freeLayout.findViewById(AppResources.IdRes.freeTV);
			if (freeTextView == null || freeTextView.getText().toString().trim().equals("")) {
				showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
				isValid = false;
			}
		}
		else if (freeLayout.getTag().equals("freechoice")) {
			final RadioGroup choiceRG = (RadioGroup) freeLayout.findViewById(AppResources.IdRes.choiceRG);
			// With nothing checked, getCheckedRadioButtonId returns -1, so the lookup finds no
			// view and rbtnSelected is null.
			RadioButton rbtnSelected = (RadioButton) choiceRG.findViewById(choiceRG.getCheckedRadioButtonId());
			if (rbtnSelected == null) {
				showErrorMessage(getString(AppResources.StringRes.error_no_select, itemType.getItemName()));
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Adds the trimmed text only when it is non-empty, so "  3 " is sent as "3". A null field,
	 * left unset when its row was never shown, adds nothing.
	 */
	public void putEditText(Map<String, String> params, String key, EditText et) {
		if (et == null){
			return;
		}
		String val = et.getText().toString().trim();
		if (val.equals("")){
			return;
		}
		params.put(key, val);
	}

	/**
	 * Same rule as putEditText, used for the note and free-text option rows.
	 */
	public void putTextView(Map<String, String> params, String key, TextView tv) {
		if (tv == null){
			return;
		}
		String val = tv.getText().toString().trim();
		if (val.equals("")){
			return;
		}
		params.put(key, val);
	}

	/**
	 * Branches on status code: "20" shows a sent message whose button navigates back, "90" shows
	 * the title and message from the validation Bundle, and anything else is taken as the form
	 * definition.
	 */
	@Override
	public void onReserveLoaded(Reserve reserveObj) {
		if (reserveObj == null) {
			return;
		}

		if (reserveObj.getStatusCode().equals("20")){
			LayoutInflater factory = LayoutInflater.from(getActivity());
			LinearLayout dialog_view = (LinearLayout) factory.inflate(AppResources.LayoutRes.dialog_text1, null);
			TextView texTV = (TextView) dialog_view.findViewById(AppResources.IdRes.text);
			texTV.setText("送信しました。");
			DialogHelper.showViewDialog(getActivity(), "", dialog_view, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) { 
					getActivity().onBackPressed();
				}
			});
		} else if(reserveObj.getStatusCode().equals("90")){
			Bundle bundle = reserveObj.getValidationError();
			DialogHelper.showTextDialog(getActivity(), bundle.getString("title"), bundle.getString("message"), null);
		} else {
			// Kept so onStart can rebuild the form without a new request, and so validateForm and
			// optionKeys can read the item types.
			reserve = reserveObj;
			progressLayout.setVisibility(View.GONE);
			populateForm(reserveObj);
		}
	}

	/**
	 * For each item type, shows the matching fixed row in rootView, caches its input in the field
	 * and uses the item name as hint. Fields for codes that never appear stay null. Each call
	 * appends option rows again, which is why onStart only calls it when freeLL is empty.
	 */
	public void populateForm(final Reserve reserve) {
		List<ReserveItemType> itemTypes = reserve.getItemTypes();

		LinearLayout layout = null;
		for (int i = 0; i < itemTypes.size(); i++) {
			final ReserveItemType itemType = itemTypes.get(i);
			String key = itemType.getType();
			layout = null;

			if (key.equals(dateKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.dateLL);
				layout.setVisibility(LinearLayout.VISIBLE);				
				dateET = (EditText) rootView.findViewById(AppResources.IdRes.preferredDateET);
				dateET.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the server's current date as the base; parseDateMillis returning 0
						// falls back to the device clock.
						Calendar calendar = Calendar.getInstance(); 
						long millSeconds = AppUtils.parseDateMillis(reserve.getNowDate());
						if (millSeconds != 0){
							calendar.setTimeInMillis(millSeconds);
						}
					    int year = calendar.get(Calendar.YEAR);  
					    int month = calendar.get(Calendar.MONTH);  
					    int day = calendar.get(Calendar.DAY_OF_MONTH);  
					    
						int preYear = year;
						int preMonth = month;
						int preDay = day;
						// If a date was already picked, the dialog reopens on it instead of the
						// base date.
						if( ReserveFragment.this.year != 0 ){
							preYear = ReserveFragment.this.year;
							preMonth = ReserveFragment.this.month;
							preDay = ReserveFragment.this.day;
						}
						
						// selectable range ends 24 months after the base date
						Calendar limit = Calendar.getInstance();  
						// Adding 24 months keeps month and day and moves the year forward by two;
						// Calendar clamps a day the target month lacks.
						limit.set(year, month, day); 
						limit.add(Calendar.MONTH, 24); 
						int limitYear = limit.get(Calendar.YEAR);  
						int limitMonth = limit.get(Calendar.MONTH);  
						int limitDay = limit.get(Calendar.DAY_OF_MONTH);  

						DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), dateSetListener, preYear, preMonth, preDay);  
						
						// maxcal keeps the current time of day and takes only the limit's year,
						// month and day.
						Calendar maxcal = new GregorianCalendar(); 
						maxcal.set(limitYear, limitMonth, limitDay); 
						Log.v("mou", limitYear + "--" + limitMonth + "--" + limitDay );
						
						Calendar mincal = new GregorianCalendar();  
						mincal.set(year, month, day); 	
						Log.v("mou", year + "--" + month + "--" + day );
						
						DatePicker dp = dpDialog.getDatePicker();
						if(dp != null) {
							dp.setMaxDate(maxcal.getTimeInMillis());
							// The minimum sits one second before the base moment, so the base day
							// itself stays selectable.
							dp.setMinDate(mincal.getTimeInMillis() - (1*1000));
						}

						dpDialog.show();  
					}
				});
			} 
			else if (key.equals(timeKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.timeLL);
				layout.setVisibility(LinearLayout.VISIBLE);				
			    timeET = (EditText) rootView.findViewById(AppResources.IdRes.preferredTimeET);  
			    timeET.setHint( itemType.getItemName() );
			    timeET.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts at the server's current hour and minute in 24-hour mode; unlike
						// the date picker, it does not reopen at an earlier choice.
						Calendar calendar = Calendar.getInstance(); 
						long millSeconds = AppUtils.parseDateMillis(reserve.getNowDate());
						if (millSeconds != 0){
							calendar.setTimeInMillis(millSeconds);
						}
					    int hour = calendar.get(Calendar.HOUR_OF_DAY);  
					    int minute = calendar.get(Calendar.MINUTE);  

						TimePickerDialog tpDialog = new TimePickerDialog(getActivity(), timeSetListener, hour, minute, true);  
						tpDialog.show();  
					}
			    });
			} 
			else if (key.equals(peopleKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.peopleLL);
				layout.setVisibility(LinearLayout.VISIBLE);
				peopleET = (EditText) rootView.findViewById(AppResources.IdRes.peopleET);
				peopleET.setHint( itemType.getItemName() );
			} 
			else if (key.equals(nameKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.nameLL);
				layout.setVisibility(LinearLayout.VISIBLE);
				nameET = (EditText) rootView.findViewById(AppResources.IdRes.nameET);
				nameET.setHint( itemType.getItemName() );
			} 
			else if (key.equals(nameKanaKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.nameKanaLL);
				layout.setVisibility(LinearLayout.VISIBLE);
				nameKanaET = (EditText) rootView.findViewById(AppResources.IdRes.nameKanET);
				nameKanaET.setHint( itemType.getItemName() );
			} 
			else if (key.equals(emailKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.mailLL);
				layout.setVisibility(LinearLayout.VISIBLE);
				mailET = (EditText) rootView.findViewById(AppResources.IdRes.mailET);
				mailET.setHint( itemType.getItemName() );
			} 
			else if (key.equals(telKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.phoneLL);
				layout.setVisibility(LinearLayout.VISIBLE);
				telET = (EditText) rootView.findViewById(AppResources.IdRes.telET);
				telET.setHint( itemType.getItemName() );
			} 
			else if (key.equals(noteKey)) {
				layout = (LinearLayout) rootView.findViewById(AppResources.IdRes.noteLL);
				layout.setVisibility(LinearLayout.VISIBLE);				
				noteTV = (TextView) rootView.findViewById(AppResources.IdRes.noteTV);
				noteTV.setHint( itemType.getItemName() );
				noteTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditDialog(noteTV);
					}
			    });
			} 
			else if (key.equals(option1Key) || key.equals(option2Key)) {
				// Option rows are built at runtime and appended in item order, and submitReserve
				// and validateItem index freeLL by that order.
				layout = createItemLayout(itemType);
				freeLL.addView(layout, 
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				freeLL.setVisibility(LinearLayout.VISIBLE);
			}

			// layout holds the row matched by this item, or null when the code matches none.
			// getName() == "1" marks a row as required, the same
			// rule validateForm uses.
			if (layout != null) {
				// The row's view tagged "mode" shows the required label with red for mode "1" and
				// the optional label with light gray otherwise.
				TextView mode = (TextView) layout.findViewWithTag("mode");
				if (mode != null){
					if (itemType.getMode().equals("1")) {
						mode.setText("必須");
						mode.setBackgroundColor(getResources().getColor(AppResources.ColorRes.red_color));
					} else {
						mode.setText("任意");
						mode.setBackgroundColor(getResources().getColor(AppResources.ColorRes.light_gray));
					}
				}	
			}
		}
		
		// The notice row is shown only for a non-null, non-empty notice.
		if (reserve.getNotice() != null && !reserve.getNotice().equals("")){
			TextView noticeTV = (TextView)rootView.findViewById(AppResources.IdRes.noticeTV);
			noticeTV.setText(reserve.getNotice());
			noticeLL = (LinearLayout) rootView.findViewById(AppResources.IdRes.noticeLL);
			noticeLL.setVisibility(LinearLayout.VISIBLE);
		}
		
		// Shows a date carried in args as yyyy/MM/dd, for example month 0, day 5 gives
		// ".../01/05". dateET is set only by the date branch above, so this needs that item
		// whenever year is non-zero.
		if (year != 0){
			String strDate = String.valueOf(year) + "/" + String.format("%1$02d", ( month + 1 )) + "/" + String.format("%1$02d", ( day ));  
			dateET.setText( strDate );  
		}
		
		rootView.invalidate();
	}

	public void showErrorMessage(String msg) {
		DialogHelper.showTextDialog(getActivity(), "", msg, null);
	}

	/**
	 * Lists option codes in item order, so items [name, option2, option1] give [option2, option1];
	 * entry i names child i of freeLL.
	 */
	private List<String> optionKeys() {
		List<String> keys = new ArrayList<String>();
		for (ReserveItemType itemType : reserve.getItemTypes()) {
			String key = itemType.getType();
			if (key.equals(option1Key) || key.equals(option2Key)) {
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * Validates first and sends nothing on failure. The date uses "-" and Locale.US digits, so
	 * month 2, day 9 becomes "-03-09".
	 */
	public void submitReserve() {
		if (!validateForm()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		//EditText
		if (year != 0) {
			String strDate = String.valueOf(year) + "-" + String.format(Locale.US, "%1$02d", ( month + 1)) + "-" + String.format(Locale.US, "%1$02d", ( day )) ;
			params.put(dateKey, strDate );
		}
		putEditText(params, timeKey, timeET);
		putEditText(params, peopleKey, peopleET);
		putEditText(params, nameKey, nameET);
		putEditText(params, nameKanaKey, nameKanaET);
		putEditText(params, emailKey, mailET);
		putEditText(params, telKey, telET);

		//TextView
		putTextView(params, noteKey, noteTV);

		//User's Choice
		List<String> keys = optionKeys();
		// Child i is paired with keys.get(i). An unfilled free-text row or an unchecked group adds
		// no entry.
		for (int i = 0; i < freeLL.getChildCount(); i++){
			LinearLayout freeLayout = (LinearLayout) freeLL.getChildAt(i);
			if(freeLayout.getTag().equals("freetext")){
				TextView tv = (TextView) freeLayout.findViewById(AppResources.IdRes.freeTV);
				if (tv != null){
			        putTextView(params, keys.get(i), tv );
			    }
			}else if(freeLayout.getTag().equals("freechoice")){
			    RadioGroup radioGroup = (RadioGroup) freeLayout.findViewById(AppResources.IdRes.choiceRG);
			    RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
			    if (radioButton != null){
			    	params.put(keys.get(i), radioButton.getText().toString() );
				}
			}
		}    

		// Passes no progress view, unlike the first load in onStart.
		requestReserve(ApiConstants.ApiMethod.reserve, params, null);
	}

	/**
	 * Checks only items whose mode is "1", in item order, and stops at the first empty one after
	 * showing its message. Fixed fields are read directly, and option items go through
	 * validateItem with their index among the option codes.
	 */
	public Boolean validateForm() {
		List<ReserveItemType> itemTypes = reserve.getItemTypes();
		boolean valid = true;
		for (int i = 0; i < itemTypes.size(); i++){
			ReserveItemType itemType = itemTypes.get(i);
			if (itemType.getMode().equals("1")) {
				String key = itemType.getType();
				if (key.equals(dateKey)) {
					if (year == 0) {
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}
				} else if (key.equals(timeKey)) {
					if (timeET.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(peopleKey)) {
					if (peopleET.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(nameKey)) {
					if (nameET.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(nameKanaKey)) {
					if (nameKanaET.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(emailKey)) {
					if (mailET.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(telKey)) {
					if (telET.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(noteKey)) {
					if (noteTV.getText().toString().trim().equals("")){
						valid = false;
						showErrorMessage(getString(AppResources.StringRes.error_no_input, itemType.getItemName()));
						break;
					}	
				} else if (key.equals(option1Key) || key.equals(option2Key)) {
					if (!validateItem(itemType, optionKeys().indexOf(key))) {
						valid = false;
						break;
					}
				} 
			}	
		}
		return valid;
	}

	/**
	 * Runs after onCreateView, whose inflated views it uses. With no Reserve yet it requests one
	 * and shows the progress layout; otherwise it reuses the stored one.
	 */
	@Override public void onStart() {
		super.onStart();	
		MainActionBarActivity activity = (MainActionBarActivity) getActivity();
	    activity.onFragmentStart();
	    openPage(args.getString("pageTitle"));

	    //  For First View 
        if( reserve == null ){
        	requestReserve(ApiConstants.ApiMethod.reserve, null, progressLayout);
        }else{
        	// An empty freeLL means this view was never populated, and the check keeps option rows
        	// from being appended twice.
        	if (freeLL.getChildCount() == 0) {
        		populateForm(reserve);
        	}
        	progressLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * Returns no view when there is no container. The date and Reserve come from args, and a
	 * missing parcelable leaves reserve null, which makes onStart request it.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (container == null) 
		{
			return null;
		}

	    year = args.getInt("year");
	    month = args.getInt("month");
	    day = args.getInt("day");
	    reserve = (Reserve) args.getParcelable("reserve");
	    
		rootView = (ViewGroup)inflater.inflate(
				AppResources.LayoutRes.fragment_reserve,
				container, false);
		
	    Button reserveBtn = (Button) rootView.findViewById(AppResources.IdRes.reserveBtn);
		reserveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Preview mode only shows a notice and sends nothing.
				if (AppConfig.isPreview) {
					DialogHelper.showTextDialog(getActivity(), null,
							getString(AppResources.StringRes.disable_in_preview), null);
				} else {
					DialogHelper.showCustomTwoButtonDialog(getActivity(),
							"予約確認",
							getString(AppResources.StringRes.reserve_confirmation),
							getString(android.R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									submitReserve();
								}
					}, getString(android.R.string.cancel), null);
				}
			}
		});

	    // onStart and onReserveLoaded depend on these two views, so they must be found before the
	    // view is returned.
	    freeLL = (LinearLayout) rootView.findViewById(AppResources.IdRes.freeLL);
	    progressLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes.splash);
		applyTextColors(rootView);
		return rootView;
	}

    /**
     * Stores the zero-based month and displays it plus one, so monthOfYear 0, dayOfMonth 7 shows
     * ".../01/07".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){  
        @Override  
        public void onDateSet(DatePicker view, int yearselected, int monthOfYear, int dayOfMonth) {  
            String strDate = String.valueOf(yearselected) + "/" + String.format("%1$02d", ( monthOfYear + 1 )) + "/" + String.format("%1$02d", ( dayOfMonth )) ;  
            year = yearselected ;
            month = monthOfYear ;
            day = dayOfMonth ;
            dateET.setText( strDate );  
        }  
    };
    
    /**
     * Writes zero-padded HH:mm, so hour 9, minute 5 gives "09:05"; submitReserve sends this text
     * under timeKey.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){  
        @Override  
        public void onTimeSet(TimePicker view, int hour, int minute) {  
        	timeET.setText(String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute));
        }  
    };  

}
