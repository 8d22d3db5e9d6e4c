package com.assaabloy.mobilekeys.api;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int com_mixpanel_android_fade_in = 0;
        public static int com_mixpanel_android_fade_out = 0;
        public static int com_mixpanel_android_slide_down = 0;
    }

    public static final class attr {
        private attr() {}

        public static int buttonSize = 0;
        public static int circleCrop = 0;
        public static int colorScheme = 0;
        public static int imageAspectRatio = 0;
        public static int imageAspectRatioAdjust = 0;
        public static int scopeUris = 0;
    }

    public static final class color {
        private color() {}

        public static int com_mixpanel_android_inapp_dark_translucent = 0;
        public static int com_mixpanel_android_inapp_light_gray = 0;
        public static int com_mixpanel_android_inapp_light_hardgray = 0;
        public static int com_mixpanel_android_inapp_light_softgray = 0;
        public static int com_mixpanel_android_selected = 0;
        public static int common_action_bar_splitter = 0;
        public static int common_google_signin_btn_text_dark = 0;
        public static int common_google_signin_btn_text_dark_default = 0;
        public static int common_google_signin_btn_text_dark_disabled = 0;
        public static int common_google_signin_btn_text_dark_focused = 0;
        public static int common_google_signin_btn_text_dark_pressed = 0;
        public static int common_google_signin_btn_text_light = 0;
        public static int common_google_signin_btn_text_light_default = 0;
        public static int common_google_signin_btn_text_light_disabled = 0;
        public static int common_google_signin_btn_text_light_focused = 0;
        public static int common_google_signin_btn_text_light_pressed = 0;
        public static int common_plus_signin_btn_text_dark = 0;
        public static int common_plus_signin_btn_text_dark_default = 0;
        public static int common_plus_signin_btn_text_dark_disabled = 0;
        public static int common_plus_signin_btn_text_dark_focused = 0;
        public static int common_plus_signin_btn_text_dark_pressed = 0;
        public static int common_plus_signin_btn_text_light = 0;
        public static int common_plus_signin_btn_text_light_default = 0;
        public static int common_plus_signin_btn_text_light_disabled = 0;
        public static int common_plus_signin_btn_text_light_focused = 0;
        public static int common_plus_signin_btn_text_light_pressed = 0;
    }

    public static final class drawable {
        private drawable() {}

        public static int com_mixpanel_android_arrowleft = 0;
        public static int com_mixpanel_android_arrowleft_faded = 0;
        public static int com_mixpanel_android_arrowleft_insets = 0;
        public static int com_mixpanel_android_arrowleft_states = 0;
        public static int com_mixpanel_android_arrowright = 0;
        public static int com_mixpanel_android_arrowright_faded = 0;
        public static int com_mixpanel_android_arrowright_insets = 0;
        public static int com_mixpanel_android_arrowright_states = 0;
        public static int com_mixpanel_android_checkmark = 0;
        public static int com_mixpanel_android_checkmark_states = 0;
        public static int com_mixpanel_android_choice_first_states = 0;
        public static int com_mixpanel_android_choice_last_states = 0;
        public static int com_mixpanel_android_choice_middle_states = 0;
        public static int com_mixpanel_android_close = 0;
        public static int com_mixpanel_android_close_new = 0;
        public static int com_mixpanel_android_cta_button = 0;
        public static int com_mixpanel_android_cta_button_highlight = 0;
        public static int com_mixpanel_android_ic_bell = 0;
        public static int com_mixpanel_android_ic_clipboard_checkmark = 0;
        public static int com_mixpanel_android_ic_coin = 0;
        public static int com_mixpanel_android_ic_flag = 0;
        public static int com_mixpanel_android_ic_gear = 0;
        public static int com_mixpanel_android_ic_inbox = 0;
        public static int com_mixpanel_android_ic_megaphone = 0;
        public static int com_mixpanel_android_ic_phone = 0;
        public static int com_mixpanel_android_ic_rocket = 0;
        public static int com_mixpanel_android_ic_sale_tag = 0;
        public static int com_mixpanel_android_ic_sync = 0;
        public static int com_mixpanel_android_ic_trophy = 0;
        public static int com_mixpanel_android_ic_vip = 0;
        public static int com_mixpanel_android_ic_warning = 0;
        public static int com_mixpanel_android_logo = 0;
        public static int com_mixpanel_android_mini_inapp_rounded = 0;
        public static int com_mixpanel_android_nocolor_list = 0;
        public static int com_mixpanel_android_rounded_bottom = 0;
        public static int com_mixpanel_android_rounded_bottom_selected = 0;
        public static int com_mixpanel_android_rounded_top = 0;
        public static int com_mixpanel_android_rounded_top_selected = 0;
        public static int com_mixpanel_android_square = 0;
        public static int com_mixpanel_android_square_dropshadow = 0;
        public static int com_mixpanel_android_square_nodropshadow = 0;
        public static int com_mixpanel_android_square_selected = 0;
        public static int com_mixpanel_android_text_answer_border = 0;
        public static int common_full_open_on_phone = 0;
        public static int common_google_signin_btn_icon_dark = 0;
        public static int common_google_signin_btn_icon_dark_disabled = 0;
        public static int common_google_signin_btn_icon_dark_focused = 0;
        public static int common_google_signin_btn_icon_dark_normal = 0;
        public static int common_google_signin_btn_icon_dark_pressed = 0;
        public static int common_google_signin_btn_icon_light = 0;
        public static int common_google_signin_btn_icon_light_disabled = 0;
        public static int common_google_signin_btn_icon_light_focused = 0;
        public static int common_google_signin_btn_icon_light_normal = 0;
        public static int common_google_signin_btn_icon_light_pressed = 0;
        public static int common_google_signin_btn_text_dark = 0;
        public static int common_google_signin_btn_text_dark_disabled = 0;
        public static int common_google_signin_btn_text_dark_focused = 0;
        public static int common_google_signin_btn_text_dark_normal = 0;
        public static int common_google_signin_btn_text_dark_pressed = 0;
        public static int common_google_signin_btn_text_light = 0;
        public static int common_google_signin_btn_text_light_disabled = 0;
        public static int common_google_signin_btn_text_light_focused = 0;
        public static int common_google_signin_btn_text_light_normal = 0;
        public static int common_google_signin_btn_text_light_pressed = 0;
        public static int common_ic_googleplayservices = 0;
        public static int common_plus_signin_btn_icon_dark = 0;
        public static int common_plus_signin_btn_icon_dark_disabled = 0;
        public static int common_plus_signin_btn_icon_dark_focused = 0;
        public static int common_plus_signin_btn_icon_dark_normal = 0;
        public static int common_plus_signin_btn_icon_dark_pressed = 0;
        public static int common_plus_signin_btn_icon_light = 0;
        public static int common_plus_signin_btn_icon_light_disabled = 0;
        public static int common_plus_signin_btn_icon_light_focused = 0;
        public static int common_plus_signin_btn_icon_light_normal = 0;
        public static int common_plus_signin_btn_icon_light_pressed = 0;
        public static int common_plus_signin_btn_text_dark = 0;
        public static int common_plus_signin_btn_text_dark_disabled = 0;
        public static int common_plus_signin_btn_text_dark_focused = 0;
        public static int common_plus_signin_btn_text_dark_normal = 0;
        public static int common_plus_signin_btn_text_dark_pressed = 0;
        public static int common_plus_signin_btn_text_light = 0;
        public static int common_plus_signin_btn_text_light_disabled = 0;
        public static int common_plus_signin_btn_text_light_focused = 0;
        public static int common_plus_signin_btn_text_light_normal = 0;
        public static int common_plus_signin_btn_text_light_pressed = 0;
    }

    public static final class id {
        private id() {}

        public static int adjust_height = 0;
        public static int adjust_width = 0;
        public static int auto = 0;
        public static int com_mixpanel_android_activity_survey_id = 0;
        public static int com_mixpanel_android_button_exit = 0;
        public static int com_mixpanel_android_button_exit_wrapper = 0;
        public static int com_mixpanel_android_button_next = 0;
        public static int com_mixpanel_android_button_previous = 0;
        public static int com_mixpanel_android_image_close = 0;
        public static int com_mixpanel_android_multiple_choice_answer_text = 0;
        public static int com_mixpanel_android_notification_bottom_wrapper = 0;
        public static int com_mixpanel_android_notification_button = 0;
        public static int com_mixpanel_android_notification_gradient = 0;
        public static int com_mixpanel_android_notification_image = 0;
        public static int com_mixpanel_android_notification_subtext = 0;
        public static int com_mixpanel_android_notification_title = 0;
        public static int com_mixpanel_android_progress_text = 0;
        public static int com_mixpanel_android_question_card_holder = 0;
        public static int dark = 0;
        public static int icon_only = 0;
        public static int light = 0;
        public static int none = 0;
        public static int standard = 0;
        public static int wide = 0;
    }

    public static final class integer {
        private integer() {}

        public static int google_play_services_version = 0;
    }

    public static final class layout {
        private layout() {}

        public static int com_mixpanel_android_activity_notification_full = 0;
        public static int com_mixpanel_android_activity_notification_mini = 0;
        public static int com_mixpanel_android_activity_survey = 0;
        public static int com_mixpanel_android_first_choice_answer = 0;
        public static int com_mixpanel_android_last_choice_answer = 0;
        public static int com_mixpanel_android_middle_choice_answer = 0;
        public static int com_mixpanel_android_question_card = 0;
    }

    public static final class string {
        private string() {}

        public static int auth_google_play_services_client_facebook_display_name = 0;
        public static int auth_google_play_services_client_google_display_name = 0;
        public static int com_mixpanel_android_close = 0;
        public static int com_mixpanel_android_done = 0;
        public static int com_mixpanel_android_exit = 0;
        public static int com_mixpanel_android_logo = 0;
        public static int com_mixpanel_android_next = 0;
        public static int com_mixpanel_android_no_thanks = 0;
        public static int com_mixpanel_android_notification_image = 0;
        public static int com_mixpanel_android_previous = 0;
        public static int com_mixpanel_android_sure = 0;
        public static int com_mixpanel_android_survey_prompt_dialog_message = 0;
        public static int com_mixpanel_android_survey_prompt_dialog_title = 0;
        public static int common_google_play_services_api_unavailable_text = 0;
        public static int common_google_play_services_enable_button = 0;
        public static int common_google_play_services_enable_text = 0;
        public static int common_google_play_services_enable_title = 0;
        public static int common_google_play_services_install_button = 0;
        public static int common_google_play_services_install_text_phone = 0;
        public static int common_google_play_services_install_text_tablet = 0;
        public static int common_google_play_services_install_title = 0;
        public static int common_google_play_services_invalid_account_text = 0;
        public static int common_google_play_services_invalid_account_title = 0;
        public static int common_google_play_services_network_error_text = 0;
        public static int common_google_play_services_network_error_title = 0;
        public static int common_google_play_services_notification_ticker = 0;
        public static int common_google_play_services_restricted_profile_text = 0;
        public static int common_google_play_services_restricted_profile_title = 0;
        public static int common_google_play_services_sign_in_failed_text = 0;
        public static int common_google_play_services_sign_in_failed_title = 0;
        public static int common_google_play_services_unknown_issue = 0;
        public static int common_google_play_services_unsupported_text = 0;
        public static int common_google_play_services_unsupported_title = 0;
        public static int common_google_play_services_update_button = 0;
        public static int common_google_play_services_update_text = 0;
        public static int common_google_play_services_update_title = 0;
        public static int common_google_play_services_updating_text = 0;
        public static int common_google_play_services_updating_title = 0;
        public static int common_google_play_services_wear_update_text = 0;
        public static int common_open_on_phone = 0;
        public static int common_signin_button_text = 0;
        public static int common_signin_button_text_long = 0;
        public static int networkreaderscheme = 0;
        public static int seos_hce_aid_description = 0;
        public static int seos_hce_description = 0;
    }

    public static final class style {
        private style() {}

        public static int com_mixpanel_android_SurveyActivityAnimation = 0;
        public static int com_mixpanel_android_SurveyActivityTheme = 0;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] LoadingImageView = new int[0];
        public static int LoadingImageView_circleCrop = 0;
        public static int LoadingImageView_imageAspectRatio = 1;
        public static int LoadingImageView_imageAspectRatioAdjust = 2;
        public static int[] SignInButton = new int[0];
        public static int SignInButton_buttonSize = 0;
        public static int SignInButton_colorScheme = 1;
        public static int SignInButton_scopeUris = 2;
    }

    public static final class xml {
        private xml() {}

        public static int seos_hce_service = 0;
        public static int seos_mobile_sdk_backup_rules = 0;
    }
}
