/*
 * Provides three show variants that differ in what the single button does. showMessageWithRestart
 * and showFormattedMessage format the resource text and can reset the shared application flags,
 * start a splash activity and finish the current one; after that they call messageHandler and
 * dismiss. showOtpMessage calls messageHandler, opens TopPrActivity only for the otp type and then
 * finishes the activity with no transition animation. Each variant configures the builder and then
 * calls DefaultDialog.show, which creates a fresh AlertDialog.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.text.MessageFormat;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.CallSplashActivity;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.activity.TopPrActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * Message dialog built from a string-array resource: the title at index 0 and a MessageFormat
 * pattern at index 1. context must be an Activity whenever a button finishes it.
 */
public class MessageDialog extends DefaultDialog {

        /**
         * This callback is optional and may be null. Every button listener checks it before
         * calling onDismiss.
         */
        public MessageHandler messageHandler;

        public interface MessageHandler {
                void onDismiss();
        }

        /**
         * cancelable is applied as given, so with restart true and cancelable true, Back closes
         * the dialog without running the restart or the handler. arg is the only MessageFormat
         * argument.
         */
        public void showMessageWithRestart(final int message, final boolean restart, final boolean cancelable, String arg) {

                this.builder.setTitle(this.context.getResources().getStringArray(message)[0]);
                // MessageFormat treats single quotes in the pattern as quoting, so a literal
                // apostrophe must be doubled in the resource text.
                this.builder.setMessage(MessageFormat.format(this.context.getResources().getStringArray(message)[1], arg));
                this.builder.setCancelable(cancelable);

                String positiveButtonLabel = this.context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                if (restart) {
                                        ExtendedApplication.instance.finishOnRestart = true;
                                        ExtendedApplication.instance.appStarted = false;

                                        ExtendedApplication.instance.inBackground = true;

                                        Class<?> restartClass = SplashPrActivity.class;
                                        // When the dialog sits on SplashPrActivity itself, the
                                        // relaunch goes to CallSplashActivity instead of the class
                                        // of the activity that is finished just below.
                                        if (context instanceof SplashPrActivity) {
                                                restartClass = CallSplashActivity.class;
                                        }

                                        // スプラッシュ画面から再表示
                                        Intent intent = new Intent(context, restartClass);
                                        intent.putExtra("KEY_REQUEST", 0);
                                        // 要求されたActivity以上のActivityがあれば、それらのActivityを破棄
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        // Activityを破棄
                                        ((Activity) context).finish();
                                }

                                // The handler runs after any restart has started, so it is called
                                // whether restart is true or false.
                                if (messageHandler != null) {
                                        messageHandler.onDismiss();
                                }
                                // ダイアログを閉める
                                MessageDialog.this.dialog.dismiss();
                        }
                };
                this.builder.setPositiveButton(positiveButtonLabel, buttonListener);
                super.show();
        }

        /**
         * cancelable is only forced off when restart is true. Otherwise the builder keeps its
         * earlier setting, which is true from DefaultDialog unless changed, so Back closes the
         * dialog without calling the handler.
         */
        public void showFormattedMessage(final int message, final boolean restart, Object... values) {

                if (restart) {
                        this.builder.setCancelable(false);
                }
                this.builder.setTitle(this.context.getResources().getStringArray(message)[0]);
                // values becomes the MessageFormat argument array. With no values, any
                // placeholders in the pattern are left as written.
                this.builder.setMessage(MessageFormat.format(this.context.getResources().getStringArray(message)[1], values));

                String positiveButtonLabel = this.context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                if (restart) {
                                        ExtendedApplication.instance.finishOnRestart = true;
                                        ExtendedApplication.instance.appStarted = false;

                                        ExtendedApplication.instance.inBackground = true;

                                        Class<?> restartClass = SplashPrActivity.class;
                                        if (context instanceof SplashPrActivity) {
                                                restartClass = CallSplashActivity.class;
                                        }
                                        Intent intent = new Intent(context, restartClass);
                                        intent.putExtra("KEY_REQUEST", 0);
                                        // 要求されたActivity以上のActivityがあれば、それらのActivityを破棄
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                        // Activityを破棄
                                        ((Activity) context).finish();
                                }

                                if (messageHandler != null) {
                                        messageHandler.onDismiss();
                                }
                                // ダイアログを閉める
                                MessageDialog.this.dialog.dismiss();
                        }
                };
                this.builder.setPositiveButton(positiveButtonLabel, buttonListener);

                super.show();
        }

        /**
         * This dialog is always non-cancelable, so the button is the only way out. otpType decides
         * whether TopPrActivity is opened before the current activity finishes.
         */
        public void showOtpMessage(final int message, final String otpType, Object... values) {
                this.builder.setCancelable(false);
                this.builder.setTitle(this.context.getResources().getStringArray(message)[0]);
                this.builder.setMessage(MessageFormat.format(this.context.getResources().getStringArray(message)[1], values));

                String positiveButtonLabel = this.context.getResources().getString(R.string.MESSAGE_DIALOG_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                // The handler runs before any navigation here, whereas the restart
                                // variants call it after their navigation.
                                if (messageHandler != null) {
                                        messageHandler.onDismiss();
                                }

                                // otp以外は戻らない
                                if ("otp".equals(otpType)) {
                                        // Any other otpType, including null, skips this step and
                                        // only finishes the activity. Calling equals on the
                                        // literal keeps a null otpType from throwing.
                                        Intent intent = new Intent(context, TopPrActivity.class);
                                        context.startActivity(intent);
                                }

                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(0, 0);
                        }
                };
                // This listener does not dismiss the dialog itself; it finishes the Activity that
                // hosts it.
                this.builder.setPositiveButton(positiveButtonLabel, buttonListener);

                super.show();
        }

        public MessageDialog(Context context) {

                super(context);
        }

        /**
         * Works the same as the one-argument constructor, except that it also sets messageHandler.
         */
        public MessageDialog(Context context, MessageHandler messageHandler) {
                super(context);
                this.messageHandler = messageHandler;
        }
}
