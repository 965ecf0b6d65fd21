package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * Stand-in for the NIM SDK's team service (not served by any registry). Both calls need a logged-in
 * account (onFailed(403) otherwise).
 */
public interface TeamService {

    /** The teams the logged-in account is a member of, oldest first. */
    InvocationFuture<List<Team>> queryTeamList();

    /** A new team made by the logged-in account, with it and the given accounts as members. */
    InvocationFuture<CreateTeamResult> createTeam(String name, List<String> accounts);
}
