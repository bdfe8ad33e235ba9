// Stand-in for the TimeSelector wheel dialog: an Android date (and time) picker bounded by start and end.
package org.feezu.liuli.timeselector;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSelector {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar start;
    private final Calendar end;
    private MODE mode = MODE.YMDHM;
    private boolean loop = true;
    private String title;

    /**
     * start and end are "yyyy-MM-dd HH:mm".
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    /**
     * Kept for the callers; the Android pickers do not loop.
     */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Opens on today, kept within start and end; the picker keeps the date within them.
     */
    public void show() {
        final Calendar selected = Calendar.getInstance();
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        }
        if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                selected.set(year, month, dayOfMonth, 0, 0, 0);
                if (mode == MODE.YMD) {
                    deliver(selected);
                } else {
                    showTime(selected);
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    private void showTime(final Calendar selected) {
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selected.set(Calendar.MINUTE, minute);
                // The time picker itself is not bounded: a time outside start and end is moved to
                // the nearer bound after it is chosen, whereas the library's wheels only offer
                // times within the range.
                if (selected.before(start)) {
                    selected.setTimeInMillis(start.getTimeInMillis());
                }
                if (selected.after(end)) {
                    selected.setTimeInMillis(end.getTimeInMillis());
                }
                deliver(selected);
            }
        }, 0, 0, true);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    private void deliver(Calendar selected) {
        handler.handle(new SimpleDateFormat(FORMAT, Locale.US).format(selected.getTime()));
    }

    private static Calendar parse(String text) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = new SimpleDateFormat(FORMAT, Locale.US).parse(text);
            calendar.setTime(date);
        } catch (ParseException e) {
            // An unreadable bound falls back to now.
        }
        return calendar;
    }

    public enum MODE {
        YMD, YMDHM
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
