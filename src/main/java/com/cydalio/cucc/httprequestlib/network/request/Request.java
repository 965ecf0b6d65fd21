/*
 * Declares the backend endpoints as a Retrofit service interface: each method becomes one HTTP
 * call whose path comes from the constants below, and whose path, query, header and body values
 * come from its parameters. Nearly every method returns an RxJava Observable of Response<T>, so
 * the JSON envelope is decoded into a typed payload by whatever converter the Retrofit instance is
 * built with. No token is held here; callers pass the Authorization value on every call that needs
 * one. Relative paths resolve against the base URL chosen where Retrofit is built, and nothing is
 * sent until the returned Observable is subscribed.
 */
package com.cydalio.cucc.httprequestlib.network.request;

import com.cydalio.cucc.httprequestlib.entity.AddMsgToServiceBean;
import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.cucc.httprequestlib.entity.ContactsDepartmentBean;
import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.GetRelInfoResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.GetUnreadCountDataContextChild;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.OssFileConfig;
import com.cydalio.cucc.httprequestlib.entity.UpdateMessage;
import com.cydalio.cucc.httprequestlib.entity.UploadCarCoordinate;
import com.cydalio.cucc.httprequestlib.network.response.Response;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 定义请求接口
 * 定义参数 用 @Body
 */

public interface Request {
    //测试环境
    String DEV_HOST = "http://203.0.113.10:18001";
    //测试环境
    String TEST_HOST = "https://api.example/interfaceApi/";
    //生产环境
    String PRODUCT_HOST = "https://api.example/interfaceApi/";



    /**
     * Selects the test host; in this code TEST_HOST and PRODUCT_HOST hold the same string, so
     * switching between them changes nothing.
     */
    String HOST = TEST_HOST;

    /**
     * None of the suffixes start with a slash, so Retrofit appends them after the base path
     * instead of replacing it: "auth/Login" on the test host becomes
     * ".../interfaceApi/auth/Login".
     */
    String URL_SUFFIX_SEND_SMS_CODE = "SendSmsCode";

    String URL_SUFFIX_LOGIN = "auth/Login";
    String URL_SUFFIX_REFRESH_TOKEN = "auth/RefreshToken";
    String URL_SUFFIX_VALIDATE_CODE = "auth/ValidateCode";
    String URL_SUFFIX_SWITCH_TENANT = "auth/SwitchTenant/{tenantId}";
    /**
     * Both the login name and the new password travel in the path, where Retrofit percent-encodes
     * them, so "a b" is sent as "a%20b".
     */
    String URL_SUFFIX_RESET_PASSWORD = "tenant/user/resetpassword/{loginname}/{newpassword}";
    String URL_SUFFIX_CHECK_PASSWORD = "platform/user_manage/checkpassword/{password}";
    /**
     * The argument order in modifyPassword must match this template, with the new password first
     * and the old one second.
     */
    String URL_SUFFIX_MODIFY_PASSWORD = "platform/user_manage/modifyPassword/{newpassword}/{oldpassword}";
    String URL_SUFFIX_TENANT = "platform/tenant_user_manage/dropdown_list";
    String URL_SUFFIX_CONTACTS = "message/MessageNetease/all_contacts";
    String URL_SUFFIX_CONTACT_DEPARTMENT = "basicplatform/depts/tree/list";
    /**
     * Takes one accid in the path, unlike getContactList, which posts a list of accids in the
     * body.
     */
    String URL_SUFFIX_CONTACTS_DETAILS = "message/MessageNetease/contacts/info/by_accid/{accid}";
    String URL_SUFFIX_VERIFY_CODE = "auth/verifycode/{phone_number}/{usage}";
    String URL_SUFFIX_GET_UNREAD_COUNT = "message/MessageInfo/get_noread_count";
    String URL_SUFFIX_MESSAGE_READ = "message/MessageInfo/message_read/{id}";
    /**
     * Marks all messages read with an HTTP GET, choosing the category through the type query
     * value.
     */
    String URL_SUFFIX_BATCH_READ = "message/MessageInfo/batch_read";
    String URL_SUFFIX_LOGOUT = "auth/logout";
    String URL_SUFFIX_VERIFY_CHECK_VERIFY_CODE = "auth/checkverifycode";
    String URL_SUFFIX_VERIFY_RESET_PWD = "auth/resetpassword";
    String URL_LOGIN_PWD = "login/business";
    String URL_SUFFIX_COMMON_CONTACTS = "message/MessageNetease/get_friends";
    String URL_SUFFIX_ADD_CONTACT = "message/MessageNetease/betch_add_user_friend";
    String URL_SUFFIX_ADD_CONTACT_LIST = "message/MessageNetease/contacts_by_accid";
    String URL_SUFFIX_UPLOAD_CAR_COORDINATE = "Logistics/car_manager/car_coordinate_v2";
    String URL_SUFFIX_GET_PAGE = "message/MessageInfo/get_page";
    String URL_SUFFIX_GET_REL_INFO = "message/MessageNetease/GetRelInfo";
    /**
     * Holds an absolute URL, so Retrofit ignores the base URL for this endpoint and calls the
     * other host directly.
     */
    String URL_SUFFIX_GET_OSS_TOKEN = "https://storage.example/credential/GetSTSSecurityToken/{business_type_code}";
    String URL_AGREEMENT_INFO = "auth/agreement/info";
    String URL_SUFFIX_ADD_MSG_TO_SERVICE = "message/message_im_inbox/create";

