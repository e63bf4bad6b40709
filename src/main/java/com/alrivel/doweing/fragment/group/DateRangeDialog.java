/*
 * Shows a dialog with two date pickers, each under its own label and with its calendar view
 * hidden, and on confirm reports a range of epoch milliseconds to the callback. picker adds its
 * label and picker to the vertical layout in call order, so the first picker is always the start
 * date. On confirm both dates go through dayStart; the earlier midnight and the last millisecond
 * of the later day are passed on. Cancelling calls nothing.
 */
package com.alrivel.doweing.fragment.group;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivel.doweing.widget.ScreenScaler;

import java.util.Calendar;

import tw.com.px.gx2.R;

/**
 * Asks for a range of days: from the start of the first day to the end of the last. A range given
 * backwards is turned round.
 */
public class DateRangeDialog {

    public interface DateRangeCallback {
        void onDateRangeSelected(long from, long to);
    }

    private final Context context;
    private final DateRangeCallback callback;

    public DateRangeDialog(Context context, ScreenScaler scaler, DateRangeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void show(View anchor) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker from = picker(content, R.string.date_range_from);
        final DatePicker to = picker(content, R.string.date_range_to);
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_date_range)
                .setView(content)
                .setNegativeButton(R.string.btn_later, null)
                .setPositiveButton(R.string.confirm_confirm, (dialog, which) -> {
                    long start = dayStart(from);
                    long end = dayStart(to);
                    // Example: from the 5th and to the 3rd give the 3rd at 00:00:00.000 as from
                    // and the 5th's midnight plus 86,399,999 ms, 23:59:59.999 on the 5th, as to.
                    // Picking one day twice gives that single whole day.
                    callback.onDateRangeSelected(Math.min(start, end), Math.max(start, end) + 24L * 3600 * 1000 - 1);
                })
                .show();
    }

    private DatePicker picker(LinearLayout content, int label) {
        TextView title = new TextView(context);
        title.setText(label);
        content.addView(title);
        DatePicker picker = new DatePicker(context);
        picker.setCalendarViewShown(false);
        content.addView(picker);
        return picker;
    }

    private static long dayStart(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day that getInstance fills in; without it the result
        // would carry the hours, minutes and milliseconds of now instead of local midnight.
        calendar.clear();
        // DatePicker months count from 0, as Calendar's do, so they pass straight through.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }
}
