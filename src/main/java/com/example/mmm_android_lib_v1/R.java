package com.example.mmm_android_lib_v1;

public final class R {

    public static final class anim {
        public static final int reverse_anim = 2130968589;
        public static final int rotating = 2130968590;
    }

    public static final class color {
        public static final int black = 2131034113;
        public static final int color_01 = 2131034116;
        public static final int gray = 2131034114;
        public static final int light_blue = 2131034115;
        public static final int white = 2131034112;
    }

    public static final class drawable {
        public static final int back = 2130837508;
        public static final int border_radius_normal = 2130837510;
        public static final int default_head = 2130837531;
        public static final int default_list_item = 2130837532;
        public static final int delete = 2130837533;
        public static final int dot_focused = 2130837535;
        public static final int dot_normal = 2130837536;
        public static final int face = 2130837540;
        public static final int load_failed = 2130837561;
        public static final int load_succeed = 2130837562;
        public static final int loading = 2130837563;
        public static final int loading_bg = 2130837564;
        public static final int no_photo = 2130837627;
        public static final int pull_icon_big = 2130837635;
        public static final int pullup_icon_big = 2130837636;
        public static final int refresh_failed = 2130837638;
        public static final int refresh_succeed = 2130837639;
        public static final int refreshing = 2130837640;
        public static final int smile = 2130837746;
        public static final int sure = 2130837777;
        public static final int update = 2130837792;
        public static final int wheel_bg = 2130837797;
        public static final int wheel_val = 2130837798;
    }

    public static final class id {
        public static final int HorizontalSlideRelative = 2131230928;
        public static final int head_view = 2131230953;
        public static final int horizontalslide_viewpager = 2131230929;
        public static final int loading_icon = 2131230937;
        public static final int loadmore_view = 2131230935;
        public static final int loadstate_iv = 2131230939;
        public static final int loadstate_tv = 2131230938;
        public static final int mAlertDialogButton = 2131230918;
        public static final int mAlertDialogLinearLayout = 2131230919;
        public static final int mAlertDialogRelativeLayout = 2131230917;
        public static final int mAlterDialogCancelTextView = 2131230922;
        public static final int mAlterDialogMessageTextView = 2131230921;
        public static final int mAlterDialogSureTextView = 2131230923;
        public static final int mAlterDialogTitleTextView = 2131230920;
        public static final int mClassImageView = 2131230777;
        public static final int mCreatedtTextView = 2131230836;
        public static final int mCustomNavTitleTextView = 2131230925;
        public static final int mCustomSpace = 2131230930;
        public static final int mCustonLeftImageView = 2131230924;
        public static final int mErrorMsgTextView = 2131230952;
        public static final int mIdTextView = 2131230981;
        public static final int mImageView = 2131230899;
        public static final int mLinearLayout = 2131230834;
        public static final int mNameTextView = 2131230724;
        public static final int mPriceTextView = 2131230727;
        public static final int mPromptMessageFaceImageView = 2131230951;
        public static final int mPromptMessageImageView = 2131230948;
        public static final int mPromptMessageLoadingRelativeLayout = 2131230945;
        public static final int mPromptMessageProgressBar = 2131230947;
        public static final int mPromptMessageRelativeLayout = 2131230946;
        public static final int mPromptMessageTextView = 2131230949;
        public static final int mPromptRelativeLayout = 2131230950;
        public static final int mRightImageView = 2131230927;
        public static final int mRightTextView = 2131230926;
        public static final int mTextView = 2131230745;
        public static final int mTitleTextView = 2131230722;
        public static final int pull_icon = 2131230954;
        public static final int pullup_icon = 2131230936;
        public static final int refreshing_icon = 2131230955;
        public static final int state_iv = 2131230957;
        public static final int state_tv = 2131230956;
        public static final int update_progress = 2131230980;
    }

    public static final class layout {
        public static final int custom_alert_dialog = 2130903103;
        public static final int custom_navigation = 2130903104;
        public static final int horizontalslide = 2130903105;
        public static final int list_item = 2130903108;
        public static final int load_more = 2130903109;
        public static final int prompt_mesage = 2130903113;
        public static final int refresh_head = 2130903114;
        public static final int softupdate_progress = 2130903122;
    }

    public static final class string {
        public static final int desc = 2131099649;
        public static final int image_name = 2131099648;
        public static final int load_fail = 2131099659;
        public static final int load_succeed = 2131099658;
        public static final int loading = 2131099657;
        public static final int pull_to_refresh = 2131099650;
        public static final int pullup_to_load = 2131099655;
        public static final int refresh_fail = 2131099654;
        public static final int refresh_succeed = 2131099653;
        public static final int refreshing = 2131099652;
        public static final int release_to_load = 2131099656;
        public static final int release_to_refresh = 2131099651;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
