package com.welrador.zinny.sdk;

public final class R {
    public static final class anim {
        public static final int zinny_sdk_rotate=0x7f040002;
    }
    public static final class color {
        public static final int transparent=0x7f070000;
        public static final int translucence_black_30=0x7f070002;
        public static final int translucence_black_70=0x7f070001;
        public static final int zinny_sdk_invitation_popup_topbar_bg=0x7f07000f;
        public static final int zinny_sdk_notification_gray_bg=0x7f07000b;
        public static final int zinny_sdk_notification_gray_content_text=0x7f07000d;
        public static final int zinny_sdk_notification_gray_time_text=0x7f07000e;
        public static final int zinny_sdk_notification_gray_title_text=0x7f07000c;
        public static final int zinny_sdk_notification_white_bg=0x7f070007;
        public static final int zinny_sdk_notification_white_content_text=0x7f070009;
        public static final int zinny_sdk_notification_white_time_text=0x7f07000a;
        public static final int zinny_sdk_notification_white_title_text=0x7f070008;
        public static final int zinny_sdk_terms_agree_button_text=0x7f070005;
        public static final int zinny_sdk_terms_agree_not_text=0x7f070004;
        public static final int zinny_sdk_terms_agree_text=0x7f070003;
        public static final int zinny_sdk_terms_agree_text_kakao=0x7f070006;
    }
    public static final class drawable {
        public static final int agreement_bg=0x7f020000;
        public static final int agreement_bg_kakao=0x7f020001;
        public static final int agreement_box_01=0x7f020002;
        public static final int agreement_box_02=0x7f020003;
        public static final int agreement_btn_01=0x7f020004;
        public static final int agreement_btn_01_kakao=0x7f020005;
        public static final int agreement_btn_02=0x7f020006;
        public static final int agreement_btn_02_kakao=0x7f020007;
        public static final int agreement_btn_03=0x7f020008;
        public static final int agreement_check_icon=0x7f020009;
        public static final int agreement_check_icon_kakao=0x7f02000a;
        public static final int agreement_checkbox_01=0x7f02000b;
        public static final int agreement_checkbox_02=0x7f02000c;
        public static final int agreement_checkbox_02_kakao=0x7f02000d;
        public static final int agreement_notice_icon=0x7f02000e;
        public static final int agreement_scroll_bg=0x7f02000f;
        public static final int agreement_scrollbar=0x7f020010;
        public static final int ic_action_cancel=0x7f020013;
        public static final int ic_action_cancel_black=0x7f020014;
        public static final int ic_action_previous_item=0x7f020015;
        public static final int ic_action_previous_item_black=0x7f020016;
        public static final int loading=0x7f02002f;
        public static final int popup_coupon_inputbox=0x7f020040;
        public static final int popup_promotion_btn_check=0x7f020041;
        public static final int popup_promotion_btn_checked=0x7f020042;
        public static final int popup_promotion_btn_close=0x7f020043;
        public static final int zinny_sdk_popup_bg=0x7f020045;
        public static final int zinny_sdk_popup_bottom_bg=0x7f020046;
        public static final int zinny_sdk_popup_bottom_bg_left=0x7f020047;
        public static final int zinny_sdk_popup_bottom_bg_right=0x7f020048;
    }
    public static final class id {
        public static final int zinny_sdk_coupon_input_cancel=0x7f0d0039;
        public static final int zinny_sdk_coupon_input_submit=0x7f0d003a;
        public static final int zinny_sdk_coupon_input_text=0x7f0d0038;
        public static final int zinny_sdk_dialog_web_content=0x7f0d0041;
        public static final int zinny_sdk_dialog_web_container=0x7f0d003b;
        public static final int zinny_sdk_dialog_web_custom_container=0x7f0d0042;
        public static final int zinny_sdk_dialog_web_layout=0x7f0d0040;
        public static final int zinny_sdk_dialog_web_topbar=0x7f0d003c;
        public static final int zinny_sdk_dialog_web_topbar_back=0x7f0d003e;
        public static final int zinny_sdk_dialog_web_topbar_close=0x7f0d003f;
        public static final int zinny_sdk_dialog_web_topbar_title=0x7f0d003d;
        public static final int zinny_sdk_notification=0x7f0d0043;
        public static final int zinny_sdk_notification_content=0x7f0d0048;
        public static final int zinny_sdk_notification_icon=0x7f0d0044;
        public static final int zinny_sdk_notification_time=0x7f0d0046;
        public static final int zinny_sdk_notification_title=0x7f0d0047;
        public static final int zinny_sdk_notification_top=0x7f0d0045;
        public static final int zinny_sdk_progress_view=0x7f0d0049;
        public static final int zinny_sdk_promotion_ending_popup_cancel=0x7f0d004e;
        public static final int zinny_sdk_promotion_ending_popup_content=0x7f0d004a;
        public static final int zinny_sdk_promotion_ending_popup_image=0x7f0d004b;
        public static final int zinny_sdk_promotion_ending_popup_ok=0x7f0d004d;
        public static final int zinny_sdk_promotion_ending_popup_progress=0x7f0d004c;
        public static final int zinny_sdk_promotion_start_popup_bottom=0x7f0d0051;
        public static final int zinny_sdk_promotion_start_popup_check=0x7f0d0053;
        public static final int zinny_sdk_promotion_start_popup_check_image=0x7f0d0054;
        public static final int zinny_sdk_promotion_start_popup_close=0x7f0d0052;
        public static final int zinny_sdk_promotion_start_popup_image=0x7f0d004f;
        public static final int zinny_sdk_promotion_start_popup_progress=0x7f0d0050;
        public static final int zinny_sdk_terms_popup_all_check=0x7f0d0067;
        public static final int zinny_sdk_terms_popup_all_check_icon=0x7f0d0068;
        public static final int zinny_sdk_terms_popup_all_check_text=0x7f0d0069;
        public static final int zinny_sdk_terms_popup_bg=0x7f0d0055;
        public static final int zinny_sdk_terms_popup_confirm=0x7f0d0066;
        public static final int zinny_sdk_terms_popup_privacy_check=0x7f0d005d;
        public static final int zinny_sdk_terms_popup_privacy_check_icon=0x7f0d005e;
        public static final int zinny_sdk_terms_popup_privacy_check_text=0x7f0d005f;
        public static final int zinny_sdk_terms_popup_privacy_content=0x7f0d005c;
        public static final int zinny_sdk_terms_popup_privacy_detail=0x7f0d005b;
        public static final int zinny_sdk_terms_popup_push_night_check=0x7f0d0063;
        public static final int zinny_sdk_terms_popup_push_night_check_icon=0x7f0d0064;
        public static final int zinny_sdk_terms_popup_push_night_check_text=0x7f0d0065;
        public static final int zinny_sdk_terms_popup_push_player_check=0x7f0d0060;
        public static final int zinny_sdk_terms_popup_push_player_check_icon=0x7f0d0061;
        public static final int zinny_sdk_terms_popup_push_player_check_text=0x7f0d0062;
        public static final int zinny_sdk_terms_popup_service_check=0x7f0d0058;
        public static final int zinny_sdk_terms_popup_service_check_icon=0x7f0d0059;
        public static final int zinny_sdk_terms_popup_service_check_text=0x7f0d005a;
        public static final int zinny_sdk_terms_popup_service_content=0x7f0d0057;
        public static final int zinny_sdk_terms_popup_service_detail=0x7f0d0056;
    }
    public static final class layout {
        public static final int zinny_sdk_coupon_popup=0x7f03000f;
        public static final int zinny_sdk_dialog_web=0x7f030010;
        public static final int zinny_sdk_dialog_web_kakao=0x7f030011;
        public static final int zinny_sdk_notification=0x7f030012;
        public static final int zinny_sdk_progress=0x7f030013;
        public static final int zinny_sdk_promotion_ending_popup=0x7f030014;
        public static final int zinny_sdk_promotion_start_popup_land=0x7f030015;
        public static final int zinny_sdk_promotion_start_popup_port=0x7f030016;
        public static final int zinny_sdk_terms_popup_land=0x7f030017;
        public static final int zinny_sdk_terms_popup_port=0x7f030018;
    }
    public static final class raw {
        public static final int e001=0x7f060000;
        public static final int e001_sum_kakao=0x7f060001;
        public static final int e001_sum_nzin=0x7f060002;
        public static final int e002=0x7f060003;
        public static final int e002_sum_kakao=0x7f060004;
        public static final int e002_sum_nzin=0x7f060005;
        public static final int term=0x7f060009;
    }
    public static final class string {
        public static final int zinny_sdk_app_finish=0x7f08000b;
        public static final int zinny_sdk_app_service_status_close=0x7f080003;
        public static final int zinny_sdk_app_update_button_later=0x7f080006;
        public static final int zinny_sdk_app_update_button_now=0x7f080007;
        public static final int zinny_sdk_app_update_recommended=0x7f080005;
        public static final int zinny_sdk_app_update_required=0x7f080004;
        public static final int zinny_sdk_common_button_cancel=0x7f080001;
        public static final int zinny_sdk_common_button_detail=0x7f080002;
        public static final int zinny_sdk_common_button_ok=0x7f080000;
        public static final int zinny_sdk_coupon_error_exceed=0x7f080015;
        public static final int zinny_sdk_coupon_error_expired=0x7f080014;
        public static final int zinny_sdk_coupon_error_invalid=0x7f080011;
        public static final int zinny_sdk_coupon_error_not_owner=0x7f080016;
        public static final int zinny_sdk_coupon_error_progress=0x7f080018;
        public static final int zinny_sdk_coupon_error_server=0x7f080017;
        public static final int zinny_sdk_coupon_error_soldout=0x7f080013;
        public static final int zinny_sdk_coupon_error_used=0x7f080012;
        public static final int zinny_sdk_coupon_popup_desc=0x7f08000f;
        public static final int zinny_sdk_coupon_popup_title=0x7f08000e;
        public static final int zinny_sdk_error=0x7f080010;
        public static final int zinny_sdk_notification_time_format=0x7f080028;
        public static final int zinny_sdk_permission_denied=0x7f08002a;
        public static final int zinny_sdk_permission_denied_forever=0x7f08002b;
        public static final int zinny_sdk_permission_guide=0x7f080029;
        public static final int zinny_sdk_player_punishment=0x7f080008;
        public static final int zinny_sdk_player_punishment_date_format=0x7f08000a;
        public static final int zinny_sdk_player_punishment_forever=0x7f080009;
        public static final int zinny_sdk_promotion_error_not_exist=0x7f080019;
        public static final int zinny_sdk_promotion_starting_popup_check=0x7f08000c;
        public static final int zinny_sdk_promotion_ending_popup_title=0x7f08000d;
        public static final int zinny_sdk_promotion_url_achieved=0x7f08002d;
        public static final int zinny_sdk_promotion_url_already_achieved=0x7f08002e;
        public static final int zinny_sdk_promotion_url_ended=0x7f08002c;
        public static final int zinny_sdk_terms_detail=0x7f080020;
        public static final int zinny_sdk_terms_toast_date_format=0x7f080021;
        public static final int zinny_sdk_terms_toast_push_all_off=0x7f080023;
        public static final int zinny_sdk_terms_toast_push_all_on=0x7f080022;
        public static final int zinny_sdk_terms_toast_push_night_off=0x7f080027;
        public static final int zinny_sdk_terms_toast_push_night_on=0x7f080026;
        public static final int zinny_sdk_terms_toast_push_player_off=0x7f080025;
        public static final int zinny_sdk_terms_toast_push_player_on=0x7f080024;
        public static final int zinny_sdk_terms_agree=0x7f08001c;
        public static final int zinny_sdk_terms_agree_all=0x7f08001d;
        public static final int zinny_sdk_terms_push_night=0x7f08001f;
        public static final int zinny_sdk_terms_push_player=0x7f08001e;
        public static final int zinny_sdk_terms_service=0x7f08001a;
        public static final int zinny_sdk_terms_privacy=0x7f08001b;
        public static final int zinny_sdk_version=0x7f08002f;
    }
    public static final class xml {
        public static final int zinny_sdk_server_info=0x7f050001;
    }
}
