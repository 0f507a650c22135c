package com.bridania.citizen;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130968622;
        public static final int appTheme = 2130968624;
        public static final int buttonSize = 2130968661;
        public static final int buyButtonAppearance = 2130968666;
        public static final int buyButtonHeight = 2130968667;
        public static final int buyButtonText = 2130968668;
        public static final int buyButtonWidth = 2130968669;
        public static final int cameraBearing = 2130968670;
        public static final int cameraMaxZoomPreference = 2130968671;
        public static final int cameraMinZoomPreference = 2130968672;
        public static final int cameraTargetLat = 2130968673;
        public static final int cameraTargetLng = 2130968674;
        public static final int cameraTilt = 2130968675;
        public static final int cameraZoom = 2130968676;
        public static final int circleCrop = 2130968687;
        public static final int colorScheme = 2130968704;
        public static final int environment = 2130968792;
        public static final int fragmentMode = 2130968826;
        public static final int fragmentStyle = 2130968827;
        public static final int imageAspectRatio = 2130968844;
        public static final int imageAspectRatioAdjust = 2130968845;
        public static final int latLngBoundsNorthEastLatitude = 2130968859;
        public static final int latLngBoundsNorthEastLongitude = 2130968860;
        public static final int latLngBoundsSouthWestLatitude = 2130968861;
        public static final int latLngBoundsSouthWestLongitude = 2130968862;
        public static final int liteMode = 2130968929;
        public static final int mapType = 2130968932;
        public static final int maskedWalletDetailsBackground = 2130968933;
        public static final int maskedWalletDetailsButtonBackground = 2130968934;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130968935;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130968936;
        public static final int maskedWalletDetailsLogoImageType = 2130968937;
        public static final int maskedWalletDetailsLogoTextColor = 2130968938;
        public static final int maskedWalletDetailsTextAppearance = 2130968939;
        public static final int scopeUris = 2130968981;
        public static final int toolbarTextColorStyle = 2130969078;
        public static final int uiCompass = 2130969088;
        public static final int uiMapToolbar = 2130969089;
        public static final int uiRotateGestures = 2130969090;
        public static final int uiScrollGestures = 2130969091;
        public static final int uiTiltGestures = 2130969092;
        public static final int uiZoomControls = 2130969093;
        public static final int uiZoomGestures = 2130969094;
        public static final int useViewLifecycle = 2130969096;
        public static final int windowTransitionStyle = 2130969113;
        public static final int zOrderOnTop = 2130969114;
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
        public static final int wallet_bright_foreground_disabled_holo_light = 2131099920;
        public static final int wallet_bright_foreground_holo_dark = 2131099921;
        public static final int wallet_bright_foreground_holo_light = 2131099922;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131099923;
        public static final int wallet_dim_foreground_holo_dark = 2131099924;
        public static final int wallet_highlighted_text_holo_dark = 2131099925;
        public static final int wallet_highlighted_text_holo_light = 2131099926;
        public static final int wallet_hint_foreground_holo_dark = 2131099927;
        public static final int wallet_hint_foreground_holo_light = 2131099928;
        public static final int wallet_holo_blue_light = 2131099929;
        public static final int wallet_link_text_light = 2131099930;
        public static final int wallet_primary_text_holo_light = 2131099931;
        public static final int wallet_secondary_text_holo_dark = 2131099932;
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
    }

    public static final class id {
        public static final int adjust_height = 2131296290;
        public static final int adjust_width = 2131296291;
        public static final int android_pay = 2131296298;
        public static final int android_pay_dark = 2131296299;
        public static final int android_pay_light = 2131296300;
        public static final int android_pay_light_with_border = 2131296301;
        public static final int auto = 2131296404;
        public static final int book_now = 2131296419;
        public static final int button = 2131296433;
        public static final int buyButton = 2131296438;
        public static final int buy_now = 2131296439;
        public static final int buy_with = 2131296440;
        public static final int buy_with_google = 2131296441;
        public static final int center = 2131296456;
        public static final int classic = 2131296469;
        public static final int dark = 2131296518;
        public static final int donate_with = 2131296615;
        public static final int donate_with_google = 2131296616;
        public static final int google_wallet_classic = 2131296758;
        public static final int google_wallet_grayscale = 2131296759;
        public static final int google_wallet_monochrome = 2131296760;
        public static final int grayscale = 2131296765;
        public static final int holo_dark = 2131296781;
        public static final int holo_light = 2131296782;
        public static final int hybrid = 2131296787;
        public static final int icon_only = 2131296790;
        public static final int light = 2131296819;
        public static final int logo_only = 2131296855;
        public static final int match_parent = 2131296895;
        public static final int monochrome = 2131296923;
        public static final int none = 2131297006;
        public static final int normal = 2131297007;
        public static final int production = 2131297194;
        public static final int progressBar = 2131297224;
        public static final int radio = 2131297247;
        public static final int sandbox = 2131297314;
        public static final int satellite = 2131297315;
        public static final int selectionDetails = 2131297358;
        public static final int slide = 2131297411;
        public static final int standard = 2131297457;
        public static final int strict_sandbox = 2131297469;
        public static final int terrain = 2131297487;
        public static final int test = 2131297488;
        public static final int text = 2131297489;
        public static final int text1 = 2131297490;
        public static final int text2 = 2131297491;
        public static final int toolbar = 2131297562;
        public static final int wide = 2131297696;
        public static final int wrap_content = 2131297700;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361882;
    }

    public static final class string {
        public static final int app_name = 2131755367;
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
        public static final int wallet_buy_button_place_holder = 2131756498;
    }

    public static final class style {
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131820876;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131820877;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131820878;
        public static final int WalletFragmentDefaultStyle = 2131820879;
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link R.attr#toolbarTextColorStyle}
         * attribute's value can be found in the {@link #CustomWalletTheme} array.
         */
        public static final int CustomWalletTheme_toolbarTextColorStyle = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#windowTransitionStyle}
         * attribute's value can be found in the {@link #CustomWalletTheme} array.
         */
        public static final int CustomWalletTheme_windowTransitionStyle = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#ambientEnabled}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_ambientEnabled = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraBearing}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraMaxZoomPreference}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraMinZoomPreference}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraTargetLat}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLat = 4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraTargetLng}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLng = 5;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraTilt}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTilt = 6;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cameraZoom}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraZoom = 7;
        /**
         * <p>This symbol is the offset where the {@link R.attr#latLngBoundsNorthEastLatitude}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        /**
         * <p>This symbol is the offset where the {@link R.attr#latLngBoundsNorthEastLongitude}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        /**
         * <p>This symbol is the offset where the {@link R.attr#latLngBoundsSouthWestLatitude}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        /**
         * <p>This symbol is the offset where the {@link R.attr#latLngBoundsSouthWestLongitude}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        /**
         * <p>This symbol is the offset where the {@link R.attr#liteMode}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_liteMode = 12;
        /**
         * <p>This symbol is the offset where the {@link R.attr#mapType}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_mapType = 13;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiCompass}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiCompass = 14;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiMapToolbar}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiRotateGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiRotateGestures = 16;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiScrollGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiScrollGestures = 17;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiTiltGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiTiltGestures = 18;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiZoomControls}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomControls = 19;
        /**
         * <p>This symbol is the offset where the {@link R.attr#uiZoomGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomGestures = 20;
        /**
         * <p>This symbol is the offset where the {@link R.attr#useViewLifecycle}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_useViewLifecycle = 21;
        /**
         * <p>This symbol is the offset where the {@link R.attr#zOrderOnTop}
         * attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_zOrderOnTop = 22;
        /**
         * <p>This symbol is the offset where the {@link R.attr#buttonSize}
         * attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#colorScheme}
         * attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#scopeUris}
         * attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_scopeUris = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#appTheme}
         * attribute's value can be found in the {@link #WalletFragmentOptions} array.
         */
        public static final int WalletFragmentOptions_appTheme = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#environment}
         * attribute's value can be found in the {@link #WalletFragmentOptions} array.
         */
        public static final int WalletFragmentOptions_environment = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#fragmentMode}
         * attribute's value can be found in the {@link #WalletFragmentOptions} array.
         */
        public static final int WalletFragmentOptions_fragmentMode = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#fragmentStyle}
         * attribute's value can be found in the {@link #WalletFragmentOptions} array.
         */
        public static final int WalletFragmentOptions_fragmentStyle = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#buyButtonAppearance}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_buyButtonAppearance = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#buyButtonHeight}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_buyButtonHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#buyButtonText}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_buyButtonText = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#buyButtonWidth}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_buyButtonWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsBackground}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsButtonBackground}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 5;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsButtonTextAppearance}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 6;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsHeaderTextAppearance}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 7;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsLogoImageType}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 8;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsLogoTextColor}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskedWalletDetailsTextAppearance}
         * attribute's value can be found in the {@link #WalletFragmentStyle} array.
         */
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 10;
        public static final int[] CustomWalletTheme = {2130969078, 2130969113};
        public static final int[] LoadingImageView = {2130968687, 2130968844, 2130968845};
        public static final int[] MapAttrs = {2130968622, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968859, 2130968860, 2130968861, 2130968862, 2130968929, 2130968932, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969096, 2130969114};
        public static final int[] SignInButton = {2130968661, 2130968704, 2130968981};
        public static final int[] WalletFragmentOptions = {2130968624, 2130968792, 2130968826, 2130968827};
        public static final int[] WalletFragmentStyle = {2130968666, 2130968667, 2130968668, 2130968669, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939};
    }
}
