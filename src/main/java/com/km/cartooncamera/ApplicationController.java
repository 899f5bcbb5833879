/*
 * Application class built on MultiDexApplication; its onCreate adds nothing beyond the superclass.
 */
package com.km.cartooncamera;

import androidx.multidex.MultiDexApplication;

public class ApplicationController extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
