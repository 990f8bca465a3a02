/*
 * Gathers integer resource identifiers as public constants, split into nested classes by kind:
 * strings, view ids, layouts, drawables, styles, raw files and one animation. No logic runs here.
 * Every member is a static final int set from a literal, so Java treats each as a constant
 * expression: it may be used in switch labels, and its value is copied into every class that reads
 * it at compile time. The numbers only work while they match the IDs the app's resource build
 * gives the same-named resources, so a change here must go with a matching resource change and a
 * rebuild of every reader. Each kind keeps its values in its own numeric band, and declaration
 * order does not follow value order.
 */
package sdk.com.Joyreach;

/**
 * 资源ID引用类，由代码生成
 */
public final class AppResources {

	/**
	 * App中String资源的引用类，由代码生成
	 */
	public static final class StringRes {

		/**
		 * These and hello are the only string constants without the jr_ prefix. hello holds
		 * 2131230840, one below app_name's 2131230841, and both sit just above jr_submit at
		 * 2131230839 near the top of the string band.
		 */
		public static final int app_name = 2131230841;
		public static final int hello = 2131230840;
		
		/**
		 * The prompt app name takes 2131230733, while the four network and storage entries after
		 * it run consecutively from 2131230722 to 2131230725. Neighbouring lines therefore need
		 * not hold neighbouring values.
		 */
		public static final int jr_prom_app_name = 2131230733;
		public static final int jr_network_disabled = 2131230722;
		public static final int jr_setting_network = 2131230723;
		public static final int jr_setting_apn = 2131230724;
		public static final int jr_sd_card_unmounted = 2131230725;
		
		/* 错误提示 */
		public static final int jr_error_title = 2131230720;
		/**
		 * jr_error_title above holds 2131230720, the lowest value in StringRes. From here the
		 * group jumps from 2131230721 to a run of 2131230742 to 2131230746, so a shared group
		 * comment says nothing about adjacency of values.
		 */
		public static final int jr_error_apn_switch = 2131230721;
		public static final int jr_error_network = 2131230742;
		public static final int jr_error_account_empty = 2131230743;
		public static final int jr_error_psw_empty = 2131230744;
		public static final int jr_error_diff_psw = 2131230745;
		public static final int jr_dialog_retry = 2131230746;
		/**
		 * These two hold 2131230851 and 2131230852, far from the rest of their group. A new
		 * entry's value cannot be inferred from its neighbours; it has to come from the IDs the
		 * build generates for that resource.
		 */
		public static final int jr_error_can_not_find_activity = 2131230851;
		public static final int jr_error_sdcard_full = 2131230852;
		
		/* Prom 弹出框*/
		public static final int jr_dialog_ok = 2131230726;
		/**
		 * Together with jr_dialog_ok above, the ok, cancel and quit labels hold 2131230726,
		 * 2131230727 and 2131230728, one apart in declaration order.
		 */
		public static final int jr_dialog_cancel = 2131230727;
		public static final int jr_dialog_quit = 2131230728;
		
		/**
		 * Continues the dialog run at 2131230729, directly after jr_dialog_quit's 2131230728.
		 */
		public static final int jr_yes_or_not_quit = 2131230729;
		
		/**
		 * jr_download_finish is declared after this constant yet holds the lower value, 2131230730
		 * against 2131230731. This is one of several places where declaration order runs opposite
		 * to value order.
		 */
		public static final int jr_downloading = 2131230731;
		public static final int jr_download_finish = 2131230730;
		
		/**
		 * The values in this group scatter: 2131230842, then 2131230775, then 2131230764 to
		 * 2131230766. Only the last three are adjacent.
		 */
		public static final int jr_prom_sys_opti_app_name = 2131230842;
		public static final int jr_prom_home_title = 2131230775;
		public static final int jr_install_soon = 2131230764;
		public static final int jr_install_update_title = 2131230765;
		public static final int jr_install_update_msg = 2131230766;
		
		/**
		 * These two, 2131230762 and 2131230763, sit immediately below jr_install_soon's
		 * 2131230764, although they are declared after it.
		 */
		public static final int jr_update_res_fail = 2131230762;
		public static final int jr_update_apk_fail = 2131230763;
		
		/* 检查更新 */
		public static final int jr_tip_checking_1 = 2131230756;
		/**
		 * Pairs with jr_tip_checking_1 above: 2131230756 and 2131230757. The suffix rises with the
		 * value.
		 */
		public static final int jr_tip_checking_2 = 2131230757;
		
		/* 更新资源 */
		public static final int jr_update_dialog_update_now = 2131230759;
		/**
		 * update_later holds 2131230758, one below update_now above at 2131230759, again the
		 * reverse of declaration order. The next two entries continue at 2131230760 and
		 * 2131230761.
		 */
		public static final int jr_update_dialog_update_later = 2131230758;
		public static final int jr_def_downlaod_title = 2131230760;
		public static final int jr_def_notify_roll_msg = 2131230761;
		
