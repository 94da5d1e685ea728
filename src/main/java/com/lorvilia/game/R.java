package com.lorvilia.game;

public final class R {
  private R() {}

  public static final class color {
    public static int black=0x7f06003b;

    public static int purple_200=0x7f060327;

    public static int purple_500=0x7f060328;

    public static int purple_700=0x7f060329;

    public static int teal_200=0x7f060338;

    public static int teal_700=0x7f060339;

    public static int white=0x7f06033e;

    private color() {}
  }

  public static final class drawable {
    public static int ic_account_box=0x7f080103;

    public static int ic_favorite=0x7f08010e;

    public static int ic_fountain_pen_gold=0x7f08010f;

    public static int ic_home=0x7f080111;

    public static int ic_launcher_background=0x7f080113;

    public static int ic_launcher_foreground=0x7f080114;

    public static int ic_stat_lorvilia=0x7f080123;

    public static int img_avatar_ring_blue=0x7f080124;

    public static int img_avatar_ring_purple=0x7f080125;

    public static int img_avatar_ring_red=0x7f080126;

    public static int img_avatar_ring_violet=0x7f080127;

    public static int img_avatar_unknown=0x7f080128;

    public static int img_backpack=0x7f080129;

    public static int img_bg_path=0x7f08012a;

    public static int img_bg_sky_day=0x7f08012b;

    public static int img_bg_space=0x7f08012c;

    public static int img_bolt=0x7f08012d;

    public static int img_bolt_green=0x7f08012e;

    public static int img_book_glow=0x7f08012f;

    public static int img_book_open=0x7f080130;

    public static int img_books_stack=0x7f080131;

    public static int img_brain_gear=0x7f080132;

    public static int img_calendar=0x7f080133;

    public static int img_calendar_clock=0x7f080134;

    public static int img_card_stack=0x7f080135;

    public static int img_chest_locked=0x7f080136;

    public static int img_coin=0x7f080137;

    public static int img_crown=0x7f080138;

    public static int img_diamond_small=0x7f080139;

    public static int img_duel_badge=0x7f08013a;

    public static int img_duel_hero=0x7f08013b;

    public static int img_dumbbell=0x7f08013c;

    public static int img_flame=0x7f08013d;

    public static int img_gem=0x7f08013e;

    public static int img_grad_cap=0x7f08013f;

    public static int img_laurel_frame=0x7f080140;

    public static int img_lock=0x7f080141;

    public static int img_medal_first=0x7f080142;

    public static int img_medal_second=0x7f080143;

    public static int img_medal_star=0x7f080144;

    public static int img_medal_third=0x7f080145;

    public static int img_nav_duel=0x7f080146;

    public static int img_nav_home=0x7f080147;

    public static int img_nav_learn=0x7f080148;

    public static int img_nav_profile=0x7f080149;

    public static int img_nav_ranks=0x7f08014a;

    public static int img_opp_banner=0x7f08014b;

    public static int img_opp_fifty=0x7f08014c;

    public static int img_opp_freeze=0x7f08014d;

    public static int img_opp_retry=0x7f08014e;

    public static int img_opp_skip=0x7f08014f;

    public static int img_opp_time=0x7f080150;

    public static int img_podium_first=0x7f080151;

    public static int img_podium_second=0x7f080152;

    public static int img_podium_third=0x7f080153;

    public static int img_quest_answer=0x7f080154;

    public static int img_quest_duel=0x7f080155;

    public static int img_quest_review=0x7f080156;

    public static int img_quest_target=0x7f080157;

    public static int img_quest_xp=0x7f080158;

    public static int img_review_hero=0x7f080159;

    public static int img_ring_bronze=0x7f08015a;

    public static int img_ring_gold=0x7f08015b;

    public static int img_ring_silver=0x7f08015c;

    public static int img_rocket=0x7f08015d;

    public static int img_school=0x7f08015e;

    public static int img_shield_bronze=0x7f08015f;

    public static int img_shield_gold=0x7f080160;

    public static int img_shield_silver=0x7f080161;

    public static int img_shop_bundle=0x7f080162;

    public static int img_shop_chest=0x7f080163;

    public static int img_shop_coin_bag=0x7f080164;

    public static int img_shop_gem_bag=0x7f080165;

    public static int img_shop_vip=0x7f080166;

    public static int img_sponsor_karsooghchi=0x7f080167;

    public static int img_sponsor_microclass=0x7f080168;

    public static int img_sponsor_roostaj=0x7f080169;

    public static int img_star=0x7f08016a;

    public static int img_subject_arabic=0x7f08016b;

    public static int img_subject_english=0x7f08016c;

    public static int img_subject_farsi=0x7f08016d;

    public static int img_subject_life=0x7f08016e;

    public static int img_subject_math=0x7f08016f;

    public static int img_subject_quran=0x7f080170;

    public static int img_subject_science=0x7f080171;

    public static int img_subject_social=0x7f080172;

    public static int img_target_neon=0x7f080173;

    public static int img_tier_1=0x7f080174;

    public static int img_tier_2=0x7f080175;

    public static int img_tier_3=0x7f080176;

    public static int img_tier_4=0x7f080177;

    public static int img_trophy_bronze=0x7f080178;

    public static int img_trophy_gold=0x7f080179;

    public static int img_trophy_silver=0x7f08017a;

    public static int img_trophy_small=0x7f08017b;

    public static int img_trophy_star=0x7f08017c;

    public static int img_trophy_unlocked=0x7f08017d;

    private drawable() {}
  }

  public static final class font {
    public static int iran_sans_mobile=0x7f090000;

    public static int iran_sans_mobile_black=0x7f090001;

    public static int iran_sans_mobile_bold=0x7f090002;

    public static int iran_sans_mobile_light=0x7f090003;

    public static int iran_sans_mobile_medium=0x7f090004;

    public static int iran_sans_mobile_ultralight=0x7f090005;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0f0000;

    public static int ic_launcher_round=0x7f0f0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int music_theme=0x7f110000;

    public static int music_track_1=0x7f110001;

    public static int music_track_11=0x7f110002;

    public static int music_track_12=0x7f110003;

    public static int music_track_13=0x7f110004;

    public static int music_track_14=0x7f110005;

    public static int music_track_15=0x7f110006;

    public static int music_track_16=0x7f110007;

    public static int music_track_7=0x7f110008;

    public static int sfx_correct=0x7f110009;

    public static int sfx_loss=0x7f11000a;

    public static int sfx_message=0x7f11000b;

    public static int sfx_notify=0x7f11000c;

    public static int sfx_tick=0x7f11000d;

    public static int sfx_timeup=0x7f11000e;

    public static int sfx_waiting=0x7f11000f;

    public static int sfx_win=0x7f110010;

    public static int sfx_wrong=0x7f110011;

    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f12001e;

    private string() {}
  }

  public static final class style {
    public static int Theme_Lorvilia=0x7f13024a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f150000;

    public static int data_extraction_rules=0x7f150001;

    private xml() {}
  }
}
