package com.netease.nimlib.sdk.misc;

/**
 * Stand-in for the NIM SDK (not served by any registry): the kinds of files the SDK caches, one
 * folder each.
 */
public enum DirCacheFileType {
    AUDIO,
    THUMB,
    IMAGE,
    VIDEO,
    OTHER
}
