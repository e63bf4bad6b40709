/*
 * Maps drawable names to fixed int ids, held as public static final fields of a final class that
 * has no methods and no instance state. Most fields carry a literal initializer and so are
 * compile-time constants. The rest are blank finals that the static block at the end assigns once,
 * when the class is first initialized. Callers only read these values, and each field's value is
 * larger than that of the field declared before it, so names and ids rise together in character
 * order.
 */
package com.zenlavik.fnmulticam;

/**
 * @PURPOSE: GENERATED FILE FOR DRAWABLE RESOURCES
 */

public final class DrawableResourceIds {
	/**
	 * A literal initializer makes this a constant variable. The compiler copies 2131230727 into
	 * every class that reads it, and such a read does not trigger initialization of this class. A
	 * changed literal here therefore reaches callers only after they are recompiled as well.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
	public static final int abc_action_bar_item_background_material = 2131230728;
	public static final int abc_btn_borderless_material = 2131230729;
	public static final int abc_btn_check_material = 2131230730;
	/**
	 * A name that extends another sorts right after it. abc_btn_check_material is 2131230730 and
	 * abc_btn_check_material_anim is 2131230731.
	 */
	public static final int abc_btn_check_material_anim = 2131230731;
	/**
	 * Ids follow the whole name, not any numeric suffix inside it. _000 is 2131230732 and _015 is
	 * 2131230733, one apart although the suffixes differ by 15. No id can be derived by adding a
	 * suffix value to another id.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
	public static final int abc_btn_colored_material = 2131230734;
	public static final int abc_btn_default_mtrl_shape = 2131230735;
	public static final int abc_btn_radio_material = 2131230736;
	public static final int abc_btn_radio_material_anim = 2131230737;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
	/**
	 * The same holds for the longer suffixes: _00001 is 2131230740 and _00012 is 2131230741,
	 * consecutive ids for suffixes eleven apart.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
	public static final int abc_cab_background_internal_bg = 2131230742;
	public static final int abc_cab_background_top_material = 2131230743;
	public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
	public static final int abc_control_background_material = 2131230745;
	public static final int abc_dialog_material_background = 2131230746;
	public static final int abc_edit_text_material = 2131230747;
	public static final int abc_ic_ab_back_material = 2131230748;
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
	public static final int abc_ic_clear_material = 2131230750;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
	public static final int abc_ic_go_search_api_material = 2131230752;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
	public static final int abc_ic_menu_overflow_material = 2131230755;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
	public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
	public static final int abc_ic_search_api_material = 2131230759;
	public static final int abc_ic_star_black_16dp = 2131230760;
	public static final int abc_ic_star_black_36dp = 2131230761;
	public static final int abc_ic_star_black_48dp = 2131230762;
	public static final int abc_ic_star_half_black_16dp = 2131230763;
	public static final int abc_ic_star_half_black_36dp = 2131230764;
	public static final int abc_ic_star_half_black_48dp = 2131230765;
	public static final int abc_ic_voice_search_api_material = 2131230766;
	public static final int abc_item_background_holo_dark = 2131230767;
	public static final int abc_item_background_holo_light = 2131230768;
	public static final int abc_list_divider_material = 2131230769;
	public static final int abc_list_divider_mtrl_alpha = 2131230770;
	public static final int abc_list_focused_holo = 2131230771;
	public static final int abc_list_longpressed_holo = 2131230772;
	public static final int abc_list_pressed_holo_dark = 2131230773;
	public static final int abc_list_pressed_holo_light = 2131230774;
	public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
	public static final int abc_list_selector_background_transition_holo_light = 2131230776;
	public static final int abc_list_selector_disabled_holo_dark = 2131230777;
	public static final int abc_list_selector_disabled_holo_light = 2131230778;
	public static final int abc_list_selector_holo_dark = 2131230779;
	public static final int abc_list_selector_holo_light = 2131230780;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
	public static final int abc_popup_background_mtrl_mult = 2131230782;
	public static final int abc_ratingbar_indicator_material = 2131230783;
	public static final int abc_ratingbar_material = 2131230784;
	public static final int abc_ratingbar_small_material = 2131230785;
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
	public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
	public static final int abc_seekbar_thumb_material = 2131230791;
	public static final int abc_seekbar_tick_mark_material = 2131230792;
	public static final int abc_seekbar_track_material = 2131230793;
	public static final int abc_spinner_mtrl_am_alpha = 2131230794;
	public static final int abc_spinner_textfield_background_material = 2131230795;
	public static final int abc_switch_thumb_material = 2131230796;
	public static final int abc_switch_track_mtrl_alpha = 2131230797;
	public static final int abc_tab_indicator_material = 2131230798;
	public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
	public static final int abc_text_cursor_material = 2131230800;
	public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
	public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
	public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
	public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
	public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
	public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
	public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
	public static final int abc_textfield_default_mtrl_alpha = 2131230808;
	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
	public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
	public static final int abc_textfield_search_material = 2131230811;
	/**
	 * Ids are not contiguous across the file. abc_vector_test is 2131230812 and the next field,
	 * amu_bubble_mask, is 2131230815, a step of 3, so stepping from one field's id to the next by
	 * adding 1 fails here.
	 */
	public static final int abc_vector_test = 2131230812;
	public static final int amu_bubble_mask = 2131230815;
	public static final int amu_bubble_shadow = 2131230816;
	/**
	 * The spacing changes again here: amu_bubble_shadow is 2131230816 and
	 * btn_checkbox_checked_mtrl is 2131230856, forty apart. Only the order of the ids can be
	 * relied on, never the distance between them.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131230856;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230857;
	public static final int btn_checkbox_unchecked_mtrl = 2131230858;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230859;
	/**
	 * btn_radio_ names follow the btn_checkbox_ ones because 'r' sorts after 'c'. Across that
	 * boundary the ids jump from 2131230859 to 2131230922.
	 */
	public static final int btn_radio_off_mtrl = 2131230922;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131230923;
	public static final int btn_radio_on_mtrl = 2131230924;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131230925;
	/**
	 * This group runs from 2131230976 to 2131231003 with no holes, 28 consecutive ids for 28
	 * fields. Because the ids on either side of the group are not adjacent to it, each value still
	 * has to come from its own field.
	 */
	public static final int com_facebook_auth_dialog_background = 2131230976;
	public static final int com_facebook_auth_dialog_cancel_background = 2131230977;
	public static final int com_facebook_auth_dialog_header_background = 2131230978;
	public static final int com_facebook_button_background = 2131230979;
	public static final int com_facebook_button_icon = 2131230980;
	public static final int com_facebook_button_icon_blue = 2131230981;
	public static final int com_facebook_button_icon_white = 2131230982;
	public static final int com_facebook_button_like_background = 2131230983;
	public static final int com_facebook_button_like_icon_selected = 2131230984;
	public static final int com_facebook_button_login_background = 2131230985;
	public static final int com_facebook_button_login_logo = 2131230986;
	public static final int com_facebook_button_login_silver_background = 2131230987;
	public static final int com_facebook_button_send_background = 2131230988;
	public static final int com_facebook_button_send_icon_blue = 2131230989;
	public static final int com_facebook_button_send_icon_white = 2131230990;
	public static final int com_facebook_close = 2131230991;
	public static final int com_facebook_favicon_blue = 2131230992;
	public static final int com_facebook_profile_picture_blank_portrait = 2131230993;
	public static final int com_facebook_profile_picture_blank_square = 2131230994;
	public static final int com_facebook_send_button_icon = 2131230995;
	public static final int com_facebook_tooltip_black_background = 2131230996;
	public static final int com_facebook_tooltip_black_bottomnub = 2131230997;
	public static final int com_facebook_tooltip_black_topnub = 2131230998;
	public static final int com_facebook_tooltip_black_xout = 2131230999;
	public static final int com_facebook_tooltip_blue_background = 2131231000;
	public static final int com_facebook_tooltip_blue_bottomnub = 2131231001;
	public static final int com_facebook_tooltip_blue_topnub = 2131231002;
	public static final int com_facebook_tooltip_blue_xout = 2131231003;
	/**
	 * Character order decides placement. common_full_open_on_phone (2131231005) comes after every
	 * com_ field because '_' (0x5F) sorts before 'm' (0x6D), so all "com_" names end before the
	 * "common" names begin.
	 */
	public static final int common_full_open_on_phone = 2131231005;
	public static final int common_google_signin_btn_icon_dark = 2131231006;
	public static final int common_google_signin_btn_icon_dark_focused = 2131231007;
	public static final int common_google_signin_btn_icon_dark_normal = 2131231008;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2131231009;
	public static final int common_google_signin_btn_icon_disabled = 2131231010;
	public static final int common_google_signin_btn_icon_light = 2131231011;
	public static final int common_google_signin_btn_icon_light_focused = 2131231012;
	public static final int common_google_signin_btn_icon_light_normal = 2131231013;
	public static final int common_google_signin_btn_icon_light_normal_background = 2131231014;
	public static final int common_google_signin_btn_text_dark = 2131231015;
	public static final int common_google_signin_btn_text_dark_focused = 2131231016;
	public static final int common_google_signin_btn_text_dark_normal = 2131231017;
	public static final int common_google_signin_btn_text_dark_normal_background = 2131231018;
	public static final int common_google_signin_btn_text_disabled = 2131231019;
	public static final int common_google_signin_btn_text_light = 2131231020;
	public static final int common_google_signin_btn_text_light_focused = 2131231021;
	public static final int common_google_signin_btn_text_light_normal = 2131231022;
	public static final int common_google_signin_btn_text_light_normal_background = 2131231023;
	/**
	 * The step from common_google_signin_btn_text_light_normal_background (2131231023) to
	 * googleg_disabled_color_18 (2131232471) is 1448, the widest step between any two neighbouring
	 * fields in the file.
	 */
	public static final int googleg_disabled_color_18 = 2131232471;
	public static final int googleg_standard_color_18 = 2131232472;
	/**
	 * This field has no initializer, so it must be assigned exactly once in the static block,
	 * where it gets 2131232609. It is final but not a constant variable, so it cannot appear as a
	 * switch case label or annotation value. Each read goes through the field at run time, which
	 * first runs this class's static initialization.
	 */
	public static final int ic_launcher;
	/**
	 * icon has a literal, so it is a constant expression: case DrawableResourceIds.icon compiles,
	 * while a case on ic_launcher does not. Its value 2131232651 is above ic_launcher's
	 * 2131232609, so the order holds across the two initialization styles.
	 */
	public static final int icon = 2131232651;
	/**
	 * logo is assigned 2131232822 and logo_land 2131232824, two apart although they are neighbours
	 * in the file. The value set in the static block is what a reader gets.
	 */
	public static final int logo;
	public static final int logo_land;
	/**
	 * From this field (2131232827) through messenger_button_white_bg_selector (2131233366) the ids
	 * are consecutive: 540 fields cover 540 values. Blank finals and literal fields interleave
	 * freely inside that run, so how a field is initialized says nothing about its value.
	 */
	public static final int mc_actionbar_folder_camera;
	public static final int mc_actionbar_folder_local;
	public static final int mc_actionbar_folder_local_sd = 2131232829;
	public static final int mc_actionbar_folder_local_tracking = 2131232830;
	public static final int mc_analysis_btn_calendar = 2131232831;
	public static final int mc_analysis_btn_map = 2131232832;
	/**
	 * mc_back is blank, but its assigned 2131232833 falls exactly between mc_analysis_btn_map
	 * (2131232832) and mc_back_camera_mode (2131232834). A field moved from one initialization
	 * style to the other must keep its value, or the sequence breaks.
	 */
	public static final int mc_back;
	public static final int mc_back_camera_mode = 2131232834;
	public static final int mc_back_camera_mode_pressed = 2131232835;
	public static final int mc_btn_dialog = 2131232836;
	public static final int mc_bubble_blue = 2131232837;
	public static final int mc_bubble_green = 2131232838;
	public static final int mc_bubble_orange = 2131232839;
	public static final int mc_bubble_purple = 2131232840;
	public static final int mc_bubble_red = 2131232841;
	public static final int mc_bubble_white = 2131232842;
	/**
	 * A name that is a prefix of another sorts first: mc_cam_direction_botto is 2131232843 and
	 * mc_cam_direction_bottom is 2131232844.
	 */
	public static final int mc_cam_direction_botto = 2131232843;
	public static final int mc_cam_direction_bottom = 2131232844;
	public static final int mc_cam_direction_bottom_pressed = 2131232845;
	public static final int mc_cam_direction_front = 2131232846;
	public static final int mc_cam_direction_front_pressed = 2131232847;
	public static final int mc_cam_direction_up = 2131232848;
	public static final int mc_cam_direction_up_pressed = 2131232849;
	public static final int mc_car_mode = 2131232850;
	public static final int mc_car_mode_pressed = 2131232851;
	public static final int mc_checkbox_select = 2131232852;
	public static final int mc_checkbox_selected = 2131232853;
	public static final int mc_checkbox_unselected = 2131232854;
	public static final int mc_close = 2131232855;
	public static final int mc_cluster_bg = 2131232856;
	public static final int mc_connection_add = 2131232857;
	public static final int mc_connection_add_pressed = 2131232858;
	public static final int mc_connection_analysis_chart_bg = 2131232859;
	public static final int mc_connection_analysis_line_chart_bg = 2131232860;
	public static final int mc_connection_btn_add = 2131232861;
	/**
	 * The connect and disconnect button fields are blank finals that receive 2131232862 and
	 * 2131232863. Their neighbours mc_connection_btn_add (2131232861) and mc_connection_btn_folder
	 * (2131232864) are literals. A switch over these four ids can name only the two literal ones
	 * as case labels.
	 */
	public static final int mc_connection_btn_connect;
	public static final int mc_connection_btn_disconnect;
	public static final int mc_connection_btn_folder = 2131232864;
	public static final int mc_connection_btn_go;
	public static final int mc_connection_btn_setting = 2131232866;
	public static final int mc_connection_btn_share = 2131232867;
	public static final int mc_connection_btn_wifi = 2131232868;
	public static final int mc_connection_connect = 2131232869;
	public static final int mc_connection_connect_pressed = 2131232870;
	public static final int mc_connection_delete = 2131232871;
	public static final int mc_connection_disconnect = 2131232872;
	public static final int mc_connection_disconnect_pressed = 2131232873;
	public static final int mc_connection_folder = 2131232874;
	public static final int mc_connection_folder_pressed = 2131232875;
	public static final int mc_connection_go = 2131232876;
	public static final int mc_connection_go_pressed = 2131232877;
	public static final int mc_connection_group_bg = 2131232878;
	public static final int mc_connection_item_bottom_bg = 2131232879;
	public static final int mc_connection_item_title_bg = 2131232880;
	/**
	 * Both connected_bg fields are blank and are assigned 2131232881 and 2131232882 in the static
	 * block. Any read from another class first completes this class's initialization, so such a
	 * reader never sees the default 0.
	 */
	public static final int mc_connection_local_connected_bg;
	public static final int mc_connection_remote_connected_bg;
	public static final int mc_connection_setting = 2131232883;
	public static final int mc_connection_setting_pressed = 2131232884;
	public static final int mc_connection_share = 2131232885;
	public static final int mc_connection_share_pressed = 2131232886;
	public static final int mc_connection_switchable_bg;
	public static final int mc_connection_wifi = 2131232888;
	public static final int mc_connection_wifi_pressed = 2131232889;
	public static final int mc_corners_bg = 2131232890;
	public static final int mc_corners_rating_gate_feedback = 2131232891;
	public static final int mc_ctrl_group = 2131232892;
	public static final int mc_default_pb = 2131232893;
	public static final int mc_dialog_btn_color = 2131232894;
	public static final int mc_direction_btn_bottom = 2131232895;
	public static final int mc_direction_btn_front = 2131232896;
	public static final int mc_direction_btn_up = 2131232897;
	public static final int mc_disclaimer_bg = 2131232898;
	public static final int mc_disclaimer_scrollview_border = 2131232899;
	/**
	 * Digits sort before letters, so mc_display_btn_mode_720 (2131232900, set in the static block)
	 * precedes mc_display_btn_mode_ball (2131232901).
	 */
	public static final int mc_display_btn_mode_720;
	public static final int mc_display_btn_mode_ball = 2131232901;
	public static final int mc_display_btn_mode_car = 2131232902;
	public static final int mc_display_btn_mode_fisheyes = 2131232903;
	/**
	 * mc_display_btn_mode_normal gets 2131232904 in the static block, while
	 * mc_display_btn_mode_normal_180 is the literal 2131232905. A caller that compares against
	 * both reads the first from the field at run time and has the second compiled in.
	 */
	public static final int mc_display_btn_mode_normal;
	public static final int mc_display_btn_mode_normal_180 = 2131232905;
	public static final int mc_display_btn_mode_normal_360 = 2131232906;
	public static final int mc_display_btn_mode_segmentation_2in1 = 2131232907;
	public static final int mc_display_btn_mode_segmentation_3in1 = 2131232908;
	public static final int mc_display_btn_mode_segmentation_4in1 = 2131232909;
	public static final int mc_display_btn_mode_vr = 2131232910;
	public static final int mc_display_mode_720 = 2131232911;
	public static final int mc_display_mode_720_pressed = 2131232912;
	public static final int mc_display_mode_ball = 2131232913;
	public static final int mc_display_mode_ball_pressed = 2131232914;
	public static final int mc_display_mode_fisheyes = 2131232915;
	public static final int mc_display_mode_fisheyes_pressed = 2131232916;
	public static final int mc_display_mode_normal = 2131232917;
	public static final int mc_display_mode_normal_full = 2131232918;
	public static final int mc_display_mode_normal_full_pressed = 2131232919;
	public static final int mc_display_mode_normal_helf = 2131232920;
	public static final int mc_display_mode_normal_helf_pressed = 2131232921;
	/**
	 * A _pressed variant is not always its base plus one. mc_display_mode_720 (2131232911) and its
	 * _pressed form (2131232912) are adjacent. mc_display_mode_normal (2131232917) and
	 * mc_display_mode_normal_pressed (2131232922) are five apart, because the _full and _helf
	 * names sort between them.
	 */
	public static final int mc_display_mode_normal_pressed = 2131232922;
	public static final int mc_display_mode_segmentation = 2131232923;
	public static final int mc_display_mode_segmentation_pressed = 2131232924;
	public static final int mc_display_mode_segmentation_three = 2131232925;
	public static final int mc_display_mode_segmentation_three_pressed = 2131232926;
	public static final int mc_display_mode_segmentation_two = 2131232927;
	public static final int mc_display_mode_segmentation_two_pressed = 2131232928;
	public static final int mc_display_mode_vr = 2131232929;
	public static final int mc_display_mode_vr_pressed = 2131232930;
	public static final int mc_editing_actionbar_back = 2131232931;
	public static final int mc_editing_actionbar_back_pressed = 2131232932;
	public static final int mc_editing_actionbar_cancel = 2131232933;
	public static final int mc_editing_actionbar_determine = 2131232934;
	public static final int mc_editing_actionbar_determine_pressed = 2131232935;
	public static final int mc_editing_actionbar_save = 2131232936;
	public static final int mc_editing_actionbar_save_pressed = 2131232937;
	/**
	 * The editing fields switch between blank finals and literals with no fixed pattern.
	 * mc_editing_add and the four btn_actionbar fields get 2131232938 through 2131232942 in the
	 * static block. After them, mc_editing_btn_delete is the literal 2131232943.
	 */
	public static final int mc_editing_add;
	public static final int mc_editing_btn_actionbar_back;
	public static final int mc_editing_btn_actionbar_cancel;
	public static final int mc_editing_btn_actionbar_determine;
	public static final int mc_editing_btn_actionbar_save;
	public static final int mc_editing_btn_delete = 2131232943;
	/**
	 * The ten blank btn_function fields here take 2131232944 to 2131232954 from the static block.
	 * The only exception is mc_editing_btn_function_record, which is the literal 2131232951 in the
	 * middle of that range.
	 */
	public static final int mc_editing_btn_function_draw_line;
	public static final int mc_editing_btn_function_draw_line_clear;
	public static final int mc_editing_btn_function_draw_line_eraser;
	public static final int mc_editing_btn_function_draw_line_paint;
	public static final int mc_editing_btn_function_editing;
	public static final int mc_editing_btn_function_image;
	public static final int mc_editing_btn_function_music;
	public static final int mc_editing_btn_function_record = 2131232951;
	public static final int mc_editing_btn_function_text;
	public static final int mc_editing_btn_function_text_color;
	public static final int mc_editing_btn_function_text_typeface;
	public static final int mc_editing_btn_sticker_turn = 2131232955;
	public static final int mc_editing_btn_stricker_delete = 2131232956;
	public static final int mc_editing_delete = 2131232957;
	public static final int mc_editing_delete_pressed = 2131232958;
	public static final int mc_editing_function_draw_line = 2131232959;
	/**
	 * Each draw_line variant and its _pressed partner are both blank and receive consecutive
	 * pairs: 2131232960/961, 962/963 and 964/965. The plain draw_line field (2131232959) and
	 * draw_line_pressed (2131232966) stay literals on either side of them.
	 */
	public static final int mc_editing_function_draw_line_clear;
	public static final int mc_editing_function_draw_line_clear_pressed;
	public static final int mc_editing_function_draw_line_eraser;
	public static final int mc_editing_function_draw_line_eraser_pressed;
	public static final int mc_editing_function_draw_line_paint;
	public static final int mc_editing_function_draw_line_paint_pressed;
	public static final int mc_editing_function_draw_line_pressed = 2131232966;
	public static final int mc_editing_function_editing = 2131232967;
	public static final int mc_editing_function_editing_pressed = 2131232968;
	public static final int mc_editing_function_image = 2131232969;
	public static final int mc_editing_function_image_pressed = 2131232970;
	public static final int mc_editing_function_music = 2131232971;
	/**
	 * mc_editing_function_music (2131232971) is a literal, but its _pressed partner is blank and
	 * gets 2131232972. Of that pair, only the base can label a switch case.
	 */
	public static final int mc_editing_function_music_pressed;
	public static final int mc_editing_function_record;
	public static final int mc_editing_function_text = 2131232974;
	public static final int mc_editing_function_text_color;
	public static final int mc_editing_function_text_color_pressed;
	public static final int mc_editing_function_text_pressed = 2131232977;
	public static final int mc_editing_function_text_typeface;
	public static final int mc_editing_function_text_typeface_pressed;
	public static final int mc_editing_launch_photo;
	public static final int mc_editing_launch_video;
	public static final int mc_editing_mute;
	public static final int mc_editing_pause;
	public static final int mc_editing_play;
	public static final int mc_editing_rangeseekbar_left;
	public static final int mc_editing_rangeseekbar_right;
	public static final int mc_editing_sticker_delete;
	/**
	 * mc_editing_sticker_delete is blank with 2131232987, while its _pressed form is the literal
	 * 2131232988. The same split repeats for sticker_turn: 2131232989 is assigned in the block and
	 * 2131232990 is a literal.
	 */
	public static final int mc_editing_sticker_delete_pressed = 2131232988;
	public static final int mc_editing_sticker_turn;
	public static final int mc_editing_sticker_turn_pressed = 2131232990;
	public static final int mc_editing_unmute;
	public static final int mc_end_pointer = 2131232992;
	/**
	 * These file button fields are blank finals with ids 2131232993 to 2131232997, assigned in the
	 * static block. mc_file_btn_selected breaks the run as the literal 2131232998, and the blank
	 * mc_file_btn_share follows at 2131232999.
	 */
	public static final int mc_file_btn_delete;
	public static final int mc_file_btn_download;
	public static final int mc_file_btn_scale_down;
	public static final int mc_file_btn_scale_up;
	public static final int mc_file_btn_select_all;
	public static final int mc_file_btn_selected = 2131232998;
	public static final int mc_file_btn_share;
	public static final int mc_file_defalut_folder;
	public static final int mc_file_default_photo;
	public static final int mc_file_default_video;
	public static final int mc_file_delete = 2131233003;
	public static final int mc_file_delete_pressed = 2131233004;
	public static final int mc_file_download = 2131233005;
	/**
	 * mc_file_download_pause (2131233006) and mc_file_download_start (2131233008) are blank. They
	 * sit on either side of the literal mc_file_download_pressed (2131233007), since "pa" < "pr" <
	 * "st".
	 */
	public static final int mc_file_download_pause;
	public static final int mc_file_download_pressed = 2131233007;
	public static final int mc_file_download_start;
	public static final int mc_file_item_title_bg = 2131233009;
	public static final int mc_file_list_pb = 2131233010;
	public static final int mc_file_lock = 2131233011;
	public static final int mc_file_quick_delete = 2131233012;
	public static final int mc_file_quick_share = 2131233013;
	public static final int mc_file_scale_down = 2131233014;
	public static final int mc_file_scale_down_pressed = 2131233015;
	public static final int mc_file_scale_up = 2131233016;
	public static final int mc_file_scale_up_pressed = 2131233017;
	public static final int mc_file_select_all = 2131233018;
	public static final int mc_file_select_all_pressed = 2131233019;
	public static final int mc_file_selected = 2131233020;
	public static final int mc_file_selected_pressed = 2131233021;
	public static final int mc_file_share = 2131233022;
	public static final int mc_file_share_pressed = 2131233023;
	public static final int mc_file_txt_duration_bg = 2131233024;
	public static final int mc_folder_all = 2131233025;
	public static final int mc_folder_all_pressed = 2131233026;
	public static final int mc_folder_backup = 2131233027;
	public static final int mc_folder_backup_pressed = 2131233028;
	public static final int mc_folder_btn_all = 2131233029;
	public static final int mc_folder_btn_backup = 2131233030;
	public static final int mc_folder_btn_download = 2131233031;
	/**
	 * The folder button fields alternate styles. btn_lock and the three btn_mode fields take
	 * 2131233032 to 2131233035 from the static block, mc_folder_btn_photo is the literal
	 * 2131233036, and btn_share is blank again with 2131233037.
	 */
	public static final int mc_folder_btn_lock;
	public static final int mc_folder_btn_mode_grid;
	public static final int mc_folder_btn_mode_list;
	public static final int mc_folder_btn_mode_map;
	public static final int mc_folder_btn_photo = 2131233036;
	public static final int mc_folder_btn_share;
	public static final int mc_folder_btn_video = 2131233038;
	public static final int mc_folder_camera;
	public static final int mc_folder_camera_bg;
	public static final int mc_folder_local;
	public static final int mc_folder_local_bg;
	public static final int mc_folder_local_sd = 2131233043;
	public static final int mc_folder_local_sd_bg = 2131233044;
	public static final int mc_folder_local_tracking = 2131233045;
	public static final int mc_folder_lock = 2131233046;
	public static final int mc_folder_lock_pressed = 2131233047;
	/**
	 * Each folder mode base (grid 2131233048, list 2131233050, map 2131233052) is assigned in the
	 * static block, and its _pressed partner is the next literal. In this trio, base and pressed
	 * are exactly one apart.
	 */
	public static final int mc_folder_mode_grid;
	public static final int mc_folder_mode_grid_pressed = 2131233049;
	public static final int mc_folder_mode_list;
	public static final int mc_folder_mode_list_pressed = 2131233051;
	public static final int mc_folder_mode_map;
	public static final int mc_folder_mode_map_pressed = 2131233053;
	public static final int mc_folder_photo = 2131233054;
	public static final int mc_folder_photo_pressed = 2131233055;
	public static final int mc_folder_tracking_bg = 2131233056;
	public static final int mc_folder_video = 2131233057;
	public static final int mc_folder_video_pressed = 2131233058;
	public static final int mc_front_camera_mode = 2131233059;
	public static final int mc_front_camera_mode_pressed = 2131233060;
	public static final int mc_full_screen = 2131233061;
	public static final int mc_gps_bearing = 2131233062;
	public static final int mc_gps_clock = 2131233063;
	public static final int mc_gps_info_bg = 2131233064;
	public static final int mc_gps_position = 2131233065;
	public static final int mc_gradient_bg = 2131233066;
	public static final int mc_gradient_bg_hover = 2131233067;
	public static final int mc_hide = 2131233068;
	public static final int mc_ic_baidu_marker = 2131233069;
	/**
	 * mc_list_selected (2131233070) and mc_list_unselected (2131233071) are both blank. "selected"
	 * sorts before "unselected", so the selected form has the lower id.
	 */
	public static final int mc_list_selected;
	public static final int mc_list_unselected;
	public static final int mc_live_add = 2131233072;
	public static final int mc_live_add_pressed = 2131233073;
	public static final int mc_live_asteroid = 2131233074;
	public static final int mc_live_asteroid_pressed = 2131233075;
	public static final int mc_live_backlight = 2131233076;
	public static final int mc_live_backlight_pressed = 2131233077;
	public static final int mc_live_ball = 2131233078;
	public static final int mc_live_ball_pressed = 2131233079;
	public static final int mc_live_btn_add = 2131233080;
	/**
	 * Most of the live button fields are blank finals. The literals among them, such as add
	 * 2131233080, back_camera_mode 2131233082 and backlight 2131233083, are the only ones usable
	 * where a constant expression is required.
	 */
	public static final int mc_live_btn_asteroid;
	public static final int mc_live_btn_back_camera_mode = 2131233082;
	public static final int mc_live_btn_backlight = 2131233083;
	public static final int mc_live_btn_ball;
	public static final int mc_live_btn_cam_bottom;
	public static final int mc_live_btn_cam_front;
	public static final int mc_live_btn_cam_upper;
	public static final int mc_live_btn_camera_rotate = 2131233088;
	public static final int mc_live_btn_fisheyes = 2131233089;
	public static final int mc_live_btn_folder = 2131233090;
	public static final int mc_live_btn_front_camera_mode = 2131233091;
	public static final int mc_live_btn_glass_off;
	public static final int mc_live_btn_glass_on;
	public static final int mc_live_btn_hl360folder = 2131233094;
	public static final int mc_live_btn_live_stream;
	public static final int mc_live_btn_live_stream_off_line = 2131233096;
	public static final int mc_live_btn_live_stream_on_line = 2131233097;
	public static final int mc_live_btn_live_stream_on_line_exist = 2131233098;
	public static final int mc_live_btn_live_streaming;
	public static final int mc_live_btn_lock_off;
	public static final int mc_live_btn_lock_on;
	public static final int mc_live_btn_map = 2131233102;
	public static final int mc_live_btn_mic_off;
	public static final int mc_live_btn_mic_on;
	/**
	 * mc_live_btn_mirror is the literal 2131233105. It sits between the blank mic fields
	 * (2131233103, 2131233104) and the blank mode fields that start at 2131233106.
	 */
	public static final int mc_live_btn_mirror = 2131233105;
	/**
	 * The seven fields from mc_live_btn_mode to mode_video_timelapse take consecutive ids
	 * 2131233106 to 2131233112 in the static block. They run in character order: plain, photo,
	 * photo_burst, photo_timelapse, photo_timer, video, video_timelapse.
	 */
	public static final int mc_live_btn_mode;
	public static final int mc_live_btn_mode_photo;
	public static final int mc_live_btn_mode_photo_burst;
	public static final int mc_live_btn_mode_photo_timelapse;
	public static final int mc_live_btn_mode_photo_timer;
	public static final int mc_live_btn_mode_video;
	public static final int mc_live_btn_mode_video_timelapse;
	public static final int mc_live_btn_normal;
	public static final int mc_live_btn_p2p_mode = 2131233114;
	public static final int mc_live_btn_photo_burst = 2131233115;
	public static final int mc_live_btn_photo_capture;
	public static final int mc_live_btn_photo_timelapse;
	/**
	 * photo_timelapse (2131233117) and photo_timelapsing (2131233118) differ only in their last
	 * letters, so they are adjacent. Both are blank finals.
	 */
	public static final int mc_live_btn_photo_timelapsing;
	public static final int mc_live_btn_photo_timer;
	public static final int mc_live_btn_reconnect = 2131233120;
	public static final int mc_live_btn_segmentation;
	/**
	 * The five setting fields after mc_live_btn_setting take 2131233123 to 2131233127: others,
	 * photo_resolution, video_cyclic, video_hdr, video_resolution. video_cyclic precedes video_hdr
	 * because 'c' < 'h'.
	 */
	public static final int mc_live_btn_setting;
	public static final int mc_live_btn_setting_others;
	public static final int mc_live_btn_setting_photo_resolution;
	public static final int mc_live_btn_setting_video_cyclic;
	public static final int mc_live_btn_setting_video_hdr;
	public static final int mc_live_btn_setting_video_resolution;
	public static final int mc_live_btn_snapshot = 2131233128;
	public static final int mc_live_btn_stitch_mode;
	public static final int mc_live_btn_teach = 2131233130;
	/**
	 * The record/recording and timelapse/timelapsing pairs are 2131233131/132 and 2131233133/134.
	 * Each pair is adjacent, with the shorter name first.
	 */
	public static final int mc_live_btn_video_record;
	public static final int mc_live_btn_video_recording;
	public static final int mc_live_btn_video_timelapse;
	public static final int mc_live_btn_video_timelapsing;
	/**
	 * The four vr fields run vr 2131233135, vr_motion 136, vr_motion_with_touch 137 and vr_touch
	 * 138. The motion names come before touch because 'm' < 't'.
	 */
	public static final int mc_live_btn_vr;
	public static final int mc_live_btn_vr_motion;
	public static final int mc_live_btn_vr_motion_with_touch;
	public static final int mc_live_btn_vr_touch;
	public static final int mc_live_btn_website = 2131233139;
	public static final int mc_live_cam_bottom = 2131233140;
	public static final int mc_live_cam_bottom_pressed = 2131233141;
	public static final int mc_live_cam_front = 2131233142;
	public static final int mc_live_cam_front_pressed = 2131233143;
	public static final int mc_live_cam_up = 2131233144;
	public static final int mc_live_cam_up_pressed = 2131233145;
	public static final int mc_live_camera_rotate = 2131233146;
	public static final int mc_live_camera_rotate_pressed = 2131233147;
	public static final int mc_live_fisheyes = 2131233148;
	public static final int mc_live_fisheyes_pressed = 2131233149;
	public static final int mc_live_folder = 2131233150;
	public static final int mc_live_folder_pressed = 2131233151;
	public static final int mc_live_glass = 2131233152;
	public static final int mc_live_glass_pressed = 2131233153;
	public static final int mc_live_hdr = 2131233154;
	public static final int mc_live_hdr_pressed = 2131233155;
	public static final int mc_live_hl360folder = 2131233156;
	public static final int mc_live_hl360folder_pressed = 2131233157;
	public static final int mc_live_lock_off = 2131233158;
	public static final int mc_live_lock_off_pressed = 2131233159;
	public static final int mc_live_lock_on = 2131233160;
	public static final int mc_live_lock_on_pressed = 2131233161;
	public static final int mc_live_map = 2131233162;
	public static final int mc_live_map_pressed = 2131233163;
	public static final int mc_live_mic_off = 2131233164;
	public static final int mc_live_mic_off_pressed = 2131233165;
	public static final int mc_live_mic_on = 2131233166;
	public static final int mc_live_mic_on_pressed = 2131233167;
	public static final int mc_live_mode = 2131233168;
	public static final int mc_live_mode_photo = 2131233169;
	public static final int mc_live_mode_photo_burst = 2131233170;
	public static final int mc_live_mode_photo_burst_pressed = 2131233171;
	public static final int mc_live_mode_photo_pressed = 2131233172;
	public static final int mc_live_mode_photo_timelapse = 2131233173;
	public static final int mc_live_mode_photo_timelapse_pressed = 2131233174;
	public static final int mc_live_mode_pressed = 2131233175;
	public static final int mc_live_mode_video = 2131233176;
	public static final int mc_live_mode_video_pressed = 2131233177;
	public static final int mc_live_mode_video_timelapse = 2131233178;
	public static final int mc_live_mode_video_timelapse_pressed = 2131233179;
	public static final int mc_live_motion = 2131233180;
	public static final int mc_live_motion_pressed = 2131233181;
	public static final int mc_live_motion_with_touch = 2131233182;
	public static final int mc_live_motion_with_touch_pressed = 2131233183;
	public static final int mc_live_normal = 2131233184;
	public static final int mc_live_normal_pressed = 2131233185;
	public static final int mc_live_photo_burst = 2131233186;
	public static final int mc_live_photo_burst_pressed = 2131233187;
	public static final int mc_live_photo_capture = 2131233188;
	public static final int mc_live_photo_capture_pressed = 2131233189;
	public static final int mc_live_photo_timelapse = 2131233190;
	public static final int mc_live_photo_timelapse_pressed = 2131233191;
	/**
	 * timelapsing1 and timelapsing2 are 2131233192 and 2131233193. The same holds for
	 * mc_live_video_recording1/2 (2131233252/253) and mc_live_video_timelapsing1/2
	 * (2131233256/257): in each of these three pairs, the second id is the first plus one.
	 */
	public static final int mc_live_photo_timelapsing1 = 2131233192;
	public static final int mc_live_photo_timelapsing2 = 2131233193;
	/**
	 * mc_live_quicksetting_bg is the only blank final between mc_live_photo_timelapsing2
	 * (2131233193) and mc_live_stream_border. Its assigned 2131233194 continues the sequence.
	 */
	public static final int mc_live_quicksetting_bg;
	public static final int mc_live_reconnect = 2131233195;
	public static final int mc_live_reconnect_pressed = 2131233196;
	public static final int mc_live_recording = 2131233197;
	public static final int mc_live_segmentation = 2131233198;
	public static final int mc_live_segmentation_pressed = 2131233199;
	public static final int mc_live_sensor_sensitivity = 2131233200;
	public static final int mc_live_sensor_sensitivity_pressed = 2131233201;
	public static final int mc_live_setting = 2131233202;
	public static final int mc_live_setting_others = 2131233203;
	public static final int mc_live_setting_others_pressed = 2131233204;
	public static final int mc_live_setting_photo_resolution = 2131233205;
	public static final int mc_live_setting_photo_resolution_pressed = 2131233206;
	public static final int mc_live_setting_pressed = 2131233207;
	public static final int mc_live_setting_video_cyclic = 2131233208;
	public static final int mc_live_setting_video_cyclic_pressed = 2131233209;
	public static final int mc_live_setting_video_hdr = 2131233210;
	public static final int mc_live_setting_video_hdr_pressed = 2131233211;
	public static final int mc_live_setting_video_resolution = 2131233212;
	public static final int mc_live_setting_video_resolution_pressed = 2131233213;
	public static final int mc_live_snapshot = 2131233214;
	public static final int mc_live_snapshot_pressed = 2131233215;
	public static final int mc_live_sos = 2131233216;
	public static final int mc_live_sos_pressed = 2131233217;
	/**
	 * mc_live_stream (2131233218) is followed by stream1 (219) and stream2 (220) before
	 * stream_border (221), because digits sort before '_'.
	 */
	public static final int mc_live_stream = 2131233218;
	public static final int mc_live_stream1 = 2131233219;
	public static final int mc_live_stream2 = 2131233220;
	/**
	 * The border, login, logo, unlogin and off_air fields here are blank finals with 2131233221 to
	 * 2131233225. login precedes logo because 'i' < 'o', and both precede unlogin.
	 */
	public static final int mc_live_stream_border;
	public static final int mc_live_stream_facebook_login;
	public static final int mc_live_stream_facebook_logo;
	public static final int mc_live_stream_facebook_unlogin;
	public static final int mc_live_stream_off_air;
	public static final int mc_live_stream_off_line = 2131233226;
	public static final int mc_live_stream_off_line_pressed = 2131233227;
	public static final int mc_live_stream_on_air;
	public static final int mc_live_stream_on_line = 2131233229;
	public static final int mc_live_stream_on_line_exist = 2131233230;
	public static final int mc_live_stream_on_line_exist_pressed = 2131233231;
	public static final int mc_live_stream_on_line_pressed = 2131233232;
	public static final int mc_live_stream_pressed = 2131233233;
	public static final int mc_live_stream_round_btn;
	public static final int mc_live_stream_round_text = 2131233235;
	public static final int mc_live_stream_teach_bg = 2131233236;
	public static final int mc_live_stream_teach_scrollview_border = 2131233237;
	public static final int mc_live_stream_youtube_login;
	public static final int mc_live_stream_youtube_logo;
	public static final int mc_live_stream_youtube_unlogin;
	public static final int mc_live_teach = 2131233241;
	public static final int mc_live_teach_pressed = 2131233242;
	public static final int mc_live_touch = 2131233243;
	public static final int mc_live_touch_pressed = 2131233244;
	/**
	 * These fields are ordered by spelling, not by length: five 2131233245, off 246, one 247, ten
	 * 248, three 249. Code that maps a minute count to one of them must name each field; adding an
	 * offset to one id gives the wrong field.
	 */
	public static final int mc_live_video_cycle_five_minute = 2131233245;
	public static final int mc_live_video_cycle_off = 2131233246;
	public static final int mc_live_video_cycle_one_minute = 2131233247;
	public static final int mc_live_video_cycle_ten_minute = 2131233248;
	public static final int mc_live_video_cycle_three_minute = 2131233249;
	public static final int mc_live_video_record = 2131233250;
	public static final int mc_live_video_record_pressed = 2131233251;
	public static final int mc_live_video_recording1 = 2131233252;
	public static final int mc_live_video_recording2 = 2131233253;
	public static final int mc_live_video_timelapse = 2131233254;
	public static final int mc_live_video_timelapse_pressed = 2131233255;
	public static final int mc_live_video_timelapsing1 = 2131233256;
	public static final int mc_live_video_timelapsing2 = 2131233257;
	public static final int mc_live_vr = 2131233258;
	public static final int mc_live_vr_pressed = 2131233259;
	public static final int mc_live_website = 2131233260;
	public static final int mc_live_website_pressed = 2131233261;
	public static final int mc_map = 2131233262;
	public static final int mc_map_bound = 2131233263;
	/**
	 * The three follow fields take 2131233264 to 2131233266 and the scale field takes 2131233267,
	 * all from the static block. mc_map_but_clear (2131233268) sorts before the literal
	 * mc_map_clear (2131233269) because "map_b" < "map_c".
	 */
	public static final int mc_map_btn_follow_s1;
	public static final int mc_map_btn_follow_s2;
	public static final int mc_map_btn_follow_s3;
	public static final int mc_map_btn_scale;
	public static final int mc_map_but_clear;
	public static final int mc_map_clear = 2131233269;
	public static final int mc_map_clear_pressed = 2131233270;
	public static final int mc_map_follow_pressed = 2131233271;
	public static final int mc_map_follow_s1 = 2131233272;
	public static final int mc_map_follow_s2 = 2131233273;
	public static final int mc_map_follow_s3 = 2131233274;
	public static final int mc_map_photo = 2131233275;
	public static final int mc_map_scale = 2131233276;
	public static final int mc_map_scale_pressed = 2131233277;
	public static final int mc_map_stay = 2131233278;
	public static final int mc_map_touch = 2131233279;
	public static final int mc_map_video = 2131233280;
	/**
	 * mc_maphidden (2131233281), mc_maps (282) and mc_mapshow (283) come after every mc_map_
	 * field, because '_' sorts before lowercase letters. mc_map_video sits just before them at
	 * 2131233280.
	 */
	public static final int mc_maphidden = 2131233281;
	public static final int mc_maps = 2131233282;
	public static final int mc_mapshow = 2131233283;
	public static final int mc_minimap_current_location = 2131233284;
	public static final int mc_mirror = 2131233285;
	public static final int mc_mirror_pressed = 2131233286;
	public static final int mc_next = 2131233287;
	public static final int mc_now_location = 2131233288;
	public static final int mc_p2p_mode = 2131233289;
	public static final int mc_p2p_mode_pressed = 2131233290;
	/**
	 * mc_photo_file is the only blank final between mc_p2p_mode_pressed (2131233290) and the
	 * battery fields; it gets 2131233291.
	 */
	public static final int mc_photo_file;
	public static final int mc_popupwin = 2131233292;
	public static final int mc_popupwin_180 = 2131233293;
	public static final int mc_rotate_marker_icon = 2131233294;
	public static final int mc_setting_item_title_bg = 2131233295;
	public static final int mc_setting_refresh = 2131233296;
	public static final int mc_small_speed_km_bg = 2131233297;
	public static final int mc_small_speed_mph_bg = 2131233298;
	public static final int mc_speed_pointer = 2131233299;
	public static final int mc_spinner_mark = 2131233300;
	public static final int mc_splash_background = 2131233301;
	public static final int mc_splash_bg = 2131233302;
	public static final int mc_start_pointer = 2131233303;
	/**
	 * The battery fields are numbered by spelling: charge 2131233304, empty 305, full 306, level1
	 * 307, level2 308. Their ids do not rank charge, so code must not compare them by size to
	 * judge a level.
	 */
	public static final int mc_status_battery_charge;
	public static final int mc_status_battery_empty;
	public static final int mc_status_battery_full;
	public static final int mc_status_battery_level1;
	public static final int mc_status_battery_level2;
	public static final int mc_status_burst = 2131233309;
	public static final int mc_status_gps = 2131233310;
	public static final int mc_status_lock_off = 2131233311;
	public static final int mc_status_lock_on = 2131233312;
	/**
	 * mc_status_photo (2131233313) and mc_status_video (2131233315) are blank finals, with the
	 * literal mc_status_sdcard (2131233314) between them.
	 */
	public static final int mc_status_photo;
	public static final int mc_status_sdcard = 2131233314;
	public static final int mc_status_video;
	/**
	 * The two switch backgrounds and the thumb are three consecutive blank finals, 2131233316 to
	 * 2131233318. None of them can label a case in a Java switch statement.
	 */
	public static final int mc_switch_bg_off;
	public static final int mc_switch_bg_on;
	public static final int mc_switch_thumb;
	public static final int mc_take_photo = 2131233319;
	public static final int mc_teach_back = 2131233320;
	public static final int mc_teach_banners = 2131233321;
	public static final int mc_teach_bg = 2131233322;
	public static final int mc_teach_border_bg = 2131233323;
	public static final int mc_teach_btn_corners_bg = 2131233324;
	public static final int mc_teach_corners_bg = 2131233325;
	/**
	 * mc_teach_dot (2131233326) and mc_teach_dot_selected (2131233327) are blank finals assigned
	 * in the static block.
	 */
	public static final int mc_teach_dot;
	public static final int mc_teach_dot_selected;
	/**
	 * mc_teach_img1 to img4 run 2131233328 to 2131233331, and mc_teach_num1 to num4 run 2131233333
	 * to 2131233336. With these values, mc_teach_img1 + k - 1 gives img k for k from 1 to 4. The
	 * blank mc_teach_step1 to step5 run 2131233339 to 2131233343 in the same way.
	 */
	public static final int mc_teach_img1 = 2131233328;
	public static final int mc_teach_img2 = 2131233329;
	public static final int mc_teach_img3 = 2131233330;
	public static final int mc_teach_img4 = 2131233331;
	public static final int mc_teach_next = 2131233332;
	public static final int mc_teach_num1 = 2131233333;
	public static final int mc_teach_num2 = 2131233334;
	public static final int mc_teach_num3 = 2131233335;
	public static final int mc_teach_num4 = 2131233336;
	public static final int mc_teach_page = 2131233337;
	public static final int mc_teach_start = 2131233338;
	public static final int mc_teach_step1;
	public static final int mc_teach_step2;
	public static final int mc_teach_step3;
	public static final int mc_teach_step4;
	public static final int mc_teach_step5;
	public static final int mc_title_bar_bg = 2131233344;
	public static final int mc_video_dashboard_bg = 2131233345;
	/**
	 * mc_video_file, assigned 2131233346, is the last blank final in declaration order. Its
	 * assignment is the last statement of the static block.
	 */
	public static final int mc_video_file;
	public static final int mc_video_mph_bg = 2131233347;
	public static final int mc_videolist_selector = 2131233348;
	public static final int mc_vr_btn_mode_glass = 2131233349;
	public static final int mc_vr_btn_mode_normal = 2131233350;
	public static final int mc_vr_far_mode = 2131233351;
	public static final int mc_vr_far_mode_pressed = 2131233352;
	public static final int mc_vr_setting_glass = 2131233353;
	public static final int mc_vr_setting_glass_pressed = 2131233354;
	public static final int mc_vr_setting_normal = 2131233355;
	public static final int mc_vr_setting_normal_pressed = 2131233356;
	public static final int mc_wifi = 2131233357;
	/**
	 * The messenger fields occupy 2131233358 to 2131233366, which closes the consecutive run that
	 * began at mc_actionbar_folder_camera.
	 */
	public static final int messenger_bubble_large_blue = 2131233358;
	public static final int messenger_bubble_large_white = 2131233359;
	public static final int messenger_bubble_small_blue = 2131233360;
	public static final int messenger_bubble_small_white = 2131233361;
	public static final int messenger_button_blue_bg_round = 2131233362;
	public static final int messenger_button_blue_bg_selector = 2131233363;
	public static final int messenger_button_send_round_shadow = 2131233364;
	public static final int messenger_button_white_bg_round = 2131233365;
	public static final int messenger_button_white_bg_selector = 2131233366;
	/**
	 * notification_action_background is 2131233375, nine above the previous field.
	 * notification_template_icon_bg (2131233384) is two above notification_icon_background
	 * (2131233382).
	 */
	public static final int notification_action_background = 2131233375;
	public static final int notification_bg = 2131233376;
	public static final int notification_bg_low = 2131233377;
	public static final int notification_bg_low_normal = 2131233378;
	public static final int notification_bg_low_pressed = 2131233379;
	public static final int notification_bg_normal = 2131233380;
	public static final int notification_bg_normal_pressed = 2131233381;
	public static final int notification_icon_background = 2131233382;
	public static final int notification_template_icon_bg = 2131233384;
	public static final int notification_template_icon_low_bg = 2131233385;
	public static final int notification_tile_bg = 2131233386;
	public static final int notify_panel_notification_icon_bg = 2131233387;
	/**
	 * tooltip_frame_dark, 2131233515, is 128 above notify_panel_notification_icon_bg (2131233387).
	 */
	public static final int tooltip_frame_dark = 2131233515;
	/**
	 * tooltip_frame_light, 2131233516, is the largest id here. Integer.MAX_VALUE is 2147483647,
	 * which leaves 16250131 of headroom, so adding a larger offset to this id overflows to a
	 * negative int. Every value is positive, so a 0 can stand for no drawable without clashing
	 * with any field.
	 */
	public static final int tooltip_frame_light = 2131233516;

