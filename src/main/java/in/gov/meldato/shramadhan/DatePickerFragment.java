/*
 * Shows a DatePickerDialog limited to the range passed as "min_date" and "max_date" strings in
 * yyyy-MM-dd form, and opens it on the latest allowed date. setArguments copies both strings into
 * fields, and setCallBack supplies the listener that receives the chosen date, so both calls come
 * before show.
 */
package in.gov.meldato.shramadhan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds DatePickerFragment
 **/
public class DatePickerFragment extends DialogFragment {

    //Declare all the variables here
    DatePickerDialog date;
    Calendar calStart;
    Calendar calEnd;
    DatePickerDialog.OnDateSetListener ondateSet;
    String min_date;
    String max_date;

    //Listener for DatePickerDialog
    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        ondateSet = ondate;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args is read directly, so a null bundle passed here would throw.
        min_date = args.getString("min_date");
        max_date = args.getString("max_date");
    }

    //Create DatePickerDialog with date range
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        calStart = Calendar.getInstance();
        calEnd = Calendar.getInstance();
        try {
            // If a string fails to parse, that calendar keeps the current time, so the bound falls
            // back to today.
            calStart.setTime(dateFormatter.parse(min_date));
            calEnd.setTime(dateFormatter.parse(max_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Opens on the maximum date, with Calendar's zero-based month passed as is, which is what
        // DatePickerDialog expects.
        date = new DatePickerDialog(getActivity(), ondateSet, calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), calEnd.get(Calendar.DAY_OF_MONTH));
        // Days before min_date and after max_date cannot be picked.
        date.getDatePicker().setMinDate(calStart.getTimeInMillis());
        date.getDatePicker().setMaxDate(calEnd.getTimeInMillis());
        return date;
    }
}
