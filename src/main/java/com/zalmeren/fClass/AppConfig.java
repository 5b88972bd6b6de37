/*
 * Derives every server address the app uses from one base address, all computed once in the
 * constructor into final fields, so a built instance never changes. The base is first made to end
 * in a slash, then split into api/, download/, oss/ and web/ roots. Endpoint fields append a fixed
 * snake_case name to the api root. The share and exam-pool fields append a web page path instead,
 * and some of them end in a query key such as "circleId=" to which the caller appends an id. Using
 * a different server means building a new AppConfig.
 */
package com.zalmeren.fClass;

/**
 * The server's addresses. Every URL is built from one server address, a setting: the resource
 * default {@code R.string.server_address}, overridden by the SharedPreferences key
 * {@link #KEY_SERVER_ADDRESS} (see MyApplication).
 */
public class AppConfig {
    public static final String KEY_SERVER_ADDRESS = "server_address";

    /**
     * A fixed value that does not depend on the server address.
     */
    public final String apiVersion = "1";
    /**
     * Ends in "api/", so each endpoint only appends its bare name: server "host" gives
     * "host/api/".
     */
    public final String apiUrl;
    public final String downloadUrl;
    /** The OSS buckets: a bucket's files are served under downloadUrl + bucket + "/". */
    public final String ossEndpoint;
    /**
     * shareUrl, forumUrl and examSystemUrl all hold the same web/ root, so page paths built on any
     * of them share one base.
     */
    public final String shareUrl;
    public final String forumUrl;
    public final String examSystemUrl;
    /**
     * A page prefix ending in "lectureId=": the caller appends the lecture id to get the lecture's
     * web page.
     */
    public final String LECTURE_SHARE_URL_PREFIX;
    public final String EXAM_POOL_URL;

    /**
     * Grouped by area: account, circles, lectures, themes, sources, questionnaires and exams,
     * coupons, then goods and orders. Each one is assigned exactly once in the constructor.
     */
    public final String SEND_AUTH_CODE, USER_LOGIN, USER_ACCOUNT_LOGIN, USER_LOGIN_AUTO, USER_GET_URL, JUDGE_ACCOUNT_OR_PHONE, REGISTER_USER, CHECK_MESSAGE, RESET_PASSWORD, MODIFY_PASSWORD, BIND_LOGINNAME;
    public final String MY_CIRCLE_LIST, LIST_BRIEF_USER_CIRCLES, ALL_LEARNINGCIRCLE_LIST, LEARNING_CIRCLE_DETAIL, LIST_CIRCLE_TREE, LIST_USER_MANAGE_CIRCLE, GET_DEFAULT_IMAGE, GET_NAME_ISREPEAT, EDIT_CIRCLE, DELETE_CIRCLE, EDIT_PUBLISH, GET_CIRCLE_BY_NAME, ASSOCIATE_CIRCLE, SHARE_CIRCLE;
    public final String CREATE_LECTURE, LIST_CIRCLE_LECTURE, LIST_TEACH_LECTURE, RETURN_LECTURE, LECTURE_UPDATE, GET_LECTURE_INFO, GET_LECTURE_ORIGIN, LECTURE_SOURCE, LECTURE_RECORD_INFO, EDIT_RECORD, UPDATE_RECORD_ORDER;
    public final String LIST_CIRCLE_THEME, ONE_THEME, THEME_LECTURE, GET_THEME_INFO, CIRCLE_OF_THEME, SHARE_THEME, SHARE_SEND;
    public final String SOURCE_BY_FOLDER, CREATE_SOURCE_BY_FOLDER, ADD_SOURCE, DELETE_SOURCE, RENAME_SOURCE, UPLOAD_URL, MOVE_SOURCE, SHARE_SOURCE;
    public final String GET_CIRCLE_NAIRE_LIST, NAIRE_SHARE, EXAM_NAIRE, CHECK_NAIRE_STATICS, EXAM_RECORD_LIST, GET_PAPER_POOL, EXAM_POOL_SHARE;
    public final String LIST_COUPON_FOR_USER, COUPON_CENTER, ACCEPT_COUPON, LIST_USER_MANAGE_COUPON, UPDATE_COUPON_TEMPLET, DELETE_COUPON_TEMPLET, ADD_COUPON_TEMPLET, EDIT_COUPON_TEMPLET, COUPON_STATIS, LIST_COUPON_GET_USER, LIST_CIRCLE_COUPON, CAN_USE_PROMOTIONAL_TOOL, COUPONS_FOR_GOODS;
    public final String CHECK_IS_TRADE, GO_TO_LEARN, SIMPLE_GOODS_LIST, CHECK_ORDER, ACTIVATE_CODE, GOODS_INFO, CREATE_ORDER;

