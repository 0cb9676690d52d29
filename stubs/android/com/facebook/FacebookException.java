// Stand-in for Facebook Login (not rebuilt here): a failed log in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
