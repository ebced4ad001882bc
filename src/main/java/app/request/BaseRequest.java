package app.request;

import android.content.Context;

import app.net.task.PostRequestTask;
import app.net.task.RequestUtil;
import app.net.task.ResponseListener;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talvozo.android.passbook.application.ExtendedApplication;

/**
 * リクエストの基本クラス
 */
public abstract class BaseRequest {
    
    /** コンテキスト */
    public Context context;
    
    /** レスポンスリスナ */
    public ResponseListener listener;
    
    /** 取引区分 */
    public String trnType;
    
    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     * @param listener レスポンスリスナ
     * @param trnType 取引区分
     */
    public BaseRequest(Context context, ResponseListener listener, String trnType) {
        this.context = context;
        this.listener = listener;
        this.trnType = trnType;
    }
    
    /**
     * 指定のパラメータ名を持つマップからリクエストを実行
     * 
     * @param signKey リクエストの署名キー
     * @param params パラメータマップ
     */
    public void send(String signKey, Map<String, String> params) {
        
        // 送信情報
        List<Map<String, String>> senddataList = new ArrayList<Map<String,String>>();
        
        // 取引区分
        Map<String, String> trn_type = new HashMap<String, String>();
        // Fixed header entries come first, in this order: TRNTYPE, RANDOM and HASH, followed by
        // the transaction parameters.
        trn_type.put("TRNTYPE", trnType);
        senddataList.add(trn_type);
        
        // ランダム数字
        Map<String, String> random = new HashMap<String, String>();
        random.put("RANDOM", "");
        senddataList.add(random);
        
        // ハッシュ値
        Map<String, String> hash = new HashMap<String, String>();
        hash.put("HASH", "");
        senddataList.add(hash);
        
        // パラメータ群の格納
        for (final String name : getParamNames()) {
            final String value = params.get(name);
            // Each parameter is its own single-key map, so a repeated name yields two entries
            // rather than overwriting one.
            senddataList.add(new HashMap<String, String>() {
                {
                    put(name, value);
                }
            });
        }
        
        // Read on every send, not at construction.
        URI serviceUri = ExtendedApplication.instance.serviceUri;
        
        List<Map<String, String>> sendmap = RequestUtil.signParams(signKey, senddataList);
        PostRequestTask task = new PostRequestTask(context, listener, serviceUri, sendmap);
        task.execute();
    }
    
    /**
     * 取引固有パラメータ名群を取得
     * 
     * @return パラメータ名群
     */
    public abstract String[] getParamNames();
}
