/*
 * A Binder whose readLogInTime returns the current clock time, not a stored value.
 */
package com.brinedor.photoplus.service;

import android.os.Binder;

public class LogInTimeBinder extends Binder{
    public long readLogInTime() {
        return System.currentTimeMillis();
    }
}
