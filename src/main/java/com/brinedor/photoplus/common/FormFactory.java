/*
 * Resolves an Event to two things for a page: a Chinese display label through getFormName, and the
 * form class that implements the page through getForm. Both lookups use the same event keys but
 * live in separate switches, so a new page event needs a case in both. An event missing from one
 * of them yields an empty label or a null class rather than an error. Neither method holds state,
 * and each call is a plain constant lookup.
 */
package com.brinedor.photoplus.common;

import com.brinedor.photoplus.forms.FormAlbum;
import com.brinedor.photoplus.forms.FormAlbumList;
import com.brinedor.photoplus.forms.FormAlbumSetting;
import com.brinedor.photoplus.forms.FormCalendarSure;
import com.brinedor.photoplus.forms.FormContactUs;
import com.brinedor.photoplus.forms.FormFBAlbumList;
import com.brinedor.photoplus.forms.FormFlash;
import com.brinedor.photoplus.forms.FormFunctionDescript;
import com.brinedor.photoplus.forms.FormGuide;
import com.brinedor.photoplus.forms.FormHelpContentShow;
import com.brinedor.photoplus.forms.FormLoginBindEmail;
import com.brinedor.photoplus.forms.FormLoginByEmail;
import com.brinedor.photoplus.forms.FormLoginGuide;
import com.brinedor.photoplus.forms.FormLoginRegisterByEmail;
import com.brinedor.photoplus.forms.FormLoginVerifyEmail;
import com.brinedor.photoplus.forms.FormMain;
import com.brinedor.photoplus.forms.FormMe;
import com.brinedor.photoplus.forms.FormMeBuy;
import com.brinedor.photoplus.forms.FormMeCloudState;
import com.brinedor.photoplus.forms.FormMeHelp;
import com.brinedor.photoplus.forms.FormMeUpdateEmail;
import com.brinedor.photoplus.forms.FormMeUpdateEmailVerify;
import com.brinedor.photoplus.forms.FormMockMe;
import com.brinedor.photoplus.forms.FormPhotoImprot;
import com.brinedor.photoplus.forms.FormPicPreview;
import com.brinedor.photoplus.forms.FormPin;
import com.brinedor.photoplus.forms.FormPinStep1;
import com.brinedor.photoplus.forms.FormPinStep2;
import com.brinedor.photoplus.forms.FormPinUpdate0;
import com.brinedor.photoplus.forms.FormPinUpdate1;
import com.brinedor.photoplus.forms.FormSAlarm;
import com.brinedor.photoplus.forms.FormSMockPin;
import com.brinedor.photoplus.forms.FormSMockPin0;
import com.brinedor.photoplus.forms.FormSMockPin1;
import com.brinedor.photoplus.forms.FormSRubbish;
import com.brinedor.photoplus.forms.FormSRubbishSuper;
import com.brinedor.photoplus.forms.FormSTrapdoor;
import com.brinedor.photoplus.forms.FormSTrapdoorCamera;
import com.brinedor.photoplus.forms.FormSTrapdoorCluator;
import com.brinedor.photoplus.forms.FormSTrapdoorSoft;
import com.brinedor.photoplus.forms.FormSTurnback;
import com.brinedor.photoplus.forms.FormSecurity;
import com.brinedor.photoplus.forms.FormTrapdoorLibrary;
import com.brinedor.photoplus.forms.FormVerifityEmail;
import com.brinedor.photoplus.forms.FormVerifyCode;
import com.brinedor.photoplus.forms.FormVideoPlay;
import com.brinedor.photoplus.forms.FormVipDateEnd;

/**
 * Static-only lookup holder with no fields; nothing is created or cached between calls.
 */
public class FormFactory {

