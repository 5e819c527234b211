/*
 * Declares a checked exception, with an optional detail message, that is told apart from other
 * failures only by its type.
 */
package com.rainy.networkhelper.exception;

public class NoInternetException extends Exception {
    public static final long serialVersionUID = 1;

    public NoInternetException() {
    }

    public NoInternetException(String detailMessage) {
        super(detailMessage);
    }
}
