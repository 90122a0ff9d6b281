package com.dalmeno.magiccamera;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int aqua=0x7f020000;
        public static final int back=0x7f020001;
        public static final int black_board=0x7f020002;
        public static final int bw=0x7f020003;
        public static final int camera_switch=0x7f020004;
        public static final int color=0x7f020005;
        public static final int delete_file=0x7f020006;
        public static final int dig1=0x7f020007;
        public static final int dig10=0x7f020008;
        public static final int dig2=0x7f020009;
        public static final int dig3=0x7f02000a;
        public static final int dig4=0x7f02000b;
        public static final int dig5=0x7f02000c;
        public static final int dig6=0x7f02000d;
        public static final int dig7=0x7f02000e;
        public static final int dig8=0x7f02000f;
        public static final int dig9=0x7f020010;
        public static final int explanation01=0x7f020011;
        public static final int explanation_camera_effect=0x7f020012;
        public static final int explanation_camera_setting=0x7f020013;
        public static final int explanation_looking=0x7f020014;
        public static final int explanation_share=0x7f020015;
        public static final int heighten=0x7f020016;
        public static final int high=0x7f020017;
        public static final int intro=0x7f020018;
        public static final int l_wave=0x7f020019;
        public static final int left=0x7f02001a;
        public static final int level_concave_lens=0x7f02001b;
        public static final int level_convex=0x7f02001c;
        public static final int light=0x7f02001d;
        public static final int light_off=0x7f02001e;
        public static final int low=0x7f02001f;
        public static final int magic_camera_icon=0x7f020020;
        public static final int mirror_down=0x7f020021;
        public static final int mirror_left=0x7f020022;
        public static final int mirror_right=0x7f020023;
        public static final int mirror_three_level=0x7f020024;
        public static final int mirror_three_vertical=0x7f020025;
        public static final int mirror_up=0x7f020026;
        public static final int mono=0x7f020027;
        public static final int mosaic=0x7f020028;
        public static final int negative=0x7f020029;
        public static final int next=0x7f02002a;
        public static final int no_filter=0x7f02002b;
        public static final int normal=0x7f02002c;
        public static final int painting=0x7f02002d;
        public static final int posterize=0x7f02002e;
        public static final int prev=0x7f02002f;
        public static final int return_shooting=0x7f020030;
        public static final int right=0x7f020031;
        public static final int save=0x7f020032;
        public static final int search_photo=0x7f020033;
        public static final int sec10=0x7f020034;
        public static final int sec2=0x7f020035;
        public static final int sec5=0x7f020036;
        public static final int selectphoto=0x7f020037;
        public static final int sepia=0x7f020038;
        public static final int setting=0x7f020039;
        public static final int share_file=0x7f02003a;
        public static final int shock_off=0x7f02003b;
        public static final int shock_on=0x7f02003c;
        public static final int shooting=0x7f02003d;
        public static final int skip=0x7f02003e;
        public static final int solarize=0x7f02003f;
        public static final int sound_off=0x7f020040;
        public static final int sound_on=0x7f020041;
        public static final int time_off=0x7f020042;
        public static final int touch=0x7f020043;
        public static final int v_wave=0x7f020044;
        public static final int vertical_concave_lens=0x7f020045;
        public static final int vertical_convex=0x7f020046;
        public static final int white_board=0x7f020047;
        public static final int widen=0x7f020048;
    }
    public static final class id {
        public static final int AdLayout=0x7f080002;
        public static final int DrawLayout=0x7f080001;
        public static final int imageButton_back=0x7f080005;
        public static final int imageButton_deleteFile=0x7f080006;
        public static final int imageButton_next=0x7f080009;
        public static final int imageButton_previous=0x7f080008;
        public static final int imageButton_shareFile=0x7f080007;
        public static final int linearLayout_button=0x7f080004;
        public static final int linearLayout_seek=0x7f08000a;
        public static final int menu_settings=0x7f08000c;
        public static final int preview=0x7f080000;
        public static final int seekBar_picture=0x7f08000b;
        public static final int webView_main=0x7f080003;
    }
    public static final class layout {
        public static final int activity_magic_camera=0x7f030000;
        public static final int showpicture=0x7f030001;
    }
    public static final class menu {
        public static final int activity_magic_camera=0x7f070000;
    }
    public static final class raw {
        public static final int cameraclick=0x7f040000;
        public static final int click=0x7f040001;
        public static final int deleteme=0x7f040002;
        public static final int rotate2=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int aqua=0x7f050022;
        public static final int blackboard=0x7f050023;
        public static final int camera_back=0x7f050013;
        public static final int camera_front=0x7f050012;
        public static final int camera_one=0x7f050011;
        public static final int cancel=0x7f05001f;
        public static final int deleteConfirm=0x7f05000e;
        public static final int error_camera=0x7f05000c;
        public static final int error_file=0x7f05000b;
        public static final int error_savefile=0x7f05002f;
        public static final int exitMessage=0x7f05001d;
        public static final int file_path=0x7f050008;
        public static final int flash_disable=0x7f050016;
        public static final int flash_off=0x7f050015;
        public static final int flash_on=0x7f050014;
        public static final int hello_world=0x7f050001;
        public static final int intro_msg=0x7f050004;
        public static final int menu_settings=0x7f050002;
        public static final int mono=0x7f050024;
        public static final int negative=0x7f050025;
        public static final int no_file=0x7f05000a;
        public static final int no_filter=0x7f050020;
        public static final int no_memory_card=0x7f050009;
        public static final int no_timer=0x7f05002a;
        public static final int ok=0x7f05001e;
        public static final int open_camera_fail=0x7f050010;
        public static final int open_file=0x7f05000f;
        public static final int posterize=0x7f050026;
        public static final int resizebg=0x7f050030;
        public static final int resolution_high=0x7f050019;
        public static final int resolution_low=0x7f05001a;
        public static final int saved=0x7f05000d;
        public static final int savefile=0x7f05002e;
        public static final int sec10=0x7f05002d;
        public static final int sec2=0x7f05002b;
        public static final int sec5=0x7f05002c;
        public static final int sepia=0x7f050027;
        public static final int set_filter_fail=0x7f050021;
        public static final int share_choose=0x7f050007;
        public static final int share_title=0x7f050006;
        public static final int showIntro=0x7f050005;
        public static final int solarize=0x7f050028;
        public static final int sound_off=0x7f050018;
        public static final int sound_on=0x7f050017;
        public static final int title_activity_magic_camera=0x7f050003;
        public static final int vibrate_off=0x7f05001c;
        public static final int vibrate_on=0x7f05001b;
        public static final int whiteboard=0x7f050029;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
