package com.dordalio.questiondiary;

public final class R {

    public static final class anim {
        public static int slide_bottom = 2130772003;
        public static int slide_up = 2130772004;

        private anim() {
        }
    }

    public static final class array {
        public static int language_code_list = 2130903040;

        private array() {
        }
    }

    public static final class attr {
        public static int colorAccent = 2130968805;
        public static int colorPrimary = 2130968818;
        public static int contentBg = 2130968836;
        public static int hintColor = 2130969022;
        public static int line = 2130969168;
        public static int mainBg = 2130969189;
        public static int noneColor = 2130969281;
        public static int statusBarBg = 2130969421;
        public static int week_text_chk = 2130969597;
        public static int week_text_none = 2130969598;

        private attr() {
        }
    }

    public static final class color {
        public static int blueColorAccent = 2131099685;
        public static int blueColorPrimary = 2131099686;
        public static int blueColorPrimaryDark = 2131099687;
        public static int blueContentBg = 2131099688;
        public static int blueHintColor = 2131099689;
        public static int blueLine = 2131099690;
        public static int blueMainBg = 2131099691;
        public static int blueNoneColor = 2131099692;
        public static int blueStatusBarBg = 2131099693;
        public static int bluishColorAccent = 2131099694;
        public static int bluishColorPrimary = 2131099695;
        public static int bluishColorPrimaryDark = 2131099696;
        public static int bluishContentBg = 2131099697;
        public static int bluishHintColor = 2131099698;
        public static int bluishLine = 2131099699;
        public static int bluishMainBg = 2131099700;
        public static int bluishNoneColor = 2131099701;
        public static int bluishStatusBarBg = 2131099702;
        public static int brownColorAccent = 2131099709;
        public static int brownColorPrimary = 2131099710;
        public static int brownColorPrimaryDark = 2131099711;
        public static int brownContentBg = 2131099712;
        public static int brownHintColor = 2131099713;
        public static int brownLine = 2131099714;
        public static int brownMainBg = 2131099715;
        public static int brownNoneColor = 2131099716;
        public static int brownStatusBarBg = 2131099717;
        public static int colorAccent = 2131099729;
        public static int colorPrimary = 2131099730;
        public static int colorPrimaryDark = 2131099731;
        public static int contentBg = 2131099743;
        public static int darkColorAccent = 2131099744;
        public static int darkColorPrimary = 2131099745;
        public static int darkColorPrimaryDark = 2131099746;
        public static int darkContentBg = 2131099747;
        public static int darkHintColor = 2131099748;
        public static int darkLine = 2131099749;
        public static int darkMainBg = 2131099750;
        public static int darkNoneColor = 2131099751;
        public static int darkStatusBarBg = 2131099752;
        public static int forumBackground = 2131099803;
        public static int forumLine = 2131099804;
        public static int forumPrimary = 2131099805;
        public static int forumSecondary = 2131099806;
        public static int forumTertiary = 2131099807;
        public static int hintColor = 2131099810;
        public static int ic_launcher_background = 2131099811;
        public static int line = 2131099812;
        public static int mainBg = 2131099813;
        public static int noneColor = 2131099899;
        public static int pinkColorAccent = 2131099902;
        public static int pinkColorPrimary = 2131099903;
        public static int pinkColorPrimaryDark = 2131099904;
        public static int pinkContentBg = 2131099905;
        public static int pinkHintColor = 2131099906;
        public static int pinkLine = 2131099907;
        public static int pinkMainBg = 2131099908;
        public static int pinkNoneColor = 2131099909;
        public static int pinkStatusBarBg = 2131099910;
        public static int statusBarBg = 2131099926;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165266;
        public static int activity_vertical_margin = 2131165267;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int btn_positive_bg_round = 2131230838;
        public static int ic_back = 2131230869;
        public static int ic_bad_list = 2131230870;
        public static int ic_chat = 2131230871;
        public static int ic_comment_list = 2131230873;
        public static int ic_copy = 2131230874;
        public static int ic_like_list = 2131230876;
        public static int ic_lock = 2131230877;
        public static int ic_message_edit = 2131230878;
        public static int ic_nickname_edit = 2131230883;
        public static int ic_no_ads = 2131230884;
        public static int ic_question_write = 2131230885;
        public static int ic_refresh = 2131230886;
        public static int ic_setting = 2131230887;
        public static int ic_unlock = 2131230888;
        public static int ic_user = 2131230889;
        public static int ic_write_question = 2131230890;
        public static int ic_write_reply = 2131230891;
        public static int intro_circle = 2131230892;
        public static int theme_rect_b = 2131230930;
        public static int theme_rect_bh = 2131230931;
        public static int theme_rect_blue = 2131230932;
        public static int theme_rect_brown = 2131230933;
        public static int theme_rect_pink = 2131230934;
        public static int theme_rect_w = 2131230935;
        public static int widget_bg = 2131230939;

