package com.tbruyelle.rxpermissions2;

import android.app.Activity;

/**
 * Stand-in for the RxPermissions library (not served by any registry here). The app only
 * constructs it and asks for no permission, so the constructor is all there is.
 */
public class RxPermissions {

    public RxPermissions(Activity activity) {
    }
}
