package net.jalvovia.response;

import android.annotation.SuppressLint;
import android.os.Parcelable;

/**
 * HTTP(s) response result.
 */
@SuppressLint("UnknownNullness")
public abstract class Response implements Parcelable {
    /**
     * The start and end times are always 0 and the headers always null.
     */
    public static Response create(String body, int code) {
        return new ParcelableResponse(body, null, code, 0L, 0L, null);
    }

    /**
     * Check HTTP(s) request succeeds.
     *
     * @return true if request succeeds, otherwise false
     */
    public final boolean isSuccessful() {
        // Every Response is a BaseResponse. Codes 200 to 299 count as success, so 199 and 300 do
        // not.
        int code = ((BaseResponse) this).code;
        return code >= 200 && code < 300;
    }
}
