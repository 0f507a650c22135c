package net.pelvevik.androidcolocator.lib;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130968661;
        public static final int circleCrop = 2130968687;
        public static final int colorScheme = 2130968704;
        public static final int font = 2130968815;
        public static final int fontProviderAuthority = 2130968817;
        public static final int fontProviderCerts = 2130968818;
        public static final int fontProviderFetchStrategy = 2130968819;
        public static final int fontProviderFetchTimeout = 2130968820;
        public static final int fontProviderPackage = 2130968821;
        public static final int fontProviderQuery = 2130968822;
        public static final int fontStyle = 2130968823;
        public static final int fontWeight = 2130968824;
        public static final int imageAspectRatio = 2130968844;
        public static final int imageAspectRatioAdjust = 2130968845;
        public static final int scopeUris = 2130968981;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034261;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099717;
        public static final int common_google_signin_btn_text_dark_default = 2131099718;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099719;
        public static final int common_google_signin_btn_text_dark_focused = 2131099720;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099721;
        public static final int common_google_signin_btn_text_light = 2131099722;
        public static final int common_google_signin_btn_text_light_default = 2131099723;
        public static final int common_google_signin_btn_text_light_disabled = 2131099724;
        public static final int common_google_signin_btn_text_light_focused = 2131099725;
        public static final int common_google_signin_btn_text_light_pressed = 2131099726;
        public static final int common_google_signin_btn_tint = 2131099727;
        public static final int notification_action_color_filter = 2131099843;
        public static final int notification_icon_bg_color = 2131099844;
        public static final int notification_material_background_media_default_color = 2131099846;
        public static final int primary_text_default_material_dark = 2131099877;
        public static final int ripple_material_light = 2131099891;
        public static final int secondary_text_default_material_dark = 2131099894;
        public static final int secondary_text_default_material_light = 2131099895;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165281;
        public static final int compat_button_inset_vertical_material = 2131165282;
        public static final int compat_button_padding_horizontal_material = 2131165283;
        public static final int compat_button_padding_vertical_material = 2131165284;
        public static final int compat_control_corner_material = 2131165285;
        public static final int notification_action_icon_size = 2131165377;
        public static final int notification_action_text_size = 2131165378;
        public static final int notification_big_circle_margin = 2131165379;
        public static final int notification_content_margin_start = 2131165380;
        public static final int notification_large_icon_height = 2131165381;
        public static final int notification_large_icon_width = 2131165382;
        public static final int notification_main_column_padding_top = 2131165383;
        public static final int notification_media_narrow_margin = 2131165384;
        public static final int notification_right_icon_size = 2131165385;
        public static final int notification_right_side_padding_top = 2131165386;
        public static final int notification_small_icon_background_padding = 2131165387;
        public static final int notification_small_icon_size_as_large = 2131165388;
        public static final int notification_subtext_size = 2131165389;
        public static final int notification_top_pad = 2131165390;
        public static final int notification_top_pad_large_text = 2131165391;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230900;
        public static final int common_google_signin_btn_icon_dark = 2131230901;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230902;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230903;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230904;
        public static final int common_google_signin_btn_icon_disabled = 2131230905;
        public static final int common_google_signin_btn_icon_light = 2131230906;
        public static final int common_google_signin_btn_icon_light_focused = 2131230907;
        public static final int common_google_signin_btn_icon_light_normal = 2131230908;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230909;
        public static final int common_google_signin_btn_text_dark = 2131230910;
        public static final int common_google_signin_btn_text_dark_focused = 2131230911;
        public static final int common_google_signin_btn_text_dark_normal = 2131230912;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230913;
        public static final int common_google_signin_btn_text_disabled = 2131230914;
        public static final int common_google_signin_btn_text_light = 2131230915;
        public static final int common_google_signin_btn_text_light_focused = 2131230916;
        public static final int common_google_signin_btn_text_light_normal = 2131230917;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230918;
        public static final int googleg_disabled_color_18 = 2131230995;
        public static final int googleg_standard_color_18 = 2131230996;
        public static final int ic_launcher = 2131231008;
        public static final int notification_action_background = 2131231100;
        public static final int notification_bg = 2131231102;
        public static final int notification_bg_low = 2131231103;
        public static final int notification_bg_low_normal = 2131231104;
        public static final int notification_bg_low_pressed = 2131231105;
        public static final int notification_bg_normal = 2131231106;
        public static final int notification_bg_normal_pressed = 2131231107;
        public static final int notification_icon_background = 2131231110;
        public static final int notification_template_icon_bg = 2131231117;
        public static final int notification_template_icon_low_bg = 2131231118;
        public static final int notification_tile_bg = 2131231119;
        public static final int notify_panel_notification_icon_bg = 2131231122;
    }

    public static final class id {
        public static final int action0 = 2131296268;
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296285;
        public static final int actions = 2131296286;
        public static final int adjust_height = 2131296290;
        public static final int adjust_width = 2131296291;
        public static final int async = 2131296403;
        public static final int auto = 2131296404;
        public static final int blocking = 2131296415;
        public static final int cancel_action = 2131296451;
        public static final int chronometer = 2131296466;
        public static final int dark = 2131296518;
        public static final int end_padder = 2131296628;
        public static final int forever = 2131296742;
        public static final int icon = 2131296788;
        public static final int icon_group = 2131296789;
        public static final int icon_only = 2131296790;
        public static final int info = 2131296795;
        public static final int italic = 2131296799;
        public static final int light = 2131296819;
        public static final int line1 = 2131296821;
        public static final int line3 = 2131296822;
        public static final int media_actions = 2131296896;
        public static final int none = 2131297006;
        public static final int normal = 2131297007;
        public static final int notification_background = 2131297008;
        public static final int notification_main_column = 2131297013;
        public static final int notification_main_column_container = 2131297014;
        public static final int right_icon = 2131297291;
        public static final int right_side = 2131297292;
        public static final int standard = 2131297457;
        public static final int status_bar_latest_event_content = 2131297464;
        public static final int text = 2131297489;
        public static final int text2 = 2131297491;
        public static final int time = 2131297499;
        public static final int title = 2131297555;
        public static final int wide = 2131297696;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361868;
        public static final int google_play_services_version = 2131361882;
        public static final int status_bar_notification_info_maxnum = 2131361888;
    }

    public static final class layout {
        public static final int notification_action = 2131427537;
        public static final int notification_action_tombstone = 2131427538;
        public static final int notification_media_action = 2131427541;
        public static final int notification_media_cancel_action = 2131427542;
        public static final int notification_template_big_media = 2131427543;
        public static final int notification_template_big_media_custom = 2131427544;
        public static final int notification_template_big_media_narrow = 2131427545;
        public static final int notification_template_big_media_narrow_custom = 2131427546;
        public static final int notification_template_custom_big = 2131427547;
        public static final int notification_template_icon_group = 2131427548;
        public static final int notification_template_lines_media = 2131427549;
        public static final int notification_template_media = 2131427550;
        public static final int notification_template_media_custom = 2131427551;
        public static final int notification_template_part_chronometer = 2131427552;
        public static final int notification_template_part_time = 2131427553;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755601;
        public static final int common_google_play_services_enable_text = 2131755602;
        public static final int common_google_play_services_enable_title = 2131755603;
        public static final int common_google_play_services_install_button = 2131755604;
        public static final int common_google_play_services_install_text = 2131755605;
        public static final int common_google_play_services_install_title = 2131755606;
        public static final int common_google_play_services_notification_ticker = 2131755607;
        public static final int common_google_play_services_unknown_issue = 2131755608;
        public static final int common_google_play_services_unsupported_text = 2131755609;
        public static final int common_google_play_services_update_button = 2131755610;
        public static final int common_google_play_services_update_text = 2131755611;
        public static final int common_google_play_services_update_title = 2131755612;
        public static final int common_google_play_services_updating_text = 2131755613;
        public static final int common_google_play_services_wear_update_text = 2131755614;
        public static final int common_open_on_phone = 2131755615;
        public static final int common_signin_button_text = 2131755616;
        public static final int common_signin_button_text_long = 2131755617;
        public static final int status_bar_notification_info_overflow = 2131756391;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820819;
        public static final int TextAppearance_Compat_Notification_Info = 2131820820;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820821;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820822;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820823;
        public static final int TextAppearance_Compat_Notification_Media = 2131820824;
        public static final int TextAppearance_Compat_Notification_Time = 2131820825;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820826;
        public static final int TextAppearance_Compat_Notification_Title = 2131820827;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820828;
        public static final int Widget_Compat_NotificationActionContainer = 2131820952;
        public static final int Widget_Compat_NotificationActionText = 2131820953;
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = {R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
