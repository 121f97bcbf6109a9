/* Stand-in for the analytics SDK's start-up failure; the SDK is not served to these machines. */
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
