package com.brinedor.photoplus.common;

/**
 * 消息事件列表
 */
public enum Event {


    /**
     * FORM_ values name screens, REQ_ values name requests and REP_ values name replies, as the
     * inline comments describe.
     */
    REQ_NONE,//不做拦截
    FORM_FLASH,//启动页面
    FORM_PIN,//PIN 输入页面
    FORM_PIC_PREVIEW,//图片预览页面
    FORM_VIDEO_PLAY,//视频播放页面
    FORM_MAIN,//主界面
    FORM_LOGIN_GUIDE,//登陆引导界面
    FORM_LOGIN_REGISTER_BY_EMAIL,//注册界面
    FORM_GUIDE,//引导界面
    FORM_LOGIN_BY_EMAIL,//邮箱登陆界面
    FORM_LOGIN_VERFY_CODE,//验证邮箱界面
    FORM_LOGIN_BIND_EMAIL,//绑定邮箱界面
    FORM_PIN_STEP1,//打开设置PIN第一步
    FORM_PIN_STEP2,//打开设置PIN第二步
    FORM_ALBUM,//打开相册列表界面
    FORM_SETTING_LOCK,//用户自定义锁
    FORM_PIN_STEP4,//打开修改PIN密码界面
    FORM_SECURITY,//打开用户安全设置页面
    FORM_SECUTIRY_MOCK_PIN,//安全管理 进入PIN 界面
    FORM_SECURITY_ALARM,//防盗报警
    FORM_SECURITY_TRAPDOOR,//自定义假锁
    FORM_SECURITY_RUBBISH,//打开相册选择界面
    FORM_SECURITY_RUBBISH_SUPER, //打开相册管理发送申请
    FORM_PHOTO_IMPORT,//照片导入
    FORM_MOCK_PIN0,//假锁界面
    FORM_MOCK_PIN1,
    FORM_SECURITY_TRAPDOOR_SOFT,
    FORM_SECURITY_TRAPDOOR_CLUATOR,
    FORM_SECURITY_TRAPDOOR_CAMERA,
    FORM_ME,//个人中心界面
    FORM_MOCK_ME,//假锁中心界面
    FORM_ME_CLOUD_STATE,//云存储状态界面
    FORM_ME_BUY,//购买界面
    FORM_ME_HELP,//个人中心 帮助界面
    FORM_ME_UPDATE_EMAIL,//更新邮箱界面
    FORM_ME_UPDATE_EMAIL_VERIFY,//更新邮箱验证界面
    FORM_ALBUM_SETTING,//相册 设置
    FORM_ALBUM_LIST,//相册列表
    FORM_PIN_UPDATE0,//更新PIN密码第1步
    FORM_PIN_UPDATE1,//更新PIN密码第2步


    /**
     * 会员到期界面
     */
    FORM_VIP_DATE_END,

    /**
     * 验证码界面
     */
    FORM_VERIFY_CODE,
    /**
     * 新功能界面
     */
    FORM_FUNCTION_DESCRIPT,


    REQ_NAVBAR_INIT,//导航栏初始化
    REQ_FORM_BACK,//返回

    REQ_TOAST,//toast浮动tips
    REQ_WAITTING_SHOW,//等待菊花 显示
    REQ_WAITTING_HIDE,//等待菊花 隐藏
    REQ_DIALOG_INFO,//dialog 提示框
    REQ_DIALOG_SURE,//dialog 提示框确认
    REQ_VIDEO_ENCRYPT,//资源加密
    REQ_VIDEO_DECRYPT,//资源解密
    REQ_DATA_INIT,//数据初始化
    REQ_PIN_VERIFY,//PIN密码校验结果
    REQ_FILE_COPY,//文件 移动
    REQ_PUSH_TO_AND_CLEAR_ALL,//界面清理（根据界面事件）
    REQ_VIDEO_PLAY,//视频播放
    REQ_CAMERA_PICK_QUIET,//打开相机后台拍照



    REQ_FROM_CLEAR,//清理界面图片资源的cache


    REQ_ALUBM_LIST,//发送相册列表
    REP_ALBUM_LIST_SUCCESS,//相簿列表回复成功

    REQ_ALBUM_ADD,//添加相册
    REP_ALBUM_ADD_SUCCESS,//添加相册成功



