/*
 * Maps integer request identifiers to the endpoint address strings the app uses. Callers get the
 * shared object through getInstance and pass one of the int constants to getUrl, which runs a
 * single switch and returns the matching address. Most addresses are built by appending a relative
 * path to Config.BASE_URL_API or Config.BASE_URL, and a few are fixed absolute addresses. The only
 * state is the lazily created singleton reference, so getUrl's result depends only on its argument
 * and on the Config values read when it is called.
 */
package com.melvilia.zuan.utils;

/**
 * One instance is shared through the static instance field, and its only behaviour is the lookup
 * in getUrl, which reads no instance fields.
 */
public class HttpUrl {

    /**
     * Private, so code outside the class cannot call new HttpUrl(); getInstance is the only place
     * that constructs one.
     */
    private HttpUrl(){}
    /**
     * Identifiers start at 1000 and each one is a case label in getUrl, so two constants with the
     * same value would stop that switch from compiling.
     */
    public static final int URL_HALL_OOS_GETKEY = 1000;
    public static final int URL_HALL_LIST = 1001;
    public static final int URL_ADVERT_LIST_IJFEN = 1002;
    public static final int URL_ADVAT_LIST_RIGHT = 1003;
    public static final int URL_REQUEST_SHOUTU = 1004;
    public static final int URL_HALL_OOS_TASKIMAGES = 1005;
    public static final int URL_HOME_COMMON = 1006;
    public static final int URL_PERSON_REGISTER = 1007;
    public static final int URL_PERSON_GET_NICHENG = 1008;
    public static final int URL_PERSON_GET_ICON = 1009;
    public static final int URL_PERSON_LOGIN = 1010;
    public static final int URL_ME_SIGNIN = 1011;
    public static final int URL_ME_SIGNIN_LIST = 1012;
    public static final int URL_ME_SIGNIN_HELP = 1013;
    public static final int URL_ME_SIGNIN_NOTICE = 1014;
    public static final int URL_ME_CHANGJIANWENTI = 1015;
    public static final int URL_ME_SHOUZHIMINGXI = 1016;
    public static final int URL_PERSON_LOGIN_THIRD = 1017;
    public static final int URL_PERSON_CHANGEPASSWORD = 1018;
    public static final int URL_PERSON_CHANGE_DETAIL = 1019;
    public static final int URL_PERSON_FIND_PSWD = 1020;
    public static final int URL_PERSON_UPLOAD_ICON = 1021;
    public static final int URL_PSERSON_CHECKMOBILE_IS_SIGN = 1022;
    /**
     * From here the constants drop the URL_ prefix, but they are the same kind of key and getUrl
     * treats them no differently.
     */
    public static final int REQUEST_INVITE_URL = 1023;
    public static final int REQUEST_WHY_SHOU_TU_URL = 1024;
    public static final int REQUEST_HOW_SHOU_TU_URL = 1025;
    public static final int REQUEST_FAST_SHOU_TU_URL = 1026;
    public static final int EXCHANGE_ZHI_FU_BAO_URL = 1027;
    public static final int EXCHANGE_CAI_FU_TONG_URL = 1028;
    public static final int EXCHANGE_YIN_HANG_KA_URL = 1029;
    public static final int EXCHANGE_HUA_FEI_URL = 1030;
    public static final int EXCHANGE_Q_BI_URL = 1031;
    public static final int UPLOAD_INFORMATION_ITEM_URL = 1032;
    public static final int REQUEST_EXCHANGE_SCORE_URL = 1033;
    public static final int REQUEST_COMMIT_EXCHANGE_URL = 1034;
    public static final int REQUEST_EXCHANGE_RECORD_URL = 1035;
    public static final int REQUEST_EXCHANGE_TEL_URL = 1036;
    public static final int FAQ_MOBILE_URL = 1037;
    public static final int REQUEST_EXCHANGE_USER_SCORE_URL = 1038;
    public static final int REQUEST_EXCHANGE_ITEM_URL = 1039;
    public static final int ONE_KEY_FEEDBACK_URL = 1040;
    public static final int REQUEST_AWARD_RECORDER_URL = 1041;
    public static final int REQUEST_SHITU_DATA_URL = 1042;
    public static final int EXCHANGE_HELP_URL = 1043;
    public static final int URL_HALL_QUDAOLIEBIAO = 1044;
    public static final int URL_HALL_MONEY = 1045;
    public static final int URL_ME_TASKRECORD_LIST = 1046;
    public static final int URL_TASK_DETAIL_TASKINFO = 1047;
    public static final int URL_TASK_DETAIL_FLOWINFO = 1048;
    public static final int URL_TASK_DETAIL_APPINFO = 1049;
    public static final int URL_TASK_DETAIL_APPTIME = 1050;
    public static final int URL_ME_GETINVITE = 1051;
    public static final int URL_LOGIN_ISQQ = 1052;
    /**
     * The values go from 1052 to 1054, so 1053 matches no constant and getUrl(1053) returns the
     * empty string.
     */
    public static final int URL_GONGGAO_ITEM = 1054;
    public static final int URL_GONGGAO_LIST = 1055;
    public static final int URL_TASK_TASK_LIST = 1056;
    public static final int URL_TASK_DETAIL_RENWU_WENHAO = 1057;
    public static final int URL_ME_GETSMS = 1058;
    public static final int CHECK_USER_IS_LEGEL_URL = 1059;
    public static final int REQ_INVITE_CODE_URL = 1060;
    public static final int USER_CENTER_URL = 1061;
    public static final int MY_INVITE_RECORD_URL = 1062;
    public static final int SHOU_TU_TASK_URL = 1063;
    public static final int GET_SHOU_TU_AWARD_URL = 1064;
    public static final int SHOU_TU_TASK_RECORD_URL = 1065;
    public static final int SHI_TU_CONTACTS_URL = 1066;
    public static final int REGISTER_EASE_ACCOUNT_URL = 1067;
    public static final int USER_CENTER_DYNAMIN_URL = 1068;
    public static final int CHECK_USER_RELATION_URL = 1069;
    public static final int CHAT_MESSAGE_UPLOAD_URL = 1070;
    public static final int EXCHANGE_BA_URL = 1071;
    public static final int EXCHANGE_KEY_URL = 1072;
    public static final int JIU_XU_ADS_URL = 1073;
    public static final int BIND_TELEPHONE_URL = 1074;
    public static final int ACTIVITY_URL = 1075;
    public static final int RANK_DATE_URL = 1076;
    public static final int RANK_LIST_URL = 1077;
    public static final int ONE_YUAN_APPLAY_URL = 1078;
    public static final int ONE_YUAN_COMMIT_URL = 1079;
    public static final int UNBIND_WECHAT_URL = 1080;
    public static final int APP_RUNNING_TIME_URL = 1081;
    public static final int SIGN_RECOMMEND_URL = 1082;
    public static final int PUSH_TAG_URL = 1083;
    public static final int QUICK_REGISTER_URL = 1084;
    public static final int PACKAGES_CHECK_URL = 1085;
    public static final int CHECK_WX_URL = 1086;
    public static final int UPDATE_WX_INFO_URL = 1087;
    public static final int APP_SPECIAL_LOG = 1088;
    public static final int NOVICE_GET_RED_STATUS_URL = 1089;
    public static final int NOVICE_OPEN_RED_URL = 1090;
    public static final int NOVICE_GET_FLIPPER_LIST = 1091;
    public static final int NOVICE_GET_TASK_LISK = 1092;
    public static final int PUSH_UPLOAD_TOKEN = 1093;
    public static final int MAIL_CENTER_RED_CIRCLE = 1094;
    public static final int MAIL_CENTER_FEEDBACK_LIST = 1095;
    public static final int MAIL_CENTER_UPDATE_TIME = 1096;
    public static final int HALL_BANNER_URL = 1097;
    public static final int ONE_YUAN_ITEMS_URL = 1098;
    public static final int GET_WX_NICKNAME_URL = 1099;
    public static final int CONFIRM_WECHAT_ACCOUNT_CODE = 1100;
    public static final int RED_PACKETS_URL = 1101;
    public static final int TASK_LIMIT_WITH_IP_URL = 1102;
    public static final int GET_WORK_TIME = 1103;
    public static final int HOME_TASK_TAB = 1104;
    public static final int HOME_URL = 1105;
    public static final int HOME_TASK_LIST = 1106;
    public static final int AD_LIST_URL = 1107;
    public static final int BAO_QU_GAME_TIME = 1108;
    public static final int BAO_QU_GET_INFO = 1109;
    public static final int BAO_QU_CHECK_TIME = 1110;
    public static final int BAO_QU_RED_STATUS = 1111;
    public static final int DY_AD_TASK_LIST_I_JOINED = 1112;
    /**
     * Highest identifier. A new endpoint needs a value not already used here plus a matching case
     * in getUrl, or getUrl returns the empty string for it.
     */
    public static final int FILTER_PACKAGE_NAME = 1113;


