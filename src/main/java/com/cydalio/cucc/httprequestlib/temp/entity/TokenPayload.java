/*
 * Bean for the claims in a JWT payload. ErpUserInfoTemp.JWTDecode parses the decoded JSON into it
 * with fastjson and keeps the result. Every claim is a String, including flag-like ones, and a
 * claim absent from the JSON stays null. The type has no annotations, so matching JSON keys to
 * fields rests only on these field and accessor names. Changing a name can therefore stop a claim
 * from being filled.
 */
package com.cydalio.cucc.httprequestlib.temp.entity;

public class TokenPayload {

    /**
     * Uid, accId and sub are held separately; nothing here links them or checks one against
     * another.
     */
    private String Uid;
    private String accId;
    private String sub;
    private String Name;
    private String MobilePhone;
    private String DeptName;
    private String Email;
    /**
     * User_Type and User_Gender keep the underscore in their accessors, getUser_Type and
     * getUser_Gender, so renaming either side changes the property name the JSON parser looks for.
     */
    private String User_Type;
    private String TenantId;
    private String TenantName;
    private String TenantLogo;
    private String TenantCode;
    private String TenantCategoryCode;
    private String OtherTenant;
    /**
     * Kept as text, not a boolean, so a test on it must compare strings and must handle null when
     * the claim is absent.
     */
    private String IsManager;
    private String RoleNames;
    private String User_Gender;
    private String AvatarUrl;
    private String AuthorizationVersion;

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getUid() {
        return Uid;
    }

    /**
     * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
     * field; the same holds for the other setters with capitalised parameters.
     */
    public void setUid(String Uid) {
        this.Uid = Uid;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getUser_Type() {
        return User_Type;
    }

    public void setUser_Type(String User_Type) {
        this.User_Type = User_Type;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }


    public String getTenantLogo() {
        return TenantLogo;
    }

    public void setTenantLogo(String tenantLogo) {
        TenantLogo = tenantLogo;
    }

    public String getTenantCode() {
        return TenantCode;
    }

    public void setTenantCode(String TenantCode) {
        this.TenantCode = TenantCode;
    }

    public String getTenantCategoryCode() {
        return TenantCategoryCode;
    }

    public void setTenantCategoryCode(String TenantCategoryCode) {
        this.TenantCategoryCode = TenantCategoryCode;
    }

    public String getOtherTenant() {
        return OtherTenant;
    }

    public void setOtherTenant(String OtherTenant) {
        this.OtherTenant = OtherTenant;
    }

    public String getIsManager() {
        return IsManager;
    }

    public void setIsManager(String IsManager) {
        this.IsManager = IsManager;
    }

    public String getRoleNames() {
        return RoleNames;
    }

    public void setRoleNames(String RoleNames) {
        this.RoleNames = RoleNames;
    }

    public String getUser_Gender() {
        return User_Gender;
    }

    public void setUser_Gender(String User_Gender) {
        this.User_Gender = User_Gender;
    }

    public String getAuthorizationVersion() {
        return AuthorizationVersion;
    }

    public void setAuthorizationVersion(String authorizationVersion) {
        AuthorizationVersion = authorizationVersion;
    }

    @Override
    public String toString() {
        // Leaves out accId, MobilePhone, DeptName, TenantLogo, AvatarUrl and AuthorizationVersion,
        // so the log line in JWTDecode does not show those claims even when they were parsed.
        return "TokenPayload{" +
                "Uid='" + Uid + '\'' +
                ", Name='" + Name + '\'' +
                ", sub='" + sub + '\'' +
                ", Email='" + Email + '\'' +
                ", User_Type='" + User_Type + '\'' +
                ", TenantId='" + TenantId + '\'' +
                ", TenantName='" + TenantName + '\'' +
                ", TenantCode='" + TenantCode + '\'' +
                ", TenantCategoryCode='" + TenantCategoryCode + '\'' +
                ", OtherTenant='" + OtherTenant + '\'' +
                ", IsManager='" + IsManager + '\'' +
                ", RoleNames='" + RoleNames + '\'' +
                ", User_Gender='" + User_Gender + '\'' +
                '}';
    }
}
