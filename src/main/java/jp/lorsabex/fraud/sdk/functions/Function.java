/*
 * Base of the data collectors: each subclass hands its FUNCTION_ID to this constructor and
 * implements getData, which stores a reading in the shared UserEnvEntity and reports it, and
 * setDefault, which stores null and reports.
 */
package jp.lorsabex.fraud.sdk.functions;

/**
 * Functionクラス
 * <p>
 * データ収集機能の基底クラス
 */
public abstract class Function {

    /**
     * The subclass's FUNCTION_ID, which it also passes with every report.
     */
    public String mFunctionId;

    /**
     * コンストラクタ
     *
     * @param functionId 機能ID
     */
    public Function(String functionId) {
        mFunctionId = functionId;
    }

    /**
     * Reads the value and stores it in the UserEnvEntity, then reports. A reading that arrives
     * later (a sensor or a location fix) reports when it arrives.
     */
    public abstract void getData();

    /**
     * Stores the default value (null) in the UserEnvEntity, then reports.
     */
    public abstract void setDefault();
}
