/*
 * Groups the value types that components exchange; it cannot be instantiated.
 */
package app.ui;

/**
 * Event value types passed between the SDK's components.
 */
public final class Events {

    private Events() {
    }

    /**
     * Outcome of a component's start-up: a component fills in whether it can work and, if it
     * reports a problem, the error message and code.
     */
    public static class EventArgs {
        /**
         * A new instance reports failure: success is false, errorMessage is null and errorCode is
         * 0 until a component sets them.
         */
        public boolean success;
        public String errorMessage;
        public int errorCode;

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
