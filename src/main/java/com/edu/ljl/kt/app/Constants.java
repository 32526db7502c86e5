/*
 * Holds the app's fixed values in one place: full endpoint addresses, integer codes that tag each
 * kind of request or result, picture and permission request codes, and one preference key. Every
 * endpoint is URL joined to a path starting with /appApi/, and most add a query naming a module p,
 * sometimes a sub-module m, and an action a. Because URL comes from a system property, these
 * strings are built once when the class first loads, and later changes to the property have no
 * effect on them. The int codes and the key are literals, so the compiler copies them into every
 * class that reads them, and changing one means recompiling those classes.
 */
package com.edu.ljl.kt.app;

/**
 * 应用程序基础变量
 */
public class Constants {
    /**
     * This is the base host for every endpoint below. It is read once, when this class loads, from
     * the system property kt.api.url, with https://www.course-api.example as the default, so the
     * app can be pointed at another server without a rebuild. For example, LOGIN_CODE_URL_ is this
     * value followed by /appApi/?p=login&m=login.
     */
    public static final String URL = System.getProperty("kt.api.url", "https://www.course-api.example");
    /**
     * Static fields are set in the order written, so URL is ready before this and every later
     * address is built. Placing a URL-based field above URL would fail to compile as an illegal
     * forward reference.
     */
    public static final String LOGIN_CODE_URL_ = URL + "/appApi/?p=login&m=login";
    /**
     * Shares p=register with REGISTER_FINISHI_URL and REGISTER_URL; the three differ only in the
     * action parameter, which REGISTER_URL leaves out.
     */
    public static final String iS_REGISTER_PHOEN_URL_ = URL + "/appApi/?p=register&a=isRegister";
    /**
     * Endpoints are grouped by their p value, not by their order here: this one uses the system
     * module with m=message, while later system endpoints use m=mail or m=area.
     */
    public static final String GET_AUTH_CODE_URL = URL + "/appApi/?p=system&m=message&a=sendCode";
    public static final String REGISTER_FINISHI_URL = URL + "/appApi/?p=register&a=registerByApp"; //  注册信息完成
    public static final String GET_AREA_LIST_URL = URL + "/appApi/?p=system&m=area&a=getAreaList";
    public static final String SEARCH_BY_KEYWORD_URL = URL + "/appApi/?p=index&a=searchByApp";
    public static final String GET_CATE_LIST_URL = URL + "/appApi/?p=bbs&a=getCateList"; //  社区板块
    public static final String GET_BBS_URL = URL + "/appApi/?p=bbs&a=getList"; //  社区帖子列表
    public static final String DETAIL_COMMUNITY_URL = URL + "/appApi/?p=bbs&a=getDetail"; //  社区帖子详情
    public static final String GET_AUTH_URL = URL + "/appApi/?p=users&a=getAuth"; //  获取是否实名认证
    public static final String USER_NAME_AUTH_URL = URL + "/appApi/?p=users&a=nameAuth";
    public static final String SAVE_USER_COMPLETE_MSG_URL = URL + "/appApi/?p=users&a=completeUser"; //  保存完善个人信息
    public static final String APPLY_POOR_URL = URL + "/appApi/?p=users&a=applyPoor";
    public static final String CREATE_ORDER_URL = URL + "/appApi/?p=order&a=createOrder"; // 创建订单
    public static final String GET_ORDER_INFO_NO_URL = URL + "/appApi/?p=order&a=getOrderInfoByOrderNo"; //  通过订单号获取订单信息
    public static final String GET_ORDER_INFO_URL = URL + "/appApi/?p=order&a=getOrderInfo"; //  获取订单信息
    public static final String GET_LESSON_LIST_URL = URL + "/appApi/?p=users&a=getLessonList"; //  课程列表
    public static final String GET_DOWN_LOAD_URL = URL + "/appApi/?p=course&m=lesson&a=getDownloadUrl"; // 课程下载
    /**
     * Carries m=pay and no a parameter, unlike the other order endpoints, which name an action and
     * no sub-module.
     */
    public static final String ORDER_PAY_URL = URL + "/appApi/?p=order&m=pay"; //  余额支付
    public static final String INCRE_PAGE_VIEW_URL = URL + "/appApi/?p=bbs&a=increPageView"; //  增加浏览量
    public static final String CHANGE_PAY_PWD_URL = URL + "/appApi/?p=system&m=mail&a=changePayPwd"; //  修改支付密码
    public static final String GET_AREA_BY_TELEPHONE_URL = URL + "/appApi/?p=index&a=getAreaByTelephone"; //  获取区域号码
    public static final String CHANGE_TEL_BY_TEL_URL = URL + "/appApi/?p=system&m=mail&a=changeTelByTel"; //  修改手机号码
    public static final String BIND_EMAIL_URL = URL + "/appApi/?p=system&m=mail&a=bindEmail"; //  绑定邮箱
    public static final String CHANGE_EMAIL_URL = URL + "/appApi/?p=system&m=mail&a=changeEmail"; //  修改邮箱
    public static final String GET_ALL_ARTICLE_URL = URL + "/appApi/?p=news&&a=getArticle"; //  文章/资讯公用接口
    public static final String GET_CATE_ARTICLE_URL = URL + "/appApi/?p=news&&a=getCateArticle"; //  文章分类接口
    public static final String GET_ARTICLE_DETAIL_URL = URL + "/appApi/?p=news&&a=getDetail"; //  文章详情接口
    public static final String GET_CITY_LIST_URL = URL + "/appApi/?p=index&a=getCityList"; //  地理位置信息接口
    public static final String GET_PLAT_INFO_URL = URL + "/appApi/?p=index&a=getPlatInfo"; //  平台信息接口
    public static final String GET_QR_CODE_URL = URL + "/appApi/?p=users&a=getQrcodeUrl";//二维码接口
    /**
     * Holds exactly the same text as GeENERALIZE_MANAGE_URL, so both names reach the
     * getExtendUsers action; editing one leaves the other as it was.
     */
    public static final String GET_EXTEND_USERS_URL = URL + "/appApi/?p=users&a=getExtendUsers";//下级人员列表
    public static final String ADD_LIVE_MESSAGE_URL = URL + "/appApi/?p=users&a=addLiveMessage";//直播课程留言
    public static final String TEACHER_AUTH_URL = URL + "/appApi/?p=users&a=teacherAuth";//申请讲师认证
    /**
     * One of three bbs endpoints with m=item, the others being POST_PUBLISH_URL and
     * BBS_ADD_COMMENT_URL; the remaining bbs endpoints name only an action.
     */
    public static final String GIVE_UP_URL = URL + "/appApi/?p=bbs&m=item&a=giveUp";
    public static final String APPLY_CASH_URL = URL + "/appApi/?p=users&a=applyCash";//申请提现
    public static final String ORDER_CANCEL_URL = URL + "/appApi/?p=order&a=cancelOrder";//订单取消
    public static final String POST_PUBLISH_URL = URL + "/appApi/?p=bbs&m=item&a=publish";//帖子发布
    public static final String ADD_LESSON_COMMENT_URL = URL + "/appApi/?p=course&m=comment&a=add";//课程评论
    public static final String GET_COURSE_LIST_URL = URL + "/appApi/?p=course&a=getCourseList";// 课程列表
    public static final String GET_USER_INFO_URL = URL + "/appApi/?p=users&a=getUserInfo";// 用户基本信息
    public static final String GET_SHEDULE_URL = URL + "/appApi/?p=course&m=lesson&a=getShedule";// 一对一教师课表
    public static final String GET_LIST_URL = URL + "/appApi/?p=course&m=lesson&a=getList";// 下一节课程
    public static final String GET_VIDEO_LIST_URL = URL + "/appApi/?p=course&m=lesson&a=getVideoList";// 点播课程
    public static final String IS_BUY_LESSON_URL = URL + "/appApi/?p=users&a=isBuyLesson";// 是否购买课程
    public static final String POST_EXAM_URL = URL + "/appApi/?p=course&m=exam&a=postExam";// 提交评测交卷
    public static final String LESSON_COMMENT_URL = URL + "/appApi/?p=index&a=lessonComment";// 课程评论
    public static final String GET_TEACHER_HOMEPAGE_URL = URL + "/appApi/?p=index&a=getTeacherHomePage";// 讲师主页
    public static final String COMMENT_LIST_URL = URL + "/appApi/?p=bbs&a=getCommentList";// 文章评论
    public static final String GET_SUBSCRIBE_LIST_URL = URL + "/appApi/?p=users&m=teacher&a=getSubscribeList";// 订阅列表
    public static final String GET_MY_STUDENT_LIST_URL = URL + "/appApi/?p=users&a=getMyStudentList";// 学生列表
    public static final String IS_COLLECTION_URL = URL + "/appApi/?p=users&a=isCollection";// 是否收藏
    public static final String ADD_COLLECT_URL = URL + "/appApi/?p=users&a=collect";// 添加收藏
    /**
     * Same string as DELETE_COLLECTION_URL; both end in a=delCollection, and each must be edited
     * on its own.
     */
    public static final String DELETE_COLLECT_URL = URL + "/appApi/?p=users&a=delCollection";// 取消收藏
    public static final String GET_LESSON_VISIT_URL = URL
            + "/appApi/?p=users&a=getLessonVisit"; //  首页课程列表接口
    public static final String ADD_CARD_URL = URL + "/appApi/?p=users&a=addCard";// 添加银行卡
    public static final String CARD_LIST_URL = URL + "/appApi/?p=users&a=cardList";// 我的银行卡
    /**
     * The only address here that names a script file rather than a query on /appApi/, so it
     * carries no p, m or a parameter.
     */
    public static final String ALIPAY_URL = URL
            + "/appApi/alipay.php";
    public static final String WX_PAY_URL = URL + "/appApi/?p=pay&m=charge&a=appWxPay";// 微信支付
    public static final String GET_PACKAGE_COURSE_URL = URL + "/appApi/?p=course&m=lesson&a=getPackageCourse";// 点击打包
    public static final String IS_ATTENTION_TEACHER_URL = URL + "/appApi/?p=users&a=isSubscribeTeacher";// 是否关注老师
    /**
     * Stops at p=login, whereas LOGIN_CODE_URL_ adds m=login; REGISTER_URL likewise carries only
     * its p value.
     */
    public static final String LOGIN_ACCOUNT_URL = URL
            + "/appApi/?p=login"; //  登录接口
    public static final String SUBJECT_LIST_URL = URL + "/appApi/?p=course&a=getSubjectList"; // 课程科目列表
    public static final String GRADE_LIST_URL = URL + "/appApi/?p=course&a=getGradeList"; // 课程年级列表
    public static final String GET_MATERIAL_LIST_URL = URL + "/appApi/?p=course&a=getMaterialList"; //getMaterialList 课件资料列表
    public static final String GET_EXAM_COURSE_URL = URL + "/appApi/?p=course&m=exam&a=getExam"; //getExam 获取评测课程
    public static final String GET_LIVE_LESSON_DATE_URL = URL + "/appApi/?p=course&m=lesson&a=getLessonListByDate"; //getLessonListByDate 直播课程查询
    public static final String REGISTER_URL = URL + "/appApi/?p=register";
    public static final String ADVERTISE_PIC_URL = URL
            + "/appApi/?p=index&a=getFocusList"; //  广告接口
    public static final String HOME_PAGE_API_URL = URL
            + "/appApi/?p=index&a=getHome"; //  首页接口
    public static final String ORDER_MANAGE_LIST_URL = URL + "/appApi/?p=order&a=getOrderList";// 订单列表
    public static final String MY_LESSON_URL = URL + "/appApi/?p=users&a=getMyLesson";// 我的课程
    public static final String COLLECT_LIST_URL = URL + "/appApi/?p=users&a=getCollectList";// 我的收藏
    public static final String GeENERALIZE_MANAGE_URL = URL + "/appApi/?p=users&a=getExtendUsers";// 推广管理
    public static final String DELETE_COLLECTION_URL = URL + "/appApi/?p=users&a=delCollection";// 课程收藏删除
    public static final String CHANGE_HEADIMG_URL = URL
            + "/appApi/?p=users&a=changeHeadimg"; //  保存个人资料接口
    public static final String UPLOAD_IMAGE_URL = URL + "/appApi/?p=users&m=upload&a=addImg";// 上传图片
    public static final String USER_ACCOUNT_URL = URL + "/appApi/?p=users&a=getUserAccount";// 用户资金账户
    public static final String GET_PROFIT_LOG_URL = URL + "/appApi/?p=users&m=icon&a=getProfitLog";// 收益明细
    public static final String BBS_ADD_COMMENT_URL = URL + "/appApi/?p=bbs&m=item&a=addComment";//发评论
    public static final String GET_BALANCE_LOG_URL =  URL + "/appApi/?p=users&m=icon&a=getBalanceLog";//余额明细
    public static final String GET_KCOIN_LOG_URL = URL + "/appApi/?p=users&m=icon&a=getKbiLog";//K值明细
    public static final String GET_COLLECT_NUMBER_URL = URL + "/appApi/?p=users&a=getCollectNumber";//收藏数量
    public static final String DELETE_CARD_URL = URL + "/appApi/?p=users&a=deleteCard";//删除银行卡
    public static final String GET_TEACHER_LIST_URL = URL + "/appApi/?p=index&a=getTeacherList";//老师列表
    public static final String GET_LESSON_DETAIL_URL = URL + "/appApi/?p=index&a=lessonDetail";//课程详情
    public static final String GET_COMPLETE_INFO_URL = URL + "/appApi/?p=users&a=getCompleteInfo";//获取个人资料完成情况
    public static final String TEACHER_BY_COMMENT_URL = URL + "/appApi/?p=index&a=getCommentByTeacherID";//根据老师编号获取评论
    public static final String GET_EXAM_RESULT_URL = URL + "/appApi/?p=course&m=exam&a=getResult";//测评结果
    public static final String GET_LIVE_SCHEDULE_LIST_URL =  URL + "/appApi/?p=course&m=lesson&a=getLiveSheduleList";//根据日期搜索课表
    public static final String GET_MOVE_COURSE_LIST_URL = URL + "/appApi/?p=index&a=getList";//大课列表
    public static final String CHANGE_LOGIN_PWD_URL = URL + "/appApi/?p=system&m=mail&a=changeLoginPwd";//修改登录密码
    public static final String AUTH_EDUCATION_URL = URL + "/appApi/?p=users&a=authEducation";//学历认证
    public static final String AUTH_MAJOR_URL = URL + "/appApi/?p=users&a=authMajor";//专业认证
    public static final String GET_LOVE_COIN_LOG_URL = URL + "/appApi/?p=users&m=icon&a=getLoveCoinLog";//爱心币记录
    public static final String GET_CUSTOMER_TEL_URL = URL + "/appApi/?p=index&a=getCustomerTel";//客服电话
    public static final String WATCH_VIDEO_URL = URL + "/appApi/?p=netease&m=video&a=watchVideo";//免费观课
    public static final String GET_ENCRYPT_TOKEN_URL = URL + "/appApi/?p=netease&m=video&a=getEncryptToken";//获取网易token
    public static final String GET_APP_URL = URL + "/appApi/?p=index&a=getApp";//获取最新版本
    /**
     * Shares p=netease with GET_ENCRYPT_TOKEN_URL but uses m=im instead of m=video, so the two
     * token addresses reach different sub-modules.
     */
    public static final String GET_PLAY_ENCRYPT_TOKEN_URL = URL + "/appApi/?p=netease&m=im&a=getPlayEncryptToken";//app播放网易视频时获取token
    /**
     * The code literals mix 0x and 0X and some pad with leading zeros, none of which changes the
     * value: 0X001 is 1 and 0x0000006 further down is 6. Taken together, the *_WHAT and *_MSG
     * codes use every value from 0x01 to 0x59 except 0x1a and 0x55, plus 0x71, with no value
     * repeated, so a new code needs a value outside that set to stay distinct.
     */
    public static final int LOGIN_WHAT = 0X001;
    /**
     * Codes pair with addresses by name prefix, as this one with iS_REGISTER_PHOEN_URL_. The
     * pairing is not complete: several addresses have no code, and GET_PACKAGE_LIST_WHAT has no
     * address of that prefix.
     */
    public static final int iS_REGISTER_PHOEN_WHAT = 0x1f;
    public static final int SEND_AUTH_CODE_MSG = 0X004;
    public static final int REGISTER_FINISHI_WHAT = 0x20;
    public static final int GET_EXTEND_USERS_WHAT = 0X37;
    public static final int GET_QR_CODE_WHAT = 0X36;
    public static final int GET_ALL_ARTICLE_WHAT = 0x39;
    public static final int GET_CITY_LIST_WHAT = 0x38;
    public static final int GET_PLAT_INFO_WHAT = 0x35;
    public static final int ADD_LESSON_COMMENT_WHAT = 0X30;
    public static final int GIVE_UP_WHAT = 0X31;
    public static final int POST_PUBLISH_WHAT = 0X2f;
    public static final int APPLY_CASH_WHAT = 0X33;
    public static final int DELETE_COLLECT_WHAT = 0X10;
    public static final int ORDER_PAY_WHAT = 0X2c;
    public static final int GET_DOWN_LOAD_WHAT = 0X2b;
    public static final int GET_ORDER_INFO_NO_WHAT = 0X2a;
    public static final int CREATE_ORDER_WHAT = 0X29;
    public static final int GET_CATE_LIST_WHAT = 0X24;
    public static final int USER_NAME_AUTH_WHAT = 0X25;
    public static final int SAVE_USER_COMPLETE_MSG_WHAT = 0X27;
    public static final int CHANGE_PAY_PWD_WHAT = 0X3a;
    public static final int CHANGE_TEL_BY_TEL_WHAT = 0X3c;
    public static final int BIND_EMAIL_WHAT = 0X3d;
    public static final int CHANGE_EMAIL_WHAT = 0X3e;
    public static final int GET_COURSE_LIST_WHAT = 0X3f;
    public static final int GET_CUSTOMER_TEL_WHAT = 0X43;
    public static final int TEACHER_AUTH_WHAT = 0X46;
    public static final int ADD_CARD_WHAT = 0X47;
    public static final int DELETE_CARD_WHAT = 0X48;
    public static final int AUTH_EDUCATION_WHAT = 0X44;
    public static final int AUTH_MAJOR_WHAT = 0X45;
    public static final int APPLY_POOR_WHAT = 0X28;
    public static final int GET_AUTH_WHAT = 0X26;
    public static final int GET_AREA_BY_TELEPHONE_WHAT = 0X3b;
    /**
     * Its name begins with a G that CHANGE_LOGIN_PWD_URL lacks, so searching by the address's
     * prefix will not find this code.
     */
    public static final int GCHANGE_LOGIN_PWD_WHAT = 0X22;
    public static final int GET_AREA_LIST_WHAT = 0X21;
    public static final int SEARCH_BY_KEYWORD_WHAT = 0X23;
    public static final int INCRE_PAGE_VIEW_WHAT = 0X34;
    /**
     * Codes 0x07 through 0x0e run in steps of one across the course and teacher lookups; the block
     * continues without a gap to 0x19.
     */
    public static final int GET_GRADE_LIST_WHAT = 0X07;
    public static final int GET_SUBJECT_LIST_WHAT = 0X08;
    public static final int GET_MATERIAL_LIST_WHAT = 0X09;
    public static final int GET_COURSE_DETAIL_WHAT = 0X0a;
    public static final int GET_COURSE_COMMENT_WHAT = 0X0b;
    public static final int GET_TEACHER_HOMEPAGE_WHAT = 0X0c;
    public static final int GET_TEACHER_COMMENT_WHAT = 0X0d;
    public static final int IS_ATTENTION_TEACHER_WHAT = 0X0e;
    public static final int ADD_COLLECT_WHAT = 0x0f;
    public static final int GET_DETAIL_ARTICLE_WHAT = 0X17;
    public static final int GET_CATE_ARTICLE_WHAT = 0X16;
    public static final int DELETE_COLLECTION_WHAT = 0X18;
    public static final int CHANGE_HEADIMG_WHAT = 0X19;// 保存图像和基本信息
    public static final int COLLECT_NUMBER_WHAT = 0X11;
    public static final int GET_USER_ACCOUNT_WHAT = 0X14;// 用户账户页
    public static final int GET_USER_INFO_WHAT = 0X12;// 用户基本信息
    public static final int GET_USER_INFO_COMPLETE_WHAT = 0X13;
    public static final int BBS_ADD_COMMENT_WHAT = 0X2e;//添加评论
    public static final int GET_PROFIT_LOG_WHAT = 0X15;
    /**
     * 0x1a, just below this value, is held by no *_WHAT or *_MSG code; SELECT_PIC_REQUESTCODE,
     * written in decimal as 26, has that same value.
     */
    public static final int UPLOAD_HEAD_IMAGE_WHAT = 0X1b;
    public static final int GET_LIST_WHAT = 0X4A;//获取课程列表
    public static final int GET_SHEDULE_WHAT = 0X4B;//一对一课表
    public static final int GET_VIDEO_LIST_WHAT = 0X41;//回看列表
    public static final int GET_LIVE_SCHEDULE_LIST_WHAT = 0X52;//根据日期搜索课表
    public static final int WATCH_VIDEO_WHAT = 0X56;//免费观课
    public static final int GET_ENCRYPT_TOKEN_WHAT = 0X57;//获取网易token
    /**
     * Its trailing note matches the one above, but by name it pairs with
     * GET_PLAY_ENCRYPT_TOKEN_URL, the m=im endpoint, while 0X57 pairs with GET_ENCRYPT_TOKEN_URL,
     * the m=video one.
     */
    public static final int GET_PLAY_ENCRYPT_TOKEN_WHAT = 0X59;//获取网易token
    /* Intent request code */
    public static final int SELECT_PIC_REQUESTCODE = 26;

