/*
 * Hands React Native a single QQModule built on the app's React context and contributes no view
 * managers.
 */
package com.lorrirel;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers the QQ_API native module with React Native. */
public class QQPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module in a one-element list, and the tests cast index 0 to
        // QQModule.
        return Collections.singletonList(new QQModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
