package org.sytalia.misocamera;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int camera_c3=0x7f020001;
        public static final int dodetect=0x7f020002;
        public static final int ico_about=0x7f020003;
        public static final int ico_camera=0x7f020004;
        public static final int ico_daily=0x7f020005;
        public static final int ico_export=0x7f020006;
        public static final int ico_gall=0x7f020007;
        public static final int ico_q=0x7f020008;
        public static final int ico_save=0x7f020009;
        public static final int loading_kor=0x7f02000a;
        public static final int saveas=0x7f02000b;
        public static final int vincentvangauguinstudio=0x7f02000c;
    }
    public static final class id {
        public static final int BANNER=0x7f040000;
        public static final int IAB_BANNER=0x7f040002;
        public static final int IAB_LEADERBOARD=0x7f040003;
        public static final int IAB_MRECT=0x7f040001;
        public static final int about=0x7f04001d;
        public static final int adLayout=0x7f04001e;
        public static final int adView=0x7f04001f;
        public static final int bar=0x7f040015;
        public static final int detected=0x7f040009;
        public static final int file_search_filecount=0x7f04000e;
        public static final int file_search_grid=0x7f04000c;
        public static final int file_search_loading_menu=0x7f04000d;
        public static final int file_search_prevew_cancel=0x7f040013;
        public static final int file_search_prevew_select=0x7f040012;
        public static final int file_search_preview_image=0x7f040011;
        public static final int file_search_preview_menu=0x7f040010;
        public static final int file_search_progressbar=0x7f04000f;
        public static final int help=0x7f04001c;
        public static final int image_view=0x7f040007;
        public static final int img_loading=0x7f040014;
        public static final int linearLayout1=0x7f040008;
        public static final int logo=0x7f040017;
        public static final int mainlayout=0x7f040016;
        public static final int selectpicture=0x7f04001a;
        public static final int surface_view=0x7f040005;
        public static final int takenPic=0x7f040006;
        public static final int takepicture=0x7f040019;
        public static final int textView1=0x7f040004;
        public static final int training=0x7f04001b;
        public static final int warning=0x7f040018;
        public static final int web_view_example_activity_pb_progress=0x7f04000a;
        public static final int web_view_example_activity_wv_browser=0x7f04000b;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int help=0x7f030001;
        public static final int imageselect=0x7f030002;
        public static final int main=0x7f030003;
        public static final int mainlayout=0x7f030004;
        public static final int process=0x7f030005;
    }
    public static final class string {
        public static final int about=0x7f050007;
        public static final int app_name=0x7f050001;
        public static final int cancel=0x7f05000d;
        public static final int confirm=0x7f05000a;
        public static final int confirm_quit=0x7f05000b;
        public static final int decomp=0x7f05000e;
        public static final int download=0x7f050008;
        public static final int export=0x7f050011;
        public static final int from_album=0x7f050004;
        public static final int from_camera=0x7f050003;
        public static final int grade_a=0x7f050014;
        public static final int grade_b=0x7f050015;
        public static final int grade_c=0x7f050016;
        public static final int grade_d=0x7f050017;
        public static final int grade_e=0x7f050018;
        public static final int grade_f=0x7f050019;
        public static final int grade_fail=0x7f05001a;
        public static final int hello=0x7f050000;
        public static final int help=0x7f050006;
        public static final int negative=0x7f05000c;
        public static final int point=0x7f050013;
        public static final int recon=0x7f05000f;
        public static final int save=0x7f050010;
        public static final int savecomp=0x7f050012;
        public static final int see_later=0x7f050009;
        public static final int smile_training=0x7f050005;
        public static final int warning=0x7f050002;
    }
    public static final class styleable {
        public static final int[] com_google_ads_AdView = { 0x7f010000, 0x7f010001 };
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
    }
}
