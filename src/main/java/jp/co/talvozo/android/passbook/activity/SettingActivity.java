/*
 * Builds the settings screen and wires each control to its action. A PIN change runs as a loop
 * between two screens, driven by request codes 200 and 500 in handleActivityResult. The push
 * switch mirrors the Marketing Cloud SDK's push state, and the pushTouched flag lets only user
 * taps change that state or show a message. The fingerprint switch keeps a "true"/"false" string
 * in APPLI_INFO preferences and is disabled when the device lacks the hardware or enrolled
 * fingerprints. Backup, restore and initialize each open a dialog, and a granted permission result
 * reopens the backup or restore dialog.
 */
package jp.co.talvozo.android.passbook.activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;


import shared.helper.call.builder.PathBuilder;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;

import app.net.task.LifecycleTracker;
import app.net.task.PrefStore;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.component.AppliInitialDialog;
import jp.co.talvozo.android.passbook.component.BackUpDialog;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.component.RestoreDialog;
import jp.co.talvozo.android.passbook.view.CostomSwitchCompat;

public class SettingActivity extends ExtendedActivity {
    /**
     * Created in setupScreen and used by the pause and resume hooks, so those hooks rely on
     * setupScreen having run first.
     */
    public LifecycleTracker tracker;
    /**
     * Set by the touch listener and cleared after the SDK call, so changes made in code (such as
     * the initial sync) never enable or disable push.
     */
    public Boolean pushTouched = false;

    @Override
    public void setupScreen(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        tracker = new LifecycleTracker();

        LinearLayout passwordChange = (LinearLayout) findViewById(R.id.passwordChange);
        passwordChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingActivity.this,
                        AppPassAuthenticationPrActivity.class);
                /**
                 * AppPassAuthenticationPrActivityの
                 * 処理を変更するフラグをtrueに
                 */
                intent.putExtra("key_pin_change_flg", true);
                // Request code 200 is matched in handleActivityResult to continue to the
                // registration screen once authentication returns RESULT_OK.
                startActivityForResult(intent, 200);
                /* 変更ボタン遷移時アニメーション */
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        final CostomSwitchCompat pushSwitch = findViewById(R.id.push);

