package org.bramevo.moduleloader;

import android.app.Application;
import android.content.Context;

import org.tengxin.FallbackClassLoader;
import org.tengxin.ReflectField;

public class MyApplication extends Application {
    public static ClassLoader originalClassLoader;
    public static ClassLoader fallbackClassLoader = null;
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Replace the class loader held by the application's package info with a wrapping one
            Context context = (Context) new ReflectField<Object>(this, "mBase").get();
            Object mPackageInfo = new ReflectField<Object>(context, "mPackageInfo").get();
            ReflectField<ClassLoader> mClassLoader = new ReflectField<ClassLoader>(mPackageInfo, "mClassLoader");
            // Read before the swap so the wrapper gets the loader it replaces; this field stays
            // null if an earlier reflective lookup throws.
            originalClassLoader = mClassLoader.get();
            mClassLoader.set(new FallbackClassLoader(this, originalClassLoader));
        }catch (Exception e){
            // A reflection failure is only logged, so the app runs on with its unchanged loader.
            e.printStackTrace();
        }
    }

}
