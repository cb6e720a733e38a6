/*
 * Application subclass whose constructor stores the instance in a static field, which
 * sharedAppDelegate returns; onCreate only logs creation.
 */
package brilaria.com.btcc2015;

import android.app.Application;

import common.FMNDebug;

public class FMNAppDelegate extends Application {

    private static FMNAppDelegate delegate = null;
    private String TAG = "";

    public FMNAppDelegate() {
        delegate = this;
        TAG = getClass().getSimpleName();
    }

    public static FMNAppDelegate sharedAppDelegate(){
        return delegate;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FMNDebug.Log(TAG,"onCreate");

    }
}
