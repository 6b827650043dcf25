package com.brinedor.photoplus;

/**
 * Server request urls.
 */
public class RT {

    /**
     * The list of disguise modes: {"data":[{id, package, name_cn, name_tw, name_en, icon, type, zip_url, link}, ...]}.
     */
    public static String getMagRecomendRequestUrl() {
        return RP.Url.BASE + "trapdoor/recommend";
    }
}