        private drawable() {
        }
    }

    public static final class id {
        public static int activity_effect = 2131296328;
        public static int activity_guide = 2131296329;
        public static int activity_password = 2131296330;
        public static int activity_unlock_password = 2131296331;
        public static int activity_write = 2131296332;
        public static int adKAKAO = 2131296333;
        public static int adView = 2131296334;
        public static int cbCheck = 2131296379;
        public static int cbForumOnly = 2131296380;
        public static int cbTerms = 2131296381;
        public static int etEmail = 2131296459;
        public static int etMessage = 2131296460;
        public static int etNickname = 2131296461;
        public static int etPassword = 2131296462;
        public static int etPasswordChk = 2131296463;
        public static int etPrevPassword = 2131296464;
        public static int etQuestion = 2131296465;
        public static int etReply = 2131296466;
        public static int etSearch = 2131296467;
        public static int etSecurityKey = 2131296468;
        public static int etVerificationCode = 2131296469;
        public static int etWrite = 2131296470;
        public static int fcView = 2131296480;
        public static int flContent = 2131296487;
        public static int indicator = 2131296519;
        public static int ivAdd = 2131296525;
        public static int ivBack = 2131296526;
        public static int ivBackDelete = 2131296527;
        public static int ivBad = 2131296528;
        public static int ivBlack = 2131296529;
        public static int ivBlue = 2131296530;
        public static int ivBluish = 2131296531;
        public static int ivBrown = 2131296532;
        public static int ivCalendar = 2131296533;
        public static int ivCopy = 2131296534;
        public static int ivDelete = 2131296535;
        public static int ivDiaryLock = 2131296536;
        public static int ivEdit = 2131296537;
        public static int ivFacebook = 2131296538;
        public static int ivHidden = 2131296539;
        public static int ivHide = 2131296540;
        public static int ivLock = 2131296541;
        public static int ivMessage = 2131296542;
        public static int ivNewWrite = 2131296543;
        public static int ivNext = 2131296544;
        public static int ivNickname = 2131296545;
        public static int ivNoAds = 2131296546;
        public static int ivPink = 2131296547;
        public static int ivPointA = 2131296548;
        public static int ivPointB = 2131296549;
        public static int ivPointC = 2131296550;
        public static int ivPointD = 2131296551;
        public static int ivPrev = 2131296552;
        public static int ivQuestion = 2131296553;
        public static int ivQuestionsForum = 2131296554;
        public static int ivRefresh = 2131296555;
        public static int ivSave = 2131296556;
        public static int ivSettings = 2131296557;
        public static int ivTopBg = 2131296558;
        public static int ivUnlock = 2131296559;
        public static int ivUser = 2131296560;
        public static int ivWarning = 2131296561;
        public static int ivWhite = 2131296562;
        public static int ivWrite = 2131296563;
        public static int llAlarm = 2131296577;
        public static int llBad = 2131296578;
        public static int llCheck = 2131296579;
        public static int llConfirmCode = 2131296580;
        public static int llContent = 2131296581;
        public static int llFacebookAdContainer = 2131296582;
        public static int llGood = 2131296583;
        public static int llLanguage = 2131296584;
        public static int llLayoutContent = 2131296585;
        public static int llLoading = 2131296586;
        public static int llMessage = 2131296587;
        public static int llNickname = 2131296588;
        public static int llNoAds = 2131296589;
        public static int llQuestion = 2131296590;
        public static int llReplayContent = 2131296591;
        public static int llStart = 2131296592;
        public static int llTime = 2131296593;
        public static int llUser = 2131296594;
        public static int llWrite = 2131296595;
        public static int lvDiary = 2131296597;
        public static int lvLanguage = 2131296598;
        public static int lvQuestion = 2131296599;
        public static int lvSecurity = 2131296600;
        public static int main = 2131296601;
        public static int pbCheck = 2131296696;
        public static int pbUser = 2131296697;
        public static int progressBar = 2131296703;
        public static int pvBad = 2131296706;
        public static int pvDiary = 2131296707;
        public static int pvGood = 2131296708;
        public static int pvNickname = 2131296709;
        public static int pvQuestion = 2131296710;
        public static int pvReply = 2131296711;
        public static int pvWrite = 2131296712;
        public static int rlAddQuestion = 2131296722;
        public static int rlAlarmContain = 2131296723;
        public static int rlBestReply = 2131296724;
        public static int rlChangePassword = 2131296725;
        public static int rlDelete = 2131296726;
        public static int rlEmail = 2131296727;
        public static int rlJoin = 2131296728;
        public static int rlLogin = 2131296729;
        public static int rlOk = 2131296730;
        public static int rlSave = 2131296731;
        public static int rlSubTitle = 2131296732;
        public static int rlVerificationCode = 2131296733;
        public static int scTrigger = 2131296739;
        public static int svReply = 2131296798;
        public static int tvAlarm = 2131296849;
        public static int tvAmPm = 2131296850;
        public static int tvAndroidId = 2131296851;
        public static int tvBad = 2131296852;
        public static int tvBadNum = 2131296853;
        public static int tvChangePassword = 2131296854;
        public static int tvChoiceLanguage = 2131296855;
        public static int tvCommentCount = 2131296856;
        public static int tvContact = 2131296857;
        public static int tvContent = 2131296858;
        public static int tvEmailError = 2131296859;
        public static int tvEmailVerification = 2131296860;
        public static int tvError = 2131296861;
        public static int tvFriday = 2131296862;
        public static int tvGood = 2131296863;
        public static int tvHours = 2131296864;
        public static int tvHoursMinutes = 2131296865;
        public static int tvIdx = 2131296866;
        public static int tvInitialize = 2131296867;
        public static int tvInsertUserIdx = 2131296868;
        public static int tvJoin = 2131296869;
        public static int tvKey = 2131296870;
        public static int tvLanguage = 2131296871;
        public static int tvLogin = 2131296872;
        public static int tvLogout = 2131296873;
        public static int tvMessage = 2131296874;
        public static int tvMinutes = 2131296875;
        public static int tvMon = 2131296876;
        public static int tvNegative = 2131296877;
        public static int tvNickname = 2131296878;
        public static int tvNoAds = 2131296879;
        public static int tvNum = 2131296880;
        public static int tvNumA = 2131296881;
        public static int tvNumB = 2131296882;
        public static int tvNumC = 2131296883;
        public static int tvNumD = 2131296884;
        public static int tvNumE = 2131296885;
        public static int tvNumF = 2131296886;
        public static int tvNumG = 2131296887;
        public static int tvNumH = 2131296888;
        public static int tvNumI = 2131296889;
        public static int tvNumJ = 2131296890;
        public static int tvOrderNum = 2131296891;
        public static int tvPrice = 2131296892;
        public static int tvPurchase = 2131296893;
        public static int tvQuestion = 2131296894;
        public static int tvRateQuestion = 2131296895;
        public static int tvRegistration = 2131296896;
        public static int tvResetPassword = 2131296897;
        public static int tvRestorePurchase = 2131296898;
        public static int tvSat = 2131296899;
        public static int tvSave = 2131296900;
        public static int tvSun = 2131296901;
        public static int tvSupport = 2131296902;
        public static int tvTerms = 2131296903;
        public static int tvTheme = 2131296904;
        public static int tvThurs = 2131296905;
        public static int tvTitle = 2131296906;
        public static int tvTues = 2131296907;
        public static int tvUserIdx = 2131296908;
        public static int tvWed = 2131296909;
        public static int tvWeek = 2131296910;
        public static int viewPager = 2131296924;
        public static int widget_layout = 2131296947;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add_security_key = 2131492892;
        public static int activity_alarm = 2131492893;
        public static int activity_change_password = 2131492894;
        public static int activity_effect = 2131492895;
        public static int activity_email_verification = 2131492896;
        public static int activity_guide = 2131492897;
        public static int activity_join = 2131492898;
        public static int activity_language = 2131492899;
        public static int activity_launch = 2131492900;
        public static int activity_launch_questions_forum = 2131492901;
        public static int activity_login = 2131492902;
        public static int activity_main = 2131492903;
        public static int activity_password = 2131492904;
        public static int activity_purchase = 2131492905;
        public static int activity_question_detail = 2131492906;
        public static int activity_questions = 2131492907;
        public static int activity_questions_forum = 2131492908;
        public static int activity_security_key = 2131492909;
        public static int activity_setting = 2131492910;
        public static int activity_unlock_password = 2131492911;
        public static int activity_user = 2131492912;
        public static int activity_write = 2131492913;
        public static int activity_write_question = 2131492914;
        public static int adapter_diary = 2131492915;
        public static int adapter_language = 2131492916;
        public static int adapter_question = 2131492917;
        public static int adapter_question_forum = 2131492918;
        public static int adapter_reply = 2131492919;
        public static int adapter_security_key = 2131492920;
        public static int component_ad = 2131492930;
        public static int dialog_change_password = 2131492947;
        public static int dialog_forgot_password = 2131492948;
        public static int dialog_join = 2131492949;
        public static int dialog_login = 2131492950;
        public static int dialog_message = 2131492951;
        public static int dialog_nickname = 2131492952;
        public static int dialog_question = 2131492953;
        public static int dialog_question_detail = 2131492954;
        public static int dialog_question_insert = 2131492955;
        public static int dialog_translation_question = 2131492956;
        public static int fragment_alarm = 2131492960;
        public static int fragment_effect = 2131492961;
        public static int fragment_effect_next = 2131492962;
        public static int fragment_question_list = 2131492963;
        public static int fragment_theme = 2131492964;
        public static int fragment_write_diary = 2131492965;
        public static int widget_layout = 2131493036;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int btn_back = 2131558400;
        public static int btn_delete = 2131558401;
        public static int btn_right = 2131558402;
        public static int btn_save = 2131558403;
        public static int check = 2131558404;
        public static int ic_launcher = 2131558405;
        public static int ic_launcher_foreground = 2131558406;
        public static int ic_launcher_round = 2131558407;
        public static int icon_back_delete = 2131558408;
        public static int icon_bad_small = 2131558409;
        public static int icon_calendar = 2131558410;
        public static int icon_change = 2131558411;
        public static int icon_chat = 2131558412;
        public static int icon_diary_lock = 2131558413;
        public static int icon_facebook = 2131558414;
        public static int icon_good_small = 2131558415;
        public static int icon_lock = 2131558416;
        public static int icon_next = 2131558417;
        public static int icon_pen = 2131558418;
        public static int icon_pen_small = 2131558419;
        public static int icon_question_write = 2131558420;
        public static int icon_refresh = 2131558421;
        public static int icon_unlock = 2131558422;
        public static int icon_up = 2131558423;
        public static int icon_user = 2131558424;
        public static int icon_warning = 2131558425;
        public static int launch_logo_str = 2131558426;
        public static int logo_mini = 2131558427;
        public static int m_icon = 2131558428;
        public static int setting = 2131558429;