    /**
     * server must not be null, because endsWith on null throws NullPointerException. An empty
     * string becomes "/", and every field then starts with "/api/", "/web/" and so on.
     */
    public AppConfig(String server) {
        // Without the slash, "host" would give "hostapi/". "host" becomes "host/" and "host/" is
        // left as is, but "host//" keeps both slashes.
        if (!server.endsWith("/")) {
            server += "/";
        }
        apiUrl = server + "api/";
        downloadUrl = server + "download/";
        ossEndpoint = server + "oss/";
        shareUrl = server + "web/";
        forumUrl = server + "web/";
        examSystemUrl = server + "web/";
        // Reads shareUrl and examSystemUrl, so these lines must stay after those fields are
        // assigned; Java rejects reading a blank final field before it is set.
        LECTURE_SHARE_URL_PREFIX = shareUrl + "medu/lecture?lectureId=";
        EXAM_POOL_URL = examSystemUrl + "medu/examPool";

        // Each endpoint is the api root plus its name, e.g. "host" gives
        // "host/api/send_auth_code".
        SEND_AUTH_CODE = apiUrl + "send_auth_code";
        USER_LOGIN = apiUrl + "user_login";
        USER_ACCOUNT_LOGIN = apiUrl + "user_account_login";
        USER_LOGIN_AUTO = apiUrl + "user_login_auto";
        USER_GET_URL = apiUrl + "user_get_url";
        JUDGE_ACCOUNT_OR_PHONE = apiUrl + "judge_account_or_phone";
        REGISTER_USER = apiUrl + "register_user";
        CHECK_MESSAGE = apiUrl + "check_message";
        RESET_PASSWORD = apiUrl + "reset_password";
        MODIFY_PASSWORD = apiUrl + "modify_password";
        BIND_LOGINNAME = apiUrl + "bind_loginname";
        MY_CIRCLE_LIST = apiUrl + "my_circle_list";
        LIST_BRIEF_USER_CIRCLES = apiUrl + "list_brief_user_circles";
        ALL_LEARNINGCIRCLE_LIST = apiUrl + "all_learningcircle_list";
        LEARNING_CIRCLE_DETAIL = apiUrl + "learning_circle_detail";
        LIST_CIRCLE_TREE = apiUrl + "list_circle_tree";
        LIST_USER_MANAGE_CIRCLE = apiUrl + "list_user_manage_circle";
        GET_DEFAULT_IMAGE = apiUrl + "get_default_image";
        GET_NAME_ISREPEAT = apiUrl + "get_name_isrepeat";
        EDIT_CIRCLE = apiUrl + "edit_circle";
        DELETE_CIRCLE = apiUrl + "delete_circle";
        EDIT_PUBLISH = apiUrl + "edit_publish";
        GET_CIRCLE_BY_NAME = apiUrl + "get_circle_by_name";
        ASSOCIATE_CIRCLE = apiUrl + "associate_circle";
        // Unlike its neighbours, this is a web page prefix ending in "circleId=", not an api
        // endpoint; the caller appends the circle id.
        SHARE_CIRCLE = shareUrl + "medu/circle?circleId=";
        CREATE_LECTURE = apiUrl + "create_lecture";
        LIST_CIRCLE_LECTURE = apiUrl + "list_circle_lecture";
        LIST_TEACH_LECTURE = apiUrl + "list_teach_lecture";
        RETURN_LECTURE = apiUrl + "return_lecture";
        LECTURE_UPDATE = apiUrl + "lecture_update";
        GET_LECTURE_INFO = apiUrl + "get_lecture_info";
        GET_LECTURE_ORIGIN = apiUrl + "get_lecture_origin";
        LECTURE_SOURCE = apiUrl + "lecture_source";
        LECTURE_RECORD_INFO = apiUrl + "lecture_record_info";
        EDIT_RECORD = apiUrl + "edit_record";
        UPDATE_RECORD_ORDER = apiUrl + "update_record_order";
        LIST_CIRCLE_THEME = apiUrl + "list_circle_theme";
        ONE_THEME = apiUrl + "one_theme";
        THEME_LECTURE = apiUrl + "theme_lecture";
        GET_THEME_INFO = apiUrl + "get_theme_info";
        CIRCLE_OF_THEME = apiUrl + "circle_of_theme";
        // SHARE_THEME and SHARE_SEND are web page prefixes ending in a query key. SHARE_SEND
        // points at the coupon page even though it is declared with the theme fields.
        SHARE_THEME = shareUrl + "medu/theme?themeId=";
        SHARE_SEND = shareUrl + "medu/coupon?couponId=";
        SOURCE_BY_FOLDER = apiUrl + "source_by_folder";
        CREATE_SOURCE_BY_FOLDER = apiUrl + "create_source_by_folder";
        ADD_SOURCE = apiUrl + "add_source";
        DELETE_SOURCE = apiUrl + "delete_source";
        RENAME_SOURCE = apiUrl + "rename_source";
        UPLOAD_URL = apiUrl + "upload_url";
        MOVE_SOURCE = apiUrl + "move_source";
        // Unlike the SHARE_ page prefixes, SHARE_SOURCE is an api endpoint with no query key.
        SHARE_SOURCE = apiUrl + "share_source";
        GET_CIRCLE_NAIRE_LIST = apiUrl + "get_circle_naire_list";
        NAIRE_SHARE = apiUrl + "naire_share";
        EXAM_NAIRE = apiUrl + "exam_naire";
        CHECK_NAIRE_STATICS = apiUrl + "check_naire_statics";
        EXAM_RECORD_LIST = apiUrl + "exam_record_list";
        GET_PAPER_POOL = apiUrl + "get_paper_pool";
        // Built on the web root, not the api root, and has no query key.
        EXAM_POOL_SHARE = examSystemUrl + "medu/examPoolShare";
        LIST_COUPON_FOR_USER = apiUrl + "list_coupon_for_user";
        COUPON_CENTER = apiUrl + "coupon_center";
        ACCEPT_COUPON = apiUrl + "accept_coupon";
        LIST_USER_MANAGE_COUPON = apiUrl + "list_user_manage_coupon";
        UPDATE_COUPON_TEMPLET = apiUrl + "update_coupon_templet";
        DELETE_COUPON_TEMPLET = apiUrl + "delete_coupon_templet";
        ADD_COUPON_TEMPLET = apiUrl + "add_coupon_templet";
        EDIT_COUPON_TEMPLET = apiUrl + "edit_coupon_templet";
        COUPON_STATIS = apiUrl + "coupon_statis";
        LIST_COUPON_GET_USER = apiUrl + "list_coupon_get_user";
        LIST_CIRCLE_COUPON = apiUrl + "list_circle_coupon";
        CAN_USE_PROMOTIONAL_TOOL = apiUrl + "can_use_promotional_tool";
        COUPONS_FOR_GOODS = apiUrl + "coupons_for_goods";
        CHECK_IS_TRADE = apiUrl + "check_is_trade";
        GO_TO_LEARN = apiUrl + "go_to_learn";
        SIMPLE_GOODS_LIST = apiUrl + "simple_goods_list";
        CHECK_ORDER = apiUrl + "check_order";
        ACTIVATE_CODE = apiUrl + "activate_code";
        GOODS_INFO = apiUrl + "goods_info";
        // Every final field must be assigned by the end of the constructor or the class does not
        // compile, so a newly declared endpoint needs its assignment here too.
        CREATE_ORDER = apiUrl + "create_order";
    }
}