    /* 权限 */
    public static final int WRITE_EXTERNAL_STORAGE = 111;
    /**
     * The permission request codes are plain decimals, 111, 112 and 114. GET_AUTH_TEACHER_WHAT
     * below is 0x71, which is 113, so it falls in their gap without sharing a value.
     */
    public static final int READ_EXTERNAL_STORAGE = 112;
    public static final int CAMERA = 114;

    /**
     * The one String here that is not an address; being a literal, it is a compile-time constant,
     * unlike the URL-based fields.
     */
    public static final String KEY_MODE_NIGHT = "mode-night";

    /**
     * The only *_WHAT code above 0x59.
     */
    public static final int GET_AUTH_TEACHER_WHAT = 0X71;//获取讲师认证
    public static final int ADD_LIVE_MESSAGE_WHAT = 0X32;//直播课程留言
    /**
     * The *_MSG codes take the low values 2, 3, 5 and 6; 4 belongs to SEND_AUTH_CODE_MSG and 1 to
     * LOGIN_WHAT.
     */
    public static final int AD_VERSIDE_MSG = 0x000002;
    public static final int HOME_PAGE_API_MSG = 0x000003;
    public static final int COMMENT_LIST_MSG = 0X000005;
    public static final int GET_LESSON_VISIT_WHAT = 0X4E;// 课程动态
    public static final int GET_DETAIL_DATA_MSG = 0x0000006;
    public static final int GET_MY_STUDENT_LIST_WHAT = 0X4D;// 学生列表
    public static final int IS_COLLECTION_WHAT = 0X51;// 是否收藏
    public static final int GET_SUBSCRIBE_LIST_WHAT = 0X4C;// 订阅列表
    public static final int EXAM_RESULT_WHAT = 0X1c;//评测结果
    public static final int GET_EXAM_COURSE_WHAT = 0X1d;//获取评测课程
    public static final int GET_LIVE_LESSON_DATE_WHAT = 0X1e;//获取直播课程
    public static final int POST_EXAM_WHAT = 0X42;//答题提交
    public static final int IS_BUY_LESSON_WHAT = 0X40;//是否购买课程
    /**
     * Pairs by name with ALIPAY_URL, the script address that carries no query.
     */
    public static final int ALIPAY_WHAT = 0X53;
    public static final int CARD_LIST_WHAT = 0X49;
    public static final int ORDER_CANCEL_WHAT = 0X2d;
    public static final int WX_PAY_WHAT = 0X54;
    public static final int GET_PACKAGE_COURSE_WHAT = 0X4F;//获取打包
    /**
     * GET_PACKAGE_COURSE_URL pairs with GET_PACKAGE_COURSE_WHAT just above; this code has no
     * address of its own.
     */
    public static final int GET_PACKAGE_LIST_WHAT = 0X50;//打包
    public static final int GET_APP_WHAT = 0X58;//获取最新版本
}
