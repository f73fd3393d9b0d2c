/*
 * Builds a themed dialog that offers seven fixed relation choices and an optional title. The
 * Builder collects a title and one click listener, and create inflates the layout, fills in the
 * labels and gives the dialog back without showing it. A null or empty title hides the title view
 * instead of leaving a blank line. All seven labels share the one listener.
 */
package com.elmerex.watch.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmerex.watch.R;

public class CustomRelateDialog extends Dialog {

    public CustomRelateDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomRelateDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private View.OnClickListener onClickListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // Resolves a string resource id through the builder's context.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * The same listener is attached to all seven labels, so it has to tell them apart by the
         * clicked view.
         */
        public Builder setlistener(View.OnClickListener listener)
        {
            this.onClickListener=listener;
            return this;
        }

        /**
         * Call the setters first: create reads the title and listener at this point, and later
         * setter calls do not reach a dialog that has already been built.
         */
        public CustomRelateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomRelateDialog dialog = new CustomRelateDialog(context,
                    R.style.Dialog);
            // Inflated without a parent, so layout params come from the addContentView call below.
            View layout = inflater.inflate(R.layout.view_choose_relate_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (title != null && !title.equals("")) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
            }
            ((TextView) layout.findViewById(R.id.realte1)).setText("妈妈");
            ((TextView) layout.findViewById(R.id.realte2)).setText("爸爸");
            ((TextView) layout.findViewById(R.id.realte3)).setText("爷爷");
            ((TextView) layout.findViewById(R.id.realte4)).setText("奶奶");
            ((TextView) layout.findViewById(R.id.realte5)).setText("姥姥");
            ((TextView) layout.findViewById(R.id.realte6)).setText("姥爷");
            ((TextView) layout.findViewById(R.id.realte7)).setText("其他");
            ((TextView) layout.findViewById(R.id.realte1)).setOnClickListener(onClickListener);
            ((TextView) layout.findViewById(R.id.realte2)).setOnClickListener(onClickListener);
            ((TextView) layout.findViewById(R.id.realte3)).setOnClickListener(onClickListener);
            ((TextView) layout.findViewById(R.id.realte4)).setOnClickListener(onClickListener);
            ((TextView) layout.findViewById(R.id.realte5)).setOnClickListener(onClickListener);
            ((TextView) layout.findViewById(R.id.realte6)).setOnClickListener(onClickListener);
            ((TextView) layout.findViewById(R.id.realte7)).setOnClickListener(onClickListener);
            // Leaves the inflated layout as the dialog's content, so the labels filled in above
            // are what the user sees.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