		/* 下载更新 */
		public static final int jr_continue = 2131230768;
		public static final int jr_launch = 2131230769;
		public static final int jr_install = 2131230770;
		/**
		 * jr_pause takes 2131230767, the lowest value in this block, although it is declared
		 * fourth. The block as a whole covers 2131230767 to 2131230778.
		 */
		public static final int jr_pause = 2131230767;
		public static final int jr_start = 2131230772;
		public static final int jr_cancel = 2131230771;
		public static final int jr_download_manage = 2131230776;
		public static final int jr_free_download = 2131230777;
		public static final int jr_loading = 2131230774;
		public static final int jr_waiting = 2131230773;
		public static final int jr_download_over_max = 2131230778;
		
		/**
		 * These seven prompt strings use the values 2131230779 to 2131230785, but not in
		 * declaration order. For example, the first-declared constant holds the top value
		 * 2131230785, and jr_yes_or_not_cancel_download, declared last-but-one, holds the bottom
		 * value 2131230779.
		 */
		public static final int jr_tip_cancel_download = 2131230785;
		public static final int jr_yes_or_not_pause_download = 2131230780;
		public static final int jr_yes_or_not_download = 2131230782;
		public static final int jr_yes_or_not_uninst = 2131230781;
		public static final int jr_yes_or_not_delete_app_file = 2131230783;
		public static final int jr_yes_or_not_cancel_download = 2131230779;
		public static final int jr_yes_or_not_pause_optimize = 2131230784;
		
		public static final int jr_optimize_to_background = 2131230800;
		/**
		 * jr_optimizing holds 2131230732, far below its neighbours in this group, which take
		 * 2131230798 to 2131230804.
		 */
		public static final int jr_optimizing = 2131230732;
		public static final int jr_optimize_msg = 2131230799;
		public static final int jr_checking_optimize_msg = 2131230798;
		public static final int jr_optimize_now = 2131230801;
		public static final int jr_optimize_tip = 2131230802;
		public static final int jr_is_go_on_optimize = 2131230803;
		public static final int jr_go_on_optimize = 2131230804;
		
		/**
		 * The twelve label strings here share the range 2131230786 to 2131230797 in shuffled
		 * order. jr_label_version holds the lowest value and jr_label_over the highest.
		 */
		public static final int jr_label_download_num = 2131230790;
		public static final int jr_label_over = 2131230797;
		public static final int jr_label_no_download_tasks = 2131230795;
		public static final int jr_label_size = 2131230787;
		public static final int jr_label_download_fail = 2131230796;
		public static final int jr_label_app_used = 2131230794;
		public static final int jr_label_app_screenshot = 2131230793;
		public static final int jr_label_fold = 2131230789;
		public static final int jr_label_app_introduction = 2131230792;
		public static final int jr_label_version = 2131230786;
		public static final int jr_label_app_detail = 2131230791;
		public static final int jr_label_more = 2131230788;
		
		/**
		 * This block spans 2131230853 to 2131230872. jr_uninstall is declared fourth but holds its
		 * lowest value, 2131230853.
		 */
		public static final int jr_tip_one_key_install = 2131230860;
		public static final int jr_tip_one_key_uninstall = 2131230861;
		public static final int jr_tip_release_room = 2131230862;
		public static final int jr_uninstall = 2131230853;
		public static final int jr_tip_no_enable_apks = 2131230854;
		public static final int jr_one_key_install = 2131230855;
		public static final int jr_one_key_uninstall = 2131230856;
		public static final int jr_one_key_delete = 2131230857;
		public static final int jr_release_room = 2131230858;
		public static final int jr_more_game = 2131230859;
		public static final int jr_select_all = 2131230863;
		public static final int jr_label_installed_app_count = 2131230864;
		public static final int jr_label_apk_count = 2131230865;
		public static final int jr_label_room = 2131230866;
		public static final int jr_label_total = 2131230867;
		public static final int jr_tip_no_one_choice = 2131230868;
		public static final int jr_tip_no_release_apks = 2131230869;
		public static final int jr_tip_part_app_need_network = 2131230870;
		public static final int jr_tip_part_uninstall_all_apps = 2131230871;
		public static final int jr_tip_app_has_installed = 2131230872;
		
		/**
		 * The six values run consecutively from 2131230873 to 2131230878 in suffix order, so entry
		 * n equals 2131230872 + n. For example, _4 gives 2131230872 + 4 = 2131230876, matching the
		 * declared value.
		 */
		public static final int jr_tip_loading_one_key_install_1 = 2131230873;
		public static final int jr_tip_loading_one_key_install_2 = 2131230874;
		public static final int jr_tip_loading_one_key_install_3 = 2131230875;
		public static final int jr_tip_loading_one_key_install_4 = 2131230876;
		public static final int jr_tip_loading_one_key_install_5 = 2131230877;
		public static final int jr_tip_loading_one_key_install_6 = 2131230878;
		
		/**
		 * Three consecutive values, 2131230753 to 2131230755. They start one above the last
		 * loading_bottom_text value below, 2131230752.
		 */
		public static final int jr_downloading_bottom_text_1 = 2131230753;
		public static final int jr_downloading_bottom_text_2 = 2131230754;
		public static final int jr_downloading_bottom_text_3 = 2131230755;