    REQ_PIN_STEP1,///设置pin 第一步
    REQ_PIN_STEP2,///设置pin 第二步
    REQ_CHECKCODE_SEND,///发验证码 发送c验证码
    REQ_FB_ALUMB_LIST,///刷新facebook ablumlist
    REP_FB_ALUMB_LIST_SUCCESS,///刷新facebook ablumlist 成功
    REQ_ENTER_ALBUM,///相簿进入界面
    REQ_PIN_STEP4,///更改pin密码第一步
    REQ_PHOTO_IMPORT_LIST,///图片导入选择列表
    REQ_USER_EXIT_TO_LOGIN,///退出当前主体验证码
    REQ_PHOTO_IMPORT_EXEC,///执行图片导入


    REQ_SECURITY_DATA,///打开假保险箱模式判断有没有开启功能 初始化界面数据
    REP_SECURITY_DATA_SUCCESS,///初始化数据成功 返回
    REQ_SECURITY_ALARM_SET,///安全选项卡 切换报警
    REP_SECURITY_ALARM_SET_SUCCESS,///安全选项卡 切换报警 报警 成功
    REQ_SECURITY_MOCKPIN_SAVE,///安全选项卡 保存 pin 密码
    REP_SECURITY_MOCKPIN_SAVE_SUCCESS, ///安全选项卡 保存 pin 密码 成功返回
    REQ_SECURITY_TRAPDOOR_SAVE,///安全选项卡 保存假保险箱 ID
    REP_SECURITY_TRAPDOOR_SAVE_SUCCESS,///安全选项卡 保存假保险箱 ID 成功
    REQ_SECURITY_TRAPDOOR_INIT,///安全假保险箱 初始化数据
    REP_SECURITY_TRAPDOOR_INDEX,///安全假保险箱 初始化数据 返回index

    REQ_ALARM_LIST,///获取到警报记录列表
    REP_ALARM_LIST_SUCCESS,///获取到警报记录列表 成功
    REQ_ALBUM_DEL,//删除相簿
    REQ_FILE_DEL,//删除文件
    REQ_ALBUM_UPDATE_PWD,//修改相册的pin密码
    REP_ALBUM_UPDATE_PWD_SUCCESS,//修改密码成功
    REP_ALBUM_DEL_SUCCESS,//删除相册成功
    REP_FILE_DEL_SUCCESS,//删除文件成功


    REQ_ALBUM_IMPORT_LIST,//导入相簿选择
    REQ_ALBUM_EDIT_NAME,//编辑相簿名称
    FORM_FB_ALBUM_LIST,//facebook下载相簿列表


    REQ_FILE_MOVE,//移动文件到指定相簿
    REP_FILE_MOVE_SUCCESS,//移动文件成功
    REQ_FILE_SYNC,//同步文件 或启动时
    REQ_FILE_UPLOAD_STACK,//上传文件到云端
    REQ_FILE_DOWNLOAD_STACK,//从云端下载文件
    REQ_CHECK_CLOUD_STATE,
    REP_CLOUD_STATE_FIRST_GIFT_SHOW,  //提示首次赠送
    REQ_FILE_SYNC_ALBUM_ICON,//同步相簿 封面
    REP_FILE_SYNC_ALBUM_ICON_SUCCESS,//同步相簿封面文件成功

    REQ_PHOTO_IMPORT_ADDTO_STACK,//导入的图片文件添加到上传栈
    REQ_PHOTO_IMPORT_ADDTO_DBSTACK,//图片添加到数据库 栈
    REQ_PHOTO_IMPORT_ADDTO_DB,//图片添加到数据库

    REP_CHECKCODE_SEND_SUCCESS,//// 发验证码成功
    REP_CHECKCODE_SEND_FAIL,
    REP_PIN_NOT_SAME,
    REP_PIN_ERROR,
    REQ_FILE_IMPORT_DEL_SOURCE_YESNO, //询问是否删除本地原始文件
    REQ_FILE_IMPORT_DEL_SOURCE_YES, ////删除本地原始文件

    REP_FILE_UPLOAD_SUCCESS,//文件上传到云端成功
    REP_FILE_DOWNLOAD_SUCCESS,//云端下载文件到本地成功

    REQ_PIN_UPDATE,//更新pin
    REP_PIN_UPDATE_SUCCESS,//更新pin 成功
    REP_PIN_UPDATE_FAIL,//更新pin失败