        // The SDK answers asynchronously, so the switch shows its layout default until ready()
        // runs and sets the real state.
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(MarketingCloudSdk sender) {
                PushMessageManager pushController = sender.getPushMessageManager();
                boolean isEnable = pushController.isPushEnabled();
                // This fires the checked-change listener, but pushTouched is false here, so the
                // listener does nothing.
                pushSwitch.setChecked(isEnable);
                // Skips the toggle animation so the loaded state appears at once.
                pushSwitch.jumpDrawablesToCurrentState();
            }
        });

        pushSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                pushTouched = true;
                // Returning false leaves the touch unconsumed, so the switch still toggles
                // normally.
                return false;
            }
        });

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
                MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
                    @Override
                    public void ready(MarketingCloudSdk sender) {
                        PushMessageManager pushController = sender.getPushMessageManager();
                        if (pushTouched) {
                            if (isChecked) {
                                pushController.enablePush();
                            } else {
                                pushController.disablePush();
                            }

                            MessageDialog dialog = new MessageDialog(SettingActivity.this);
                            dialog.builder.setCancelable(false);
                            dialog.showFormattedMessage(R.array.msg_034, false);
                            // Cleared so that a later change made in code is not taken as a user
                            // tap.
                            pushTouched = false;
                        }

                    }
                });
            }
        });

        final PrefStore prefStore =
                new PrefStore(SettingActivity.this, PrefStore.PrefScope.APPLI_INFO);
        // An empty value means nothing is stored yet, and that case is treated as "true", so
        // fingerprint use defaults to on.
        String fingerprintDefault = prefStore.prefs.getString("finger_print_use_flg", "");
        if ("".equals(fingerprintDefault)) {
            fingerprintDefault = "true";
        }
        final SwitchCompat fingerprint =
                findViewById(R.id.fingerprint);
        // Set before the listener below is attached, so showing the stored state does not write it
        // back.
        fingerprint.setChecked(Boolean.valueOf(fingerprintDefault));

        boolean issetFinger = false;
        FingerprintManager hardwareManager;
        FingerprintManager enrolledManager;
        //指紋ハード使用確認
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (hardwareManager = getSystemService(FingerprintManager.class)) == null
                || !hardwareManager.isHardwareDetected()) {
            // No API 23 support, no FingerprintManager service, or no sensor leaves the switch
            // showing the stored value but unusable.
            fingerprint.setEnabled(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (enrolledManager = getSystemService(FingerprintManager.class)) != null
                && enrolledManager.hasEnrolledFingerprints()) {
            // Reached only when a sensor exists; both conditions must hold for the switch to stay
            // enabled.
            issetFinger = true;
        }
        //指紋情報確認
        if (!issetFinger) {
            fingerprint.setEnabled(false);
        }
        fingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //指紋ON
                if (fingerprint.isChecked()) {
                    // The device is checked again at toggle time because enrollment can change
                    // while the screen is open.
                    FingerprintManager hardwareCheckManager;
                    FingerprintManager enrolledCheckManager;
                    //指紋ハード使用確認
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || (hardwareCheckManager = getSystemService(FingerprintManager.class)) == null
                            || !hardwareCheckManager.isHardwareDetected()) {
                        // Unchecking fires this listener again with the switch off, and that pass
                        // takes the else branch and stores "false".
                        fingerprint.setChecked(false);
                        MessageDialog dialog = new MessageDialog(SettingActivity.this);
                        dialog.builder.setCancelable(false);
                        dialog.showFormattedMessage(R.array.msg_042, false);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || (enrolledCheckManager = getSystemService(FingerprintManager.class)) == null
                            || !enrolledCheckManager.hasEnrolledFingerprints()) {//指紋情報確認
                        fingerprint.setChecked(false);
                        MessageDialog dialog = new MessageDialog(SettingActivity.this);
                        dialog.builder.setCancelable(false);
                        dialog.showFormattedMessage(R.array.msg_042, false);
                    } else {
                        // The switch is checked in this branch, so the value handed to
                        // PathBuilder.putString is "true".
                        String useFlag = String.valueOf(fingerprint.isChecked());
                        PathBuilder.putString(prefStore.prefs, "finger_print_use_flg", useFlag);
                    }
                } else {
                    //指紋OFF
                    String useFlag = String.valueOf(fingerprint.isChecked());
                    PathBuilder.putString(prefStore.prefs, "finger_print_use_flg", useFlag);
                }

            }
        });

        View backUp = findViewById(R.id.backup);
        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackUpDialog dialog = new BackUpDialog(SettingActivity.this);
                dialog.show();

            }
        });

        View restore = findViewById(R.id.restore);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestoreDialog dialog = new RestoreDialog(SettingActivity.this);
                dialog.show();

            }
        });

        View initialize = findViewById(R.id.initialize);
        initialize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppliInitialDialog dialog = new AppliInitialDialog(SettingActivity.this);
                dialog.show();
            }
        });

        View closeButton = findViewById(R.id.closeButtonSetting);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back handling so the close button and the back key share the same
                // result code and animation.
                onBackPressed();
            }
        });

    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        //暗証番号の変更ボタンクリック終了後
        if (requestCode == 200 && RESULT_OK == resultCode) {
            // Authentication succeeded, so the registration screen opens in PIN-change mode under
            // request code 500.
            Intent intent = new Intent(SettingActivity.this, AppPassRegisterPrActivity.class);
            /**
             * AppPassRegisterPrActivityの
             * 処理を変更するフラグをtrueに
             */
            intent.putExtra("key_pin_change_flg", true);
            startActivityForResult(intent, 500);
        }
        //暗証番号の登録画面からキャンセルで戻った時
        if (requestCode == 500 && 0 == resultCode) {
            Intent intent = new Intent(SettingActivity.this, AppPassAuthenticationPrActivity.class);
            /**
             * AppPassAuthenticationPrActivityの
             * 処理を変更するフラグをtrueに
             */
            intent.putExtra("key_pin_change_flg", true);
            startActivityForResult(intent, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // API 22以下では処理しない
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runtime permissions started with API 23, so on older devices this returns without
            // calling super.
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isPermission = true;

        // Each entry of 0 (PERMISSION_GRANTED) counts as granted, and the loop stops at the first
        // other value. An empty array leaves isPermission true.
        for (int permisson : grantResults) {

            if (permisson != 0) {
                isPermission = false;
                break;
            }
        }

        // 権限なし
        if (!isPermission) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.builder.setCancelable(false);
            dialog.showFormattedMessage(R.array.msg_043, false);
            return;
        }

        // Request code 0 reopens the backup dialog and code 1 the restore dialog, so the user can
        // continue after granting. Any other code falls through and does nothing.
        switch (requestCode) {
            case 0:
                BackUpDialog dialog = new BackUpDialog(this);
                dialog.show();
                break;

            case 1:
                RestoreDialog restoreDialog = new RestoreDialog(this);
                restoreDialog.show();
                break;
        }
    }

    @Override
    public void onScreenPause() {
        // Pairs with trackState in onScreenResume.
        tracker.pauseLifecycle();
    }

    @Override
    public void onScreenResume() {
        tracker.trackState(this, "SettingsScreen");
    }

    @Override
    public void onBackPressed() {
        // The screen always reports RESULT_CANCELED to its caller, whether it is closed with the
        // close button or the back key.
        setResult(RESULT_CANCELED);
        finish();

        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }
}