    //获取升级信息
    String URL_SUFFIX_UPDATE_MESSAGE = "tenant/mobile/get_android/{version}";
    //获取升级信息 自动登录提示升级
    String URL_SUFFIX_UPDATE_MESSAGE_BYUSER = "tenant/mobile/get_android_by_user/{version}";

    /**
     * Sends the token in the header and returns a new LoginResultDataContext; storing the result
     * is left to the caller.
     */
    @GET(URL_SUFFIX_REFRESH_TOKEN)
    Observable<Response<LoginResultDataContext>> refreshToken(@Header("Authorization") String authorization);

    //登陆
    @POST(URL_SUFFIX_LOGIN)
    Observable<Response<LoginResultDataContext>> login(@Body RequestBody requestBody);
    //密码登录
    @POST(URL_LOGIN_PWD)
    Observable<Response<LoginResultDataContext>> loginPwd(@Body RequestBody requestBody,@Header("Content-Type") String header);
    /**
     * Sends no body; the server identifies the session only from the Authorization header.
     */
    @POST(URL_SUFFIX_LOGOUT)
    Observable<Response<Boolean>> logout(@Header("Authorization") String header);

    /**
     * 获取验证码图片
     */
    @GET(URL_SUFFIX_VALIDATE_CODE)
    @Streaming
    Observable<ResponseBody> requestImgValidateCode(@Query("guid") String guid, @Query("width") int width, @Query("height") int height, @Query("fontSize") float fontSize);

    /**
     * 切换租户
     */
    @GET(URL_SUFFIX_SWITCH_TENANT)
    Observable<Response<LoginResultDataContext>> switchTenant(@Header("Authorization") String header, @Path("tenantId") String tenantId);

    /**
     * 重置密码
     */
    @GET(URL_SUFFIX_RESET_PASSWORD)
    Observable<Response<Boolean>> resetPassword(@Header("Authorization") String header, @Path("loginname") String loginname, @Path("newpassword") String newpassword);

    /**
     * 检测密码
     */
    @GET(URL_SUFFIX_CHECK_PASSWORD)
    Observable<Response<Boolean>> checkPassword(@Header("Authorization") String header, @Path("password") String password);

    /**
     * 修改密码
     */
    @PUT(URL_SUFFIX_MODIFY_PASSWORD)
    Observable<Response<Boolean>> modifyPassword(@Header("Authorization") String header, @Path("newpassword") String newpassword, @Path("oldpassword") String oldpassword);

    /**
     * 获取我管辖的组织信息
     */
    @GET(URL_SUFFIX_TENANT)
    Observable<Response<List<Organization>>> getOrganization(@Header("Authorization") String header);

    /**
     * 获取组织部门树
     */
    @GET(URL_SUFFIX_CONTACT_DEPARTMENT)
    Observable<Response<List<ContactsDepartmentBean>>> getContactDepartment(@Header("Authorization") String header, @Query("deptId") String deptId);

    /**
     * 获取组织下租户可用的联系人
     */
    @GET(URL_SUFFIX_CONTACTS)
    Observable<Response<List<ContactsBean>>> getContacts(@Header("Authorization") String header, @Query("deptId") String deptId, @Query("search") String search);

    /**
     * 获取联系人详情
     */
    @GET(URL_SUFFIX_CONTACTS_DETAILS)
    Observable<Response<ContactsBean>> getContactDetail(@Header("Authorization") String header, @Path("accid") String accids);

    /**
     * 根据网易id获取用户信息
     */
    @POST(URL_SUFFIX_ADD_CONTACT_LIST)
    Observable<Response<List<ContactsBean>>> getContactList(@Header("Authorization") String header, @Body List<String> accids);

    /**
     * 获取短信验证码
     */
    @GET(URL_SUFFIX_VERIFY_CODE)
    Observable<Response<String>> getVerifyCode(@Path("phone_number") String phoneNumber, @Path("usage") String usage);

