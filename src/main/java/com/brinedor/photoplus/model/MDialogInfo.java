/*
 * Dialog settings: a title string plus int values for the ok and cancel buttons.
 */
package com.brinedor.photoplus.model;

public class MDialogInfo {

    public String dialog_title;
    public int dialog_btn_ok;
    public int dialog_btn_cancel;
}
