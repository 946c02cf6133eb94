package com.king.beautifulgame;

public final class R {
    public static final class drawable {
        public static final int checkin_gold = 0x7f0800a2;
        public static final int ic_me_next = 0x7f0800f1;
        public static final int game_tip_bg = 0x7f0800e7;
        public static final int sel_cattle_logo_sel = 0x7f080182;
        public static final int button_game_history = 0x7f080098;
        public static final int game_card_big_bg = 0x7f0800e2;
        public static final int bullfight_bull_0 = 0x7f080089;
        public static final int bullfight_bull_1 = 0x7f08008a;
        public static final int bullfight_bull_10 = 0x7f08008b;
        public static final int bullfight_bull_11 = 0x7f08008c;
        public static final int bullfight_bull_12 = 0x7f08008d;
        public static final int bullfight_bull_13 = 0x7f08008e;
        public static final int bullfight_bull_14 = 0x7f08008f;
        public static final int bullfight_bull_2 = 0x7f080090;
        public static final int bullfight_bull_3 = 0x7f080091;
        public static final int bullfight_bull_4 = 0x7f080092;
        public static final int bullfight_bull_5 = 0x7f080093;
        public static final int bullfight_bull_6 = 0x7f080094;
        public static final int bullfight_bull_7 = 0x7f080095;
        public static final int bullfight_bull_8 = 0x7f080096;
        public static final int bullfight_bull_9 = 0x7f080097;


        public static final int game_bet_bg = 0x7f0800e1;

        public static final int bet_x10 = 0x7f08006d;
        public static final int bet_x100 = 0x7f08006e;
        public static final int bet_x1000 = 0x7f08006f;
        public static final int bet_x10000 = 0x7f080070;
        public static final int bet_x10_dark = 0x7f080074;
        public static final int bet_x1000_dark = 0x7f080072;
        public static final int bet_x100_dark = 0x7f080073;
        public static final int bet_x10000_dark = 0x7f080071;

        public static final int game_icon_heart = 0x7f0800e3;
        public static final int game_pay_text = 0x7f0800e6;
        public static final int poker_9_black = 0x7f080158;
        public static final int poker_k_black = 0x7f08016c;
        public static final int poker_bg = 0x7f08015d;


        public static final int signin_weizhi = 0x7f08018d;

        public static final int poker_2_black = 0x7f08014a;
        public static final int poker_club = 0x7f08015e;
        public static final int poker_k_red = 0x7f08016d;
        public static final int poker_3_black = 0x7f08014c;
        public static final int poker_5_black = 0x7f080150;
        public static final int poker_heart_j = 0x7f080167;
        public static final int poker_7_black = 0x7f080154;
        public static final int poker_heart_q = 0x7f080169;
        public static final int poker_a_black = 0x7f08015a;
        public static final int poker_spade_k = 0x7f080172;
        public static final int poker_4_black = 0x7f08014e;
        public static final int poker_8_red = 0x7f080157;
        public static final int poker_spade = 0x7f080170;
        public static final int poker_diamond = 0x7f080162;
        public static final int poker_j_black = 0x7f08016a;
        public static final int poker_spade_j = 0x7f080171;
        public static final int poker_6_red = 0x7f080153;
        public static final int poker_10_black = 0x7f080148;
        public static final int poker_club_j = 0x7f08015f;
        public static final int poker_club_k = 0x7f080160;
        public static final int poker_diamond_k = 0x7f080164;
        public static final int poker_heart = 0x7f080166;
        public static final int poker_10_red = 0x7f080149;
        public static final int poker_club_q = 0x7f080161;
        public static final int poker_3_red = 0x7f08014d;
        public static final int poker_q_black = 0x7f08016e;
        public static final int poker_2_red = 0x7f08014b;
        public static final int poker_diamond_j = 0x7f080163;
        public static final int poker_heart_k = 0x7f080168;
        public static final int poker_spade_q = 0x7f080173;
        public static final int poker_7_red = 0x7f080155;
        public static final int poker_9_red = 0x7f080159;
        public static final int poker_5_red = 0x7f080151;
        public static final int poker_4_red = 0x7f08014f;
        public static final int poker_q_red = 0x7f08016f;
        public static final int poker_a_red = 0x7f08015b;
        public static final int poker_6_black = 0x7f080152;

        public static final int poker_diamond_q = 0x7f080165;
        public static final int poker_j_red = 0x7f08016b;
        public static final int poker_8_black = 0x7f080156;
        public static final int bar_bg = 0x7f080068;
        public static final int poker_background = 0x7f08015c;


    }

    public static final class mipmap {
        public static final int game_cattle_unsel = 0x7f0d00b2;
        public static final int game_cattle_sel = 0x7f0d00b1;
        public static final int bet_10_image_default = 0x7f0d0028;
        public static final int bet_20_image_default = 0x7f0d0029;
        public static final int bet_x100 = 0x7f0d002a;
        public static final int bet_x1000 = 0x7f0d002b;
        public static final int bet_x10000 = 0x7f0d002c;
        public static final int bet_x10000_dark = 0x7f0d002d;
        public static final int bet_x1000_dark = 0x7f0d002e;
        public static final int bet_x100_dark = 0x7f0d002f;
        public static final int bet_x20 = 0x7f0d0030;
        public static final int bet_x20_dark = 0x7f0d0031;
    }

    public static final class string {
        public static final int app_name = 0x7f0f003c;
        public static final int game_un_connect_tip = 0x7f0f00c6;
        public static final int game_state_reload=0x7f0f00c0;
        public static final int game_state_tip_1=0x7f0f00c1;
        public static final int game_state_tip_2=0x7f0f00c2;
        public static final int game_state_tip_3=0x7f0f00c3;
        public static final int game_state_tip_4=0x7f0f00c4;

    }

    public static final class array {
        public static final int game_person_name = 0x7f030000;
    }

}
