/*
 * Shows a notice that cannot be cancelled, with a single button. The button's click handling is
 * delegated to DiscontinueDialogListener, which receives both this wrapper and the context.
 */
package jp.co.talvozo.android.passbook.component;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.talvozo.android.passbook.R;
import app.dialog.DiscontinueDialogListener;

public class DiscontineDialog extends DefaultDialog {

        public DiscontineDialog(Context context) {
                super(context);

                // アプリ解約ダイアログ用のメッセージ設定
                this.builder.setCancelable(false);
                
                this.builder.setTitle(context.getResources().getStringArray(R.array.msg_002)[0]);
                this.builder.setMessage(context.getResources().getStringArray(R.array.msg_002)[1]);
                
                String positiveButtonLabel = context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
                // The listener gets this wrapper, so it can reach the public builder and, once
                // show has run, dialog.
                DialogInterface.OnClickListener buttonListener = new DiscontinueDialogListener(this, context);
                this.builder.setPositiveButton(positiveButtonLabel, buttonListener);
        }
}
