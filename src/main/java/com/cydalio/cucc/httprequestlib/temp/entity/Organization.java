/*
 * Plain data holder for a tenant's logo, id, code, name and short name. Each field has one getter
 * and one setter, with no checks or defaults, so any unset field stays null.
 */
package com.cydalio.cucc.httprequestlib.temp.entity;

public class Organization {
        private String TenantLogo;
        private String TenantId;
        private String TenantCode;
        private String TenantName;
        /**
         * The only tenant field here with no same-named field in TokenPayload, which holds the
         * other four.
         */
        private String TenantShortname;

        public String getTenantLogo() {
            return TenantLogo;
        }

        public void setTenantLogo(String tenantLogo) {
            TenantLogo = tenantLogo;
        }

        public String getTenantId() {
            return TenantId;
        }

        public void setTenantId(String tenantId) {
            TenantId = tenantId;
        }

        public String getTenantCode() {
            return TenantCode;
        }

        public void setTenantCode(String tenantCode) {
            TenantCode = tenantCode;
        }

        public String getTenantName() {
            return TenantName;
        }

        public void setTenantName(String tenantName) {
            TenantName = tenantName;
        }

        public String getTenantShortname() {
            return TenantShortname;
        }

        public void setTenantShortname(String tenantShortname) {
            TenantShortname = tenantShortname;
        }
    }