    /**
     * Returns the label for the page tied to event by matching the enum constant and copying that
     * case's literal. Labels are not unique (see the mock-pin and rubbish cases below), so they
     * cannot serve as a key to tell pages apart.
     */
    public static String getFormName(Event event){
        // An empty string is the fallback for any Event constant with no case here, so callers get
        // "" rather than null for unlisted events.
        String name = "" ;
        // Switching on a null enum throws NullPointerException before any case is tried, so event
        // must be non-null.
        switch (event){
            case FORM_ALBUM:
                name = "相册";
                break;
            case FORM_ALBUM_LIST:
                // This label carries a trailing space, so an exact comparison against it must
                // include that space.
                name = "本地相册列表 ";
                break;
            case FORM_ALBUM_SETTING:
                name = "相册设置页";
                break;
            case FORM_FB_ALBUM_LIST:
                name = "firebase相册列表";
                break;
            case FORM_FLASH:
                name = "启动页";
                break;
            case FORM_GUIDE:
                name = "引导页";
                break;
            case FORM_MAIN:
                name = "首页";
                break;
            case FORM_ME:
                name = "我的页面";
                break;
            case FORM_ME_BUY:
                name = "我的购买页";
                break;
            case FORM_ME_CLOUD_STATE:
                name = "我的云状态";
                break;
            // FORM_MOCK_PIN0 and FORM_SECUTIRY_MOCK_PIN below return the identical label, although
            // getForm sends them to different classes (FormSMockPin0 and FormSMockPin).
            case FORM_MOCK_PIN0:
                name = "伪pin码设置页";
                break;
            case FORM_MOCK_PIN1:
                name = "伪pin码确认页";
                break;
            case FORM_PHOTO_IMPORT:
                name = "文件导入图片列表";
                break;
            case FORM_PIC_PREVIEW:
                name = "图片预览页";
                break;
            case FORM_PIN:
                name = "pin码页";
                break;
            case FORM_PIN_STEP1:
                name = "设置pin码第一步";
                break;
            case FORM_PIN_STEP2:
                name = "设置pin码第二步";
                break;
            case FORM_PIN_UPDATE0:
                name = "pin码修改页";
                break;
            case FORM_PIN_UPDATE1:
                name = "pin码修改确认页";
                break;
            case FORM_SECURITY:
                name = "安全设置页";
                break;
            case FORM_SECUTIRY_MOCK_PIN:
                name = "伪pin码设置页";
                break;
            case FORM_SECURITY_ALARM:
                name = "闯入警报设置";
                break;
            case FORM_SECURITY_RUBBISH:
                name = "垃圾文件夹";
                break;
            // Shares its label with FORM_SECURITY_RUBBISH, while getForm maps the two events to
            // different classes, FormSRubbishSuper and FormSRubbish.
            case FORM_SECURITY_RUBBISH_SUPER:
                name = "垃圾文件夹";
                break;
            case FORM_SECURITY_TRAPDOOR:
                name = "暗门设置页";
                break;
            case FORM_SECURITY_TRAPDOOR_CAMERA:
                name = "暗门自拍";
                break;
            case FORM_SECURITY_TRAPDOOR_CLUATOR:
                name = "暗门计算器";
                break;
            case FORM_SECURITY_TRAPDOOR_SOFT:
                name = "暗门杀毒软件";
                break;
            case FORM_VIDEO_PLAY:
                name = "视频播放页";
                break;
            case FORM_VIP_DATE_END:
                name = "到期页";
                break;
            case FORM_LOGIN_REGISTER_BY_EMAIL:
                name = "email注册";
                break;
            case FORM_LOGIN_BY_EMAIL:
                name = "email登陆";
                break;
            case FORM_LOGIN_GUIDE:
                name = "登陆选择登陆方式第三方登陆";
                break;
            // FORM_LOGIN_VERFY_CODE gets an email-verification label here. It is a different event
            // from both FORM_VERIFY_CODE and FORM_VALIDATE_EMAIL, each of which has its own label
            // and class.
            case FORM_LOGIN_VERFY_CODE:
                name = "验证邮箱";
                break;
            case FORM_LOGIN_BIND_EMAIL:
                name = "绑定邮箱";
                break;
            case FORM_ME_HELP:
                name = "我的帮助页";
                break;
            case FORM_ME_UPDATE_EMAIL:
                name = "修改邮箱";
                break;
            case FORM_ME_UPDATE_EMAIL_VERIFY:
                name = "修改邮箱验证";
                break;
            case FORM_MOCK_ME:
                name = "伪pin码我的页面";
                break;
            case FORM_VERIFY_CODE:
                name = "验证码校验用以处理需验证的操作";
                break;
            case FORM_FUNCTION_DESCRIPT:
                name = "功能介绍";
                break;
            case FORM_CALENDAR_SURE:
                name = "计算器体验版选择页";
                break;
            case FORM_SECURITY_TURNBACK:
                name = "向下放置锁设置页面";
                break;
            case FORM_TRAPDOORLIBRARY:
                name = "暗门库";
                break;
            case FORM_VALIDATE_EMAIL:
                name = "邮箱验证";
                break;
            case FORM_HELP_CONTENT:
                name = "帮助详情";
                break;
            case FORM_CONTACT_US:
                name = "联系我们";
                break;
        }
        // Example: FORM_PIN yields "pin码页"; an Event constant added later without a case here
        // yields "".
        return name;
    }

