package com.brinedor.photoplus.view;

/**
 * The congratulation overlay closed by btn_iknow in FormMain. Nothing in the app shows it, so
 * there is never an overlay to remove.
 */
public class PopCongrations {

    public static void hide() {
    }
}
