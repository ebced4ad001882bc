/*
 * Asks whether to run a backup. The positive button closes this dialog and runs a BackupTask. The
 * task shows a progress dialog that cannot be cancelled, then replaces it with either a success
 * message or an error message that carries the task's error text. The negative button notifies the
 * optional messageHandler and closes the dialog. Title, text and buttons are written into the
 * builder each time show runs.
 */
package jp.co.talvozo.android.passbook.component;

import android.content.Context;
import android.content.DialogInterface;

import jp.co.talvozo.android.passbook.R;
import app.backup.BackupTask;

/**
 * Asks whether to back up. Unlike the other dialogs, the buttons are set up in show and not in
 * the constructor.
 */
public class BackUpDialog extends DefaultDialog {

        /**
         * This callback is optional and is checked for null. Only the negative button calls it;
         * the backup path does not.
         */
        public MessageHandler messageHandler;

        public interface MessageHandler {
                void onDismiss();
        }

        /**
         * Adapter that can be passed where a MessageDialog.MessageHandler is expected. It forwards
         * onDismiss to this dialog's messageHandler when one is set.
         */
        public class MessageHandlerForwarder implements MessageDialog.MessageHandler {
                @Override
                public void onDismiss() {
                        if (messageHandler != null) {
                                messageHandler.onDismiss();
                        }
                }
        }

        /**
         * Builds the whole dialog on the inherited builder and then delegates to
         * DefaultDialog.show to create and display it.
         */
        @Override
        public void show() {
                String title = this.context.getResources().getStringArray(R.array.msg_019)[0];
                this.builder.setTitle(title);
                String message = this.context.getResources().getStringArray(R.array.msg_019)[1];
                this.builder.setMessage(message);

                String positiveButtonLabel = this.context.getResources().getString(R.string.BACKUP_DIALOG_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                                // The question dialog is dismissed before the task is created, so
                                // only the progress dialog stays on screen afterwards.
                                BackUpDialog.this.dialog.dismiss();

                                // A plain DefaultDialog with no buttons serves as the progress
                                // indicator. onPreExecute configures and shows it, and either
                                // onSuccess or onError dismisses it.
                                final DefaultDialog progressDialog = new DefaultDialog(context);
                                BackupTask task = new BackupTask(context) {
                                        @Override
                                        public void onPreExecute() {
                                                // Back cannot close the progress dialog, and show
                                                // also blocks outside taps.
                                                progressDialog.builder.setCancelable(false);
                                                String progressTitle = context.getResources().getStringArray(R.array.msg_020)[0];
                                                progressDialog.builder.setTitle(progressTitle);
                                                String progressMessage = context.getResources().getStringArray(R.array.msg_020)[1];
                                                progressDialog.builder.setMessage(progressMessage);

                                                progressDialog.builder.setCancelable(false);
                                                progressDialog.show();
                                        }

                                        @Override
                                        protected void onSuccess() {
                                                progressDialog.dialog.dismiss();
                                                // restart is false, so the success message's button
                                                // only closes that message, and no handler is
                                                // attached.
                                                new MessageDialog(context).showFormattedMessage(R.array.msg_021, false);
                                        }

                                        @Override
                                        protected void onError(Throwable e, String errorMessage) {
                                                progressDialog.dialog.dismiss();
                                                // errorMessage is passed as argument 0 to the
                                                // MessageFormat pattern at index 1 of msg_903.
                                                new MessageDialog(context).showFormattedMessage(R.array.msg_903, false, errorMessage);
                                        }
                                };
                                task.execute();

                        }
                };
                this.builder.setPositiveButton(positiveButtonLabel, positiveButtonListener);

                String negativeButtonLabel = this.context.getResources().getString(R.string.BACKUP_DIALOG_NEGATIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // The handler runs before dismiss, while this dialog is still on
                                // screen.
                                if (messageHandler != null) {
                                        messageHandler.onDismiss();
                                }
                                BackUpDialog.this.dialog.dismiss();
                        }
                };
                this.builder.setNegativeButton(negativeButtonLabel, negativeButtonListener);

                // DefaultDialog.show creates the AlertDialog from the builder, so every setting
                // above must come before this call.
                super.show();
        }

        /**
         * The superclass constructor already stores context, so the extra assignment writes the
         * same value.
         */
        public BackUpDialog(Context context) {

                super(context);
                this.context = context;
        }
}
