/*
 * Shows a notice that cannot be cancelled, with text taken from a string-array resource chosen by
 * the caller. Its only button opens IDPWRegisterPrActivity and finishes the current activity.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.IDPWRegisterPrActivity;

public class AppliLockedDialog extends DefaultDialog {

        /**
         * message is the id of a string array with the title at index 0 and the body at index 1.
         * context must be an Activity, because the listener casts it in order to finish it.
         */
        public AppliLockedDialog(final Context context, int message) {
                super(context);

                this.builder.setTitle(context.getResources().getStringArray(message)[0]);
                this.builder.setMessage(context.getResources().getStringArray(message)[1]);

                String positiveButtonLabel = context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // The intent carries no flags, so the register screen is pushed
                                // onto the current task and the finish below removes only this one
                                // activity.
                                Intent intent = new Intent(context, IDPWRegisterPrActivity.class);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                // ダイアログを閉める
                                AppliLockedDialog.this.dialog.dismiss();
                        }
                };

                this.builder.setPositiveButton(positiveButtonLabel, buttonListener);
                // Back cannot close the dialog, and show also blocks outside taps, so the
                // positive button is the only way out.
                this.builder.setCancelable(false);
        }
}
