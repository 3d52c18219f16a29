/*
 * Builds the client's server URLs and holds the string keys used for stored settings and user
 * fields. SERVER_ADDRESS, the update URL and the resource download URL each pass through server(),
 * which can swap their scheme, host and port. HTTP_URL then joins SERVER_ADDRESS with the chosen
 * SERVER_PARAMS entry, and every HTTP_URL_* endpoint appends a relative path to it. All of these
 * values are computed once, in textual order, when the class is initialised.
 */
package cn.talvizo.jxb.utils;

/**
 * The plain string keys are compile-time constants, so they are copied into calling classes when
 * those compile, and changing one needs the callers rebuilt. The URL fields depend on a method
 * call, so they are not constants and are read from this class at run time.
 */
public class Constants {
    /*
     * 服务器地址
     */
    public static final String[] SERVER_PARAMS = new String[]{
            "/api/"};

    public static final String SERVER_ADDRESS = server("http://api.service.example:8086");

    /**
     * The system property talvizo.server (e.g. http://127.0.0.1:8086), when set before this class
     * is first used, replaces the scheme, host and port of every server address here.
     */
    private static String server(String address) {
        // The property is read on each call, but every call happens during static initialisation,
        // so setting it after the class has loaded changes nothing.
        String base = System.getProperty("talvizo.server");
        return base == null ? address : address.replaceFirst("^[a-z]+://[^/]+", base);
    }

    /**
     * SERVER_PARAMS has one entry, so only 0 is valid here; any other value makes HTTP_URL throw
     * an out-of-bounds error while the class initialises.
     */
    public static final int selectedServerIndex = 0;
    public static final String HTTP_URL = SERVER_ADDRESS+SERVER_PARAMS[selectedServerIndex];

    /***
     * 向服务器发送注册信息的链接
     */
    public static final String HTTP_URL_REGISTER = HTTP_URL + "register";
    /***
     * 向服务器发送登录信息的链接
     */
    public static final String HTTP_URL_LOGIN = HTTP_URL + "login";
    /***
     * 向服务器发送登出信息的链接
     */
    public static final String HTTP_URL_LOGOUT = HTTP_URL + "logout";
    /***
     * 向服务器发送上传头像信息的链接
     */
    public static final String HTTP_URL_UPLOAD_PHOTO = HTTP_URL + "users/uploadImage";
    /***
     * 向服务器发送重新上传新头像信息的链接
     */
    public static final String HTTP_URL_RESET_PHOTO = HTTP_URL + "users/editImage";
    /***
     * 获取用户信息的链接
     */
    public static final String HTTP_URL_GET_USER_INFO = HTTP_URL + "users/basicInfo/";
    /**
     * 用户信息编辑的链接
     */
    public static final String HTTP_URL_USER_EDIT = HTTP_URL + "users/edit";
    /***
     * 向服务器发送设备绑定信息的链接
     */
    public static final String HTTP_URL_DEVICE_BINDING = HTTP_URL + "users/activation";
    /***
     * 关注者信息的链接
     */
    public static final String HTTP_URL_FOLLOWER = HTTP_URL + "weixin/get_bind_list";
    /***
     * 回复登录申请用户的链接
     */
    public static final String HTTP_URL_FOLLOWER_REPLY = HTTP_URL + "weixin/reply_bind";
    /***
     * 移除登录申请用户的链接
     */
    public static final String HTTP_URL_FOLLOWER_REMOVE = HTTP_URL + "weixin/remove_bind";
    /***
     * 获取短信验证码的服务链接
     */
    public static final String HTTP_URL_GET_SMS_CODE = HTTP_URL + "smscode";
    /***
     * 重置登录密码的链接
     */
    public static final String HTTP_URL_RESET_PASSWORD = HTTP_URL + "resetpassword";

    /***
     * 上传训练数据的链接
     */
    public static final String HTTP_URL_UPLOAD_TESTING_DATA = HTTP_URL + "users/upload_data";
    /***
     * 视频视频列表
     */
    public static final String HTTP_URL_GET_VIDEO_LIST = HTTP_URL + "video/videolist";
    /**
     * 视频播放url
     */
    public static final String HTTP_URL_GET_VIDEO_PLAY = HTTP_URL + "video/videourl/";

    /**
     * 获取训练历史数据的链接
     */
    public static final String HTTP_URL_HISTORY_DATA = HTTP_URL + "users/down_data";

    /**
     * 推送token上传的url
     */
    public static final String HTTP_URL_DEVICE_TOKEN = HTTP_URL + "users/devicetoken";

    /**
     * 头像下载的路径
     */
    public static final  String HTTP_URL_LOAD_PHOTO = SERVER_ADDRESS + "/";

    /**
     * 版本升级url
     */
    public static final  String HTTP_URL_UPDATE = server("http://portal.service.example:8080/app/version/psychology");

    /**
     * 资源下载地址
     */
    public static final String  HTTP_RES_DOWNLOAD_URL = server("http://203.0.113.10:8086/api/test/appupdate/");

    /**
     * 数据同步类型前缀
     */
    public static final String SYNC_TYPE_PREFIX_ ="data_sync_type_";
    /**
     * 播放音乐
     */
    public static final String BACKGROUND_MUSIC = "background_music";
    /**
     * 播放音乐----学习
     */
    public static final String BACKGROUND_MUSIC_STUDY = "background_music_study";
    /**
     * 指导开关
     */
    public static final String GUIDE_OPEN = "guide_open";
    /**
     * 指导开关----学习
     */
    public static final String GUIDE_OPEN_STUDY = "guide_open_study";
    /**
     * 模式切换
     */
    public static final String MODE = "mode";
    /**
     * 模式切换----学习
     */
    public static final String MODE_STUDY = "mode_study";
    /**
     * 设备列表
     */
    public static final String DEVICES = "devices";
    /**
     * 脑波类型
     */
    public static final String BRAIN_WAVE = "brain_wave";
    /**
     * 设备ID
     */
    public static final String DEVICE_ID = "device_id";

    /**
     * 设备地址
     */
    public static final String DEVICE_ADDRESS = "device_address";
    /**
     * 没有点击关注的跳过
     */
    public static final String NOT_FIRST = "not_first";
    /**
     * 推送
     */
    public static final  String PUSH_NOTIFICATION = "push_notification";

    /**
     * 用户ID
     */
    public static final String USER_ID = "user_id";
    /**
     * 用户名
     */
    public static final String USER_NAME = "username";
    /**
     * 密码
     */
    public static final String PASSWORD = "password";
    /**
     * 头像
     */
    public static final String PHOTO = "photo";
    /**
     * 昵称
     */
    public static final String NICK_NAME = "name";
    /**
     * 性别
     */
    public static final String GENDER = "gender";
    /**
     * 年龄
     */
    public static final String AGE = "age";
    /**
     * 生日
     */
    public static final String BIRTHDAY = "birthday";
    /**
     * 是否是VIP专业版
     */
    public static final String IS_VIP = "is_vip";
    /**
     * 设置
     */
    public static final String SETTING = "setting";
    /**
     * 离线接口Session Id
     */
    public static final String SESSION_ID = "sessionId";
}