		/**
		 * Six consecutive values, 2131230747 to 2131230752, so entry n equals 2131230746 + n. For
		 * example, _6 gives 2131230746 + 6 = 2131230752.
		 */
		public static final int jr_loading_bottom_text_1 = 2131230747;
		public static final int jr_loading_bottom_text_2 = 2131230748;
		public static final int jr_loading_bottom_text_3 = 2131230749;
		public static final int jr_loading_bottom_text_4 = 2131230750;
		public static final int jr_loading_bottom_text_5 = 2131230751;
		public static final int jr_loading_bottom_text_6 = 2131230752;
		
		/* 账户-通用 */
		public static final int jr_input_acc = 2131230806;
		/**
		 * The input and label strings interleave by value. jr_label_acc below holds 2131230805,
		 * jr_input_acc above holds 2131230806, jr_label_psw holds 2131230807 and this constant
		 * holds 2131230808, so the two groups share one run.
		 */
		public static final int jr_input_psw = 2131230808;
		public static final int jr_submit = 2131230839;
		
		/* 账户-首页 */
		public static final int jr_label_acc = 2131230805;
		public static final int jr_label_psw = 2131230807;
		public static final int jr_label_psw_confirm = 2131230809;
		public static final int jr_label_reg_free = 2131230828;
		public static final int jr_label_reg_quick_1 = 2131230829;
		public static final int jr_str_show_pw = 2131230816;
		public static final int jr_opt_remember = 2131230810;
		public static final int jr_login = 2131230811;
		public static final int jr_register = 2131230812;
		public static final int jr_quick_register = 2131230813;
		public static final int jr_reward_register = 2131230814;
		public static final int jr_reg_accept = 2131230815;
		/**
		 * These two digit strings take 2131230817 and 2131230818, sitting between jr_str_show_pw
		 * at 2131230816 and the password-change block that starts at 2131230819.
		 */
		public static final int jr_login_pw_digits = 2131230817;
		public static final int jr_login_account_digits = 2131230818;
		
		/* 账户-密码找回 */
		public static final int jr_label_forget_pwd = 2131230827;
		/**
		 * jr_label_forget_pwd above holds 2131230827 and this constant 2131230830.
		 * jr_label_reg_free and jr_label_reg_quick_1 fill 2131230828 and 2131230829 between them.
		 */
		public static final int jr_label_find_psw = 2131230830;
		
		/* 账户-修改密码 */
		public static final int jr_str_modify_pw = 2131230819;
		/**
		 * From jr_str_modify_pw above through jr_str_input_again_new_pw, eight constants run
		 * consecutively from 2131230819 to 2131230826 in declaration order, one of the few
		 * stretches where order and value agree.
		 */
		public static final int jr_str_old_pw = 2131230820;
		public static final int jr_str_new_pw = 2131230821;
		public static final int jr_str_confirm_new_pw = 2131230822;
		public static final int jr_str_confirm_modify = 2131230823;
		
		public static final int jr_str_input_old_pw = 2131230824;
		public static final int jr_str_input_new_pw = 2131230825;
		public static final int jr_str_input_again_new_pw = 2131230826;
		
		/**
		 * Carries on the password-change run: these eight take 2131230831 to 2131230838 in
		 * declaration order, ending one below jr_submit's 2131230839.
		 */
		public static final int jr_label_find_psw_by_email = 2131230831;
		public static final int jr_label_find_psw_by_phone = 2131230832;
		public static final int jr_label_login_by_qq = 2131230833;
		public static final int jr_tip_find_psw_by_phone = 2131230834;
		public static final int jr_tip_find_psw_by_email = 2131230835;
		public static final int jr_tip_contact_service = 2131230836;
		public static final int jr_tip_write_email = 2131230837;
		public static final int jr_tip_email_rule = 2131230838;
		
		/**
		 * The entries here come from two separate ranges. The plain names hold 2131230734 to
		 * 2131230741, while the names ending in _true, together with the last four, hold
		 * 2131230843 to 2131230850.
		 */
		public static final int jr_label_other_activity_trial = 2131230736;
		public static final int jr_label_other_activity_pip = 2131230738;
		public static final int jr_label_other_activity_oupeng_mini = 2131230739;
		public static final int jr_label_other_activity_nqmobile = 2131230740;
		public static final int jr_label_other_activity_youni = 2131230741;
		public static final int jr_label_other_activity_fishwar = 2131230734;
		public static final int jr_label_other_activity_qihoo_360 = 2131230735;
		public static final int jr_label_other_activity_ucbrowser = 2131230737;
		public static final int jr_label_other_activity_fishwar_true = 2131230843;
		public static final int jr_label_other_activity_qihoo_360_true = 2131230845;
		public static final int jr_label_other_activity_game_king_true = 2131230844;
		public static final int jr_label_other_activity_ucbrowser_true = 2131230846;
		public static final int jr_label_other_activity_tiangou_market = 2131230850;
		public static final int jr_label_other_activity_v5_music = 2131230847;
		public static final int jr_label_other_activity_yunchao_market = 2131230849;
		public static final int jr_label_other_activity_mbga = 2131230848;
		