	static {
		// The static block runs once, when this class is initialized, and the JVM serializes that
		// step, so every thread reading these fields sees the assigned values. Each blank final
		// must be definitely assigned exactly once here; leaving one out or assigning it twice is
		// a compile error.
		ic_launcher = 2131232609;
		logo = 2131232822;
		logo_land = 2131232824;
		mc_actionbar_folder_camera = 2131232827;
		mc_actionbar_folder_local = 2131232828;
		mc_back = 2131232833;
		mc_connection_btn_connect = 2131232862;
		mc_connection_btn_disconnect = 2131232863;
		mc_connection_btn_go = 2131232865;
		mc_connection_local_connected_bg = 2131232881;
		mc_connection_remote_connected_bg = 2131232882;
		mc_connection_switchable_bg = 2131232887;
		// The assignments are independent literals, so their order inside the block does not
		// affect the result. They follow declaration order, which keeps the ids rising from
		// statement to statement, for example 2131232900 and then 2131232904 here.
		mc_display_btn_mode_720 = 2131232900;
		mc_display_btn_mode_normal = 2131232904;
		mc_editing_add = 2131232938;
		mc_editing_btn_actionbar_back = 2131232939;
		mc_editing_btn_actionbar_cancel = 2131232940;
		mc_editing_btn_actionbar_determine = 2131232941;
		mc_editing_btn_actionbar_save = 2131232942;
		mc_editing_btn_function_draw_line = 2131232944;
		mc_editing_btn_function_draw_line_clear = 2131232945;
		mc_editing_btn_function_draw_line_eraser = 2131232946;
		mc_editing_btn_function_draw_line_paint = 2131232947;
		mc_editing_btn_function_editing = 2131232948;
		mc_editing_btn_function_image = 2131232949;
		mc_editing_btn_function_music = 2131232950;
		mc_editing_btn_function_text = 2131232952;
		mc_editing_btn_function_text_color = 2131232953;
		mc_editing_btn_function_text_typeface = 2131232954;
		mc_editing_function_draw_line_clear = 2131232960;
		mc_editing_function_draw_line_clear_pressed = 2131232961;
		mc_editing_function_draw_line_eraser = 2131232962;
		mc_editing_function_draw_line_eraser_pressed = 2131232963;
		mc_editing_function_draw_line_paint = 2131232964;
		mc_editing_function_draw_line_paint_pressed = 2131232965;
		mc_editing_function_music_pressed = 2131232972;
		mc_editing_function_record = 2131232973;
		mc_editing_function_text_color = 2131232975;
		mc_editing_function_text_color_pressed = 2131232976;
		mc_editing_function_text_typeface = 2131232978;
		mc_editing_function_text_typeface_pressed = 2131232979;
		mc_editing_launch_photo = 2131232980;
		mc_editing_launch_video = 2131232981;
		mc_editing_mute = 2131232982;
		mc_editing_pause = 2131232983;
		mc_editing_play = 2131232984;
		mc_editing_rangeseekbar_left = 2131232985;
		mc_editing_rangeseekbar_right = 2131232986;
		mc_editing_sticker_delete = 2131232987;
		mc_editing_sticker_turn = 2131232989;
		mc_editing_unmute = 2131232991;
		// Because these fields get their values here rather than in their declarations, a changed
		// literal in this block reaches callers without recompiling them. This is unlike the
		// literal-initialized fields above, whose values are copied into callers at compile time.
		mc_file_btn_delete = 2131232993;
		mc_file_btn_download = 2131232994;
		mc_file_btn_scale_down = 2131232995;
		mc_file_btn_scale_up = 2131232996;
		mc_file_btn_select_all = 2131232997;
		mc_file_btn_share = 2131232999;
		mc_file_defalut_folder = 2131233000;
		mc_file_default_photo = 2131233001;
		mc_file_default_video = 2131233002;
		mc_file_download_pause = 2131233006;
		mc_file_download_start = 2131233008;
		mc_folder_btn_lock = 2131233032;
		mc_folder_btn_mode_grid = 2131233033;
		mc_folder_btn_mode_list = 2131233034;
		mc_folder_btn_mode_map = 2131233035;
		mc_folder_btn_share = 2131233037;
		mc_folder_camera = 2131233039;
		mc_folder_camera_bg = 2131233040;
		mc_folder_local = 2131233041;
		mc_folder_local_bg = 2131233042;
		mc_folder_mode_grid = 2131233048;
		mc_folder_mode_list = 2131233050;
		mc_folder_mode_map = 2131233052;
		mc_list_selected = 2131233070;
		mc_list_unselected = 2131233071;
		// The values assigned here skip 2131233082 and 2131233083. Those two belong to the literal
		// back_camera_mode and backlight fields declared above, which sit between asteroid
		// (2131233081) and ball (2131233084).
		mc_live_btn_asteroid = 2131233081;
		mc_live_btn_ball = 2131233084;
		mc_live_btn_cam_bottom = 2131233085;
		mc_live_btn_cam_front = 2131233086;
		mc_live_btn_cam_upper = 2131233087;
		mc_live_btn_glass_off = 2131233092;
		mc_live_btn_glass_on = 2131233093;
		mc_live_btn_live_stream = 2131233095;
		mc_live_btn_live_streaming = 2131233099;
		mc_live_btn_lock_off = 2131233100;
		mc_live_btn_lock_on = 2131233101;
		mc_live_btn_mic_off = 2131233103;
		mc_live_btn_mic_on = 2131233104;
		mc_live_btn_mode = 2131233106;
		mc_live_btn_mode_photo = 2131233107;
		mc_live_btn_mode_photo_burst = 2131233108;
		mc_live_btn_mode_photo_timelapse = 2131233109;
		mc_live_btn_mode_photo_timer = 2131233110;
		mc_live_btn_mode_video = 2131233111;
		mc_live_btn_mode_video_timelapse = 2131233112;
		mc_live_btn_normal = 2131233113;
		mc_live_btn_photo_capture = 2131233116;
		mc_live_btn_photo_timelapse = 2131233117;
		mc_live_btn_photo_timelapsing = 2131233118;
		mc_live_btn_photo_timer = 2131233119;
		mc_live_btn_segmentation = 2131233121;
		mc_live_btn_setting = 2131233122;
		mc_live_btn_setting_others = 2131233123;
		mc_live_btn_setting_photo_resolution = 2131233124;
		mc_live_btn_setting_video_cyclic = 2131233125;
		mc_live_btn_setting_video_hdr = 2131233126;
		mc_live_btn_setting_video_resolution = 2131233127;
		mc_live_btn_stitch_mode = 2131233129;
		mc_live_btn_video_record = 2131233131;
		mc_live_btn_video_recording = 2131233132;
		mc_live_btn_video_timelapse = 2131233133;
		mc_live_btn_video_timelapsing = 2131233134;
		mc_live_btn_vr = 2131233135;
		mc_live_btn_vr_motion = 2131233136;
		mc_live_btn_vr_motion_with_touch = 2131233137;
		mc_live_btn_vr_touch = 2131233138;
		mc_live_quicksetting_bg = 2131233194;
		// The stream fields assigned here skip 2131233226 and 2131233227, which belong to the
		// literal off_line fields above. Each value in the block is still distinct from every
		// literal field's value.
		mc_live_stream_border = 2131233221;
		mc_live_stream_facebook_login = 2131233222;
		mc_live_stream_facebook_logo = 2131233223;
		mc_live_stream_facebook_unlogin = 2131233224;
		mc_live_stream_off_air = 2131233225;
		mc_live_stream_on_air = 2131233228;
		mc_live_stream_round_btn = 2131233234;
		mc_live_stream_youtube_login = 2131233238;
		mc_live_stream_youtube_logo = 2131233239;
		mc_live_stream_youtube_unlogin = 2131233240;
		mc_map_btn_follow_s1 = 2131233264;
		mc_map_btn_follow_s2 = 2131233265;
		mc_map_btn_follow_s3 = 2131233266;
		mc_map_btn_scale = 2131233267;
		mc_map_but_clear = 2131233268;
		mc_photo_file = 2131233291;
		mc_status_battery_charge = 2131233304;
		mc_status_battery_empty = 2131233305;
		mc_status_battery_full = 2131233306;
		mc_status_battery_level1 = 2131233307;
		mc_status_battery_level2 = 2131233308;
		mc_status_photo = 2131233313;
		mc_status_video = 2131233315;
		mc_switch_bg_off = 2131233316;
		mc_switch_bg_on = 2131233317;
		mc_switch_thumb = 2131233318;
		mc_teach_dot = 2131233326;
		mc_teach_dot_selected = 2131233327;
		mc_teach_step1 = 2131233339;
		mc_teach_step2 = 2131233340;
		mc_teach_step3 = 2131233341;
		mc_teach_step4 = 2131233342;
		mc_teach_step5 = 2131233343;
		// This last assignment completes class initialization. After it, all 703 fields hold their
		// final values, and a static final field can be written only by its initializer or by this
		// block.
		mc_video_file = 2131233346;
	}
}
