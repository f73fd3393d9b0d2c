package com.elmerex.watch.ui.custom;

import android.content.Context;

/**
 * Dialog offering two choices, one under the other: the positive button is choice 1, the negative
 * button choice 2. The listeners dismiss it.
 */
public class CustomChooseDialog extends CustomDialog {

    public CustomChooseDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CustomChooseDialog create() {
            CustomChooseDialog dialog = new CustomChooseDialog(context);
            dialog.setContentView(build(dialog, true));
            return dialog;
        }
    }
}