		/**
		 * Holds 2131230864, the same value as jr_label_installed_app_count above, so both
		 * constants name one and the same string resource.
		 */
		public static final int jr_label_installed_app = 2131230864;
		
	}

	/**
	 * App中id资源的引用类，由代码生成
	 */
	public static final class IdRes {
		/**
		 * View id values in IdRes lie between 2131165184 and 2131165341. That band is separate
		 * from the string band, so an id and a string can never share a number.
		 */
		public static final int jr_iv_dialog_icon = 2131165190;
		public static final int jr_tv_title = 2131165185;
		/**
		 * jr_tv_msg_1 and _2 hold 2131165186 and 2131165187. The similarly named jr_tv_msg_3 and
		 * _4 further down hold 2131165306 and 2131165307, so the suffix does not give a common
		 * offset across the four.
		 */
		public static final int jr_tv_msg_1 = 2131165186;
		public static final int jr_tv_msg_2 = 2131165187;
		public static final int jr_btn_left = 2131165197;
		public static final int jr_btn_middle = 2131165198;
		public static final int jr_btn_right = 2131165199;
		public static final int jr_iv_notify_icon = 2131165191;
		public static final int jr_tv_notify_title = 2131165188;
		public static final int jr_tv_notify_msg = 2131165189;
		public static final int jr_pb_progress = 2131165192;
		public static final int jr_pb_download = 2131165193;
		public static final int jr_pb_update = 2131165201;
		public static final int jr_btn_update = 2131165200;
		public static final int jr_btn_submit = 2131165277;
		public static final int jr_btn_back = 2131165278;
		public static final int jr_rl_big_images = 2131165194;
		public static final int jr_rl_download_notify_pb = 2131165195;
		public static final int jr_btns_bar = 2131165196;
		public static final int jr_pb_checking = 2131165202;
		public static final int jr_tv_msg = 2131165209;
		public static final int jr_tv_app_name = 2131165216;
		public static final int jr_tv_app_desc = 2131165217;
		public static final int jr_tv_app_version = 2131165218;
		public static final int jr_tv_label_app_size = 2131165219;
		public static final int jr_tv_label_app_version = 2131165220;
		public static final int jr_tv_app_download_num = 2131165222;
		/**
		 * The four tab ids run consecutively from 2131165212 to 2131165215, so tab n equals
		 * 2131165211 + n.
		 */
		public static final int jr_tv_tab1 = 2131165212;
		public static final int jr_tv_tab2 = 2131165213;
		public static final int jr_tv_tab3 = 2131165214;
		public static final int jr_tv_tab4 = 2131165215;
		public static final int jr_tv_loading_msg = 2131165211;
		/**
		 * The three action buttons interleave by value: install holds 2131165301, uninstall
		 * 2131165302 and delete 2131165303, although delete is declared first.
		 */
		public static final int jr_btn_delete = 2131165303;
		public static final int jr_btn_install = 2131165301;
		public static final int jr_btn_uninstall = 2131165302;
		public static final int jr_tv_progress = 2131165210;
		public static final int jr_btn_action = 2131165206;
		public static final int jr_btn_pause = 2131165207;
		public static final int jr_btn_download_manage = 2131165203;
		public static final int jr_tv_action = 2131165224;
		public static final int jr_tv_unfold_or_fold = 2131165225;
		public static final int jr_tv_label_over = 2131165226;
		public static final int jr_tv_empt = 2131165223;
		public static final int jr_btn_cancel = 2131165205;
		public static final int jr_tv_loading = 2131165322;
		public static final int jr_btn_close = 2131165204;
		public static final int jr_ll_app_list = 2131165228;
		public static final int jr_ll_page_icons = 2131165229;
		public static final int jr_iv_loading = 2131165234;
		public static final int jr_ll_app_icon = 2131165232;
		public static final int jr_iv_logo = 2131165323;
		public static final int jr_lv_download_list = 2131165236;
		public static final int jr_iv_dialog_divider = 2131165237;
		public static final int jr_ll_progress_bar = 2131165227;
		public static final int jr_tv_label_room = 2131165309;
		public static final int jr_tv_uninstall = 2131165315;
		public static final int jr_tv_release = 2131165314;
		public static final int jr_iv_uninstall = 2131165325;
		public static final int jr_iv_release = 2131165326;
		/**
		 * The three ids run consecutively, 2131165327 to 2131165329, so entry n equals 2131165326
		 * + n.
		 */
		public static final int jr_iv_sys_opti_go_1 = 2131165327;
		public static final int jr_iv_sys_opti_go_2 = 2131165328;
		public static final int jr_iv_sys_opti_go_3 = 2131165329;
		public static final int jr_ll_one_key_uninstall = 2131165331;
		public static final int jr_tv_room = 2131165313;
		public static final int jr_iv_unfold_or_fold = 2131165288;
		public static final int jr_iv_introduce_fold = 2131165238;
		public static final int jr_tv_app_size = 2131165221;
		public static final int jr_ll_home_style_1 = 2131165260;
		public static final int jr_ll_home_style_2 = 2131165261;
		public static final int jr_ll_ad_list = 2131165231;
		public static final int jr_ll_ad_icons = 2131165230;
		public static final int jr_ll_desc_pics_gallery = 2131165258;
		public static final int jr_hs_desc_pics = 2131165264;
		public static final int jr_ll_desc_pics = 2131165256;
		public static final int jr_gl_desc_pics = 2131165262;
		public static final int jr_wv_wap_screen = 2131165263;
		public static final int jr_ll_app_icon_mask_bg = 2131165233;
		public static final int jr_iv_app_icon_mask_action = 2131165235;
		public static final int jr_iv_app_icon = 2131165239;
		public static final int jr_ll_unfold_or_fold = 2131165255;
		public static final int jr_ll_horizon_divider = 2131165254;
		public static final int jr_ll_general_loading = 2131165257;
		/**
		 * The fourteen image ids run consecutively from 2131165240 to 2131165253 in suffix order.
		 * Image n equals 2131165239 + n; for example, image_10 gives 2131165239 + 10 = 2131165249.
		 */
		public static final int jr_iv_home_image_1 = 2131165240;
		public static final int jr_iv_home_image_2 = 2131165241;
		public static final int jr_iv_home_image_3 = 2131165242;
		public static final int jr_iv_home_image_4 = 2131165243;
		public static final int jr_iv_home_image_5 = 2131165244;
		public static final int jr_iv_home_image_6 = 2131165245;
		public static final int jr_iv_home_image_7 = 2131165246;
		public static final int jr_iv_home_image_8 = 2131165247;
		public static final int jr_iv_home_image_9 = 2131165248;
		public static final int jr_iv_home_image_10 = 2131165249;
		public static final int jr_iv_home_image_11 = 2131165250;
		public static final int jr_iv_home_image_12 = 2131165251;
		public static final int jr_iv_home_image_13 = 2131165252;
		public static final int jr_iv_home_image_14 = 2131165253;
		public static final int jr_ll_download_control_bar = 2131165259;
		public static final int jr_tv_modify_pw_confirm_pw = 2131165298;
		/**
		 * The password-change views alternate by value: title 2131165292, then old field
		 * 2131165293 and label 2131165294, new field 2131165295 and label 2131165296, confirm
		 * field 2131165297 and label 2131165298, then the ok button 2131165299.
		 */
		public static final int jr_tv_modify_pw_new_pw = 2131165296;
		public static final int jr_tv_modify_pw_old_pw = 2131165294;
		public static final int jr_tv_modify_pw_title = 2131165292;
		public static final int jr_btn_modify_pw_ok = 2131165299;
		public static final int jr_ev_modify_pw_old_pw = 2131165293;
		public static final int jr_ev_modify_pw_confirm_pw = 2131165297;
		public static final int jr_ev_modify_pw_new_pw = 2131165295;
		public static final int jr_lv_account_list = 2131165282;
		public static final int jr_tv_login_list_account = 2131165290;
		public static final int jr_ib_login_list_del = 2131165291;
		public static final int jr_ll_login_layout = 2131165283;
		public static final int jr_tv_account = 2131165265;
		public static final int jr_et_account = 2131165273;
		public static final int jr_tv_pwd = 2131165266;
		public static final int jr_et_pwd = 2131165271;
		public static final int jr_cb_savepwd = 2131165279;
		public static final int jr_cb_reg_accept = 2131165280;
		public static final int jr_tv_forget_psw = 2131165268;
		public static final int jr_ibtn_more = 2131165287;
		public static final int jr_btn_qq_login = 2131165276;
		public static final int jr_btn_login = 2131165274;
		public static final int jr_btn_register = 2131165275;
		public static final int jr_ll_login_qq_btn = 2131165286;
		public static final int jr_iv_login_more_unfold_or_fold = 2131165289;
		public static final int jr_ll_find_psw_by_phone = 2131165284;
		public static final int jr_ll_find_psw_by_email = 2131165285;
		public static final int jr_tv_pwd_confirm = 2131165267;
		public static final int jr_et_pwd_confirm = 2131165272;
		public static final int jr_cb_show_pw = 2131165281;
		public static final int jr_tv_reg_quick = 2131165269;
		public static final int jr_btn_ok = 2131165300;
		public static final int jr_btn_dialog_l = 2131165304;
		/**
		 * Holds 2131165184, the lowest value in IdRes. Its siblings _l and _r hold 2131165304 and
		 * 2131165305.
		 */
		public static final int jr_btn_dialog_m = 2131165184;
		/**
		 * Declared before jr_tv_msg_3, yet holds the higher value, 2131165307 against 2131165306.
		 */
		public static final int jr_tv_msg_4 = 2131165307;
		public static final int jr_tv_msg_3 = 2131165306;
		public static final int jr_btn_dialog_r = 2131165305;
		public static final int jr_et_email = 2131165270;
		public static final int jr_iv_install = 2131165324;
		public static final int jr_tv_installed_app_count = 2131165311;
		public static final int jr_ll_title = 2131165330;
		public static final int jr_tv_apk_count = 2131165312;
		public static final int jr_tv_label_apk_count = 2131165310;
		public static final int jr_tv_label_installed_app_count = 2131165308;
		public static final int jr_rl_one_key_install = 2131165333;
		public static final int jr_rl_one_key_uninstall = 2131165334;
		public static final int jr_ll_release_room = 2131165332;
		public static final int jr_rl_release_room = 2131165335;
		public static final int jr_ibtn_title_left = 2131165339;
		public static final int jr_rl_more_game = 2131165336;
		public static final int jr_ibtn_title_right = 2131165208;
		public static final int jr_cb_select = 2131165337;
		public static final int jr_tv_one_key_install = 2131165317;
		public static final int jr_tv_one_key_uninstall = 2131165316;
		public static final int jr_tv_tip_one_key_uninstall = 2131165318;
		public static final int jr_tv_tip_one_key_install = 2131165319;
		public static final int jr_tv_tip_release = 2131165320;
		public static final int jr_tv_version = 2131165321;
		public static final int jr_cb_select_all = 2131165338;
		public static final int jr_lv_apk_info_list = 2131165340;
		/**
		 * The list id 2131165340 and this grid id 2131165341 are the two highest values in IdRes.
		 */
		public static final int jr_gv_apk_info_list = 2131165341;
	}

