/*
 * Security settings held as plain string fields, with no behaviour attached.
 */
package com.brinedor.photoplus.model;

/**
 * 安全
 */

public class MSecurity {
    public String s_alarm; //防盗拍时间戳
    public String s_clud;
    public String s_mockpin;
    public String s_rubbish; //回收站是否启用时间戳.
    public String s_trapdoor;
}
