/*
 * Sends collected user-environment data as JSON to the configured server and reports the outcome
 * through an SDKListener. sendData reads the endpoint and time budget from SettingManager, resets
 * the static retry state and calls post. post sends one request and, on a 408 or 504 reply,
 * schedules itself again after a growing random delay until the budget would be exceeded. The
 * retry counters and the deadline are static, so every call shares one set of them, and post
 * relies on sendData having set the deadline first.
 */
package jp.lorsabex.fraud.sdk;

import android.os.Handler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Network {
    public static final String TAG = "Network";
    /**
     * Allowance in milliseconds added to the next delay when judging whether one more attempt
     * still fits before limitTime.
     */
    public static final int REQUEST_TIMEOUT = 500;

    public static int retryCount;
    /**
     * Delay in milliseconds before the next retry: 0 until the first timeout reply, then 50, then
     * grown by randomInterval each time.
     */
    public static long intervalTime;
    /**
     * Absolute wall-clock deadline in milliseconds, set by sendData as now plus the configured
     * network timeout.
     */
    public static long limitTime;

    public static Random random;

    public static boolean isNetworkTimeouted() {
        long currentTime = System.currentTimeMillis();

        LogUtil.d(TAG,"isNetworkTimeouted currentTime : " + currentTime);
        LogUtil.d(TAG,"isNetworkTimeouted intervalTime : " + intervalTime);
        LogUtil.d(TAG,"isNetworkTimeouted REQUEST_TIMEOUT : " + REQUEST_TIMEOUT);
        LogUtil.d(TAG,"isNetworkTimeouted limitTime : " + limitTime);

        // True when waiting the next delay plus the allowance would pass the deadline; e.g. with
        // limitTime 5000 ms away and intervalTime 4600, 4600 + 500 exceeds 5000, so no retry is
        // made.
        if(currentTime + intervalTime + REQUEST_TIMEOUT > limitTime ) {
            LogUtil.d(TAG,"isNetworkTimeouted : true");
            return true;
        } else {
            LogUtil.d(TAG,"isNetworkTimeouted : false");
            return false;
        }
    }
    public static void post(final UserEnvEntity userEnvEntity, final String apiEndPoint, final SDKListener listener) {
        LogUtil.d(TAG,"https post() final start");
        JSONObject jsonObject = JsonUtil.getJSONObject(userEnvEntity);
        // A null JSON result ends the call silently: neither onSuccess nor onError is called.
        if (jsonObject == null) {
            LogUtil.d(TAG,"json is null;");
            return;
        }

        LogUtil.d(TAG, "post json : " + jsonObject.toString());


        HttpsURLConnection connection = null;
        try {
            LogUtil.d(TAG,"post url : " + apiEndPoint + "/mobile");
            // The path /mobile is appended to the endpoint, and the cast below needs an https URL
            // so that openConnection returns an HttpsURLConnection.
            URL url = new URL(apiEndPoint + "/mobile");
            connection = (HttpsURLConnection) url.openConnection();

            // Settings for POST.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // Content-Length is the UTF-8 byte count of the same string written below, so
            // multi-byte characters are counted correctly.
            connection.setRequestProperty("Content-Length", String.valueOf(jsonObject.toString().getBytes("UTF-8").length));

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // These per-attempt limits are separate from limitTime, which is only checked between
            // retries, so one slow attempt can run past the configured network timeout.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);

            connection.connect();

            // Send data
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            // Get result
            int status = connection.getResponseCode();
            LogUtil.d(TAG, "status : " + status);
            if(status == HttpURLConnection.HTTP_OK) {
                LogUtil.d(TAG, "post : HTTP_OK");

                connection.disconnect();

                listener.onSuccess();

            } else if(status == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ) {
                LogUtil.d(TAG, "post : HTTP_XXX_TIMEOUT");

                connection.disconnect();

                // calculate interval time to retry
                if (intervalTime == 0) {
                    // Later timeouts multiply the delay, e.g. 50 by a factor of 1.1 gives 55 and
                    // by 5.0 gives 250.
                    intervalTime = 50;
                } else {
                    // interval * random factor between 1.1 and 5.0
                    intervalTime = (long) (intervalTime * Network.randomInterval());
                }
                // network timeout
                if (isNetworkTimeouted()) {
                    listener.onError(
                            new FraudAlertSDKError(
                                    FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_TIMEOUT,
                                    connection.getResponseCode() + " : " + connection.getResponseMessage()
                            )
                    );
                } else {
                    // retry
                    retryCount++;
                    // A Handler built without a Looper argument binds to the calling thread's
                    // Looper, so the retry runs on that thread after intervalTime ms with a fresh
                    // connection; the listener hears only from the attempt that ends the chain.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            post(userEnvEntity, apiEndPoint, listener);
                        }
                    }, intervalTime);
                }
            } else {
                // Any other status, such as 404 or 500, ends with a network error and no retry.
                listener.onError(
                        new FraudAlertSDKError(
                                FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_ERROR,
                                connection.getResponseCode() + " : " + connection.getResponseMessage()
                        )
                );
                connection.disconnect();
            }

        } catch (IOException e) {
            // Connection and I/O failures are not retried; the connection is released and the
            // exception message reported.
            if (connection != null) {
                connection.disconnect();
            }
            listener.onError(
                    new FraudAlertSDKError(
                            FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_NETWORK_ERROR,
                            e.getMessage()
                    )
            );
        }
    }

    public static double randomInterval() {
        if (random == null) {
            random = new Random();
        }
        // nextInt(40) yields 0 to 39, so the factor runs from 1.1 to 1.1 + 3.9 = 5.0 in steps of
        // 0.1.
        return (1.1 + (random.nextInt(40) * 0.1));
    }

    public static void sendData(UserEnvEntity userEnvEntity, SDKListener listener) {
        String endPoint = SettingManager.sharedInstance().getApiEndPoint();
        LogUtil.d(TAG, "endPoint : " + endPoint);
        // getApiEndPoint returns null when the key is missing from the setting file, so no request
        // is made.
        if (endPoint == null) {
            listener.onError(
                    new FraudAlertSDKError(
                            FraudAlertSDKErrorType.FRAUD_ALERT_SDK_ERROR_TYPE_INVALID_SETTING_FILE,
                            "Setting file is invalid. check if it's written in correct format"
                    ));
        } else {

            long networkTimeout = SettingManager.sharedInstance().getNetworkTimeout();
            LogUtil.d(TAG,"networkTimeout : " + networkTimeout);
            limitTime = (System.currentTimeMillis() + networkTimeout);

            LogUtil.d(TAG,"limitTime : " + limitTime);


            // Resetting both counters makes each sendData start with the 50 ms first delay.
            retryCount = 0;
            intervalTime = 0;
            Network.post(userEnvEntity, endPoint, listener);
        }
    }
}
