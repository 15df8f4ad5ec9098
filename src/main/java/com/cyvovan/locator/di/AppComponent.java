/*
 * Dagger component built from ApplicationModule and scoped @Singleton, so singleton bindings live
 * as long as this component; its inject methods fill the @Inject members of two activities,
 * Provider and CacheContactIntentService.
 */
package com.cyvovan.locator.di;

import com.cyvovan.locator.CacheContactIntentService;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.database.Provider;
import com.cyvovan.locator.ui.friends.CreateOrUpdateFriendActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface AppComponent {

    void inject(FriendsActivity activity);

    void inject(CreateOrUpdateFriendActivity activity);

    void inject(Provider provider);

    void inject(CacheContactIntentService cacheContactIntentService);

    DatabaseHelper databaseHelper();
}
