/*
 * Validates the password-change form and, when every check passes, sends a registration request
 * with the new password, the mail address and the mail-contact choice. The checks run inside a
 * do/while(false) block. Some failures store a message id that is shown after the block, while the
 * format checks show their own dialog at once. nextButton is disabled at the start and turned back
 * on after any validation failure. On success it stays disabled while the request runs, and
 * RegisterResultCallback re-enables it when the request succeeds.
 */
package app.passbook.handler;

import android.view.View;
import android.view.View.OnClickListener;

import app.common.CommonUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import app.request.RegistrationRequest;
import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.FirstRegisterPrActivity;
import jp.co.talvozo.android.passbook.component.MessageDialog;

/**
 * パスワード変更登録クリックリスナ
 */
public class PasswordChangeSubmitListener implements OnClickListener {
    /** running activity */
    public final FirstRegisterPrActivity activity;
    
    /**
     * Constructor
     * @param activity running activity
     */
    public PasswordChangeSubmitListener(FirstRegisterPrActivity activity) {
        this.activity = activity;
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The button is disabled first so that a second tap cannot start another validation or
        // request while this one is running.
        activity.nextButton.setEnabled(false);

        boolean okFlg = true;
        int msgId = -1;

        String password = activity.passwordField.getText().toString();
        String mail = activity.mailField.getText().toString();
        boolean selected = activity.mailCheckSelected;
        boolean noSelected = activity.mailCheckNoSelected;

        // The block runs once, and each break skips the remaining checks, so only the first rule
        // that fails is reported.
        do {
            if(CommonUtil.isBlank(password) || CommonUtil.isBlank(mail)) {
                msgId = R.array.msg_035;
                okFlg = false;
                break;
            }

            // CommonUtil.isLengthBetween gets the bounds 6 and 12 for the password and 1 and 50 for the mail.
            if(!CommonUtil.isLengthBetween(password, 6, 12) ||
                    !CommonUtil.isLengthBetween(mail, 1, 50)) {
                msgId = R.array.msg_036;
                okFlg = false;
                break;
            }

            // Only letters and digits are allowed: a password such as "abc_123" fails here with
            // msg_037.
            if(!Pattern.compile("^[a-zA-Z0-9]+$").matcher(password).matches()) {

                MessageDialog msgDlg = new MessageDialog(activity);
                msgDlg.builder.setCancelable(false);
                msgDlg.showFormattedMessage(R.array.msg_037, false);
                okFlg = false;
                break;
            }

            if(!Pattern.compile("^[a-zA-Z0-9\\-\\{\\}\\/`\\.#\\*%@\\(\\)\\+=\\?_]+$").matcher(mail).matches()) {

                MessageDialog msgDlg = new MessageDialog(activity);
                msgDlg.builder.setCancelable(false);
                msgDlg.showFormattedMessage(R.array.msg_038, false);
                okFlg = false;
                break;
            }

            // password made of letters only or of digits only
            if(Pattern.compile("^([a-zA-Z]{6,12}|[0-9]{6,12})$").matcher(password).matches()) {

                MessageDialog msgDlg = new MessageDialog(activity);
                msgDlg.builder.setCancelable(false);
                msgDlg.showFormattedMessage(R.array.msg_037, false);
                okFlg = false;
                break;
            }

            // one '@' with a local part and a well-formed domain
            String[] mailParts = mail.split("@", -1);
            if(mailParts.length != 2 || mailParts[0].length() == 0 || mailParts[1].length() == 0
                    || mailParts[1].charAt(0) == '-' || mailParts[1].charAt(0) == '.'
                    || !mailParts[1].contains(".") || mailParts[1].contains("/")
                    || mailParts[1].contains("..") || mailParts[1].endsWith(".")) {

                    MessageDialog msgDlg = new MessageDialog(activity);
                    msgDlg.builder.setCancelable(false);
                    msgDlg.showFormattedMessage(R.array.msg_038, false);
                    okFlg = false;
                    break;
            }

            // One of the two mail-contact options must be chosen; EnableOptionClickListener and
            // DisableOptionClickListener set these flags.
            if(!selected && !noSelected) {
                msgId = R.array.msg_053;
                okFlg = false;
                break;
            }

        } while(false);

        if(!okFlg) {
            // msgId stays -1 when a format check has already shown its own dialog, so no second
            // dialog appears.
            if(msgId != -1) {
                MessageDialog msgDlg = new MessageDialog(activity);
                msgDlg.builder.setCancelable(false);
                msgDlg.showFormattedMessage(msgId, false);
            }

            activity.nextButton.setEnabled(true);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("CONTRACT_ID", activity.contractId);
        params.put("OLD_PASSWORD", activity.oldPassword);
        params.put("NEW_PASSWORD", password);
        params.put("MAIL_ADDRESS", mail);
        // The value is "1" when mail contact is wanted and "2" otherwise; the check above ensures
        // that one of the two options was picked.
        params.put("INFO_MAIL", activity.mailCheckSelected ? "1" : "2");
        params.put("NORMAL_BRANCH", activity.branch);
        params.put("NORMAL_ACCOUNT_NUMBER", activity.accountNumber);
        // The fixed first argument is passed to send as given; the result of the request comes
        // back through RegisterResultCallback.
        new RegistrationRequest(activity, new RegisterResultCallback(activity))
                .send("6b0d07fa4de670b44be1ddee20d771bd", params);
    }
}