	/**
	 * App中layout资源的引用类，由代码生成
	 */
	public static final class LayoutRes {
		/**
		 * The 38 layout values fill 2130903040 to 2130903077 without a gap or a repeat. main holds
		 * the top value even though it is declared first.
		 */
		public static final int main = 2130903077;
		public static final int jr_download_notify_layout = 2130903054;
		public static final int jr_common_progress_dialog_layout = 2130903051;
		public static final int jr_checkupdate_activity = 2130903048;
		public static final int jr_choose_update_activity = 2130903050;
		public static final int jr_big_image_gallery_activity = 2130903047;
		public static final int jr_checkupdate_dialog_activity = 2130903049;
		public static final int jr_download_activity = 2130903053;
		public static final int jr_splash_activity = 2130903075;
		public static final int jr_update_download_dialog_activity = 2130903076;
		public static final int jr_dialog_btns = 2130903052;
		public static final int jr_empty_text_view = 2130903055;
		public static final int jr_general_loading_layout = 2130903056;
		public static final int jr_horizon_divider = 2130903057;
		public static final int jr_prom_app_detail_activity = 2130903058;
		public static final int jr_prom_general_title_bar_layout = 2130903061;
		public static final int jr_prom_notify_layout = 2130903066;
		public static final int jr_prom_mydownload_activity = 2130903065;
		public static final int jr_prom_home_app_grid_item = 2130903063;
		public static final int jr_prom_download_dialog_activity = 2130903059;
		public static final int jr_prom_download_list_item = 2130903060;
		public static final int jr_prom_home_activity = 2130903062;
		public static final int jr_prom_home_wap_screen_activity = 2130903064;
		public static final int jr_prom_sys_opti_common_title_bar = 2130903070;
		public static final int jr_prom_sys_opti_common_dialog_layout = 2130903069;
		public static final int jr_prom_sys_opti_home_activity = 2130903071;
		public static final int jr_prom_sys_opti_one_key_install_activity = 2130903072;
		public static final int jr_prom_sys_opti_one_key_uninstall_activity = 2130903073;
		public static final int jr_prom_sys_opti_release_room_activity = 2130903074;
		public static final int jr_prom_sys_opti_apk_info_grid_item = 2130903067;
		public static final int jr_prom_sys_opti_apk_info_list_item = 2130903068;
		/**
		 * The account layouts take the lowest layout values, 2130903040 to 2130903046.
		 * jr_acct_find_psw_activity, declared last in this class, holds the bottom value
		 * 2130903040.
		 */
		public static final int jr_acct_login_activity = 2130903043;
		public static final int jr_acct_login_account_list_item = 2130903042;
		public static final int jr_acct_saved_info_list_layout = 2130903046;
		public static final int jr_acct_modify_pw_activity = 2130903044;
		public static final int jr_acct_register_activity = 2130903045;
		public static final int jr_acct_find_psw_by_email_activity = 2130903041;
		public static final int jr_acct_find_psw_activity = 2130903040;
	}

