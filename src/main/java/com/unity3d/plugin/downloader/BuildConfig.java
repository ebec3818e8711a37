package com.unity3d.plugin.downloader;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
