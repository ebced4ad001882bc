package app.request;

import android.content.Context;

import app.net.task.ResponseListener;

/**
 * 会員登録リクエスト
 */
public class RegistrationRequest extends BaseRequest {

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param listener レスポンスリスナ
     */
    public RegistrationRequest(Context context, ResponseListener listener) {
        
        // 取引区分の決定
        super(context, listener, "IBREGIST");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getParamNames() {

        // Send order follows this array. Any of these keys missing from the params map is sent
        // with a null value.
        final String[] paramNames = {"CONTRACT_ID",
                "OLD_PASSWORD",
                "NEW_PASSWORD",
                "MAIL_ADDRESS",
                "INFO_MAIL",
                "NORMAL_BRANCH",
                "NORMAL_ACCOUNT_NUMBER"};
        return paramNames;
    }
}
