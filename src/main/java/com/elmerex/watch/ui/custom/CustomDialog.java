/*
 * Builder collects texts, listeners and an optional content view. build lays them out in code as a
 * vertical LinearLayout. create wraps that layout in a new dialog. CustomChooseDialog and
 * CustomInputDialog reuse build and pass their own stacked flag.
 */
package com.elmerex.watch.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with an optional title, message or content view and one or two buttons, built in code.
 * The buttons only call their listeners with BUTTON_POSITIVE / BUTTON_NEGATIVE; the listeners
 * dismiss the dialog themselves, so a listener can keep it open (e.g. on bad input).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // This must run before setContentView, which create calls afterwards. Removing the window
        // title leaves the builder's own title TextView as the only heading.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        /**
         * Protected so that subclass builders can construct their own dialog type in create.
         */
        protected final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * A listener may be null. The button is still shown, and a tap on it leaves the dialog
         * open.
         */
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * A second call replaces both the text and the listener. A null text leaves the button out
         * of the layout altogether.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // false lays the buttons side by side. CustomChooseDialog passes true to stack them.
            dialog.setContentView(build(dialog, false));
            return dialog;
        }

        /**
         * Title, message, content view, then the buttons: side by side (negative left) or, when
         * stacked, one under the other (positive first).
         */
        protected View build(Dialog dialog, boolean stacked) {
            // pad is 16dp in pixels; at density 2.0 that is 32px. The minimum width is 16 pads,
            // which at that density is 512px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setMinimumWidth(pad * 16);
            // Each section is added only when it is non-null, so an empty string still adds an
            // empty view with its bottom padding.
            if (title != null) {
                TextView tv = new TextView(context);
                tv.setText(title);
                tv.setTextSize(18);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 0, 0, pad);
                root.addView(tv);
            }
            if (message != null) {
                TextView tv = new TextView(context);
                tv.setText(message);
                tv.setTextSize(16);
                tv.setPadding(0, 0, 0, pad);
                root.addView(tv);
            }
            if (contentView != null) {
                root.addView(contentView);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            // The negative button goes in before the positive only in a row, and after it only
            // when stacked. A row therefore reads negative then positive from left to right, and a
            // stack reads positive then negative from top to bottom.
            if (negativeText != null && !stacked) {
                addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, stacked);
            }
            if (positiveText != null) {
                addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, stacked);
            }
            if (negativeText != null && stacked) {
                addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, stacked);
            }
            root.addView(buttons);
            return root;
        }

        private void addButton(LinearLayout row, final Dialog dialog, String text,
                               final DialogInterface.OnClickListener listener, final int which, boolean stacked) {
            Button button = new Button(context);
            button.setText(text);
            // The click handler passes the dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE code,
            // so one listener can tell the buttons apart.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            // Stacked buttons take the full width. In a row each button has width 0 and weight 1,
            // so two buttons split the row equally.
            if (stacked) {
                row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
