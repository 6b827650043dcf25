package com.brinedor.photoplus.model;

/**
 * 账号信息
 */

public class MUser {
    /**
     * Plain holder; all fields are public and set directly.
     */
    public String Uid; //账号标识
    public String verifycode; //验证码
    public int type; //登录类型
    public String email; //邮箱
    public String pwd;
    public int olduser; //是否是老用户
}
