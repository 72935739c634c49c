package com.global.ads.outside;

public final class R {
    public static final class raw {
        public static final int keep = 2131755029;
        public static final int ksad_coupon_status_2_anim = 2131755030;
        public static final int ksad_coupon_status_5_anim = 2131755031;
        public static final int ksad_detail_center_like_anim_new_ui = 2131755032;
        public static final int ksad_detail_comment_like_anim_2 = 2131755033;
        public static final int ksad_detail_comment_unlike_anim_2 = 2131755034;
        public static final int ksad_detail_guider_slide_left = 2131755035;
        public static final int ksad_detail_guider_slide_up_new = 2131755036;
        public static final int ksad_detail_loading_amin_bottom = 2131755037;
        public static final int ksad_detail_loading_amin_new = 2131755038;
        public static final int ksad_detail_right_button_like_anim_2 = 2131755039;
        public static final int ksad_detail_right_button_unlike_anim_2 = 2131755040;
        public static final int ksad_page_loading_light_anim = 2131755041;
        public static final int kwaiplayer_fragment_shader = 2131755042;
        public static final int kwaiplayer_vertex_shader = 2131755043;
        public static final int ost_memory_optimize;
        public static final int ost_optimize_finish;
        public static final int ost_uninstall;
        public static final int ost_uninstall_finish;
        public static final int ots_power_scan = 2131755027;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            ost_memory_optimize = 2131755023;
            ost_optimize_finish = 2131755024;
            ost_uninstall = 2131755025;
            ost_uninstall_finish = 2131755026;
        }
    }

    public static final class xml {
        public static final int appsflyer_backup_rules = 2132017152;
        public static final int bd_file_paths = 2132017163;
        public static final int gdt_file_path = 2132017164;
        public static final int hmov_auth = 2132017154;
        public static final int hmov_sync = 2132017155;
        public static final int hmov_widget = 2132017156;
        public static final int network_security_config = 2132017157;
        public static final int standalone_badge = 2132017158;
        public static final int standalone_badge_gravity_bottom_end = 2132017159;
        public static final int standalone_badge_gravity_bottom_start = 2132017160;
        public static final int standalone_badge_gravity_top_start = 2132017161;
        public static final int standalone_badge_offset = 2132017162;
        public static final int tt_file_paths = 2132017169;
        public static final int ksad_file_paths = 2132017166;
        public static final int ksad_wallpaper = 2132017167;
        public static final int mb_provider_paths = 2132017168;
    }
}
