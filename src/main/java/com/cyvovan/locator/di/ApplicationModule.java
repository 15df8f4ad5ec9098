/*
 * The Dagger module gives the component one DatabaseHelper built on the context passed in. Because
 * the provider is @Singleton, every injection from that component shares it.
 */
package com.cyvovan.locator.di;

import android.content.Context;

import com.cyvovan.locator.database.DatabaseHelper;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {

    private final Context mContext;

    public ApplicationModule(Context context) {
        this.mContext = context;
    }

    @Provides
    @Singleton
    DatabaseHelper provideDatabaseHelper() {
        return new DatabaseHelper(mContext);
    }
}
