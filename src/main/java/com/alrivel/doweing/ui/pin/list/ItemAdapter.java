/*
 * Adapts a list of ListItem rows for a RecyclerView, one view type per item type, and builds each
 * row's views in code on every bind. onBindViewHolder clears the row and sets its size and
 * padding, then a bind method for the item's type adds the children and wires their listeners to
 * the field objects and the ItemListener. Field objects are updated in place as the user types,
 * picks or selects, so the caller reads values from them rather than from the views. ScreenScaler
 * converts the views after each bind, since all sizes are given in design pixels.
 */
package com.alrivel.doweing.ui.pin.list;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivel.doweing.model.Attachment;
import com.alrivel.doweing.ui.pin.field.ButtonField;
import com.alrivel.doweing.ui.pin.field.DateRangeField;
import com.alrivel.doweing.ui.pin.field.GroupDownloader;
import com.alrivel.doweing.ui.pin.field.SpinnerField;
import com.alrivel.doweing.ui.pin.field.TextField;
import com.alrivel.doweing.ui.pin.field.TitleField;
import com.alrivel.doweing.util.DateFormatter;
import com.alrivel.doweing.util.ImageLoader;
import com.alrivel.doweing.widget.ScreenScaler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.com.px.gx2.R;

/**
 * The rows of the pin form (titles, inputs, buttons, drop-downs, the voice row, the date range)
 * and its media grid (the add cell and one thumbnail per picture or video). Every user action is
 * handed to the {@link ItemListener}; the fields keep the values.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.RowHolder> {

    /**
     * Receives every action from the rows; the adapter never changes the items list itself, only
     * field values, so adding or removing rows is left to the implementer.
     */
    public interface ItemListener {
        void onStopRecording();

        void onButtonClick(ButtonField button);

        /** type 0 is the start date, 1 the end date. */
        void onDateChanged(DateRangeField input, int type, Date date);

        void onSpinnerSelected(SpinnerField spinner, int position);

        void onPlayText(TextField input, String text);

        void onMediaClick(Attachment media);

        void onVoiceDelete();

        void onButtonIconClick(ButtonField button);

        void onTextChanged(TextField input, String text);

        void onMediaRemove(Attachment media);

        void onAddVideo();

        void onVoiceClick();

        void onAddImage();

        void onMoreClick();

        /** Asked before recording; false means the permissions are being requested. */
        boolean checkPermissions();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    private final Context context;
    private final ArrayList<ListItem> items;
    private final ScreenScaler scaler;
    private final ItemListener listener;
    /**
     * Set once the adapter is attached; until then setInputActive does nothing.
     */
    private RecyclerView recyclerView;

    public ItemAdapter(Context context, ArrayList<ListItem> items, ScreenScaler scaler, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.scaler = scaler;
        this.listener = listener;
    }

    /**
     * With false, the focused input gives up its focus and the soft keyboard closes.
     */
    public void setInputActive(boolean active) {
        // Only the view holding focus inside the list is affected; true does nothing.
        if (!active && recyclerView != null) {
            View focused = recyclerView.findFocus();
            if (focused != null) {
                focused.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal keeps each item type in its own view pool, though every holder starts
        // as the same empty row.
        return items.get(position).type.ordinal();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty horizontal row is made here; its content is filled on each bind because bound
        // rows are rebuilt from scratch.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position, java.util.List<Object> payloads) {
        ListItem item = items.get(position);
        // Payload 0 asks only for the drop-down's new selection.
        if (!payloads.isEmpty() && item.type == ListItem.ItemType.TYPE_DROPDOWN) {
            // Any non-empty payload on a drop-down row skips the rebuild and only moves the
            // existing spinner, which must still be the row's first child.
            LinearLayout row = (LinearLayout) holder.itemView;
            ((Spinner) row.getChildAt(0)).setSelection(((SpinnerField) item.item).selection);
            return;
        }
        // Any other payload falls back to a full rebind.
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ListItem item = items.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        // Clearing the children and the click listener first matters because holders are reused;
        // otherwise a button row's listener would stay on a title row.
        row.removeAllViews();
        row.setOnClickListener(null);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Sizes are set in design pixels on every bind and scaled once with the new children.
        int height = item.type == ListItem.ItemType.TYPE_ADD_BUTTON || item.type == ListItem.ItemType.TYPE_MEDIA ? 330 : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Add and media cells are 330 design pixels tall; other rows wrap their content.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Item margins become the row's padding; without them every side gets 10 design pixels.
        if (item.margins != null) {
            row.setPadding(item.margins.getLeftMils(), item.margins.getTopMils(), item.margins.getRightMils(), item.margins.getBottomMils());
        } else {
            row.setPadding(10, 10, 10, 10);
        }
        switch (item.type) {
            case TYPE_TITLE:
                bindTitle(row, (TitleField) item.item);
                break;
            case TYPE_INPUT:
                bindInput(row, (TextField) item.item);
                break;
            case TYPE_CLICKED_INPUT:
                bindButton(row, (ButtonField) item.item);
                break;
            case TYPE_DROPDOWN:
                bindSpinner(row, (SpinnerField) item.item);
                break;
            case TYPE_VOICE:
                bindVoice(row, (GroupDownloader) item.item);
                break;
            case TYPE_DATE:
                bindDates(row, (DateRangeField) item.item);
                break;
            case TYPE_ADD_BUTTON:
                bindAddButton(row);
                break;
            case TYPE_MEDIA:
                bindMedia(row, (Attachment) item.item);
                break;
        }
        // Scaling runs after the children are added, so every size set above, text sizes in pixels
        // included, is converted together.
        scaler.scale(row);
    }

    /**
     * Returns the view so that callers can set padding or gravity after it is placed.
     */
    private TextView addText(LinearLayout row, String text, int color, int size, float weight) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        // A positive weight sets width 0, so the view fills the row's leftover space; weight 0
        // keeps its natural width.
        row.addView(view, new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    /**
     * Buttons keep their natural size and mixed case.
     */
    private Button addButton(LinearLayout row, String text, View.OnClickListener click) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        // Text sizes are raw pixels here because the scaler converts them later.
        button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
        button.setOnClickListener(click);
        row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void bindTitle(LinearLayout row, TitleField field) {
        // Right padding of 20 separates the title from the hint.
        addText(row, field.title, Color.BLACK, 46, 0).setPadding(0, 0, 20, 0);
        if (field.hint != null) {
            addText(row, field.hint, Color.GRAY, 36, 1);
        }
    }

    private void bindInput(LinearLayout row, final TextField field) {
        EditText input = new EditText(context);
        input.setText(field.text);
        input.setHint(field.hint);
        input.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 42);
        // Multi-line inputs add the multi-line flag to plain text input; other fields stay
        // single-line text.
        input.setInputType(field.multiline ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
        // A maxLength of 0 or -1 adds no filter, so the text is unlimited.
        if (field.maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.maxLength)});
        }
        // A watcher is added on every bind, but the EditText is new each time, so each input has
        // exactly one watcher.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is updated before the listener runs, so the listener can read
                // field.text.
                field.text = s.toString();
                listener.onTextChanged(field, field.text);
            }
        });
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (field.speakable) {
            // The square shows while the text is being spoken and the triangle otherwise; the
            // label changes only on the next bind.
            addButton(row, field.active ? "\u25A0" : "\u25B6", v -> listener.onPlayText(field, field.text));
        }
    }

    private void bindButton(LinearLayout row, final ButtonField field) {
        TextView text = addText(row, field.text, Color.BLACK, 42, 1);
        // The whole row reacts to taps, while the icon has its own listener that sends a separate
        // event.
        row.setOnClickListener(v -> listener.onButtonClick(field));
        if (field.hint != null) {
            addText(row, field.hint, field.color, 36, 0);
        }
        if (field.iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(field.iconRes);
            icon.setOnClickListener(v -> listener.onButtonIconClick(field));
            row.addView(icon, new LinearLayout.LayoutParams(80, 80));
        }
        // A minimum height of 100 design pixels keeps short rows tall enough to tap.
        text.setMinHeight(100);
    }

    private void bindSpinner(LinearLayout row, final SpinnerField field) {
        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setAdapter(field.adapter);
        spinner.setSelection(field.selection, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner reports its initial selection after layout; comparing with
                // field.selection keeps that report, and repeats of the current entry, from
                // reaching the listener.
                if (position != field.selection) {
                    field.selection = position;
                    listener.onSpinnerSelected(field, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner fills the row's width through weight 1.
        row.addView(spinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void bindVoice(LinearLayout row, final GroupDownloader voice) {
        String label;
        // Recording takes priority: while recording the button stops, with no file it records, and
        // with a file it plays or stops playback.
        if (voice.downloading) {
            label = context.getString(R.string.voice_stop);
        } else if (voice.currentMedia == null) {
            label = context.getString(R.string.voice_record);
        } else if (voice.playing) {
            label = context.getString(R.string.voice_stop);
        } else {
            label = context.getString(R.string.voice_play);
        }
        addButton(row, label, v -> {
            if (voice.downloading) {
                // A stop from this button keeps the take.
                listener.onStopRecording();
            } else if (voice.currentMedia != null || listener.checkPermissions()) {
                // With a file the tap goes straight to onVoiceClick; with none, checkPermissions
                // runs first, and a false result drops the tap while permissions are requested.
                listener.onVoiceClick();
            }
        });
        // While recording or playing, the running seconds show; otherwise the recorded length, for
        // example 12s after a 12-second take.
        int seconds = voice.downloading || voice.playing ? voice.lastProgress : voice.progress;
        addText(row, seconds + "s", Color.DKGRAY, 40, 1).setGravity(Gravity.CENTER);
        // Delete is offered only for an existing file when nothing is recording or playing.
        if (voice.currentMedia != null && !voice.downloading && !voice.playing) {
            addButton(row, context.getString(R.string.voice_delete), v -> listener.onVoiceDelete());
        }
    }

    private void bindDates(LinearLayout row, final DateRangeField field) {
        // An unset date shows -- and its picker opens on today.
        addButton(row, field.start != null ? DateFormatter.format(field.start.getTime(), "yyyy-MM-dd") : "--", v -> pickDate(field, 0, field.start));
        addText(row, "~", Color.BLACK, 42, 0);
        addButton(row, field.end != null ? DateFormatter.format(field.end.getTime(), "yyyy-MM-dd") : "--", v -> pickDate(field, 1, field.end));
    }

    private void pickDate(final DateRangeField field, final int type, Date current) {
        Calendar calendar = Calendar.getInstance();
        if (current != null) {
            calendar.setTime(current);
        }
        new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // The start takes the first second of the day, the end its last.
            if (type == 0) {
                picked.set(year, month, day, 0, 0, 0);
                field.start = picked.getTime();
            } else {
                picked.set(year, month, day, 23, 59, 59);
                field.end = picked.getTime();
            }
            // The listener gets the time just stored in the field; the full rebind after it
            // redraws both buttons with the new day.
            listener.onDateChanged(field, type, picked.getTime());
            // notifyDataSetChanged rebinds every row, not only the date row.
            notifyDataSetChanged();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void bindAddButton(LinearLayout row) {
        // Vertical orientation stacks the add-image and add-video buttons in the cell.
        row.setOrientation(LinearLayout.VERTICAL);
        addButton(row, context.getString(R.string.media_add_image), v -> listener.onAddImage());
        addButton(row, context.getString(R.string.media_add_video), v -> listener.onAddVideo());
    }

    private void bindMedia(LinearLayout row, final Attachment media) {
        FrameLayout cell = new FrameLayout(context);
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // When loadImage returns false, the placeholder picture shows instead.
        if (!ImageLoader.getInstance().loadImage(media, thumb)) {
            thumb.setImageResource(R.drawable.place_holder_pic2);
        }
        thumb.setOnClickListener(v -> listener.onMediaClick(media));
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView remove = new ImageView(context);
        remove.setImageResource(R.drawable.ic_basic_close_normal);
        remove.setOnClickListener(v -> listener.onMediaRemove(media));
        // The remove icon sits in the top end corner over the thumbnail, 70 design pixels square.
        cell.addView(remove, new FrameLayout.LayoutParams(70, 70, Gravity.TOP | Gravity.END));
        row.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
