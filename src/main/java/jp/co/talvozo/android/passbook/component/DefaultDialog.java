/*
 * Holds the context, the builder and the created dialog that every subclass here reads; dialog
 * stays null until show runs.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base wrapper: subclasses configure builder, then show creates the AlertDialog and shows it.
 */
public class DefaultDialog {
        public Context context;
        public AlertDialog.Builder builder;
        public AlertDialog dialog;

        /**
         * Each call creates a new AlertDialog from the builder's current settings and overwrites
         * dialog.
         */
        public void show() {
                this.dialog = this.builder.create();
                this.dialog.setCanceledOnTouchOutside(false);
                this.dialog.show();
        }

        public DefaultDialog(Context context) {
                this.context = context;
                this.builder = new AlertDialog.Builder(context);
                this.builder.setCancelable(true);
        }

}
