/*
 * Supplies the AbstractService that HttpModule.getPayService() returns, asking the module again on
 * each get() call, so Dagger can inject it.
 */
package com.dalvoto.api.http;

import com.dalvoto.api.AbstractService;

import dagger.internal.Factory;

/**
 * Dagger 2.0 factory for HttpModule.getPayService(), in the shape the annotation processor generates.
 */
public final class HttpModule_GetPayServiceFactory implements Factory<AbstractService> {
  private final HttpModule module;

  public HttpModule_GetPayServiceFactory(HttpModule module) {
    // Only checked when assertions are on; otherwise a null module fails later inside get().
    assert module != null;
    this.module = module;
  }

  @Override
  public AbstractService get() {
    AbstractService provided = module.getPayService();
    // A null from the module becomes an immediate error here, so nothing receives null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AbstractService> create(HttpModule module) {
    return new HttpModule_GetPayServiceFactory(module);
  }
}
