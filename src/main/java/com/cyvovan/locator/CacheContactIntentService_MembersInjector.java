/*
 * Fills the injectable field of a CacheContactIntentService. injectMembers first hands the
 * instance to the injector given for IntentService and then sets its helper field from the
 * DatabaseHelper provider. The constructor and create keep both collaborators, so every later
 * injection reuses them.
 */
package com.cyvovan.locator;

import android.app.IntentService;

import com.cyvovan.locator.database.DatabaseHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CacheContactIntentService_MembersInjector
    implements MembersInjector<CacheContactIntentService> {
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<DatabaseHelper> helperProvider;

  public CacheContactIntentService_MembersInjector(
      MembersInjector<IntentService> supertypeInjector, Provider<DatabaseHelper> helperProvider) {
    // These asserts run only when assertions are enabled; otherwise a null collaborator is stored
    // and fails later inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert helperProvider != null;
    this.helperProvider = helperProvider;
  }

  @Override
  public void injectMembers(CacheContactIntentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.helper = helperProvider.get();
  }

  public static MembersInjector<CacheContactIntentService> create(
      MembersInjector<IntentService> supertypeInjector, Provider<DatabaseHelper> helperProvider) {
    return new CacheContactIntentService_MembersInjector(supertypeInjector, helperProvider);
  }
}
