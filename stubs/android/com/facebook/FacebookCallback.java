// Stand-in for Facebook Login (not rebuilt here): the result of a log in.
package com.facebook;

/**
 * Has no onCancel, unlike the SDK's FacebookCallback, which also declares it.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(FacebookException error);
}
