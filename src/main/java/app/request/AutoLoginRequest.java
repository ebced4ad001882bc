package app.request;

import android.content.Context;

import app.net.task.ResponseListener;

/**
 * 自動ログインリクエスト
 */
public class AutoLoginRequest extends BaseRequest {
    
    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param listener レスポンスリスナ
     */
    public AutoLoginRequest(Context context, ResponseListener listener) {
        
        // 取引区分の決定
        super(context, listener, "AUTOLOGIN");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getParamNames() {
        
        // Only APPLI_ID is copied from the params map, and it follows the TRNTYPE, RANDOM and HASH
        // entries.
        final String[] paramNames = {"APPLI_ID"};
        return paramNames;
    }
}