    /**
     * The raw Class return type is the reason the rawtypes warning is suppressed. Callers receive
     * an untyped Class and must check it for null and cast or instantiate it themselves.
     */
    @SuppressWarnings("rawtypes")
    public static Class getForm(Event event){
        // Null is the result for any event with no case, so a caller that opens the returned class
        // must guard against null.
        Class klass = null;
        // Same rule as getFormName: a null event throws NullPointerException at the switch.
        switch (event){
            case FORM_ALBUM:
                klass = FormAlbum.class;
                break;
            case FORM_ALBUM_LIST:
                klass = FormAlbumList.class;
                break;
            case FORM_ALBUM_SETTING:
                klass = FormAlbumSetting.class;
                break;
            case FORM_FB_ALBUM_LIST:
                klass = FormFBAlbumList.class;
                break;
            case FORM_FLASH:
                klass = FormFlash.class;
                break;
            case FORM_GUIDE:
                klass = FormGuide.class;
                break;
            case FORM_MAIN:
                klass = FormMain.class;
                break;
            case FORM_ME:
                klass = FormMe.class;
                break;
            case FORM_ME_BUY:
                klass = FormMeBuy.class;
                break;
            case FORM_ME_CLOUD_STATE:
                klass = FormMeCloudState.class;
                break;
            // The mock-pin events resolve to the S-prefixed classes FormSMockPin0 and
            // FormSMockPin1, not to classes spelled after the event.
            case FORM_MOCK_PIN0:
                klass = FormSMockPin0.class;
                break;
            case FORM_MOCK_PIN1:
                klass = FormSMockPin1.class;
                break;
            case FORM_PHOTO_IMPORT:
                klass = FormPhotoImprot.class;
                break;
            case FORM_PIC_PREVIEW:
                klass = FormPicPreview.class;
                break;
            case FORM_PIN:
                klass = FormPin.class;
                break;
            case FORM_PIN_STEP1:
                klass = FormPinStep1.class;
                break;
            case FORM_PIN_STEP2:
                klass = FormPinStep2.class;
                break;
            case FORM_PIN_UPDATE0:
                klass = FormPinUpdate0.class;
                break;
            case FORM_PIN_UPDATE1:
                klass = FormPinUpdate1.class;
                break;
            case FORM_SECURITY:
                klass = FormSecurity.class;
                break;
            case FORM_SECUTIRY_MOCK_PIN:
                klass = FormSMockPin.class;
                break;
            case FORM_SECURITY_ALARM:
                klass = FormSAlarm.class;
                break;
            case FORM_SECURITY_RUBBISH:
                klass = FormSRubbish.class;
                break;
            case FORM_SECURITY_RUBBISH_SUPER:
                klass = FormSRubbishSuper.class;
                break;
            case FORM_SECURITY_TRAPDOOR:
                klass = FormSTrapdoor.class;
                break;
            case FORM_SECURITY_TRAPDOOR_CAMERA:
                klass = FormSTrapdoorCamera.class;
                break;
            case FORM_SECURITY_TRAPDOOR_CLUATOR:
                klass = FormSTrapdoorCluator.class;
                break;
            case FORM_SECURITY_TRAPDOOR_SOFT:
                klass = FormSTrapdoorSoft.class;
                break;
            case FORM_VIDEO_PLAY:
                klass = FormVideoPlay.class;
                break;
            case FORM_VIP_DATE_END://到期
                klass = FormVipDateEnd.class;
                break;
            case FORM_LOGIN_REGISTER_BY_EMAIL://邮箱注册
                klass = FormLoginRegisterByEmail.class;
                break;
            case FORM_LOGIN_BY_EMAIL://邮箱登陆
                klass = FormLoginByEmail.class;
                break;
            case FORM_LOGIN_GUIDE://登陆
                klass  = FormLoginGuide.class;
                break;
            // Resolves to FormLoginVerifyEmail; the similarly named FORM_VERIFY_CODE further down
            // resolves to FormVerifyCode instead.
            case FORM_LOGIN_VERFY_CODE://邮箱验证
                klass = FormLoginVerifyEmail.class;
                break;
            case FORM_LOGIN_BIND_EMAIL://绑定邮箱
                klass = FormLoginBindEmail.class;
                break;
            case FORM_ME_HELP: //帮助
                klass = FormMeHelp.class;
                break;
            case FORM_ME_UPDATE_EMAIL: //更新邮箱
                klass = FormMeUpdateEmail.class;
                break;
            case FORM_ME_UPDATE_EMAIL_VERIFY: //更新邮箱校验
                klass = FormMeUpdateEmailVerify.class;
                break;
            case FORM_MOCK_ME://伪码我的页面
                klass = FormMockMe.class;
                break;
            case FORM_VERIFY_CODE: //验证码校验用以处理需验证的操作
                klass = FormVerifyCode.class;
                break;
            case FORM_FUNCTION_DESCRIPT: //功能介绍
                klass = FormFunctionDescript.class;
                break;
            case FORM_CALENDAR_SURE: //计算器体验版选择页
                klass = FormCalendarSure.class;
                break;
            case FORM_SECURITY_TURNBACK: //向下放置锁设置页面
                klass = FormSTurnback.class;
                break;
            case FORM_TRAPDOORLIBRARY://暗门库
                klass = FormTrapdoorLibrary.class;
                break;
            //邮箱验证
            case FORM_VALIDATE_EMAIL:
                // Resolves to FormVerifityEmail, a class separate from FormLoginVerifyEmail, which
                // serves FORM_LOGIN_VERFY_CODE.
                klass = FormVerifityEmail.class;
                break;
            //联系我们
            case FORM_CONTACT_US:
                klass = FormContactUs.class;
                break;
            // The order of these last cases differs from getFormName, which has no effect because
            // switch cases are matched by value, not by position.
            case FORM_HELP_CONTENT:
                klass = FormHelpContentShow.class;
                break;
        }
        // Example: FORM_PIN returns FormPin.class, FORM_MOCK_PIN1 returns FormSMockPin1.class, and
        // an unlisted event returns null.
        return klass;
    }

}