    REP_UI_UPDATE_STAT_DATA,//刷新自定义状态锁的，警报数据
    REQ_ALARM_DEL_DATA,//删除警报数据
    REP_ALARM_DEL_DATA_SUCCESS,//删除警报数据成功

    REQ_SAVE_ME_SETING,//保存设置

    REQ_ALBUMS_UNLOCK,//解锁相册
    REP_ALBUMS_UNLOCK_SUCCESS,//解锁相册成功

    REQ_LOGIN_THIRD_SUCCESS,//三方登陆成功
    REQ_LOGIN_BIN_EMAIL,//绑定邮箱
    REQ_INIT_USER_AND_TO_MAIN,//初始化用户信息 并进入主界面
    REQ_LOGIN_REGISTER_BY_FIREBASE,//从FireBase 注册用户
    REQ_LOGIN_OUT,//注销
    REQ_LOGIN_BY_EMAIL,//邮箱登陆
    REQ_LOGIN_RESET_PASSWORD,//重置密码
    REP_CLOUD_STATE_OVERFLOW,
    REQ_UPDATE_EMAIL,
    REP_UPDATE_EMAIL_SUCCESS,
    REP_UPDATE_EMAIL_FAIL,
    REP_FILE_CHANGED,
    REP_FINLE_SYNC_ING,
    REP_SYNC_END,
    REQ_FILE_IMPORT_BY_CAMERA, //拍照导入成功
    REP_FILE_IMPORT_BY_CAMERA_ERROR, //拍照导入失败

    REQ_DELETE_CLOUD_FILES, //删除云端文件
    REP_DELETE_CLOUD_FILES_SUCCESS, //删除云端文件 成功
    REP_BUY_SUCCESS, //购买成功
    REQ_LOGIN_VERIFY_CODE,
    REP_LOGIN_OUT_SUCCESS, //注销成功
    REQ_USER_GRADE_DOWN,
    REQ_SECURITY_ALRAM_SAVE,
    REQ_ENTER_MOCK_FORM_MAIN,
    REQ_SEND_VERIFY_CODE_BYEMAIL_SEND,
    REQ_SEND_VERIFY_CODE_BYEMAIL_CHECK,
    REQ_VERIFY_CODE_RIGHT,//验证码正确
    REQ_ENTER_FORM_MAIN,//进入主界面
    REQ_CHECK_ALARM,//检查警报
    REP_CHECK_ALRAM_RESULT,//检查警报结果
    REQ_VIEW_ALRAM,//警报 界面查看
    REP_USER_TYPE_CHANGED_UPDATE_UI,//用户类型改变，更新用户界面
    REQ_INIT_USER,

    REQ_DEL_SERVER_MORE_FILES,//删除服务器多余文件
    REQ_START_SENSOR,//启动指南针和重力感应器
    REQ_CHECK_PERMISSION,//检查权限
    REQ_CHECK_SYNC_STATE,
    REP_SYNC_STATE,
    REP_STAR_SHOW,
    REP_FILE_REMOVE_FROM_ALBUM,
    REQ_DIALOG_CONFIM,
    REQ_ERROR_EMAIL,//邮箱格式不正确
    REP_ERROR_EMAIL_CONFIRM,//邮箱格式确认
    FORM_CALENDAR_SURE,//日历用户类型选择确认
    REQ_CALENDAR_INIT_USER,
    REQ_CALENDAR_SELECT_TYPE,
    REQ_CALENDAR_PIN_STEP2,
    REP_BIGVIDEO_IMPORT,
    REP_BIGVIDEO_IMPORT_PROGRESS,
    REP_BIGVIDEO_IMPORT_FINISHED,
    REP_CONFIRM_THIRD_LOGIN,
    FORM_SECURITY_TURNBACK,//安全选项卡切换
    REQ_CHECK_BOUGHTONCE,//检查买至少一次事件
    FORM_TRAPDOORLIBRARY,//切换到钥匙库
    FORM_VALIDATE_EMAIL,//验证邮箱界面
    REQ_CHECK_VERIFITY_CODE, //检查验证码
    REP_VERIFITY_CODE_VALIDATE_SUCCESS, //验证码验证成功
    FORM_CONTACT_US, //联系我们
    FORM_HELP_CONTENT,//帮助内容


}
