package com.norvezo.breed;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
