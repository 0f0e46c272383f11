package com.android.vending;

/**
 * Exception thrown when somethine went wrong with in-app billing. An IabException has an associated
 * IabResult (an error). To get the IAB result that caused this exception to be thrown, call
 * {@link #getResult()}.
 */
public class IabException extends Exception {
    public IabResult mResult;

    /**
     * Wraps the code and message in a new IabResult, with no cause.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message), null);
    }

    /**
     * The exception message is taken from the result, and the result is kept for getResult().
     */
    public IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
