/*
 * Builds a ModelImpl around the application given at construction, and each create call makes a
 * new model.
 */
package com.calravel.model.impl;

import android.app.Application;

import com.calravel.model.Model;

/**
 * Makes the application's model.
 */
public class ModelFactoryAndroid {

    private final Application mApp;

    public ModelFactoryAndroid(Application app) {
        mApp = app;
    }

    public Model create() {
        return new ModelImpl(mApp);
    }
}
