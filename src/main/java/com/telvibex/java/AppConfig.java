/*
 * Holds one lazily created configuration object whose environment is fixed at PRODUCTION, and
 * offers static checks that compare that environment against the PRODUCTION and DEVELOPMENT
 * values.
 */
package com.telvibex.java;

/**
 * App flavor management class.
 */
public class AppConfig {

  private static AppConfig instance;
  /**
   * Final and never reassigned, so isTargetProduction always returns true and isTargetDevelopment
   * always returns false.
   */
  private final AppEnvironment environment = AppEnvironment.PRODUCTION;

  private AppConfig() {
  }

  public static AppConfig getInstance() {
    if (instance == null) {
      instance = new AppConfig();
    }
    return instance;
  }

  public static boolean isTargetProduction() {
    return getInstance().getEnvironment() == AppEnvironment.PRODUCTION;
  }

  public static boolean isTargetDevelopment() {
    return getInstance().getEnvironment() == AppEnvironment.DEVELOPMENT;
  }

  public AppEnvironment getEnvironment() {
    return environment;
  }

  public enum AppEnvironment {
    DEVELOPMENT,
    TESTING,
    PRODUCTION
  }
}
