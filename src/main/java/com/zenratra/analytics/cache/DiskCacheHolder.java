/*
 * Creates one shared SDiskCache on the first init call, from the application context; later calls
 * keep that instance.
 */
package com.zenratra.analytics.cache;

import android.content.Context;

import com.zenratra.utils.SDiskCache;

public class DiskCacheHolder {
  private static SDiskCache diskCache = null;

  public synchronized static void init(Context context) {
    if (diskCache == null) {
      diskCache = SDiskCache.get(context.getApplicationContext());
    }
  }
}
