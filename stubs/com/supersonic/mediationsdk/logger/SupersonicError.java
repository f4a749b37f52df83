// Stand-in for the Supersonic mediation SDK's SupersonicError: a failure's code and message.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    public static final int ERROR_CODE_INIT_FAILED = 1;
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 2;

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
