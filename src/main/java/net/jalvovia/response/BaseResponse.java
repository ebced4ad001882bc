/*
 * Holds an immutable snapshot of one HTTP response (body, status message, code, start and end
 * times and headers) and gives it value semantics. equals, hashCode and toString each use all six
 * fields. A null body, message or headers matches only another null, so two responses built from
 * the same values compare equal and hash alike.
 */
package net.jalvovia.response;

import java.util.List;
import java.util.Map;

public abstract class BaseResponse extends Response {
    public final String body;
    public final String message;
    public final int code;
    /**
     * Millisecond timestamps bounding the request; they take part in equality, so identical
     * content with different timings compares unequal.
     */
    public final long startTimeMillis;
    public final long endTimeMillis;
    public final Map<String, List<String>> headers;

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o == this) {
            return true;
        }
        if (o instanceof Response) {
            BaseResponse response = (BaseResponse) o;
            // Null-safe comparison: two null bodies match, but one null and one non-null body do
            // not.
            if (this.body == null ? response.body == null : this.body.equals(response.body)) {
                if ((this.message == null ? response.message == null : this.message.equals(response.message)) && this.code == response.code && this.startTimeMillis == response.startTimeMillis && this.endTimeMillis == response.endTimeMillis) {
                    if (this.headers == null ? response.headers == null : this.headers.equals(response.headers)) {
                        equal = true;
                    }
                }
            }
        }
        return equal;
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
        int bodyHash = this.body == null ? 0 : this.body.hashCode();
        int messageHash = this.message == null ? 0 : this.message.hashCode();
        long start = this.startTimeMillis;
        long end = this.endTimeMillis;
        // Each field is XORed into the running value, which is then multiplied by 1000003. Each
        // long is folded to an int by XORing its high and low 32 bits, so a start time of 0
        // contributes 0.
        return ((((((((((bodyHash ^ 1000003) * 1000003) ^ messageHash) * 1000003) ^ this.code) * 1000003) ^ ((int) (start ^ (start >>> 32)))) * 1000003) ^ ((int) (end ^ (end >>> 32)))) * 1000003) ^ (this.headers != null ? this.headers.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Response{body=" + this.body + ", message=" + this.message + ", code=" + this.code + ", startTimeMillis=" + this.startTimeMillis + ", endTimeMillis=" + this.endTimeMillis + ", headers=" + this.headers + "}";
    }
}
