/*
 * Application subclass whose startup runs only the default onCreate.
 */
package com.mivitra.talenteducation;

import android.app.Application;

public class TcmsApplication extends Application {

    @Override
    public void onCreate(){
        super.onCreate();
    }
}
