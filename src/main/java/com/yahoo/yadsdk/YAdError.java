package com.yahoo.yadsdk;

/**
 * Error class that has relevant information about a particular error that has
 * occured while ads are being fetched or while they are being used by the
 * application developers.
 */
public class YAdError {

    private int mErrorCode;
    private String mErrorDescription;

    /**
     * Neither value is checked. The code is meant to come from Constants.ErrorCode, and a null
     * description prints as "null".
     */
    public YAdError(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    /**
     * The error code helps developers look up the kind of error that has
     * occurred. A list of errors supported so far are provided in
     * {@link Constants.ErrorCode}
     * 
     * @return The error code of the encountered error.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The error description provides useful strings for debugging an error in
     * the AdCall.
     * 
     * @return The error description of the encountered error.
     */
    public String getErrorDescription() {
        return mErrorDescription;
    }

    @Override
    public String toString() {
        // For example, (-100, "none") gives "Error code: -100. Error description: none".
        return "Error code: " + mErrorCode + ". Error description: " + mErrorDescription;
    }
}
