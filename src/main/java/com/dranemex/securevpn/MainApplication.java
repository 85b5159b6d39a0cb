package com.dranemex.securevpn;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * Holds the app-wide view models, so every screen that asks for one gets the same instance.
 */
public class MainApplication extends Application {

    public final ViewModelStore viewModelStore = new ViewModelStore();

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(viewModelStore,
                ViewModelProvider.AndroidViewModelFactory.getInstance(this)).get(modelClass);
    }
}
