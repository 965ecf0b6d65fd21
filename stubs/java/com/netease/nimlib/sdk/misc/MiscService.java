package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.InvocationFuture;

import java.util.List;

/**
 * Stand-in for the NIM SDK (not served by any registry): the SDK's file cache, one folder per type
 * under "nim/" in the cache dir of the context given to NIMClient.init. The time range is not
 * applied: every file counts (the app passes 0, 0, which means all files).
 */
public interface MiscService {

    /** Total size in bytes of the files in the folders of the given types. */
    InvocationFuture<Long> getSizeOfDirCache(List<DirCacheFileType> types, long startTime, long endTime);

    /** Deletes the files in the folders of the given types. */
    InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime);
}
