/* Stand-in for the native SDK's library android_shared: empty, so that System.loadLibrary finds it. */
