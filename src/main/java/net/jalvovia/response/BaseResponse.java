package net.jalvovia.response;

import java.util.List;
import java.util.Map;

/**
 * Value holder for one HTTP response. All six fields take part in both equals and hashCode, so two
 * responses that differ only in timing or headers are not equal.
 */
public abstract class BaseResponse extends Response {
    public final String body;
    public final String message;
    public final int code;
    public final long startTimeMillis;
    public final long endTimeMillis;
    public final Map<String, List<String>> headers;

    @Override
    public boolean equals(Object o) {
        boolean z = false;
        if (o == this) {
            return true;
        }
        if (o instanceof Response) {
            Response response = (Response) o;
            String str = this.body;
            if (str == null ? ((BaseResponse) response).body == null : str.equals(((BaseResponse) response).body)) {
                String str2 = this.message;
                if ((str2 == null ? ((BaseResponse) response).message == null : str2.equals(((BaseResponse) response).message)) && this.code == ((BaseResponse) response).code && this.startTimeMillis == ((BaseResponse) response).startTimeMillis && this.endTimeMillis == ((BaseResponse) response).endTimeMillis) {
                    Map<String, List<String>> map = this.headers;
                    // Headers are compared with Map.equals, so the same keys with lists in a
                    // different order do not match.
                    if (map == null ? ((BaseResponse) response).headers == null : map.equals(((BaseResponse) response).headers)) {
                        z = true;
                    }
                }
            }
        }
        return z;
    }

    public BaseResponse(
            String body,
            String message,
            int code,
            long startTimeMillis,
            long endTimeMillis,
            Map<String, List<String>> headers
    ) {
        this.body = body;
        this.message = message;
        this.code = code;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.headers = headers;
    }

    @Override
    public int hashCode() {
        String str = this.body;
        int hashCode = str == null ? 0 : str.hashCode();
        String str2 = this.message;
        int hashCode2 = str2 == null ? 0 : str2.hashCode();
        int i = this.code;
        long j = this.startTimeMillis;
        long j2 = this.endTimeMillis;
        Map<String, List<String>> map = this.headers;
        // Fields are folded in the same order equals compares them. A null field adds 0. Each long
        // is reduced to an int by xoring its high and low halves, so 4294967297 becomes 0.
        return ((((((((((hashCode ^ 1000003) * 1000003) ^ hashCode2) * 1000003) ^ i) * 1000003) ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ (map != null ? map.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Response{body=" + this.body + ", message=" + this.message + ", code=" + this.code + ", startTimeMillis=" + this.startTimeMillis + ", endTimeMillis=" + this.endTimeMillis + ", headers=" + this.headers + "}";
    }
}
