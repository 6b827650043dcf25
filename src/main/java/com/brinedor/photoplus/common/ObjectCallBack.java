package com.brinedor.photoplus.common;

/**
 * Result callback of Https: onCallBack gets the status (200 on success, 0 on failure) and the body.
 */
public interface ObjectCallBack<A, B, C> {

    void onCallBack(A a, B b);

    C isOK();
}