    /**
     * 消息中心 - 获取未读消息数
     */
    @GET(URL_SUFFIX_GET_UNREAD_COUNT)
    Observable<Response<List<GetUnreadCountDataContextChild>>> getUnreadCount(@Header("Authorization") String header);

    /**
     * 消息中心 - 阅读消息
     */
    @PUT(URL_SUFFIX_MESSAGE_READ)
    Observable<Response<String>> messageRead(@Header("Authorization") String header, @Path("id") String id);

    /**
     * 消息中心 - 全部已读
     */
    @GET(URL_SUFFIX_BATCH_READ)
    Observable<Response<Object>> batchRead(@Header("Authorization") String header, @Query("type") int type);

    /**
     * The caller builds the RequestBody, including its media type, so the field names expected by
     * the server are not fixed here.
     */
    @POST(URL_SUFFIX_VERIFY_CHECK_VERIFY_CODE)
    Observable<Response<Object>> checkVerifyCode(@Body RequestBody requestBody);

    /**
     * Uses the auth/resetpassword path, separate from resetPassword above, which uses a tenant
     * path with the values in the URL.
     */
    @POST(URL_SUFFIX_VERIFY_RESET_PWD)
    Observable<Response<Object>> resetPassWord(@Body RequestBody requestBody);

    @GET(URL_SUFFIX_COMMON_CONTACTS)
    Observable<Response<List<ContactsBean>>> getCommonContacts(@Header("Authorization") String header, @Query("search") String search);

    /**
     * The coordinates go in the query string, for example "?longitude=116.4&latitude=39.9", as the
     * decimal text of each double.
     */
    @PUT(URL_SUFFIX_UPLOAD_CAR_COORDINATE)
    Observable<Response<UploadCarCoordinate>> uploadCarCoordinate(@Header("Authorization") String header, @Query("longitude") double longitude, @Query("latitude") double latitude);

    /**
     * 添加联系人 增加到网易云通信账户
     */
    @POST(URL_SUFFIX_ADD_CONTACT)
    Observable<Response<Object>> addContact(@Header("Authorization") String header, @Body List<String> list);

    /**
     * Query names are sent exactly as written, in mixed case such as "Type" and "pageindex";
     * autoread is sent as "true" or "false".
     */
    @GET(URL_SUFFIX_GET_PAGE)
    Observable<Response<CustomNotificationResultDataContext>> getPage(@Header("Authorization") String header,
                                                                      @Query("Type") int type,
                                                                      @Query("Keyword") String Keyword,
                                                                      @Query("DateRange") int DateRange,
                                                                      @Query("IsSign") int IsSign,
                                                                      @Query("pageindex") int pageindex,
                                                                      @Query("pagesize") int pagesize,
                                                                      @Query("autoread") boolean autoread);


    @Streaming
    @GET
    Observable<ResponseBody> requestDownLoad(@Header("Range") String range, @Url String url);

    /**
     * Looks up relation info by userName given as a query value, with the token in the header.
     */
    @GET(URL_SUFFIX_GET_REL_INFO)
    Observable<Response<GetRelInfoResultDataContext>> getRelInfo(@Header("Authorization") String header, @Query("userName") String userName);

    /**
     * The business type code fills the placeholder in the absolute URL, and the response decodes
     * straight into OssFileConfig.UploadParam.
     */
    @GET(URL_SUFFIX_GET_OSS_TOKEN)
    Observable<Response<OssFileConfig.UploadParam>> getOssToken(@Header("Authorization") String header, @Path("business_type_code") String business_type_code);

    /**
     * One of the few calls with no parameters and no Authorization header, so it can run before
     * login.
     */
    @GET(URL_AGREEMENT_INFO)
    Observable<Response<String>> getPrivacyNote();

    /**
     * Token-free version check; getUpdateByToken below calls the same kind of endpoint with the
     * user's token.
     */
    @GET(URL_SUFFIX_UPDATE_MESSAGE)
    Observable<Response<UpdateMessage>> getUpCode(@Path("version") String version);

    /**
     * 获取升级信息 自动登录提示升级
     */
    @GET(URL_SUFFIX_UPDATE_MESSAGE_BYUSER)
    Observable<Response<UpdateMessage>> getUpdateByToken(@Header("Authorization") String authorization, @Path("version") String version);

    /**
     * The bean is serialised as the request body by the converter configured on the Retrofit
     * instance.
     */
    @POST(URL_SUFFIX_ADD_MSG_TO_SERVICE)
    Observable<Response<Object>> addMsgToService(@Header("Authorization") String header, @Body AddMsgToServiceBean addMsgToServiceBean);

}
