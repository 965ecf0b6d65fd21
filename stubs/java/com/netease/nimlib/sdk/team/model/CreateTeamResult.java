package com.netease.nimlib.sdk.team.model;

/**
 * Stand-in for the NIM SDK (not served by any registry): the team a creation call made.
 */
public class CreateTeamResult {

    private final Team team;

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