	/**
	 * App中drawable资源的引用类，由代码生成
	 */
	public static final class DrawableRes {
		/**
		 * Drawable values lie between 2130837504, held here, and 2130837643, held by jr_warning.
		 * This band is below every other resource kind in this class.
		 */
		public static final int ic_launcher = 2130837504;
		public static final int jr_warning = 2130837643;
		public static final int jr_dialog_icon = 2130837581;
		public static final int jr_default_app_icon = 2130837578;
		public static final int jr_download_detail_bottom_bg = 2130837582;
		public static final int jr_download_list_divider = 2130837583;
		public static final int jr_app_icon_oupeng_mini = 2130837556;
		public static final int jr_icon = 2130837585;
		public static final int jr_icon_mask_start = 2130837590;
		public static final int jr_icon_mask_pause = 2130837589;
		public static final int jr_icon_mask_error = 2130837588;
		public static final int jr_icon_downloadcount = 2130837586;
		public static final int jr_trial_app_icon = 2130837632;
		public static final int jr_app_icon_nqmobile = 2130837555;
		public static final int jr_app_icon_pip = 2130837557;
		public static final int jr_app_icon_snda_youni = 2130837560;
		public static final int jr_icon_mask_bg = 2130837587;
		public static final int jr_ad_banner_bg = 2130837550;
		public static final int jr_default_image_bg = 2130837579;
		public static final int jr_app_icon_fishwar_true = 2130837552;
		public static final int jr_qihoo360_app_icon = 2130837630;
		public static final int jr_desc_pics_bg = 2130837580;
		public static final int jr_app_icon_game_king_true = 2130837553;
		public static final int jr_app_icon_fishwar = 2130837551;
		public static final int jr_btn_manage = 2130837575;
		public static final int jr_btn_continue = 2130837572;
		public static final int jr_btn_pause = 2130837576;
		public static final int jr_btn_close = 2130837571;
		public static final int jr_btn_start = 2130837577;
		public static final int jr_btn_delete = 2130837573;
		public static final int jr_app_icon_uc_browser = 2130837563;
		public static final int jr_btn_action = 2130837570;
		public static final int jr_downloadbar_style = 2130837584;
		public static final int jr_progressbar_green = 2130837597;
		public static final int jr_btn_install = 2130837574;
		public static final int jr_app_icon_qihoo360 = 2130837558;
		public static final int jr_app_icon_tiangou = 2130837562;
		public static final int jr_introduce_unfold = 2130837594;
		public static final int jr_acct_unfold = 2130837546;
		public static final int jr_introduce_fold = 2130837593;
		public static final int jr_acct_unfold_bg = 2130837547;
		public static final int jr_acct_fold = 2130837529;
		public static final int jr_update_button_01 = 2130837634;
		/**
		 * The six loading frames run consecutively from 2130837636 to 2130837641 in suffix order,
		 * but are declared out of order. Frame n equals 2130837635 + n; for example, _04 gives
		 * 2130837635 + 4 = 2130837639.
		 */
		public static final int jr_update_loading_04 = 2130837639;
		public static final int jr_update_loading_03 = 2130837638;
		public static final int jr_update_loading_06 = 2130837641;
		public static final int jr_app_icon_mbga = 2130837554;
		public static final int jr_update_loading_05 = 2130837640;
		public static final int jr_update_loading_02 = 2130837637;
		public static final int jr_update_loading_01 = 2130837636;
		public static final int jr_icon_page_select = 2130837591;
		public static final int jr_update_btn = 2130837633;
		public static final int jr_update_button_02 = 2130837635;
		public static final int jr_app_icon_qihoo360_true = 2130837559;
		public static final int jr_update_logo = 2130837642;
		public static final int jr_app_icon_v5_music = 2130837565;
		public static final int jr_app_icon_yunchao_market = 2130837566;
		public static final int jr_icon_page_unselect = 2130837592;
		public static final int jr_bg_dialog = 2130837567;
		/**
		 * The notify icons _1 to _3 hold 2130837599 to 2130837601, and the notify backgrounds _1
		 * and _2 below hold 2130837595 and 2130837596. In both cases the value rises with the
		 * suffix despite the shuffled declarations.
		 */
		public static final int jr_prom_notify_icon_1 = 2130837599;
		public static final int jr_prom_notify_icon_3 = 2130837601;
		public static final int jr_notify_bg_2 = 2130837596;
		public static final int jr_notify_bg_1 = 2130837595;
		public static final int jr_prom_notify_icon_2 = 2130837600;
		public static final int jr_app_icon_uc_browser_true = 2130837564;
		public static final int jr_app_icon_sys_optimize = 2130837561;
		public static final int jr_acct_success = 2130837545;
		public static final int jr_bg_splash = 2130837569;
		public static final int jr_splash_logo = 2130837631;
		
