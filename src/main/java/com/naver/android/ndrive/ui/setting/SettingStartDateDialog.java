/*
 * Shows an auto-upload start-date chooser with three options: from now, all, or a designated date
 * picked on a DatePicker. The choice is written to SettingsPreferences when the positive button is
 * pressed. A caller builds the dialog with newInstance, then must call setPositiveButton and
 * setNegativeButton before it is created, because onCreateDialog reads their text ids and
 * listeners. onCreateDialog inflates the views, wires the row clicks, then seeds the radios and
 * picker from the stored type and start date. Row clicks keep one radio checked and enable the
 * picker only for the designated option, and the positive handler reads those radio states to
 * decide what to save.
 */
package com.naver.android.ndrive.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.naver.android.ndrive.prefs.SettingsPreferences;
import com.naver.android.ndrive.utils.DateUtil;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SettingStartDateDialog extends DialogFragment implements View.OnClickListener {
	public static final String TAG = "SettingsStartDateDialog";
	
	private RelativeLayout startDateDialogFromNowLayout;
	private RelativeLayout startDateDialogAllLayout;
	private RelativeLayout startDateDialogDesignatedLayout;
	
	private RadioButton startDateDialogFromNowRadio;
	private RadioButton startDateDialogAllRadio;
	private RadioButton startDateDialogDesignatedRadio;
	
	private DatePicker startDateDialogDatePicker;
	
	private int postiveButtonTextId;
	private int negativeButtonTextId;
	
	private DialogInterface.OnClickListener positiveButtonListener;
	private DialogInterface.OnClickListener negativeButtonListener;
	
	private LinearLayout dialogLayout;
	
	private SettingsPreferences settingsPreferences;
	
	/**
	 * Start-date type given to newInstance (301, 302 or 303 as handled here); setData may turn 301
	 * into 303, and row clicks overwrite it.
	 */
	private int selectedType;
	/**
	 * Start time in milliseconds given to newInstance; setData loads it into the picker only for
	 * the designated case.
	 */
	private long startDate;
	
	public static SettingStartDateDialog newInstance(int selectedType, long startDate ) {
		SettingStartDateDialog f = new SettingStartDateDialog();
		f.setSelectedType(selectedType);
		f.setStartDate(startDate);
		return f;
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Assigned before setData runs, because setData may write the type back to preferences.
		settingsPreferences = SettingsPreferences.getInstance(getActivity());
		
		// Order matters: views must be inflated before listeners are attached and before setData
		// checks radios and moves the picker.
		initializeLayout();
		setEvent();
		setData();
		
		builder.setTitle(R.string.settings_auto_upload_start_date_title);
		builder.setPositiveButton(postiveButtonTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The saved type comes from which radio is checked, not from selectedType; every
				// branch also resets the stored last update time to 0.
				if ( startDateDialogFromNowRadio.isChecked() == true ) {
					settingsPreferences.setAutoUploadStartDateType(301);
					// Stores the moment the button is pressed as the start date.
					settingsPreferences.setAutoUploadStartDate(System.currentTimeMillis());
					settingsPreferences.setAutoUploadLastUpdateTime(0);
				} else if ( startDateDialogAllRadio.isChecked() == true ) {
					settingsPreferences.setAutoUploadStartDateType(302);
					// For the all option the start date is stored as 0.
					settingsPreferences.setAutoUploadStartDate(0);
					settingsPreferences.setAutoUploadLastUpdateTime(0);
				} else {
					settingsPreferences.setAutoUploadStartDateType(303);
					// DatePicker.getMonth and GregorianCalendar both count months from 0, so the
					// value passes through unchanged; the result is midnight of the picked day in
					// the default time zone.
					GregorianCalendar selectedDate = new GregorianCalendar(startDateDialogDatePicker.getYear(), startDateDialogDatePicker.getMonth(), startDateDialogDatePicker.getDayOfMonth());
					long startDateMillis = selectedDate.getTimeInMillis();
					settingsPreferences.setAutoUploadStartDate(startDateMillis);
					settingsPreferences.setAutoUploadLastUpdateTime(0);
				}
				
				// The caller's listener runs after the preferences are written, so it can read the
				// new values.
				if ( positiveButtonListener != null ) positiveButtonListener.onClick(dialog, which);
				if ( dialog != null ) dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(negativeButtonTextId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if ( negativeButtonListener != null ) negativeButtonListener.onClick(dialog, which);
				if ( dialog != null ) dialog.dismiss();
			}
		});
		
		// The back key dismisses without calling the negative listener and returns true so the
		// event is consumed; any other key returns false and gets default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					result = true;
				}
				return result;
			}
		});
		
		builder.setView(dialogLayout);
		
		Dialog dialog = builder.create();
		// Touching outside also closes the dialog without saving or calling either listener.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	

	/**
	 * Handles taps on the three option rows. It checks one radio and unchecks the other two by
	 * hand, enables the picker only for the designated row, logs a click event and updates
	 * selectedType.
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		if ( viewId == R.id.settings_dialog_start_date_from_now_layout ) {
			startDateDialogFromNowRadio.setChecked(true);
			startDateDialogAllRadio.setChecked(false);
			startDateDialogDesignatedRadio.setChecked(false);
			startDateDialogDatePicker.setEnabled(false);
			AceHelper.nClick( SettingAutoUploadActivity.class.getSimpleName(), "set", "attnow", null );
			selectedType = 301;
		} else if ( viewId == R.id.settings_dialog_start_date_all_layout ) {
			startDateDialogFromNowRadio.setChecked(false);
			startDateDialogAllRadio.setChecked(true);
			startDateDialogDesignatedRadio.setChecked(false);
			startDateDialogDatePicker.setEnabled(false);
			AceHelper.nClick( SettingAutoUploadActivity.class.getSimpleName(), "set", "attall", null );
			selectedType = 302;
		} else if ( viewId == R.id.settings_dialog_start_date_designated_layout ) {
			startDateDialogFromNowRadio.setChecked(false);
			startDateDialogAllRadio.setChecked(false);
			startDateDialogDesignatedRadio.setChecked(true);
			startDateDialogDatePicker.setEnabled(true);
			AceHelper.nClick( SettingAutoUploadActivity.class.getSimpleName(), "set", "attdav", null );
			selectedType = 303;
		}
	}
	
	
	/**
	 * Inflated with a null parent because builder.setView attaches the layout later.
	 */
	private void initializeLayout() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogLayout = (LinearLayout)inflater.inflate(R.layout.setting_auto_upload_start_date_dialog, null);

		startDateDialogFromNowLayout = (RelativeLayout)dialogLayout.findViewById(R.id.settings_dialog_start_date_from_now_layout);
		startDateDialogAllLayout = (RelativeLayout)dialogLayout.findViewById(R.id.settings_dialog_start_date_all_layout);
		startDateDialogDesignatedLayout = (RelativeLayout)dialogLayout.findViewById(R.id.settings_dialog_start_date_designated_layout);
		
		startDateDialogFromNowRadio = (RadioButton)dialogLayout.findViewById(R.id.settings_dialog_start_date_from_now_radio);
		startDateDialogAllRadio = (RadioButton)dialogLayout.findViewById(R.id.settings_dialog_start_date_all_radio);
		startDateDialogDesignatedRadio = (RadioButton)dialogLayout.findViewById(R.id.settings_dialog_start_date_designated_radio);
		
		startDateDialogDatePicker = (DatePicker)dialogLayout.findViewById(R.id.settings_dialog_start_date_date_picker);
	}
	
	private void setEvent() {
		startDateDialogFromNowLayout.setOnClickListener(this);
		startDateDialogAllLayout.setOnClickListener(this);
		startDateDialogDesignatedLayout.setOnClickListener(this);
	}
	
	/**
	 * Calendar starts at the current time, so the picker shows today unless a designated case
	 * loads startDate. Example: type 301 with DateUtil.isUpdatedByOneDays(startDate) false
	 * switches to the designated option, writes 303 to preferences at once, and shows the stored
	 * day on the picker.
	 */
	private void setData() {
		Calendar calendar = Calendar.getInstance();
		if (selectedType == 301) {
			if ( DateUtil.isUpdatedByOneDays(startDate) == true ) {
				startDateDialogFromNowRadio.setChecked(true);
				startDateDialogDatePicker.setEnabled(false);
			} else {
				selectedType = 303;
				settingsPreferences.setAutoUploadStartDateType(303);
				startDateDialogDesignatedRadio.setChecked(true);
				startDateDialogDatePicker.setEnabled(true);
				calendar.setTimeInMillis(startDate);
			}
		} else if (selectedType == 302) {
			startDateDialogAllRadio.setChecked(true);
			startDateDialogDatePicker.setEnabled(false);
		} else {
			startDateDialogDesignatedRadio.setChecked(true);
			startDateDialogDatePicker.setEnabled(true);
			calendar.setTimeInMillis(startDate);
		}
		startDateDialogDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));	
	}
	
	/**
	 * Must be called before the dialog is created; the text id and listener are read only in
	 * onCreateDialog.
	 */
	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		postiveButtonTextId = textId;
		positiveButtonListener = listener;
	}
	
	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		negativeButtonTextId = textId;
		negativeButtonListener = listener;
	}
	
	private void setSelectedType(int type) {
		selectedType = type;
	}
	
	private void setStartDate(long date) {
		startDate = date;
	}
	
}
