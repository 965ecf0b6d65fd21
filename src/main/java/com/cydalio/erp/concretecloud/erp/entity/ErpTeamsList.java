/*
 * Wraps a list of TeamsBean entries that describe groups, with every group field kept as a string.
 * The class has only getters and setters, and teams stays null until it is set, so callers must
 * check it before iterating.
 */
package com.cydalio.erp.concretecloud.erp.entity;

import java.util.List;

/**
 * The groups handed to a page in callback_GetTeamsListInfo.
 */
public class ErpTeamsList {

    private List<TeamsBean> teams;

    public List<TeamsBean> getTeams() {
        return teams;
    }

    public void setTeams(List<TeamsBean> teams) {
        this.teams = teams;
    }

    /**
     * Static so it can be created without an outer ErpTeamsList instance.
     */
    public static class TeamsBean {

        private String teamid;
        private String teamName;
        /**
         * A count stored as text; it must be parsed before any arithmetic.
         */
        private String memberNumber;
        private String type;
        private String contractId;

        public String getTeamid() {
            return teamid;
        }

        public void setTeamid(String teamid) {
            this.teamid = teamid;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getMemberNumber() {
            return memberNumber;
        }

        public void setMemberNumber(String memberNumber) {
            this.memberNumber = memberNumber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContractId() {
            return contractId;
        }

        public void setContractId(String contractId) {
            this.contractId = contractId;
        }
    }
}
