package com.torlanix.module.hotsale;

public final class R {
    public static final class array {
        public static int rank_icons = 2130903046;
    }
    public static final class drawable {
        public static int bg_icon_common_rank01 = 2131230935;
        public static int bg_icon_common_rank02 = 2131230936;
        public static int bg_icon_common_rank03 = 2131230937;
        public static int bg_icon_common_rank04 = 2131230938;
        public static int bg_icon_common_rank05 = 2131230939;
        public static int bg_icon_common_rank06 = 2131230940;
        public static int bg_icon_common_rank07 = 2131230941;
        public static int bg_icon_common_rank08 = 2131230942;
        public static int bg_icon_common_rank09 = 2131230943;
        public static int bg_icon_common_rank10 = 2131230944;
        public static int crown = 2131231207;
        public static int icon_common_rank01 = 2131231485;
        public static int icon_common_rank02 = 2131231486;
        public static int icon_common_rank03 = 2131231487;
        public static int icon_common_rank04 = 2131231488;
        public static int icon_common_rank05 = 2131231489;
        public static int icon_common_rank06 = 2131231490;
        public static int icon_common_rank07 = 2131231491;
        public static int icon_common_rank08 = 2131231492;
        public static int icon_common_rank09 = 2131231493;
        public static int icon_common_rank10 = 2131231494;
    }
    public static final class id {
        public static int bg_common_rank = 2131362060;
        public static int hot_sale_item_ranking_text = 2131363107;
        public static int hot_sale_rank_img = 2131363108;
        public static int hot_sale_ranking_container = 2131363109;
        public static int hot_sale_ranking_product_card = 2131363110;
        public static int hot_sale_top_txt = 2131363112;
    }
    public static final class layout {
        public static int hot_sale_ranking_product_card_v2 = 2131559263;
    }
    public static final class string {
        public static int empty_hot_sale_ranking_title = 2131952481;
        public static int hotsale_top_txt = 2131953292;
        public static int ranking_mall_home_title = 2131954548;
    }
}