		public static final int jr_prom_home_bottom_bg = 2130837598;

		/**
		 * This and the other sys_opti drawables span 2130837602 to 2130837629, with the account
		 * drawables mixed into the same declaration block.
		 */
		public static final int jr_prom_sys_opti_bg = 2130837602;
		public static final int jr_bg_prom_title = 2130837568;
		public static final int jr_prom_sys_opti_home_bg_yellow = 2130837623;
		public static final int jr_prom_sys_opti_topbar_gray_bg = 2130837628;
		public static final int jr_prom_sys_opti_home_install = 2130837624;
		public static final int jr_prom_sys_opti_home_more_game = 2130837625;
		public static final int jr_prom_sys_opti_home_release = 2130837626;
		public static final int jr_prom_sys_opti_home_uninstall = 2130837627;
		public static final int jr_prom_sys_opti_cb_check = 2130837615;
		public static final int jr_prom_sys_opti_home_bg_blue = 2130837620;
		public static final int jr_prom_sys_opti_cb_uncheck = 2130837616;
		public static final int jr_prom_sys_opti_btn_refresh = 2130837611;
		public static final int jr_prom_sys_opti_btn_go = 2130837610;
		public static final int jr_prom_sys_opti_home_bg_green = 2130837621;
		public static final int jr_acct_btn_red = 2130837516;
		public static final int jr_prom_sys_opti_btn_action = 2130837604;
		public static final int jr_prom_sys_opti_home_bg_pink = 2130837622;
		public static final int jr_prom_sys_opti_dialog_btn = 2130837617;
		public static final int jr_prom_sys_opti_btn_back = 2130837607;
		public static final int jr_acct_del_acct_on = 2130837527;
		public static final int jr_acct_del_acct = 2130837525;
		public static final int jr_acct_btn_blue = 2130837510;
		public static final int jr_prom_sys_opti_topbar_yellow_bg = 2130837629;
		public static final int jr_prom_sys_opti_btn_back_off = 2130837608;
		public static final int jr_prom_sys_opti_bottombar_bg = 2130837603;
		public static final int jr_acct_btn_red_on = 2130837518;
		public static final int jr_prom_sys_opti_btn_back_on = 2130837609;
		public static final int jr_prom_sys_opti_dialog_btn_on = 2130837619;
		public static final int jr_acct_bg = 2130837508;
		public static final int jr_acct_fold_on = 2130837531;
		public static final int jr_acct_btn_red_off = 2130837517;
		public static final int jr_acct_del_acct_off = 2130837526;
		public static final int jr_prom_sys_opti_cb = 2130837614;
		public static final int jr_prom_sys_opti_btn_action_off = 2130837605;
		public static final int jr_prom_sys_opti_dialog_btn_off = 2130837618;
		public static final int jr_prom_sys_opti_btn_refresh_off = 2130837612;
		public static final int jr_prom_sys_opti_btn_refresh_on = 2130837613;
		public static final int jr_prom_sys_opti_btn_action_on = 2130837606;
		public static final int jr_acct_back_btn_on = 2130837507;
		public static final int jr_acct_btn_green_off = 2130837514;
		public static final int jr_acct_back_btn_off = 2130837506;
		public static final int jr_acct_btn_blue_off = 2130837511;
		public static final int jr_acct_black_bg = 2130837509;
		public static final int jr_acct_icon_girl = 2130837534;
		public static final int jr_acct_check_1 = 2130837519;
		public static final int jr_acct_check_2 = 2130837522;
		public static final int jr_acct_check_1_uncheck = 2130837521;
		public static final int jr_acct_icon_boy = 2130837533;
		public static final int jr_acct_back_btn = 2130837505;
		public static final int jr_acct_btn_green_on = 2130837515;
		public static final int jr_acct_ev_bg = 2130837528;
		public static final int jr_acct_btn_blue_on = 2130837512;
		public static final int jr_acct_fold_off = 2130837530;
		public static final int jr_acct_login_more_fold = 2130837535;
		public static final int jr_acct_login_more_fold_on = 2130837537;
		public static final int jr_acct_share_sina_icon = 2130837544;
		public static final int jr_acct_qq_login_logo = 2130837541;
		public static final int jr_acct_check_2_check = 2130837523;
		public static final int jr_acct_login_more_unfold_off = 2130837539;
		public static final int jr_acct_check_1_check = 2130837520;
		public static final int jr_acct_btn_green = 2130837513;
		public static final int jr_acct_share_qq_icon = 2130837542;
		public static final int jr_acct_login_more_fold_off = 2130837536;
		public static final int jr_acct_unfold_off = 2130837548;
		public static final int jr_acct_login_more_unfold = 2130837538;
		public static final int jr_acct_unfold_on = 2130837549;
		public static final int jr_acct_share_renren_icon = 2130837543;
		public static final int jr_acct_check_2_uncheck = 2130837524;
		public static final int jr_acct_horizon_divider = 2130837532;
		public static final int jr_acct_login_more_unfold_on = 2130837540;
	}
	
