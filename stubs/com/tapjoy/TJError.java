// Stand-in for Tapjoy's TJError: why a placement's request failed.
package com.tapjoy;

public class TJError {

    private final String message;

    public TJError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
