package com.google.android.gms.ads;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772256;
        public static final int colorScheme = 2130772257;
        public static final int scopeUris = 2130772258;
        public static final int adSize = 2130772016;
        public static final int adSizes = 2130772017;
        public static final int adUnitId = 2130772018;
        public static final int imageAspectRatioAdjust = 2130772190;
        public static final int imageAspectRatio = 2130772191;
        public static final int circleCrop = 2130772192;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131689524;
        public static final int common_google_signin_btn_text_dark = 2131689643;
        public static final int common_google_signin_btn_text_dark_default = 2131689525;
        public static final int common_google_signin_btn_text_dark_disabled = 2131689526;
        public static final int common_google_signin_btn_text_dark_focused = 2131689527;
        public static final int common_google_signin_btn_text_dark_pressed = 2131689528;
        public static final int common_google_signin_btn_text_light = 2131689644;
        public static final int common_google_signin_btn_text_light_default = 2131689529;
        public static final int common_google_signin_btn_text_light_disabled = 2131689530;
        public static final int common_google_signin_btn_text_light_focused = 2131689531;
        public static final int common_google_signin_btn_text_light_pressed = 2131689532;
        public static final int common_plus_signin_btn_text_dark = 2131689645;
        public static final int common_plus_signin_btn_text_dark_default = 2131689533;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131689534;
        public static final int common_plus_signin_btn_text_dark_focused = 2131689535;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131689536;
        public static final int common_plus_signin_btn_text_light = 2131689646;
        public static final int common_plus_signin_btn_text_light_default = 2131689537;
        public static final int common_plus_signin_btn_text_light_disabled = 2131689538;
        public static final int common_plus_signin_btn_text_light_focused = 2131689539;
        public static final int common_plus_signin_btn_text_light_pressed = 2131689540;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837678;
        public static final int common_google_signin_btn_icon_dark = 2130837679;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837680;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837681;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837682;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837683;
        public static final int common_google_signin_btn_icon_light = 2130837684;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837685;
        public static final int common_google_signin_btn_icon_light_focused = 2130837686;
        public static final int common_google_signin_btn_icon_light_normal = 2130837687;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837688;
        public static final int common_google_signin_btn_text_dark = 2130837689;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837690;
        public static final int common_google_signin_btn_text_dark_focused = 2130837691;
        public static final int common_google_signin_btn_text_dark_normal = 2130837692;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837693;
        public static final int common_google_signin_btn_text_light = 2130837694;
        public static final int common_google_signin_btn_text_light_disabled = 2130837695;
        public static final int common_google_signin_btn_text_light_focused = 2130837696;
        public static final int common_google_signin_btn_text_light_normal = 2130837697;
        public static final int common_google_signin_btn_text_light_pressed = 2130837698;
        public static final int common_ic_googleplayservices = 2130837699;
        public static final int common_plus_signin_btn_icon_dark = 2130837700;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837701;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837702;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837703;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837704;
        public static final int common_plus_signin_btn_icon_light = 2130837705;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837706;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837707;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837708;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837709;
        public static final int common_plus_signin_btn_text_dark = 2130837710;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837711;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837712;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837713;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837714;
        public static final int common_plus_signin_btn_text_light = 2130837715;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837716;
        public static final int common_plus_signin_btn_text_light_focused = 2130837717;
        public static final int common_plus_signin_btn_text_light_normal = 2130837718;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837719;
    }

    public static final class id {
        public static final int none = 2131755024;
        public static final int normal = 2131755020;
        public static final int adjust_height = 2131755059;
        public static final int adjust_width = 2131755060;
        public static final int icon_only = 2131755069;
        public static final int standard = 2131755070;
        public static final int wide = 2131755071;
        public static final int auto = 2131755072;
        public static final int dark = 2131755073;
        public static final int light = 2131755074;
        public static final int wrap_content = 2131755034;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623946;
    }

    public static final class layout {
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165184;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131231232;
        public static final int auth_google_play_services_client_google_display_name = 2131231233;
        public static final int common_google_play_services_api_unavailable_text = 2131230755;
        public static final int common_google_play_services_enable_button = 2131230756;
        public static final int common_google_play_services_enable_text = 2131230757;
        public static final int common_google_play_services_enable_title = 2131230758;
        public static final int common_google_play_services_install_button = 2131230759;
        public static final int common_google_play_services_install_text_phone = 2131230760;
        public static final int common_google_play_services_install_text_tablet = 2131230761;
        public static final int common_google_play_services_install_title = 2131230762;
        public static final int common_google_play_services_invalid_account_text = 2131230763;
        public static final int common_google_play_services_invalid_account_title = 2131230764;
        public static final int common_google_play_services_network_error_text = 2131230765;
        public static final int common_google_play_services_network_error_title = 2131230766;
        public static final int common_google_play_services_notification_ticker = 2131230767;
        public static final int common_google_play_services_restricted_profile_text = 2131230768;
        public static final int common_google_play_services_restricted_profile_title = 2131230769;
        public static final int common_google_play_services_sign_in_failed_text = 2131230770;
        public static final int common_google_play_services_sign_in_failed_title = 2131230771;
        public static final int common_google_play_services_unknown_issue = 2131230772;
        public static final int common_google_play_services_unsupported_text = 2131230773;
        public static final int common_google_play_services_unsupported_title = 2131230774;
        public static final int common_google_play_services_update_button = 2131230775;
        public static final int common_google_play_services_update_text = 2131230776;
        public static final int common_google_play_services_update_title = 2131230777;
        public static final int common_google_play_services_updating_text = 2131230778;
        public static final int common_google_play_services_updating_title = 2131230779;
        public static final int common_google_play_services_wear_update_text = 2131230780;
        public static final int common_open_on_phone = 2131230781;
        public static final int common_signin_button_text = 2131230782;
        public static final int common_signin_button_text_long = 2131230783;
        public static final int accept = 2131231226;
        public static final int create_calendar_message = 2131231241;
        public static final int create_calendar_title = 2131231242;
        public static final int decline = 2131231244;
        public static final int store_picture_message = 2131231285;
        public static final int store_picture_title = 2131231286;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558687;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
