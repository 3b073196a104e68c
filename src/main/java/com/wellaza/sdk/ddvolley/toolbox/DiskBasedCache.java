package com.wellaza.sdk.ddvolley.toolbox;

import com.wellaza.sdk.ddvolley.Cache;

import java.io.File;

/**
 * The {@link Cache} for a directory and a size limit in bytes; nothing is stored in it.
 */
public class DiskBasedCache implements Cache {

	public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
	}
}
