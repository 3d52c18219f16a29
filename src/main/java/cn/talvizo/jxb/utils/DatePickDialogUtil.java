package cn.talvizo.jxb.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a date (yyyy-MM-dd) or a date and time (yyyy-MM-dd HH:mm) into a text view.
 */
public class DatePickDialogUtil {

    private final Activity activity;
    private final String initDateTime;

    /**
     * @param initDateTime the date shown first while the text view is still empty, as yyyy-MM-dd
     */
    public DatePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * Opens a date picker at the text view's date (or the initial date). The picked date is
     * written into the text view; with withTime a time picker follows and the time is added.
     */
    public void dateTimePicKDialog(final TextView textView, final boolean withTime) {
        final Calendar calendar = Calendar.getInstance();
        String text = textView.getText().toString();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text));
        } catch (ParseException e) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(TextUtils.isEmpty(text) ? initDateTime : text));
            } catch (ParseException ignore) {
                // Opens at today.
            }
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (!withTime) {
                    textView.setText(date);
                    return;
                }
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        textView.setText(String.format("%s %02d:%02d", date, hourOfDay, minute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
