/*
 * Builds the app's alert through chained setters that store text and listeners in fields and each
 * re-run bind, which copies the fields onto the layout's views. Until onCreate sets the layout,
 * bind finds no title view and returns, so values set before show are applied by the bind call in
 * onCreate. The cancel button shows while showCancel is true, which a non-empty cancel text,
 * showCancelButton(true) or a cancel listener turns on. Each button calls its listener, or
 * dismisses the dialog when none is set.
 */
package com.alrivel.doweing.widget.FNAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.com.px.gx2.R;

/**
 * The app's alert: a title, a message and a confirm button, with a cancel button when it has a
 * text or a listener. Type 3 is a warning.
 */
public class FNAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(FNAlertDialog dialog);
    }

    private final int type;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    /**
     * Turned on and off by setCancelText, showCancelButton and setCancelClickListener; the last
     * setter called decides.
     */
    private boolean showCancel;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public FNAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public FNAlertDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fn_alert);
        // Only WARNING_TYPE shows the warning view; every other type value, not only NORMAL_TYPE,
        // hides it.
        findViewById(R.id.txt_alert_warning).setVisibility(type == WARNING_TYPE ? View.VISIBLE : View.GONE);
        bind();
        // A confirm listener replaces the default dismiss, so the dialog stays open after the
        // click unless the listener closes it.
        findViewById(R.id.btn_alert_confirm).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.btn_alert_cancel).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismiss();
            }
        });
    }

    private void bind() {
        TextView title = findViewById(R.id.txt_alert_title);
        if (title == null) {
            return;
        }
        title.setText(titleText);
        // A null or empty title hides the title view.
        title.setVisibility(titleText != null && !titleText.isEmpty() ? View.VISIBLE : View.GONE);
        TextView content = findViewById(R.id.txt_alert_content);
        content.setText(contentText);
        // Only null hides the content view; an empty content string still shows it.
        content.setVisibility(contentText != null ? View.VISIBLE : View.GONE);
        Button confirm = findViewById(R.id.btn_alert_confirm);
        // A null button text falls back to the app's OK and Cancel strings.
        confirm.setText(confirmText != null ? confirmText : getContext().getString(R.string.dialog_ok));
        Button cancel = findViewById(R.id.btn_alert_cancel);
        cancel.setText(cancelText != null ? cancelText : getContext().getString(R.string.dialog_cancel));
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public FNAlertDialog setTitleText(String text) {
        titleText = text;
        bind();
        return this;
    }

    public FNAlertDialog setContentText(String text) {
        contentText = text;
        bind();
        return this;
    }

    public FNAlertDialog setConfirmText(String text) {
        confirmText = text;
        bind();
        return this;
    }

    public FNAlertDialog setCancelText(String text) {
        cancelText = text;
        // A null or empty text hides the cancel button even if a listener turned it on before, so
        // a later setCancelText("") undoes setCancelClickListener.
        showCancel = text != null && !text.isEmpty();
        bind();
        return this;
    }

    public FNAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        bind();
        return this;
    }

    /**
     * No bind is needed, because the listener is read only when the button is clicked.
     */
    public FNAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public FNAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        // A listener turns the button on, but a null listener never turns it off.
        showCancel = showCancel || listener != null;
        bind();
        return this;
    }

    /**
     * Fades the dialog out, then dismisses it.
     */
    public void dismissWithAnimation() {
        // Without a window, or when not showing, there is nothing to fade, so the dialog is
        // dismissed at once.
        View content = getWindow() != null ? getWindow().getDecorView() : null;
        if (content == null || !isShowing()) {
            dismiss();
            return;
        }
        // The whole decor view fades to transparent over 150 ms, and dismiss runs when the
        // animation ends.
        content.animate().alpha(0f).setDuration(150).withEndAction(this::dismiss).start();
    }
}
