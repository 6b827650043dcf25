/*
 * Describes one app entry from a server JSON response: id, package, localized names, icon,
 * material package type and URL, and a store link. fillDataFromJson copies the keys present in a
 * JSONObject into the public fields. Each getter and setter reads or writes exactly one of those
 * fields.
 */
package com.brinedor.photoplus.model;

import org.json.JSONObject;

/**
 * 暗门命令对象
 */

public class TrapdoorMode {
    /**
     * ID
     */
    public String Id;

    /**
     * @return ID
     */
    public String getId() {
        return Id;
    }
    /**
     * 设置ID
     * @param id
     */
    public void setId(String id) {
        Id = id;
    }
    /**
     * 应用包名
     */
    public String buildID;

    /**
     * @return App的包名ID
     */
    public String getBuildID() {
        return buildID;
    }

    /**
     * 设置App的包名ID
     * @param buildID
     */
    public void setBuildID(String buildID) {
        this.buildID = buildID;
    }
    /**
     * App名称英文
     */
    public String name_en;

    /**
     * @return 获取App英文名称
     */

    public String getName_en() {
        return name_en;
    }

    /**
     *  设置App英文名称
     * @param name_en
     */
    public void setName_en(String name_en) {
        this.name_en = name_en;
    }
    /**
     * App名称中文
     */
    public String name_zh;

    /**
     *  获取App中文名称
     */
    public String getName_zh() {
        return name_zh;
    }

    /**
     *  设置App中文名称
     * @param name_zh
     */
    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }
    /**
     * 繁体App名称
     */
    public String name_tw;

    /**
     * @return 获取App繁体名称
     */
    public String getName_tw() {
        return name_tw;
    }

    /**
     * 设置繁体名称
     * @param name_tw
     */
    public void setName_tw(String name_tw) {
        this.name_tw = name_tw;
    }
    /**
     * App图标
     */
    public String icon;

    /**
     * @return 获取App图标
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 设置APP图标
     * @param icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 素材包下载地址
     */
    public String materialURL;

    /**
     * 获取素材包下载地址
     */
    public String getMaterialURL() {
        return materialURL;
    }

    /**
     * 设置素材包下载地址
     * @param materialURL
     */
    public void setMaterialURL(String materialURL) {
        this.materialURL = materialURL;
    }
    /**
     * 素材包类型
     */
    public String type;

    /**
     *  获取素材包类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置素材包类型
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Google play下载地址
     */
    public String googleDonloadURL;

    /**
     * 获取Google下载地址
     */
    public String getGoogleDonloadURL() {
        return googleDonloadURL;
    }

    /**
     * 设置GOOGLE下载地址
     * @param googleDonloadURL
     */
    public void setGoogleDonloadURL(String googleDonloadURL) {
        this.googleDonloadURL = googleDonloadURL;
    }
    /**
     * 从JSONObject中对数据进行填充
     * @param jsonObject 服务器返回的格式
     */
    public void fillDataFromJson(JSONObject jsonObject){

        // One try block covers every key. If a getString throws, the keys after it are skipped,
        // the ones before it stay set, and the exception is swallowed. A null jsonObject also
        // lands in the catch with nothing set.
        try {
            // Keys missing from the JSON leave their fields unchanged, so refilling an existing
            // instance keeps its old values for those keys.
            if (jsonObject.has("id")) {
                Id = jsonObject.getString("id");
            }
            if(jsonObject.has("package")){
                // The JSON key "package" fills buildID.
                buildID = jsonObject.getString("package");
            }
            if(jsonObject.has("name_cn")){
                // "name_cn" fills name_zh, while name_tw and name_en use the same key as their
                // field name.
                name_zh = jsonObject.getString("name_cn");
            }
            if(jsonObject.has("name_tw")){
                name_tw = jsonObject.getString("name_tw");
            }
            if(jsonObject.has("name_en")){
                name_en = jsonObject.getString("name_en");
            }
            if(jsonObject.has("icon")){
                icon = jsonObject.getString("icon");
            }
            if(jsonObject.has("type")){
                type = jsonObject.getString("type");
            }
            if(jsonObject.has("zip_url")){
                // "zip_url" fills materialURL.
                materialURL = jsonObject.getString("zip_url");
            }
            if(jsonObject.has("link")){
                // "link" fills googleDonloadURL.
                googleDonloadURL = jsonObject.getString("link");
            }
        }catch (Exception e){
            // DO NOTHING
        }


    }
}
