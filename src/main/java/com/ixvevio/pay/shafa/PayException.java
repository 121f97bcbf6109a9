package com.ixvevio.pay.shafa;

public class PayException extends Exception {

    private final int code;

    public PayException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public PayException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
