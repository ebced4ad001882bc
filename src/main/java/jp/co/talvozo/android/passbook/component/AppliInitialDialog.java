/*
 * Asks whether to reset the app. Once the Marketing Cloud SDK is ready, the positive button sets
 * its contact key to a dummy id. It also clears one SharedPreferences file, marks the application
 * for a restart and starts the splash screen with request 2 before finishing the current activity.
 * The negative button just closes the dialog. As with the other DefaultDialog subclasses, the
 * constructor only fills in the builder, and show must be called afterwards.
 */
package jp.co.talvozo.android.passbook.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import app.net.task.PrefStore;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.application.ExtendedApplication;

public class AppliInitialDialog extends DefaultDialog {

        /**
         * context must be an Activity, because the positive listener casts it in order to finish
         * it.
         */
        public AppliInitialDialog(final Context context) {
                super(context);

                // Index 0 of the array is the title and index 1 is the message.
                this.builder.setTitle(context.getResources().getStringArray(R.array.msg_007)[0]);
                this.builder.setMessage(context.getResources().getStringArray(R.array.msg_007)[1]);

                String positiveButtonLabel = context.getResources().getString(R.string.APPLI_INITIAL_POSITIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // 準備完了時にダミーIDを渡す
                                MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
                                        // requestSdk may call this listener only after the rest of
                                        // onClick has finished, so the contact key change has no
                                        // fixed order relative to the preference clear and the
                                        // restart below.
                                        @Override
                                        public void ready(MarketingCloudSdk instance) {
                                                // The contact key comes from the SMC_DUMMY_ID string
                                                // resource, and commit applies the registration
                                                // edit.
                                                instance.getRegistrationManager().edit().setContactKey(context.getResources().getString(R.string.SMC_DUMMY_ID)).commit();
                                        }
                                });

                                // shared preferencesのクリア
                                SharedPreferences prefs;
                                // The preference file is picked from the INIT_INFO ordinal: 0 is
                                // the default file, then appli_info, help_info and init_info.
                                // Reordering PrefScope changes which file gets cleared.
                                switch (PrefStore.PrefScope.INIT_INFO.ordinal()) {
                                case 0:
                                        prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                        break;
                                case 1:
                                        prefs = context.getSharedPreferences("appli_info", Context.MODE_PRIVATE);
                                        break;
                                case 2:
                                        prefs = context.getSharedPreferences("help_info", Context.MODE_PRIVATE);
                                        break;
                                case 3:
                                        prefs = context.getSharedPreferences("init_info", Context.MODE_PRIVATE);
                                        break;
                                default:
                                        prefs = null;
                                        break;
                                }
                                // clear removes every key in the chosen file. commit writes the
                                // change synchronously, so the removal is on disk before the
                                // splash activity is started.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.commit();

                                // Unlike AppliFinishDialog, this path leaves inBackground
                                // unchanged.
                                ExtendedApplication app = ExtendedApplication.instance;
                                app.finishOnRestart = true;
                                app.appStarted = false;

                                // スプラッシュ画面から再表示
                                Intent intent = new Intent(context, SplashPrActivity.class);
                                // Request value 2 differs from the 0 used by the other restart
                                // paths in this package.
                                intent.putExtra("KEY_REQUEST", 2);
                                // 要求されたActivity以上のActivityがあれば、それらのActivityを破棄
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // CLEAR_TOP only removes activities above an existing
                                // SplashPrActivity in the task; if there is none, a new one is
                                // placed on top.
                                context.startActivity(intent);
                                
                                // Activityを破棄
                                ((Activity) context).finish();

                                // ダイアログを閉める
                                AppliInitialDialog.this.dialog.dismiss();
                        }
                };
                this.builder.setPositiveButton(positiveButtonLabel, positiveButtonListener);

                String negativeButtonLabel = context.getResources().getString(R.string.APPLI_INITIAL_NEGATIVE_BUTTON_LABEL);
                DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // ダイアログを閉める
                                AppliInitialDialog.this.dialog.dismiss();
                        }
                };
                // The negative button clears no preferences and changes no flags.
                this.builder.setNegativeButton(negativeButtonLabel, negativeButtonListener);
        }
}
