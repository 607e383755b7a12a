/*
 * Application subclass that applies the app theme to the base context and installs multidex
 * support when that context is attached, before onCreate, then keeps the created instance in a
 * static field.
 */
package jp.sydetor.apps.sydetor;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

    private static App instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        base.setTheme(R.style.AppTheme);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
