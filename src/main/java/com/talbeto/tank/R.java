package com.talbeto.tank;

public final class R {

    public static final class attr {
        public static final int offset = 2130771973;
        public static final int progressIndicator = 2130771968;
        public static final int textAlign = 2130771972;
        public static final int textColor = 2130771970;
        public static final int textSize = 2130771969;
        public static final int textStyle = 2130771971;
    }

    public static final class color {
        public static final int color_333 = 2131099648;
        public static final int color_666 = 2131099649;
        public static final int color_999 = 2131099650;
        public static final int color_fff = 2131099651;
        public static final int color_transparent = 2131099652;
        public static final int color_transparent_55 = 2131099653;
    }

    public static final class dimen {
        public static final int px_1 = 2131165184;
        public static final int px_10 = 2131165185;
        public static final int px_100 = 2131165186;
        public static final int px_110 = 2131165187;
        public static final int px_120 = 2131165188;
        public static final int px_2 = 2131165189;
        public static final int px_20 = 2131165190;
        public static final int px_40 = 2131165191;
        public static final int px_60 = 2131165192;
        public static final int px_80 = 2131165193;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int bdp_btn_selector2 = 2130837506;
        public static final int icontank = 2130837507;
        public static final int logo = 2130837508;
        public static final int progress_bg = 2130837509;
        public static final int progressbar = 2130837510;
        public static final int progressbar_bar = 2130837511;
        public static final int progressbar_bg = 2130837512;
        public static final int progressbar_pattern = 2130837513;
    }

    public static final class id {
        public static final int LinearLayout1 = 2131296262;
        public static final int TextView01 = 2131296266;
        public static final int TextView02 = 2131296268;
        public static final int TextView03 = 2131296267;
        public static final int bold = 2131296256;
        public static final int center = 2131296259;
        public static final int imei_id = 2131296263;
        public static final int italic = 2131296257;
        public static final int iv_icon = 2131296277;
        public static final int iv_logo = 2131296274;
        public static final int left = 2131296260;
        public static final int ll_text = 2131296280;
        public static final int merchant_id = 2131296264;
        public static final int normal = 2131296258;
        public static final int pBar = 2131296279;
        public static final int pattern = 2131296284;
        public static final int pb_circle = 2131296275;
        public static final int pb_download = 2131296271;
        public static final int progress = 2131296283;
        public static final int progress_message = 2131296282;
        public static final int progress_view = 2131296281;
        public static final int register = 2131296265;
        public static final int right = 2131296261;
        public static final int rl_progress = 2131296270;
        public static final int tvProcess = 2131296278;
        public static final int tv_login_error = 2131296273;
        public static final int tv_progress = 2131296272;
        public static final int u3d_layout = 2131296269;
        public static final int webView = 2131296276;
    }

    public static final class layout {
        public static final int activity_box_register = 2130968576;
        public static final int activity_main = 2130968577;
        public static final int activity_webview = 2130968578;
        public static final int layout_update_notify = 2130968579;
        public static final int progress_view = 2130968580;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int login_bg = 2130903041;
        public static final int login_bg1 = 2130903042;
        public static final int netload_01 = 2130903043;
        public static final int netload_02 = 2130903044;
        public static final int netload_03 = 2130903045;
        public static final int netload_04 = 2130903046;
        public static final int netload_05 = 2130903047;
        public static final int netload_06 = 2130903048;
        public static final int netload_07 = 2130903049;
        public static final int netload_08 = 2130903050;
        public static final int netload_09 = 2130903051;
        public static final int netload_10 = 2130903052;
        public static final int netload_11 = 2130903053;
        public static final int netload_12 = 2130903054;
    }

    public static final class string {
        public static final int ACTION_PACKAGE_REPLACED = 2131230720;
        public static final int ChannelId = 2131230721;
        public static final int TA_APPKEY = 2131230722;
        public static final int already_register = 2131230723;
        public static final int already_uninstall = 2131230724;
        public static final int app_name = 2131230725;
        public static final int b_register_box = 2131230726;
        public static final int b_register_error_1 = 2131230727;
        public static final int b_register_error_2 = 2131230728;
        public static final int b_register_ok = 2131230729;
        public static final int box_close = 2131230730;
        public static final int cancel = 2131230731;
        public static final int contact_us = 2131230732;
        public static final int delete_apk_success = 2131230733;
        public static final int dialog_exception = 2131230734;
        public static final int dialog_expire = 2131230735;
        public static final int dialog_level = 2131230736;
        public static final int dialog_login_fail = 2131230737;
        public static final int dialog_notice = 2131230738;
        public static final int dialog_payFail = 2131230739;
        public static final int download_apk_tip = 2131230740;
        public static final int download_fail = 2131230741;
        public static final int download_percent = 2131230742;
        public static final int hold_on = 2131230743;
        public static final int load_unity_error = 2131230744;
        public static final int net_speed_low = 2131230745;
        public static final int network_connected = 2131230746;
        public static final int network_exception = 2131230747;
        public static final int network_is_not_present = 2131230748;
        public static final int new_version = 2131230749;
        public static final int new_version_tip = 2131230750;
        public static final int no_network = 2131230751;
        public static final int orderDesc = 2131230752;
        public static final int orderSource = 2131230753;
        public static final int pay_fail = 2131230754;
        public static final int pay_game = 2131230755;
        public static final int pay_success = 2131230756;
        public static final int propType = 2131230757;
        public static final int re_connect = 2131230758;
        public static final int re_dialog_title = 2131230759;
        public static final int re_login = 2131230760;
        public static final int register_ok_1 = 2131230761;
        public static final int register_ok_2 = 2131230762;
        public static final int register_tip_1 = 2131230763;
        public static final int register_tip_2 = 2131230764;
        public static final int register_user_id = 2131230765;
        public static final int shafa_AppKey = 2131230766;
        public static final int shafa_AppSecret = 2131230767;
        public static final int sure = 2131230768;
        public static final int whether_pay = 2131230769;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131034112;
        public static final int Widget = 2131034113;
        public static final int Widget_ProgressBar = 2131034114;
        public static final int Widget_ProgressBar_RegularProgressBar = 2131034115;
        public static final int dialog = 2131034116;
    }

    public static final class styleable {
        public static final int[] SaundProgressBar = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
        public static final int SaundProgressBar_offset = 5;
        public static final int SaundProgressBar_progressIndicator = 0;
        public static final int SaundProgressBar_textAlign = 4;
        public static final int SaundProgressBar_textColor = 2;
        public static final int SaundProgressBar_textSize = 1;
        public static final int SaundProgressBar_textStyle = 3;
    }
}
