package com.netease.nimlib.sdk.team.model;

/**
 * Stand-in for the NIM SDK (not served by any registry): a team (group) of accounts.
 */
public interface Team {

    String getId();

    String getName();

    /** The account that created it. */
    String getCreator();

    int getMemberCount();
}
