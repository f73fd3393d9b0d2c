package com.elmerex.watch.ui.custom;

import android.content.Context;
import android.widget.EditText;

/**
 * Dialog with a single text field (read through Builder.getEditText()) and one or two buttons.
 * The listeners dismiss it.
 */
public class CustomInputDialog extends CustomDialog {

    public CustomInputDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {
        private final EditText editText;

        public Builder(Context context) {
            super(context);
            editText = new EditText(context);
            editText.setSingleLine(true);
            setContentView(editText);
        }

        public EditText getEditText() {
            return editText;
        }

        @Override
        public CustomInputDialog create() {
            CustomInputDialog dialog = new CustomInputDialog(context);
            dialog.setContentView(build(dialog, false));
            return dialog;
        }
    }
}