        private mipmap() {
        }
    }

    public static final class string {
        public static int alarm = 2131755056;
        public static int alarm_msg = 2131755057;
        public static int alarm_save_msg = 2131755058;
        public static int already_email = 2131755059;
        public static int am = 2131755060;
        public static int an_code = 2131755061;
        public static int app_name = 2131755063;
        public static int app_store_title = 2131755064;
        public static int ar_code = 2131755066;
        public static int bad = 2131755067;
        public static int banner_ad_unit_id = 2131755068;
        public static int best_questions = 2131755069;
        public static int bg_code = 2131755070;
        public static int billing_id = 2131755071;
        public static int bio = 2131755072;
        public static int btn_appraisal = 2131755075;
        public static int ca_code = 2131755076;
        public static int cancel = 2131755077;
        public static int cancel_anytime = 2131755078;
        public static int canceled = 2131755079;
        public static int change_password = 2131755080;
        public static int channel_name = 2131755081;
        public static int check_network = 2131755085;
        public static int chk_terms = 2131755087;
        public static int choice_question = 2131755088;
        public static int complete_verification_code = 2131755108;
        public static int contact_us = 2131755109;
        public static int content_hint = 2131755110;
        public static int copied = 2131755111;
        public static int cs_code = 2131755113;
        public static int de_code = 2131755114;
        public static int default_web_client_id = 2131755115;
        public static int delete = 2131755116;
        public static int delete_msg = 2131755117;
        public static int dialog_diary_private_msg = 2131755118;
        public static int dialog_next_question = 2131755119;
        public static int dialog_work_server = 2131755120;
        public static int el_code = 2131755128;
        public static int email = 2131755129;
        public static int en_code = 2131755131;
        public static int enter_question = 2131755132;
        public static int enter_reply = 2131755133;
        public static int enter_security_key = 2131755134;
        public static int enter_verification_code = 2131755135;
        public static int eo_code = 2131755136;
        public static int es_code = 2131755138;
        public static int exists_email = 2131755139;
        public static int exists_nickname = 2131755140;
        public static int fa_code = 2131755142;
        public static int fail_login = 2131755145;
        public static int firebase_database_url = 2131755149;
        public static int forgot_password = 2131755150;
        public static int forgot_password_no_email_msg = 2131755151;
        public static int forgot_password_ok_msg = 2131755152;
        public static int forum_only = 2131755153;
        public static int fr_code = 2131755154;
        public static int friday = 2131755155;
        public static int full_ad_unit_id = 2131755156;
        public static int gcm_defaultSenderId = 2131755157;
        public static int good = 2131755158;
        public static int google_api_key = 2131755159;
        public static int google_app_id = 2131755160;
        public static int google_crash_reporting_api_key = 2131755161;
        public static int google_storage_bucket = 2131755162;
        public static int guide_01 = 2131755163;
        public static int guide_02 = 2131755164;
        public static int guide_03 = 2131755165;
        public static int guide_04 = 2131755166;
        public static int guide_05 = 2131755167;
        public static int guide_06 = 2131755168;
        public static int he_code = 2131755169;
        public static int hr_code = 2131755171;
        public static int hu_code = 2131755172;
        public static int in_code = 2131755174;
        public static int input_email_msg = 2131755175;
        public static int input_passwordChk_msg = 2131755176;
        public static int input_password_msg = 2131755177;
        public static int intro_msg = 2131755178;
        public static int it_code = 2131755179;
        public static int iw_code = 2131755181;
        public static int ja_code = 2131755182;
        public static int join = 2131755183;
        public static int join_email_info_message = 2131755184;
        public static int ko_code = 2131755185;
        public static int language = 2131755186;
        public static int language_text = 2131755187;
        public static int lately = 2131755188;
        public static int login = 2131755190;
        public static int logout = 2131755191;
        public static int logout_msg = 2131755192;
        public static int message_appraisal = 2131755213;
        public static int message_need_post_notifications = 2131755214;
        public static int mon = 2131755215;
        public static int month = 2131755216;
        public static int my_questions = 2131755252;
        public static int new_question = 2131755256;
        public static int new_user_password = 2131755257;
        public static int next = 2131755258;
        public static int nickname = 2131755259;
        public static int nl_code = 2131755260;
        public static int no_ad = 2131755261;
        public static int no_ads_desc = 2131755262;
        public static int no_alarm_week_msg = 2131755263;
        public static int no_data_security_key = 2131755264;
        public static int no_payment = 2131755265;
        public static int no_verifying_email = 2131755266;
        public static int no_week = 2131755267;
        public static int not_msg_terms = 2131755268;
        public static int not_same_code = 2131755269;
        public static int not_write_diary = 2131755270;
        public static int ok = 2131755282;
        public static int ok_change_user_password_msg = 2131755283;
        public static int ok_login_msg = 2131755284;
        public static int password = 2131755285;
        public static int password_not_equal_msg = 2131755286;
        public static int pl_code = 2131755292;
        public static int pm = 2131755293;
        public static int popularity = 2131755294;
        public static int project_id = 2131755295;
        public static int pt_br_code = 2131755296;
        public static int pt_code = 2131755297;
        public static int purchased_success = 2131755298;
        public static int question = 2131755299;
        public static int question_title_num = 2131755300;
        public static int questions_forum = 2131755301;
        public static int rate_question = 2131755302;
        public static int real_email = 2131755303;
        public static int refunded = 2131755304;
        public static int registration_password = 2131755305;
        public static int registration_password_check = 2131755306;
        public static int registration_password_reset = 2131755307;
        public static int report = 2131755308;
        public static int report_msg = 2131755309;
        public static int reset = 2131755310;
        public static int reset_complete_msg = 2131755311;
        public static int reset_msg = 2131755312;
        public static int reset_password = 2131755313;
        public static int reset_password_complete_msg = 2131755314;
        public static int reset_password_confirm_msg = 2131755315;
        public static int reset_password_msg = 2131755316;
        public static int restore_purchase = 2131755317;
        public static int retry = 2131755318;
        public static int ro_code = 2131755319;
        public static int ru_code = 2131755320;
        public static int sat = 2131755328;
        public static int save = 2131755329;
        public static int search = 2131755330;
        public static int security_key = 2131755332;
        public static int security_key_info_message = 2131755333;
        public static int send_verification_email = 2131755334;
        public static int server_check = 2131755335;
        public static int server_connecting = 2131755336;
        public static int settings = 2131755337;
        public static int sr_code = 2131755338;
        public static int start = 2131755339;
        public static int subscribe = 2131755341;
        public static int subscribe_info_message = 2131755342;
        public static int subscription_management = 2131755343;
        public static int sun = 2131755344;
        public static int sv_code = 2131755345;
        public static int th_code = 2131755346;
        public static int thank_you_feedback = 2131755347;
        public static int theme = 2131755348;
        public static int thurs = 2131755349;
        public static int tr_code = 2131755350;
        public static int translation_support = 2131755351;
        public static int translation_support_answer = 2131755352;
        public static int translation_support_question = 2131755353;
        public static int trigger_ad_unit_id = 2131755354;
        public static int tues = 2131755355;
        public static int user_password = 2131755356;
        public static int user_password_chk = 2131755357;
        public static int verification_code = 2131755358;
        public static int verification_complete_msg = 2131755359;
        public static int verification_email = 2131755360;
        public static int verification_failure_msg = 2131755361;
        public static int verification_title = 2131755362;
        public static int verify_code = 2131755363;
        public static int vi_code = 2131755364;
        public static int view_ad_unlock = 2131755365;
        public static int view_ad_unlock_dialog = 2131755366;
        public static int view_terms = 2131755367;
        public static int wait_msg = 2131755368;
        public static int wed = 2131755370;
        public static int write_questions_warning = 2131755371;
        public static int zh_code = 2131755372;
        public static int zh_rtw_code = 2131755373;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogTheme = 2131820547;
        public static int AppTheme = 2131820554;
        public static int BlueAppTheme = 2131820775;
        public static int BluishAppTheme = 2131820776;
        public static int BrownAppTheme = 2131820777;
        public static int DarkAppTheme = 2131820781;
        public static int ForumTheme = 2131820783;
        public static int PinkAppTheme = 2131820794;
        public static int day_text = 2131821275;
        public static int dialogAnimation = 2131821276;
        public static int full_screen_dialog = 2131821281;
        public static int icon = 2131821282;
        public static int password_number = 2131821283;
        public static int time_text = 2131821284;

        private style() {
        }
    }

    public static final class xml {
        public static int widget = 2131951624;

        private xml() {
        }
    }

    private R() {
    }
}
