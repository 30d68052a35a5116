/*
 * Builds a title-less dialog from the dialog_common layout, with its title, message and two text
 * buttons filled from a subclassed Builder. build() calls configure() first, so a subclass sets
 * its texts there through the setters. It then wires both buttons to one click handler and routes
 * show and dismiss to onOpen and onClose. Each build() makes a new dialog.
 */
package com.pex.tools.booster.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pex.tools.booster.R;

/**
 * A dialog with a title, a message, a positive and a negative button.
 */
public class CommonDialog extends Dialog {

    CommonDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Dialog rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
    }

    public abstract static class Builder {
        private final Context context;
        private CharSequence  title        = null;
        private CharSequence  message      = null;
        private CharSequence  positiveText = null;
        private CharSequence  negativeText = null;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Runs at the start of every build(); subclasses set the texts here, and any text left
         * unset shows as empty.
         */
        public abstract void configure();

        /**
         * The click handler does not dismiss the dialog, so closing it after a click is up to the
         * subclass.
         */
        public abstract void onPositiveClick(CommonDialog dialog);

        public abstract void onNegativeClick(CommonDialog dialog);

        public abstract void onOpen(CommonDialog dialog);

        public abstract void onClose(CommonDialog dialog);

        public final void setTitle(CharSequence title) {
            this.title = title;
        }

        public final void setMessage(CharSequence message) {
            this.message = message;
        }

        public final void setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
        }

        public final void setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
        }

        public final CommonDialog build() {
            // configure() runs before any view is filled, so the texts it sets are the ones shown.
            configure();
            final CommonDialog dialog = new CommonDialog(context);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the two buttons share this listener, so any click not on the positive
                    // view counts as negative.
                    if (v.getId() == R.id.positive) {
                        onPositiveClick(dialog);
                    } else {
                        onNegativeClick(dialog);
                    }
                }
            };
            TextView positive = dialog.findViewById(R.id.positive);
            positive.setText(positiveText);
            positive.setOnClickListener(click);
            TextView negative = dialog.findViewById(R.id.negative);
            negative.setText(negativeText);
            negative.setOnClickListener(click);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    onOpen(dialog);
                }
            });
            // Dismissal fires this listener whether it comes from a button handler, a back press
            // or dismiss(), so onClose sees every way the dialog closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onClose(dialog);
                }
            });
            return dialog;
        }
    }
}
