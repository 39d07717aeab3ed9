package com.torlanix.module.infomodule;

public final class R {
    public static final class drawable {
        public static int bg_info_basket_gradient = 2131230945;
        public static int ic_bg_info_basket = 2131231360;
        public static int icon_info_basket_arrow = 2131231550;
    }
    public static final class id {
        public static int info_module_empty_img = 2131363237;
        public static int info_module_recyclerview = 2131363238;
        public static int infomodule_article_detail_main_pic_img = 2131363239;
        public static int infomodule_detail_album_indicator = 2131363240;
        public static int infomodule_detail_album_layout = 2131363241;
        public static int infomodule_detail_album_pager_layout = 2131363242;
        public static int infomodule_detail_album_viewpager = 2131363243;
        public static int infomodule_detail_content_webview = 2131363244;
        public static int infomodule_detail_post_date_txt = 2131363245;
        public static int infomodule_detail_progressbar = 2131363246;
        public static int infomodule_detail_recyclerview = 2131363247;
        public static int infomodule_detail_subtitle_txt = 2131363248;
        public static int infomodule_detail_title_layout = 2131363249;
        public static int infomodule_detail_title_txt = 2131363250;
        public static int infomodule_detail_youtube_group = 2131363251;
        public static int infomodule_detail_youtube_icon = 2131363252;
        public static int infomodule_detail_youtube_thumbnail = 2131363253;
        public static int infomodule_recommandation_empty_img = 2131363254;
        public static int infomodule_recommandation_recyclerview = 2131363255;
    }
    public static final class layout {
        public static int infomodule_detail_layout = 2131559268;
        public static int infomodule_list_main = 2131559269;
        public static int infomodule_recommandation_layout = 2131559271;
        public static int infomodule_viewholder_album = 2131559272;
        public static int infomodule_viewholder_article = 2131559273;
        public static int infomodule_viewholder_empty = 2131559274;
        public static int infomodule_viewholder_video = 2131559275;
        public static int layout_infomodule_detail_header = 2131559292;
    }
    public static final class string {
        public static int info_detail_basket_switch_text = 2131953396;
        public static int infomodule_album = 2131953397;
        public static int infomodule_article = 2131953399;
        public static int infomodule_detail_outdateMessage = 2131953401;
        public static int infomodule_detail_related_products = 2131953402;
        public static int infomodule_recommandation = 2131953403;
        public static int infomodule_update_date = 2131953406;
        public static int infomodule_video = 2131953407;
        public static int video_error = 2131955949;
    }
}