	/**
	 * App中style资源的引用类，由代码生成
	 */
	public static final class StyleRes {

		/**
		 * The ten style values run consecutively from 2131296256 to 2131296265 in declaration
		 * order. Style n in this list equals 2131296255 + n.
		 */
		public static final int jr_dialog = 2131296256;
		public static final int jr_transparent = 2131296257;
		public static final int jr_translucent = 2131296258;
		public static final int jr_style_acct_bg = 2131296259;
		public static final int jr_style_acct_edit = 2131296260;
		public static final int jr_style_acct_edit_text = 2131296261;
		public static final int jr_style_acct_title = 2131296262;
		public static final int jr_style_acct_back_button = 2131296263;
		public static final int jr_style_acct_bottom_one_button = 2131296264;
		public static final int jr_style_acct_check_box = 2131296265;
		
	}

	/**
	 * App中config/conn资源的引用类，由代码生成
	 */
	public static final class RawRes {
		/**
		 * RawRes has two members, holding 2131034112 and 2131034113 in declaration order.
		 */
		public static final int config = 2131034112;
		public static final int conn = 2131034113;
	}
	
	/**
	 * App中anim资源的引用类，由代码生成
	 */
	public static final class AnimRes {

		/**
		 * AnimRes has a single constant, 2130968576, in a band used by no other kind here.
		 */
		public static final int jr_anim_loading = 2130968576;
	}

}
