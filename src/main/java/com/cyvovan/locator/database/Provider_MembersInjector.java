/*
 * Fills the injectable fields of a Provider: the supertype's members first, then databaseHelper
 * from a javax.inject.Provider. The asserts check the constructor arguments only when assertions
 * are enabled.
 */
package com.cyvovan.locator.database;

import android.content.ContentProvider;

import dagger.MembersInjector;

public final class Provider_MembersInjector implements MembersInjector<Provider> {
  private final MembersInjector<ContentProvider> supertypeInjector;
  private final javax.inject.Provider<DatabaseHelper> databaseHelperProvider;

  public Provider_MembersInjector(
      MembersInjector<ContentProvider> supertypeInjector,
      javax.inject.Provider<DatabaseHelper> databaseHelperProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert databaseHelperProvider != null;
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public void injectMembers(Provider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each injection calls get(), so whether instances share one DatabaseHelper depends on how
    // that provider is bound.
    instance.databaseHelper = databaseHelperProvider.get();
  }

  public static MembersInjector<Provider> create(
      MembersInjector<ContentProvider> supertypeInjector,
      javax.inject.Provider<DatabaseHelper> databaseHelperProvider) {
    return new Provider_MembersInjector(supertypeInjector, databaseHelperProvider);
  }
}