    /**
     * Creates the shared instance on the first call and returns that same object on later calls,
     * as long as nothing resets the field.
     */
    public static HttpUrl getInstance() {
        // Only the first call, or a call after instance has been set back to null, reaches the
        // private constructor.
        if (null == instance) {
            instance = new HttpUrl();
        }
        return instance;
    }

    /**
     * Public and non-final, so any code can read or replace the shared reference directly;
     * getInstance builds a new one only while it is null.
     */
    public static HttpUrl instance;

    // Maps a URL type constant to its request URL; unknown types give an empty string.
    public String getUrl(int urlType) {
        // Starting from the empty literal means a urlType with no matching case leaves this
        // untouched, so the caller gets a non-null string it can test with isEmpty() instead of a
        // null.
        String urlString = "";
        // Each case assigns and then breaks, so one path is chosen per value. The cases are not in
        // constant-value order, so find an entry by constant name rather than by position.
        switch (urlType) {
            case URL_HALL_OOS_GETKEY:
                // Paths are joined by plain concatenation with no separator added, and this path
                // begins without a slash, so any separator the address needs has to come from the
                // end of Config.BASE_URL_API. With a prefix P, getUrl(1000) yields P followed by
                // api/aliyun/keyid/1sYiP2.html.
                urlString = Config.BASE_URL_API + "api/aliyun/keyid/1sYiP2.html";
                break;
            case URL_HALL_LIST:
                urlString = Config.BASE_URL_API + "newindex/home.html";
                break;
            // The Newtwoindex paths carry no .html suffix. Every path is appended exactly as
            // written, including its letter case and extension, and no common suffix is ever
            // added.
            case HOME_URL:
                urlString = Config.BASE_URL_API + "Newtwoindex/home";
                break;
            case HOME_TASK_LIST:
                urlString = Config.BASE_URL_API + "Newtwoindex/Newlist";
                break;
            case AD_LIST_URL:
                urlString = Config.BASE_URL_API + "Newtwoindex/Advlist";
                break;
            // Identifiers 1108 to 1111 map to sibling paths under baoqu/. BAO_QU_RED_STATUS
            // resolves to baoqu/checkuser, so the constant name and the last path segment differ.
            case BAO_QU_GAME_TIME:
                urlString = Config.BASE_URL_API + "baoqu/gametime";
                break;
            case BAO_QU_GET_INFO:
                urlString = Config.BASE_URL_API + "baoqu/getinfo";
                break;
            case BAO_QU_CHECK_TIME:
                urlString = Config.BASE_URL_API + "baoqu/checktime";
                break;
            case BAO_QU_RED_STATUS:
                urlString = Config.BASE_URL_API + "baoqu/checkuser";
                break;
            case DY_AD_TASK_LIST_I_JOINED:
                urlString = Config.BASE_URL_API + "newtwoindex/tasklist";
                break;
            case HALL_BANNER_URL:
                urlString = Config.BASE_URL_API + "api/adlist.html";
                break;
            case HOME_TASK_TAB:
                urlString = Config.BASE_URL_API + "Newtwoindex/listtab";
                break;
            case ONE_YUAN_ITEMS_URL:
                // Resolves to oneExchange1.html, while ONE_YUAN_APPLAY_URL further down resolves
                // to oneExchange.html, so the two identifiers reach different endpoints despite
                // their similar paths.
                urlString = Config.BASE_URL_API + "newexchange/oneExchange1.html";
                break;
            case URL_ADVERT_LIST_IJFEN:
                urlString = Config.BASE_URL_API + "list/creditslog.html";
                break;
            case URL_ADVAT_LIST_RIGHT:
                urlString = Config.BASE_URL_API + "help/WallFaq.html";
                break;
            case URL_REQUEST_SHOUTU:
                urlString = Config.BASE_URL_API + "list/myinviterecords.html";
                break;
            case URL_HALL_OOS_TASKIMAGES:
                urlString = Config.BASE_URL_API + "post/uploadimg.html";
                break;
            case URL_HOME_COMMON:
                // The category number is part of the literal path, so this identifier always
                // requests category 1; getUrl takes no extra parameter to vary it.
                urlString = Config.BASE_URL_API + "api/affiche/category/1.html";
                break;
            // Several account-related cases use Config.BASE_URL instead of Config.BASE_URL_API.
            // For example, getUrl(URL_PERSON_LOGIN), which is 1010, returns Config.BASE_URL plus
            // api/login.html. Moving a case from one prefix to the other changes which base its
            // path is appended to.
            case URL_PERSON_REGISTER:
                urlString = Config.BASE_URL + "api/register";
                break;
            case URL_PERSON_GET_NICHENG:
                urlString = Config.BASE_URL + "apiget/randomnickname.html";
                break;
            case URL_PERSON_GET_ICON:
                urlString = Config.BASE_URL + "apiget/randomimg.html";
                break;
            case URL_PERSON_LOGIN:
                urlString = Config.BASE_URL + "api/login.html";
                break;
            case URL_ME_SIGNIN:
                urlString = Config.BASE_URL + "api/sigin.html";
                break;
            case URL_ME_SIGNIN_LIST:
                urlString = Config.BASE_URL + "api/mysigin.html";
                break;
            case URL_PERSON_LOGIN_THIRD:
                urlString = Config.BASE_URL + "api/thirdlogin.html";
                break;
            case URL_ME_SIGNIN_HELP:
                urlString = Config.BASE_URL_API + "help/Signin.html";
                break;
            case URL_ME_SIGNIN_NOTICE:
                urlString = Config.BASE_URL_API + "post/subscibe.html";
                break;
            case URL_ME_CHANGJIANWENTI:
                urlString = Config.BASE_URL_API + "faq/index.html";
                break;
            case URL_ME_SHOUZHIMINGXI:
                urlString = Config.BASE_URL_API + "list/userlog.html";
                break;
            case URL_PERSON_CHANGEPASSWORD:
                urlString = Config.BASE_URL + "api/modifypwd.html";
                break;
            case URL_PERSON_CHANGE_DETAIL:
                urlString = Config.BASE_URL + "api/modify.html";
                break;
            case URL_PERSON_FIND_PSWD:
                urlString = Config.BASE_URL + "forget/index.html";
                break;
            case URL_PERSON_UPLOAD_ICON:
                urlString = Config.BASE_URL + "api/avatar.html";
                break;
            case URL_PSERSON_CHECKMOBILE_IS_SIGN:
                urlString = Config.BASE_URL + "api/checkmobile.html";
                break;
            case REQUEST_INVITE_URL:
                urlString = Config.BASE_URL + "api/invite.html";
                break;
            case URL_ME_GETINVITE:
                urlString = Config.BASE_URL_API + "list/getinvite.html";
                break;
            case UNBIND_WECHAT_URL:
                urlString = Config.BASE_URL + "api/unbundweixin.html";
                break;
            case UPDATE_WX_INFO_URL:
                urlString = Config.BASE_URL_API + "api/checkother.html";
                break;
            case QUICK_REGISTER_URL:
                urlString = Config.BASE_URL + "api/quickreg.html";
                break;
            case REQUEST_WHY_SHOU_TU_URL:
                urlString = Config.BASE_URL_API + "html/apprentice/Why.html";
                break;
            case REQUEST_HOW_SHOU_TU_URL:
                urlString = Config.BASE_URL_API + "html/apprentice/Cheats.html";
                break;
            case REQUEST_FAST_SHOU_TU_URL:
                // The result keeps the literal text [requestCode] after the question mark. getUrl
                // does not fill it in, so a caller that wants a real value has to replace that
                // token itself.
                urlString = Config.BASE_URL_API + "html/apprentice/Slogan.html?[requestCode]";
                break;
            case EXCHANGE_ZHI_FU_BAO_URL:
                // These paths contain non-ASCII characters and are returned as written, with no
                // percent-encoding applied by getUrl.
                urlString = Config.BASE_URL_API + "html/提现支付宝.html";
                break;
            case EXCHANGE_CAI_FU_TONG_URL:
                urlString = Config.BASE_URL_API + "html/提现支付宝.html";
                break;
            case EXCHANGE_YIN_HANG_KA_URL:
                urlString = Config.BASE_URL_API + "html/提现到银行卡.html";
                break;
            case EXCHANGE_HUA_FEI_URL:
                urlString = Config.BASE_URL_API + "html/兑换话费.html";
                break;
            case URL_GONGGAO_ITEM:
                // A fixed absolute address that uses neither Config prefix, so changing the bases
                // in Config does not affect it. It keeps the literal [id] token for the caller to
                // replace.
                urlString = "http://www.rewards-portal.example/article/[id].html";
                break;
            case URL_GONGGAO_LIST:
                urlString = Config.BASE_URL_API + "api/news.html";
                break;
            case URL_TASK_TASK_LIST:
                urlString = Config.BASE_URL_API + "newindex/default.html";
                break;
            case EXCHANGE_Q_BI_URL:
                urlString = Config.BASE_URL_API + "html/兑换Q币.html";
                break;
            case UPLOAD_INFORMATION_ITEM_URL:
                urlString = Config.BASE_URL_API + "post/uploaddata.html";
                break;
            case REQUEST_EXCHANGE_SCORE_URL:
                urlString = Config.BASE_URL_API + "exchange/newcountcredit.html";
                break;
            case REQUEST_COMMIT_EXCHANGE_URL:
                urlString = Config.BASE_URL_API + "exchange/newaddcredit.html";
                break;
            case REQUEST_EXCHANGE_RECORD_URL:
                urlString = Config.BASE_URL_API + "exchange/creditslist.html";
                break;
            case REQUEST_EXCHANGE_TEL_URL:
                // Another absolute address on an outside host, independent of both Config
                // prefixes.
                urlString = "https://tcc.taobao.com/cc/json/mobile_tel_segment.htm";
                break;
            case FAQ_MOBILE_URL:
                urlString = Config.BASE_URL_API + "help/mobile.html";
                break;
            case REQUEST_EXCHANGE_USER_SCORE_URL:
                urlString = Config.BASE_URL_API + "exchange/exchangeinfo.html";
                break;
            case REQUEST_EXCHANGE_ITEM_URL:
                urlString = Config.BASE_URL_API + "api/exchange2.html";
                break;
            case ONE_KEY_FEEDBACK_URL:
                urlString = Config.BASE_URL_API + "post/feedback.html";
                break;
            case REQUEST_AWARD_RECORDER_URL:
                urlString = Config.BASE_URL_API + "list/mytasksrecords.html";
                break;
            case REQUEST_SHITU_DATA_URL:
                urlString = Config.BASE_URL_API + "list/myinvites.html";
                break;
            case EXCHANGE_HELP_URL:
                urlString = Config.BASE_URL_API + "help/exchange.html";
                break;
            case URL_HALL_QUDAOLIEBIAO:
                urlString = Config.BASE_URL_API + "post/channels.html";
                break;
            case URL_HALL_MONEY:
                urlString = Config.BASE_URL + "apiget/money.html";
                break;
            case URL_ME_TASKRECORD_LIST:
                urlString = Config.BASE_URL_API + "index/tasklist.html";
                break;
            case URL_TASK_DETAIL_TASKINFO:
                urlString = Config.BASE_URL_API + "anothertask/taskinfo4.html";
                break;
            case URL_TASK_DETAIL_FLOWINFO:
                urlString = Config.BASE_URL_API + "anothertask/flowinfo.html";
                break;
            case URL_TASK_DETAIL_APPINFO:
                urlString = Config.BASE_URL_API + "app/appinfo.html";
                break;
            case URL_TASK_DETAIL_APPTIME:
                // Like the newer home, task and baoqu paths, this one has no extension, so
                // requests go to the path exactly as written.
                urlString = Config.BASE_URL_API + "anothertask/flowtimefinish";
                break;
            case URL_LOGIN_ISQQ:
                // Returns a plain-text resource under Config.BASE_URL rather than a page under the
                // API base.
                urlString = Config.BASE_URL + "signin.txt";
                break;
            case URL_TASK_DETAIL_RENWU_WENHAO:
                urlString = Config.BASE_URL_API + "help/TaskFaq.html";
                break;
            case URL_ME_GETSMS:
                urlString = Config.BASE_URL + "api/sendsms.html";
                break;
            case CHECK_USER_IS_LEGEL_URL:
                urlString = Config.BASE_URL_API + "api/appstatus.html";
                break;
            case REQ_INVITE_CODE_URL:
                urlString = Config.BASE_URL + "api/usergetinvite.html";
                break;
            case USER_CENTER_URL:
                urlString = Config.BASE_URL_API + "list/info.html";
                break;
            case MY_INVITE_RECORD_URL:
                urlString = Config.BASE_URL_API + "list/myinviterecords.html";
                break;
            case SHOU_TU_TASK_URL:
                urlString = Config.BASE_URL_API + "list/getinviteduser.html";
                break;
            case GET_SHOU_TU_AWARD_URL:
                urlString = Config.BASE_URL_API + "list/getinvitedaward.html";
                break;
            case SHOU_TU_TASK_RECORD_URL:
                urlString = Config.BASE_URL_API + "list/getinvitedlist.html";
                break;
            case SHI_TU_CONTACTS_URL:
                urlString = Config.BASE_URL_API + "list/userinvited.html";
                break;
            case REGISTER_EASE_ACCOUNT_URL:
                urlString = Config.BASE_URL_API + "easemob/easemobreg.html";
                break;
            case USER_CENTER_DYNAMIN_URL:
                urlString = Config.BASE_URL_API + "list/usercreditslog.html";
                break;
            case CHECK_USER_RELATION_URL:
                urlString = Config.BASE_URL_API + "list/getuserinvite.html";
                break;
            case CHAT_MESSAGE_UPLOAD_URL:
                urlString = Config.BASE_URL_API + "chatMessage/messagelist.html";
                break;
            case EXCHANGE_BA_URL:
                urlString = Config.BASE_URL_API + "exchangeBa/autoLogin.html";
                break;
            case EXCHANGE_KEY_URL:
                urlString = Config.BASE_URL_API + "exchange/exchangesuccess.html";
                break;
            case JIU_XU_ADS_URL:
                // A .txt resource again, this time under Config.BASE_URL_API, so the two text
                // resources sit under different prefixes.
                urlString = Config.BASE_URL_API + "sign_ad.txt";
                break;
            case BIND_TELEPHONE_URL:
                urlString = Config.BASE_URL + "api/unbundling.html";
                break;
            case ACTIVITY_URL:
                urlString = Config.BASE_URL_API + "huodong/default.html";
                break;
            case RANK_DATE_URL:
                urlString = Config.BASE_URL_API + "huodong/huodongsession.html";
                break;
            case RANK_LIST_URL:
                urlString = Config.BASE_URL_API + "huodong/huodonglist.html";
                break;
            // Shares the newexchange/ folder with ONE_YUAN_ITEMS_URL and ONE_YUAN_COMMIT_URL, but
            // each of the three maps to a different file name.
            case ONE_YUAN_APPLAY_URL:
                urlString = Config.BASE_URL_API + "newexchange/oneExchange.html";
                break;
            case ONE_YUAN_COMMIT_URL:
                urlString = Config.BASE_URL_API + "newexchange/payExchange1.html";
                break;
            case APP_RUNNING_TIME_URL:
                urlString = Config.BASE_URL_API + "anothertask/newuserflowtime.html";
                break;
            case SIGN_RECOMMEND_URL:
                urlString = Config.BASE_URL_API + "siginsharetasks/sharetasks.html";
                break;
            case PUSH_TAG_URL:
                urlString = Config.BASE_URL_API + "push/psuhtags.html";
                break;
            case PACKAGES_CHECK_URL:
                urlString = Config.BASE_URL_API + "api/getspecialapplist.html";
                break;
            case GET_WX_NICKNAME_URL:
                urlString = Config.BASE_URL_API + "api/getwxname.html";
                break;
            case CHECK_WX_URL:
                urlString = Config.BASE_URL_API + "exchange/checkWx.html";
                break;
            case APP_SPECIAL_LOG:
                // Paths beginning with v300/ are still plain strings appended to
                // Config.BASE_URL_API. That segment is part of the literal path, not something
                // getUrl computes.
                urlString = Config.BASE_URL_API + "v300/version/collecterror.html";
                break;
            case NOVICE_GET_RED_STATUS_URL:
                urlString = Config.BASE_URL_API + "newuser/redpacket.html";
                break;
            case NOVICE_OPEN_RED_URL:
                urlString = Config.BASE_URL_API + "newuser/getredpacket.html";
                break;
            case NOVICE_GET_FLIPPER_LIST:
                urlString = Config.BASE_URL_API + "newuser/getmsglist.html";
                break;
            case NOVICE_GET_TASK_LISK:
                urlString = Config.BASE_URL_API + "newuser/gettasklist.html";
                break;
            case PUSH_UPLOAD_TOKEN:
                urlString = Config.BASE_URL_API + "v300/push/inserttoken.html";
                break;
            case MAIL_CENTER_RED_CIRCLE:
                urlString = Config.BASE_URL_API + "v300/message/list.html";
                break;
            case MAIL_CENTER_FEEDBACK_LIST:
                urlString = Config.BASE_URL_API + "v300/message/feedback.html";
                break;
            case MAIL_CENTER_UPDATE_TIME:
                urlString = Config.BASE_URL_API + "v300/message/updateredpoint.html";
                break;
            case CONFIRM_WECHAT_ACCOUNT_CODE:
                urlString = Config.BASE_URL_API + "api/putverif.html";
                break;
            case RED_PACKETS_URL:
                // Identifiers 1101 to 1103 resolve to extensionless paths under the API base:
                // api/redpackage, post/customJudge and api/getweek.
                urlString = Config.BASE_URL_API + "api/redpackage";
                break;
            case TASK_LIMIT_WITH_IP_URL:
                urlString = Config.BASE_URL_API + "post/customJudge";
                break;
            case GET_WORK_TIME:
                urlString = Config.BASE_URL_API + "api/getweek";
                break;
            // Last case: urlType 1113 gives Config.BASE_URL_API followed by
            // newtwoindex/channelcheck.
            case FILTER_PACKAGE_NAME:
                urlString = Config.BASE_URL_API + "newtwoindex/channelcheck";
                break;
        }
        // For a matching case the string is concatenated anew on every call, so it reflects
        // whatever the Config prefix holds at that moment. For an unmatched identifier it is still
        // the empty literal set before the switch.
        return urlString;
    }
}
