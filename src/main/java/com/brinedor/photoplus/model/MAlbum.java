package com.brinedor.photoplus.model;

public class MAlbum {
    /**
     * createtime is a String here, unlike AlbumInfo's long createTime.
     */
    public String createtime;
    public int filecount; //文件数.
    public String face; //封面.
    public String name; //相册名
    public int isdel; //是否在回收站.
}
