/*
 * Holds a fixed table from names to int identifiers as public static final fields on one final
 * class, with no methods and no instance state. The fields before the first static block take
 * their value from a literal initializer, so each is a constant variable whose value the Java
 * language copies into every class that reads it when that class is compiled. The fields after
 * that point are blank finals, each assigned exactly once in the static block that directly
 * follows it; those are read at run time, and only after class initialization has run the blocks
 * from top to bottom. The numbers of the two groups interleave, so a value that looks free in one
 * group is often already held by the other.
 */
package app.drawable;

/**
 * Declared final, so no subclass can add or shadow names, and every field is public static final,
 * so readers write DrawableIds.name and nothing can reassign a value once initialization is done.
 * Every value here fits in an int: the highest, tooltip_frame_light at 2131233516, is 16250131
 * below Integer.MAX_VALUE of 2147483647, and a literal past that bound fails to compile rather
 * than wrapping to a negative number.
 */
public final class DrawableIds
{
    /**
     * The literal initializer makes this a constant variable, so a class that reads
     * abc_ab_share_pack_mtrl_alpha is compiled with 2131230727 in place of the field access;
     * editing the literal here reaches that reader only after the reader is recompiled too. The
     * abc_ names down to abc_vector_test form one unbroken run in which each value is one above
     * the line before it, from 2131230727 here to 2131230812, which is 85 steps across 86 names.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    /**
     * Names in this first group are constant expressions, so they can be case labels in a switch
     * on an int and values of annotation elements. A switch may not repeat a label value, so any
     * two of these used in one switch must differ; inside the abc_ run the one-apart spacing,
     * 2131230727 above and 2131230728 on this line, ensures that.
     */
    public static final int abc_action_bar_item_background_material = 2131230728;
    /**
     * Reading a constant variable like this one from another class does not cause DrawableIds to
     * be initialized, because the value already sits in the reader. Code that touches only
     * first-group names therefore never runs the static blocks further down, while the first read
     * of any blank-final name does run all of them.
     */
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    /**
     * Value order follows name order compared as text in this stretch: abc_btn_check_material at
     * 2131230730, this _anim variant at 2131230731, then abc_btn_check_to_on_mtrl_000 at
     * 2131230732 because 'm' sorts before 't', and abc_btn_colored_material at 2131230734 because
     * 'h' sorts before 'o'. A new name placed by text order would find no free number between its
     * neighbours, and shifting later entries would change values that readers already hold from
     * their own compile.
     */
    public static final int abc_btn_check_material_anim = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_material_anim = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    /**
     * The tails 00001 and 00012 order as text, not as numbers; here both orders agree, giving
     * 2131230740 and then 2131230741. A tail such as 00002 would sort between them as text, yet no
     * integer lies between those two values, so such a name cannot keep the run in order.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    /**
     * The abc_cab_ trio takes 2131230742 to 2131230744 with _internal_bg first, since 'i' sorts
     * before 't', and the two _top_ names after it in _material, _mtrl_alpha order.
     */
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    /**
     * The abc_ic_ names start at 2131230748 and run to abc_ic_voice_search_api_material at
     * 2131230766, nineteen names over nineteen consecutive numbers, in the same text order as the
     * rest of the run.
     */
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
    /**
     * Size tails order as text here too: _black_16dp, _36dp and _48dp hold 2131230760 to
     * 2131230762, and the _half_black_ trio follows at 2131230763 to 2131230765 because 'b' sorts
     * before 'h'. An offset of 1 or 2 from abc_ic_star_black_16dp reaches the 36dp and 48dp names
     * only because these literals happen to be consecutive; nothing in the type ties them
     * together.
     */
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    /**
     * Dark and light variants sit in adjacent pairs, dark first, because 'd' sorts before 'l':
     * abc_item_background_holo_dark at 2131230767 with _light at 2131230768,
     * abc_list_pressed_holo_ at 2131230773 and 2131230774, and the three abc_list_selector_ pairs
     * from 2131230775 to 2131230780.
     */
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
    /**
     * Two _mult names follow the selector pairs at 2131230781 and 2131230782, then three rating
     * names at 2131230783 to 2131230785, with the plain abc_ratingbar_material between _indicator_
     * and _small_ as text order puts it.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    /**
     * The abc_scrubber_ names take 2131230786 to 2131230790 and the three abc_seekbar_ names
     * follow at 2131230791 to 2131230793, since "sc" sorts before "se"; the two _to_pressed_mtrl_
     * tails 000 and 005 keep their text order at 2131230787 and 2131230788.
     */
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
    /**
     * Three dark/light pairs follow in left, middle, right order at 2131230801 to 2131230806; the
     * position word comes before the theme word in each name, so both themes of one handle stay
     * adjacent.
     */
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    /**
     * The textfield names run 2131230807 to 2131230811: the two plain ones, then the three
     * _search_ ones, with abc_textfield_search_material last because 'm' sorts after 'd' of
     * _default_.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    /**
     * Closes the abc_ run at 2131230812. The next value, btn_checkbox_checked_mtrl at 2131230856,
     * is 44 higher, and no field in this class holds a number in between, so stepping from one
     * identifier to the next by adding 1 does not stay on named values across group borders.
     */
    public static final int abc_vector_test = 2131230812;
    /**
     * The four btn_checkbox_ names are consecutive, 2131230856 to 2131230859, each state name
     * followed by its transition name: checked, checked_to_unchecked, unchecked,
     * unchecked_to_checked.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230856;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230857;
    public static final int btn_checkbox_unchecked_mtrl = 2131230858;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230859;
    /**
     * The btn_radio_ group starts 63 above the last checkbox value, 2131230859 to 2131230922, and
     * again pairs each state with its transition, off then off_to_on, on then on_to_off, up to
     * 2131230925.
     */
    public static final int btn_radio_off_mtrl = 2131230922;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230923;
    public static final int btn_radio_on_mtrl = 2131230924;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230925;
    /**
     * First emoji name in this group but not the lowest emoji value in the class: the blank finals
     * emoji_0023 to emoji_00ae hold 2131231056 to 2131231069, this field takes the next number,
     * 2131231070, and the blank final emoji_1f004 continues at 2131231071. Text order sets the
     * numbers across both groups here, since '6' sorts before 'f' in the second character of the
     * tail.
     */
    public static final int emoji_1655 = 2131231070;
    /**
     * Falls inside a run held by the static part: emoji_1f191 to emoji_1f193 take 2131231078 to
     * 2131231080, this field 2131231081, and emoji_1f195 to emoji_1f199 carry on at 2131231082 to
     * 2131231086. A reader that uses this name next to its neighbours mixes a compile-time value
     * with run-time ones.
     */
    public static final int emoji_1f194 = 2131231081;
    /**
     * Lands at 2131231087, between the blank finals emoji_1f199 at 2131231086 and emoji_1f201 at
     * 2131231088; a lowercase letter sorts after every digit, so 1f19a follows 1f199 and precedes
     * 1f201.
     */
    public static final int emoji_1f19a = 2131231087;
    /**
     * Two consecutive names here, 2131231090 and 2131231091, after the blank final emoji_1f202 at
     * 2131231089 and before emoji_1f232 at 2131231092.
     */
    public static final int emoji_1f21a = 2131231090;
    public static final int emoji_1f22f = 2131231091;
    /**
     * Four consecutive values, 2131231095 to 2131231098, for emoji_1f235 to emoji_1f238; the blank
     * final emoji_1f239 then takes 2131231099 and emoji_1f23a returns to this group at 2131231100,
     * so the two groups can alternate number by number.
     */
    public static final int emoji_1f235 = 2131231095;
    public static final int emoji_1f236 = 2131231096;
    public static final int emoji_1f237 = 2131231097;
    public static final int emoji_1f238 = 2131231098;
    public static final int emoji_1f23a = 2131231100;
    /**
     * Takes 2131231102 between the blank finals emoji_1f250 at 2131231101 and emoji_1f300 at
     * 2131231103, the start of a sixteen-name static run.
     */
    public static final int emoji_1f251 = 2131231102;
    /**
     * Sits at 2131231119 inside an otherwise static stretch: emoji_1f300 to emoji_1f30f take
     * 2131231103 to 2131231118 and emoji_1f311 resumes at 2131231120. The next line repeats the
     * split, with emoji_1f320 at 2131231135 between emoji_1f31f at 2131231134 and emoji_1f321 at
     * 2131231136.
     */
    public static final int emoji_1f310 = 2131231119;
    public static final int emoji_1f320 = 2131231135;
    /**
     * Opens a family of six numbers: emoji_1f385 at 2131231234, the blank final emoji_1f385_1f3fb
     * at 2131231235, the _1f3fc to _1f3ff names here at 2131231236 to 2131231239, and emoji_1f386
     * after them at 2131231240. The _1f3fb member lives in the static part while its four siblings
     * live here, so a reader of all five suffixed names gets four values at compile time and one
     * at run time.
     */
    public static final int emoji_1f385 = 2131231234;
    public static final int emoji_1f385_1f3fc = 2131231236;
    public static final int emoji_1f385_1f3fd = 2131231237;
    public static final int emoji_1f385_1f3fe = 2131231238;
    public static final int emoji_1f385_1f3ff = 2131231239;
    /**
     * A single name of this group at 2131231262, between the blank finals emoji_1f3a0 at
     * 2131231261 and emoji_1f3a2 at 2131231263.
     */
    public static final int emoji_1f3a1 = 2131231262;
    /**
     * Two names here, 2131231282 and 2131231283, between emoji_1f3b4 at 2131231281 and emoji_1f3b7
     * at 2131231284, both blank finals.
     */
    public static final int emoji_1f3b5 = 2131231282;
    public static final int emoji_1f3b6 = 2131231283;
    /**
     * Follows the blank final emoji_1f3c2 at 2131231295; its family uses 2131231296 to 2131231301,
     * with the _1f3fb slot, 2131231297, held in the static part.
     */
    public static final int emoji_1f3c3 = 2131231296;
    public static final int emoji_1f3c3_1f3fc = 2131231298;
    public static final int emoji_1f3c3_1f3fd = 2131231299;
    public static final int emoji_1f3c3_1f3fe = 2131231300;
    public static final int emoji_1f3c3_1f3ff = 2131231301;
    /**
     * Starts right after the previous family ends, 2131231301 then 2131231302; because each of
     * these families spans six numbers, the bases emoji_1f3c3 and emoji_1f3c4 are exactly 6 apart.
     */
    public static final int emoji_1f3c4 = 2131231302;
    public static final int emoji_1f3c4_1f3fc = 2131231304;
    public static final int emoji_1f3c4_1f3fd = 2131231305;
    public static final int emoji_1f3c4_1f3fe = 2131231306;
    public static final int emoji_1f3c4_1f3ff = 2131231307;
    /**
     * Here the step from the previous base is 8: emoji_1f3c4 is 2131231302, its family ends at
     * 2131231307, and the blank finals emoji_1f3c5 and emoji_1f3c6 take 2131231308 and 2131231309
     * before this base at 2131231310.
     */
    public static final int emoji_1f3c7 = 2131231310;
    public static final int emoji_1f3c7_1f3fc = 2131231312;
    public static final int emoji_1f3c7_1f3fd = 2131231313;
    public static final int emoji_1f3c7_1f3fe = 2131231314;
    public static final int emoji_1f3c7_1f3ff = 2131231315;
    /**
     * The step is again 8, from 2131231310 to 2131231318, because the blank finals emoji_1f3c8 and
     * emoji_1f3c9 take 2131231316 and 2131231317 between the families.
     */
    public static final int emoji_1f3ca = 2131231318;
    public static final int emoji_1f3ca_1f3fc = 2131231320;
    public static final int emoji_1f3ca_1f3fd = 2131231321;
    public static final int emoji_1f3ca_1f3fe = 2131231322;
    public static final int emoji_1f3ca_1f3ff = 2131231323;
    /**
     * Directly after emoji_1f3ca_1f3ff at 2131231323, so this base at 2131231324 is 6 above
     * emoji_1f3ca; the blank final emoji_1f3cc then starts a static run at 2131231330.
     */
    public static final int emoji_1f3cb = 2131231324;
    public static final int emoji_1f3cb_1f3fc = 2131231326;
    public static final int emoji_1f3cb_1f3fd = 2131231327;
    public static final int emoji_1f3cb_1f3fe = 2131231328;
    public static final int emoji_1f3cb_1f3ff = 2131231329;
    /**
     * A lone value of this group at 2131231357 inside the static stretch, between emoji_1f3e6 at
     * 2131231356 and emoji_1f3e8 at 2131231358.
     */
    public static final int emoji_1f3e7 = 2131231357;
    /**
     * The five bare names emoji_1f3fb to emoji_1f3ff take 2131231374 to 2131231378, after the
     * blank final emoji_1f3fa at 2131231373 and before emoji_1f400 at 2131231379. All five are
     * constant variables, even the bare emoji_1f3fb, though the suffixed _1f3fb names met so far
     * are blank finals.
     */
    public static final int emoji_1f3fb = 2131231374;
    public static final int emoji_1f3fc = 2131231375;
    public static final int emoji_1f3fd = 2131231376;
    public static final int emoji_1f3fe = 2131231377;
    public static final int emoji_1f3ff = 2131231378;
    /**
     * Resumes this group at 2131231445, right after the blank final emoji_1f441 at 2131231444,
     * which ends a static run of 66 names beginning at emoji_1f400.
     */
    public static final int emoji_1f442 = 2131231445;
    public static final int emoji_1f442_1f3fc = 2131231447;
    public static final int emoji_1f442_1f3fd = 2131231448;
    public static final int emoji_1f442_1f3fe = 2131231449;
    public static final int emoji_1f442_1f3ff = 2131231450;
    /**
     * Six numbers above emoji_1f442, at 2131231451, since the emoji_1f442 family fills 2131231445
     * to 2131231450.
     */
    public static final int emoji_1f443 = 2131231451;
    public static final int emoji_1f443_1f3fc = 2131231453;
    public static final int emoji_1f443_1f3fd = 2131231454;
    public static final int emoji_1f443_1f3fe = 2131231455;
    public static final int emoji_1f443_1f3ff = 2131231456;
    /**
     * The step from emoji_1f443 is 8, 2131231451 to 2131231459, because the blank finals
     * emoji_1f444 and emoji_1f445 take 2131231457 and 2131231458.
     */
    public static final int emoji_1f446 = 2131231459;
    public static final int emoji_1f446_1f3fc = 2131231461;
    public static final int emoji_1f446_1f3fd = 2131231462;
    public static final int emoji_1f446_1f3fe = 2131231463;
    public static final int emoji_1f446_1f3ff = 2131231464;
    /**
     * From emoji_1f446 at 2131231459 the bases step by exactly 6 through emoji_1f450: 2131231459 +
     * 6 × 10 = 2131231519, over eleven families with no other name between them.
     */
    public static final int emoji_1f447 = 2131231465;
    public static final int emoji_1f447_1f3fc = 2131231467;
    public static final int emoji_1f447_1f3fd = 2131231468;
    public static final int emoji_1f447_1f3fe = 2131231469;
    public static final int emoji_1f447_1f3ff = 2131231470;
    public static final int emoji_1f448 = 2131231471;
    public static final int emoji_1f448_1f3fc = 2131231473;
    public static final int emoji_1f448_1f3fd = 2131231474;
    public static final int emoji_1f448_1f3fe = 2131231475;
    public static final int emoji_1f448_1f3ff = 2131231476;
    public static final int emoji_1f449 = 2131231477;
    public static final int emoji_1f449_1f3fc = 2131231479;
    public static final int emoji_1f449_1f3fd = 2131231480;
    public static final int emoji_1f449_1f3fe = 2131231481;
    public static final int emoji_1f449_1f3ff = 2131231482;
    public static final int emoji_1f44a = 2131231483;
    public static final int emoji_1f44a_1f3fc = 2131231485;
    public static final int emoji_1f44a_1f3fd = 2131231486;
    public static final int emoji_1f44a_1f3fe = 2131231487;
    public static final int emoji_1f44a_1f3ff = 2131231488;
    public static final int emoji_1f44b = 2131231489;
    public static final int emoji_1f44b_1f3fc = 2131231491;
    public static final int emoji_1f44b_1f3fd = 2131231492;
    public static final int emoji_1f44b_1f3fe = 2131231493;
    public static final int emoji_1f44b_1f3ff = 2131231494;
    public static final int emoji_1f44c = 2131231495;
    public static final int emoji_1f44c_1f3fc = 2131231497;
    public static final int emoji_1f44c_1f3fd = 2131231498;
    public static final int emoji_1f44c_1f3fe = 2131231499;
    public static final int emoji_1f44c_1f3ff = 2131231500;
    public static final int emoji_1f44d = 2131231501;
    public static final int emoji_1f44d_1f3fc = 2131231503;
    public static final int emoji_1f44d_1f3fd = 2131231504;
    public static final int emoji_1f44d_1f3fe = 2131231505;
    public static final int emoji_1f44d_1f3ff = 2131231506;
    public static final int emoji_1f44e = 2131231507;
    public static final int emoji_1f44e_1f3fc = 2131231509;
    public static final int emoji_1f44e_1f3fd = 2131231510;
    public static final int emoji_1f44e_1f3fe = 2131231511;
    public static final int emoji_1f44e_1f3ff = 2131231512;
    public static final int emoji_1f44f = 2131231513;
    public static final int emoji_1f44f_1f3fc = 2131231515;
    public static final int emoji_1f44f_1f3fd = 2131231516;
    public static final int emoji_1f44f_1f3fe = 2131231517;
    public static final int emoji_1f44f_1f3ff = 2131231518;
    /**
     * Last family of that stride; emoji_1f450_1f3ff ends it at 2131231524 and the blank final
     * emoji_1f451 opens a 21-name static run at 2131231525.
     */
    public static final int emoji_1f450 = 2131231519;
    public static final int emoji_1f450_1f3fc = 2131231521;
    public static final int emoji_1f450_1f3fd = 2131231522;
    public static final int emoji_1f450_1f3fe = 2131231523;
    public static final int emoji_1f450_1f3ff = 2131231524;
    /**
     * Follows the blank final emoji_1f465 at 2131231545, the end of that run, and opens a 6-stride
     * stretch: emoji_1f466 at 2131231546, emoji_1f467 at 2131231552, emoji_1f468 at 2131231558.
     */
    public static final int emoji_1f466 = 2131231546;
    public static final int emoji_1f466_1f3fc = 2131231548;
    public static final int emoji_1f466_1f3fd = 2131231549;
    public static final int emoji_1f466_1f3fe = 2131231550;
    public static final int emoji_1f466_1f3ff = 2131231551;
    public static final int emoji_1f467 = 2131231552;
    public static final int emoji_1f467_1f3fc = 2131231554;
    public static final int emoji_1f467_1f3fd = 2131231555;
    public static final int emoji_1f467_1f3fe = 2131231556;
    public static final int emoji_1f467_1f3ff = 2131231557;
    public static final int emoji_1f468 = 2131231558;
    public static final int emoji_1f468_1f3fc = 2131231560;
    public static final int emoji_1f468_1f3fd = 2131231561;
    public static final int emoji_1f468_1f3fe = 2131231562;
    public static final int emoji_1f468_1f3ff = 2131231563;
    /**
     * Twelve names built from segments joined by _200d_ take 2131231564 to 2131231575 in one run,
     * between emoji_1f468_1f3ff at 2131231563 and emoji_1f469 at 2131231576. They sort after the
     * _1f3ff member because '2' follows '1' in the first character after the shared prefix, so
     * they sit inside that prefix's number range rather than after it.
     */
    public static final int emoji_1f468_200d_1f468_200d_1f466 = 2131231564;
    public static final int emoji_1f468_200d_1f468_200d_1f466_200d_1f466 = 2131231565;
    public static final int emoji_1f468_200d_1f468_200d_1f467 = 2131231566;
    public static final int emoji_1f468_200d_1f468_200d_1f467_200d_1f466 = 2131231567;
    public static final int emoji_1f468_200d_1f468_200d_1f467_200d_1f467 = 2131231568;
    public static final int emoji_1f468_200d_1f469_200d_1f466 = 2131231569;
    public static final int emoji_1f468_200d_1f469_200d_1f466_200d_1f466 = 2131231570;
    public static final int emoji_1f468_200d_1f469_200d_1f467 = 2131231571;
    public static final int emoji_1f468_200d_1f469_200d_1f467_200d_1f466 = 2131231572;
    public static final int emoji_1f468_200d_1f469_200d_1f467_200d_1f467 = 2131231573;
    public static final int emoji_1f468_200d_2764_fe0f_200d_1f468 = 2131231574;
    public static final int emoji_1f468_200d_2764_fe0f_200d_1f48b_200d_1f468 = 2131231575;
    /**
     * This base is 18 above emoji_1f468, 2131231558 to 2131231576: 6 for the emoji_1f468 family
     * plus the 12 joined names above.
     */
    public static final int emoji_1f469 = 2131231576;
    public static final int emoji_1f469_1f3fc = 2131231578;
    public static final int emoji_1f469_1f3fd = 2131231579;
    public static final int emoji_1f469_1f3fe = 2131231580;
    public static final int emoji_1f469_1f3ff = 2131231581;
    /**
     * Seven joined names follow the emoji_1f469 family at 2131231582 to 2131231588; the blank
     * finals emoji_1f46a to emoji_1f46d continue at 2131231589 to 2131231592, so the step from
     * emoji_1f469 to the next base here, emoji_1f46e at 2131231593, is 17.
     */
    public static final int emoji_1f469_200d_1f469_200d_1f466 = 2131231582;
    public static final int emoji_1f469_200d_1f469_200d_1f466_200d_1f466 = 2131231583;
    public static final int emoji_1f469_200d_1f469_200d_1f467 = 2131231584;
    public static final int emoji_1f469_200d_1f469_200d_1f467_200d_1f466 = 2131231585;
    public static final int emoji_1f469_200d_1f469_200d_1f467_200d_1f467 = 2131231586;
    public static final int emoji_1f469_200d_2764_fe0f_200d_1f469 = 2131231587;
    public static final int emoji_1f469_200d_2764_fe0f_200d_1f48b_200d_1f469 = 2131231588;
    /**
     * Family fills 2131231593 to 2131231598; the blank final emoji_1f46f takes 2131231599, so
     * emoji_1f470 starts at 2131231600, a step of 7.
     */
    public static final int emoji_1f46e = 2131231593;
    public static final int emoji_1f46e_1f3fc = 2131231595;
    public static final int emoji_1f46e_1f3fd = 2131231596;
    public static final int emoji_1f46e_1f3fe = 2131231597;
    public static final int emoji_1f46e_1f3ff = 2131231598;
    /**
     * From emoji_1f470 at 2131231600 the bases step by 6 through emoji_1f478: 2131231600 + 6 × 8 =
     * 2131231648, nine families in a row.
     */
    public static final int emoji_1f470 = 2131231600;
    public static final int emoji_1f470_1f3fc = 2131231602;
    public static final int emoji_1f470_1f3fd = 2131231603;
    public static final int emoji_1f470_1f3fe = 2131231604;
    public static final int emoji_1f470_1f3ff = 2131231605;
    public static final int emoji_1f471 = 2131231606;
    public static final int emoji_1f471_1f3fc = 2131231608;
    public static final int emoji_1f471_1f3fd = 2131231609;
    public static final int emoji_1f471_1f3fe = 2131231610;
    public static final int emoji_1f471_1f3ff = 2131231611;
    public static final int emoji_1f472 = 2131231612;
    public static final int emoji_1f472_1f3fc = 2131231614;
    public static final int emoji_1f472_1f3fd = 2131231615;
    public static final int emoji_1f472_1f3fe = 2131231616;
    public static final int emoji_1f472_1f3ff = 2131231617;
    public static final int emoji_1f473 = 2131231618;
    public static final int emoji_1f473_1f3fc = 2131231620;
    public static final int emoji_1f473_1f3fd = 2131231621;
    public static final int emoji_1f473_1f3fe = 2131231622;
    public static final int emoji_1f473_1f3ff = 2131231623;
    public static final int emoji_1f474 = 2131231624;
    public static final int emoji_1f474_1f3fc = 2131231626;
    public static final int emoji_1f474_1f3fd = 2131231627;
    public static final int emoji_1f474_1f3fe = 2131231628;
    public static final int emoji_1f474_1f3ff = 2131231629;
    public static final int emoji_1f475 = 2131231630;
    public static final int emoji_1f475_1f3fc = 2131231632;
    public static final int emoji_1f475_1f3fd = 2131231633;
    public static final int emoji_1f475_1f3fe = 2131231634;
    public static final int emoji_1f475_1f3ff = 2131231635;
    public static final int emoji_1f476 = 2131231636;
    public static final int emoji_1f476_1f3fc = 2131231638;
    public static final int emoji_1f476_1f3fd = 2131231639;
    public static final int emoji_1f476_1f3fe = 2131231640;
    public static final int emoji_1f476_1f3ff = 2131231641;
    public static final int emoji_1f477 = 2131231642;
    public static final int emoji_1f477_1f3fc = 2131231644;
    public static final int emoji_1f477_1f3fd = 2131231645;
    public static final int emoji_1f477_1f3fe = 2131231646;
    public static final int emoji_1f477_1f3ff = 2131231647;
    /**
     * Last of that stride; its family ends at 2131231653 and the blank finals emoji_1f479 to
     * emoji_1f47b take 2131231654 to 2131231656 before emoji_1f47c.
     */
    public static final int emoji_1f478 = 2131231648;
    public static final int emoji_1f478_1f3fc = 2131231650;
    public static final int emoji_1f478_1f3fd = 2131231651;
    public static final int emoji_1f478_1f3fe = 2131231652;
    public static final int emoji_1f478_1f3ff = 2131231653;
    /**
     * Family fills 2131231657 to 2131231662; the blank finals emoji_1f47d to emoji_1f480 follow at
     * 2131231663 to 2131231666, so emoji_1f481 begins at 2131231667.
     */
    public static final int emoji_1f47c = 2131231657;
    public static final int emoji_1f47c_1f3fc = 2131231659;
    public static final int emoji_1f47c_1f3fd = 2131231660;
    public static final int emoji_1f47c_1f3fe = 2131231661;
    public static final int emoji_1f47c_1f3ff = 2131231662;
    /**
     * Three families in a 6-stride, emoji_1f481 to emoji_1f483 at 2131231667, 2131231673 and
     * 2131231679; the blank final emoji_1f484 then takes 2131231685.
     */
    public static final int emoji_1f481 = 2131231667;
    public static final int emoji_1f481_1f3fc = 2131231669;
    public static final int emoji_1f481_1f3fd = 2131231670;
    public static final int emoji_1f481_1f3fe = 2131231671;
    public static final int emoji_1f481_1f3ff = 2131231672;
    public static final int emoji_1f482 = 2131231673;
    public static final int emoji_1f482_1f3fc = 2131231675;
    public static final int emoji_1f482_1f3fd = 2131231676;
    public static final int emoji_1f482_1f3fe = 2131231677;
    public static final int emoji_1f482_1f3ff = 2131231678;
    public static final int emoji_1f483 = 2131231679;
    public static final int emoji_1f483_1f3fc = 2131231681;
    public static final int emoji_1f483_1f3fd = 2131231682;
    public static final int emoji_1f483_1f3fe = 2131231683;
    public static final int emoji_1f483_1f3ff = 2131231684;
    /**
     * The step from emoji_1f483 is 7, 2131231679 to 2131231686, the extra one being the blank
     * final emoji_1f484 at 2131231685.
     */
    public static final int emoji_1f485 = 2131231686;
    public static final int emoji_1f485_1f3fc = 2131231688;
    public static final int emoji_1f485_1f3fd = 2131231689;
    public static final int emoji_1f485_1f3fe = 2131231690;
    public static final int emoji_1f485_1f3ff = 2131231691;
    public static final int emoji_1f486 = 2131231692;
    public static final int emoji_1f486_1f3fc = 2131231694;
    public static final int emoji_1f486_1f3fd = 2131231695;
    public static final int emoji_1f486_1f3fe = 2131231696;
    public static final int emoji_1f486_1f3ff = 2131231697;
    /**
     * Last of three 6-stride families starting at emoji_1f485; it ends at 2131231703 and the blank
     * finals emoji_1f488 to emoji_1f49f take 2131231704 to 2131231727.
     */
    public static final int emoji_1f487 = 2131231698;
    public static final int emoji_1f487_1f3fc = 2131231700;
    public static final int emoji_1f487_1f3fd = 2131231701;
    public static final int emoji_1f487_1f3fe = 2131231702;
    public static final int emoji_1f487_1f3ff = 2131231703;
    /**
     * A lone name of this group at 2131231728, between the blank finals emoji_1f49f at 2131231727
     * and emoji_1f4a1 at 2131231729.
     */
    public static final int emoji_1f4a0 = 2131231728;
    /**
     * Family fills 2131231738 to 2131231743, after the blank final emoji_1f4a9 at 2131231737 and
     * before emoji_1f4ab at 2131231744, which opens a 72-name static run.
     */
    public static final int emoji_1f4aa = 2131231738;
    public static final int emoji_1f4aa_1f3fc = 2131231740;
    public static final int emoji_1f4aa_1f3fd = 2131231741;
    public static final int emoji_1f4aa_1f3fe = 2131231742;
    public static final int emoji_1f4aa_1f3ff = 2131231743;
    /**
     * Two names here, 2131231816 and 2131231817, between emoji_1f4f2 at 2131231815, the end of
     * that run, and emoji_1f4f5 at 2131231818.
     */
    public static final int emoji_1f4f3 = 2131231816;
    public static final int emoji_1f4f4 = 2131231817;
    /**
     * A lone value at 2131231875, between emoji_1f52e at 2131231874 and emoji_1f530 at 2131231876
     * in the static part.
     */
    public static final int emoji_1f52f = 2131231875;
    /**
     * A lone value at 2131231894, between emoji_1f54c at 2131231893 and emoji_1f54e at 2131231895
     * in the static part.
     */
    public static final int emoji_1f54d = 2131231894;
    /**
     * Follows emoji_1f58d at 2131231933; this family and the emoji_1f595 family fill 2131231934 to
     * 2131231945, each with its _1f3fb slot, 2131231935 and 2131231941, held as a blank final.
     */
    public static final int emoji_1f590 = 2131231934;
    public static final int emoji_1f590_1f3fc = 2131231936;
    public static final int emoji_1f590_1f3fd = 2131231937;
    public static final int emoji_1f590_1f3fe = 2131231938;
    public static final int emoji_1f590_1f3ff = 2131231939;
    public static final int emoji_1f595 = 2131231940;
    public static final int emoji_1f595_1f3fc = 2131231942;
    public static final int emoji_1f595_1f3fd = 2131231943;
    public static final int emoji_1f595_1f3fe = 2131231944;
    public static final int emoji_1f595_1f3ff = 2131231945;
    /**
     * Of the families in this group, only this one holds its _1f3fb member here, at 2131231947, so
     * all six emoji_1f596 names from 2131231946 to 2131231951 are constant variables. Whether a
     * _1f3fb name can be a switch label therefore depends on its family, not on the suffix.
     */
    public static final int emoji_1f596 = 2131231946;
    public static final int emoji_1f596_1f3fb = 2131231947;
    public static final int emoji_1f596_1f3fc = 2131231948;
    public static final int emoji_1f596_1f3fd = 2131231949;
    public static final int emoji_1f596_1f3fe = 2131231950;
    public static final int emoji_1f596_1f3ff = 2131231951;
    /**
     * A lone value at 2131231968, between the blank finals emoji_1f5e3 at 2131231967 and
     * emoji_1f5ef at 2131231969.
     */
    public static final int emoji_1f5e8 = 2131231968;
    /**
     * Follows emoji_1f644 at 2131232045, the end of a 69-name static run; the emoji_1f645 to
     * emoji_1f647 families then fill 2131232046 to 2131232063 at a 6-stride.
     */
    public static final int emoji_1f645 = 2131232046;
    public static final int emoji_1f645_1f3fc = 2131232048;
    public static final int emoji_1f645_1f3fd = 2131232049;
    public static final int emoji_1f645_1f3fe = 2131232050;
    public static final int emoji_1f645_1f3ff = 2131232051;
    public static final int emoji_1f646 = 2131232052;
    public static final int emoji_1f646_1f3fc = 2131232054;
    public static final int emoji_1f646_1f3fd = 2131232055;
    public static final int emoji_1f646_1f3fe = 2131232056;
    public static final int emoji_1f646_1f3ff = 2131232057;
    public static final int emoji_1f647 = 2131232058;
    public static final int emoji_1f647_1f3fc = 2131232060;
    public static final int emoji_1f647_1f3fd = 2131232061;
    public static final int emoji_1f647_1f3fe = 2131232062;
    public static final int emoji_1f647_1f3ff = 2131232063;
    /**
     * The step from emoji_1f647 is 9, 2131232058 to 2131232067, because the blank finals
     * emoji_1f648 to emoji_1f64a take 2131232064 to 2131232066; from here the stride is 6 again up
     * to emoji_1f64f at 2131232091.
     */
    public static final int emoji_1f64b = 2131232067;
    public static final int emoji_1f64b_1f3fc = 2131232069;
    public static final int emoji_1f64b_1f3fd = 2131232070;
    public static final int emoji_1f64b_1f3fe = 2131232071;
    public static final int emoji_1f64b_1f3ff = 2131232072;
    public static final int emoji_1f64c = 2131232073;
    public static final int emoji_1f64c_1f3fc = 2131232075;
    public static final int emoji_1f64c_1f3fd = 2131232076;
    public static final int emoji_1f64c_1f3fe = 2131232077;
    public static final int emoji_1f64c_1f3ff = 2131232078;
    public static final int emoji_1f64d = 2131232079;
    public static final int emoji_1f64d_1f3fc = 2131232081;
    public static final int emoji_1f64d_1f3fd = 2131232082;
    public static final int emoji_1f64d_1f3fe = 2131232083;
    public static final int emoji_1f64d_1f3ff = 2131232084;
    public static final int emoji_1f64e = 2131232085;
    public static final int emoji_1f64e_1f3fc = 2131232087;
    public static final int emoji_1f64e_1f3fd = 2131232088;
    public static final int emoji_1f64e_1f3fe = 2131232089;
    public static final int emoji_1f64e_1f3ff = 2131232090;
    public static final int emoji_1f64f = 2131232091;
    public static final int emoji_1f64f_1f3fc = 2131232093;
    public static final int emoji_1f64f_1f3fd = 2131232094;
    public static final int emoji_1f64f_1f3fe = 2131232095;
    public static final int emoji_1f64f_1f3ff = 2131232096;
    /**
     * Follows the blank final emoji_1f6a2 at 2131232131, which ends a 35-name static run; this
     * family fills 2131232132 to 2131232137.
     */
    public static final int emoji_1f6a3 = 2131232132;
    public static final int emoji_1f6a3_1f3fc = 2131232134;
    public static final int emoji_1f6a3_1f3fd = 2131232135;
    public static final int emoji_1f6a3_1f3fe = 2131232136;
    public static final int emoji_1f6a3_1f3ff = 2131232137;
    /**
     * A lone value at 2131232143, between emoji_1f6a8 at 2131232142 and emoji_1f6aa at 2131232144,
     * both blank finals.
     */
    public static final int emoji_1f6a9 = 2131232143;
    /**
     * Three families at a 6-stride, emoji_1f6b4 at 2131232154, emoji_1f6b5 at 2131232160 and
     * emoji_1f6b6 at 2131232166, after the blank final emoji_1f6b3 at 2131232153.
     */
    public static final int emoji_1f6b4 = 2131232154;
    public static final int emoji_1f6b4_1f3fc = 2131232156;
    public static final int emoji_1f6b4_1f3fd = 2131232157;
    public static final int emoji_1f6b4_1f3fe = 2131232158;
    public static final int emoji_1f6b4_1f3ff = 2131232159;
    public static final int emoji_1f6b5 = 2131232160;
    public static final int emoji_1f6b5_1f3fc = 2131232162;
    public static final int emoji_1f6b5_1f3fd = 2131232163;
    public static final int emoji_1f6b5_1f3fe = 2131232164;
    public static final int emoji_1f6b5_1f3ff = 2131232165;
    public static final int emoji_1f6b6 = 2131232166;
    public static final int emoji_1f6b6_1f3fc = 2131232168;
    public static final int emoji_1f6b6_1f3fd = 2131232169;
    public static final int emoji_1f6b6_1f3fe = 2131232170;
    public static final int emoji_1f6b6_1f3ff = 2131232171;
    /**
     * Family fills 2131232181 to 2131232186, after the blank final emoji_1f6bf at 2131232180 and
     * before emoji_1f6c1 at 2131232187.
     */
    public static final int emoji_1f6c0 = 2131232181;
    public static final int emoji_1f6c0_1f3fc = 2131232183;
    public static final int emoji_1f6c0_1f3fd = 2131232184;
    public static final int emoji_1f6c0_1f3fe = 2131232185;
    public static final int emoji_1f6c0_1f3ff = 2131232186;
    /**
     * A lone value at 2131232197, between emoji_1f6cf at 2131232196 and emoji_1f6e0 at 2131232198
     * in the static part.
     */
    public static final int emoji_1f6d0 = 2131232197;
    /**
     * Family fills 2131232217 to 2131232222, after the blank final emoji_1f917 at 2131232216 and
     * before emoji_1f980 at 2131232223.
     */
    public static final int emoji_1f918 = 2131232217;
    public static final int emoji_1f918_1f3fc = 2131232219;
    public static final int emoji_1f918_1f3fd = 2131232220;
    public static final int emoji_1f918_1f3fe = 2131232221;
    public static final int emoji_1f918_1f3ff = 2131232222;
    /**
     * Takes 2131232276 after the blank final emoji_2615 at 2131232275; the emoji_261d family then
     * fills 2131232277 to 2131232282.
     */
    public static final int emoji_2618 = 2131232276;
    public static final int emoji_261d = 2131232277;
    public static final int emoji_261d_1f3fc = 2131232279;
    public static final int emoji_261d_1f3fd = 2131232280;
    public static final int emoji_261d_1f3fe = 2131232281;
    public static final int emoji_261d_1f3ff = 2131232282;
    /**
     * Three names with a gap in their tails but not in their values: emoji_2622, emoji_2623 and
     * emoji_2626 hold 2131232284 to 2131232286, so a missing tail never implies a missing number.
     */
    public static final int emoji_2622 = 2131232284;
    public static final int emoji_2623 = 2131232285;
    public static final int emoji_2626 = 2131232286;
    /**
     * Twelve consecutive names emoji_2648 to emoji_2653 take 2131232293 to 2131232304, between the
     * blank finals emoji_263a at 2131232292 and emoji_2660 at 2131232305.
     */
    public static final int emoji_2648 = 2131232293;
    public static final int emoji_2649 = 2131232294;
    public static final int emoji_264a = 2131232295;
    public static final int emoji_264b = 2131232296;
    public static final int emoji_264c = 2131232297;
    public static final int emoji_264d = 2131232298;
    public static final int emoji_264e = 2131232299;
    public static final int emoji_264f = 2131232300;
    public static final int emoji_2650 = 2131232301;
    public static final int emoji_2651 = 2131232302;
    public static final int emoji_2652 = 2131232303;
    public static final int emoji_2653 = 2131232304;
    /**
     * A lone value at 2131232309, between emoji_2666 at 2131232308 and emoji_267b at 2131232310 in
     * the static part.
     */
    public static final int emoji_2668 = 2131232309;
    /**
     * Two values, 2131232318 and 2131232319, between emoji_2699 at 2131232317 and emoji_26a0 at
     * 2131232320.
     */
    public static final int emoji_269b = 2131232318;
    public static final int emoji_269c = 2131232319;
    /**
     * A lone value at 2131232331, between emoji_26c8 at 2131232330 and emoji_26cf at 2131232332.
     */
    public static final int emoji_26ce = 2131232331;
    /**
     * A lone value at 2131232336, between emoji_26d4 at 2131232335 and emoji_26ea at 2131232337.
     */
    public static final int emoji_26e9 = 2131232336;
    /**
     * Family fills 2131232346 to 2131232351 with its _1f3fb slot, 2131232347, held as a blank
     * final; the blank final emoji_26fa follows at 2131232352.
     */
    public static final int emoji_26f9 = 2131232346;
    public static final int emoji_26f9_1f3fc = 2131232348;
    public static final int emoji_26f9_1f3fd = 2131232349;
    public static final int emoji_26f9_1f3fe = 2131232350;
    public static final int emoji_26f9_1f3ff = 2131232351;
    /**
     * Four families at a 6-stride, emoji_270a at 2131232358 up to emoji_270d at 2131232358 + 18 =
     * 2131232376, the last ending at 2131232381.
     */
    public static final int emoji_270a = 2131232358;
    public static final int emoji_270a_1f3fc = 2131232360;
    public static final int emoji_270a_1f3fd = 2131232361;
    public static final int emoji_270a_1f3fe = 2131232362;
    public static final int emoji_270a_1f3ff = 2131232363;
    public static final int emoji_270b = 2131232364;
    public static final int emoji_270b_1f3fc = 2131232366;
    public static final int emoji_270b_1f3fd = 2131232367;
    public static final int emoji_270b_1f3fe = 2131232368;
    public static final int emoji_270b_1f3ff = 2131232369;
    public static final int emoji_270c = 2131232370;
    public static final int emoji_270c_1f3fc = 2131232372;
    public static final int emoji_270c_1f3fd = 2131232373;
    public static final int emoji_270c_1f3fe = 2131232374;
    public static final int emoji_270c_1f3ff = 2131232375;
    public static final int emoji_270d = 2131232376;
    public static final int emoji_270d_1f3fc = 2131232378;
    public static final int emoji_270d_1f3fd = 2131232379;
    public static final int emoji_270d_1f3fe = 2131232380;
    public static final int emoji_270d_1f3ff = 2131232381;
    /**
     * A lone value at 2131232387, between emoji_271d at 2131232386 and emoji_2728 at 2131232388.
     */
    public static final int emoji_2721 = 2131232387;
    /**
     * A lone value at 2131232390, between emoji_2733 at 2131232389 and emoji_2744 at 2131232391.
     */
    public static final int emoji_2734 = 2131232390;
    /**
     * A lone value at 2131232406, between emoji_27b0 at 2131232405 and emoji_2934 at 2131232407.
     */
    public static final int emoji_27bf = 2131232406;
    /**
     * A lone value at 2131232417, between emoji_3030 at 2131232416 and emoji_3297 at 2131232418.
     */
    public static final int emoji_303d = 2131232417;
    /**
     * Sorts after emoji_3299 because '8' follows '3' in the first character of the tail, so it
     * takes 2131232420, one above the last blank final at 2131232419.
     */
    public static final int emoji_871 = 2131232420;
    /**
     * Named words follow the tail names, with each word and its _focus form one apart: activity at
     * 2131232421 and 2131232422, and the same pairing for food, nature, objects, people, recent,
     * symbols and travel up to 2131232438.
     */
    public static final int emoji_activity = 2131232421;
    public static final int emoji_activity_focus = 2131232422;
    /**
     * emoji_flags at 2131232423 has no _focus name in this class, and 2131232426, between
     * emoji_food_focus and emoji_nature, is held by no field here, so the pairs after it shift by
     * one against the pairs before it.
     */
    public static final int emoji_flags = 2131232423;
    public static final int emoji_food = 2131232424;
    public static final int emoji_food_focus = 2131232425;
    public static final int emoji_nature = 2131232427;
    public static final int emoji_nature_focus = 2131232428;
    public static final int emoji_objects = 2131232429;
    public static final int emoji_objects_focus = 2131232430;
    public static final int emoji_people = 2131232431;
    public static final int emoji_people_focus = 2131232432;
    public static final int emoji_recent = 2131232433;
    public static final int emoji_recent_focus = 2131232434;
    public static final int emoji_symbols = 2131232435;
    public static final int emoji_symbols_focus = 2131232436;
    public static final int emoji_travel = 2131232437;
    public static final int emoji_travel_focus = 2131232438;
    /**
     * Ends the emoji_ names at 2131232439; ic_action_keyboard on the next line is 92 higher, at
     * 2131232531.
     */
    public static final int emoji_x = 2131232439;
    /**
     * Two consecutive values, 2131232531 and 2131232532, in text order, keyboard before send_now.
     */
    public static final int ic_action_keyboard = 2131232531;
    public static final int ic_action_send_now = 2131232532;
    /**
     * icon_pininfor_emoji at 2131232746 and keyboard_background_holo at 2131232776 are 30 apart,
     * each with no named neighbour in this class.
     */
    public static final int icon_pininfor_emoji = 2131232746;
    public static final int keyboard_background_holo = 2131232776;
    /**
     * notification_ names start 599 above keyboard_background_holo, 2131232776 to 2131233375, and
     * run one apart through notification_icon_background at 2131233382.
     */
    public static final int notification_action_background = 2131233375;
    public static final int notification_bg = 2131233376;
    public static final int notification_bg_low = 2131233377;
    public static final int notification_bg_low_normal = 2131233378;
    public static final int notification_bg_low_pressed = 2131233379;
    public static final int notification_bg_normal = 2131233380;
    public static final int notification_bg_normal_pressed = 2131233381;
    public static final int notification_icon_background = 2131233382;
    /**
     * 2131233383 is held by no field here, so notification_template_icon_bg starts at 2131233384,
     * followed by the _low_ form at 2131233385 and notification_tile_bg at 2131233386.
     */
    public static final int notification_template_icon_bg = 2131233384;
    public static final int notification_template_icon_low_bg = 2131233385;
    public static final int notification_tile_bg = 2131233386;
    /**
     * notify_panel_notification_icon_bg at 2131233387 sorts after every notification_ name because
     * 'y' follows 'i'; the orca_ run starts 6 higher.
     */
    public static final int notify_panel_notification_icon_bg = 2131233387;
    /**
     * Thirty orca_ names take 2131233393 to 2131233422 with no gap, most as _normal and _pressed
     * pairs in that order, since 'n' sorts before 'p'.
     */
    public static final int orca_attach_camera_normal = 2131233393;
    public static final int orca_attach_camera_pressed = 2131233394;
    public static final int orca_attach_location_normal = 2131233395;
    public static final int orca_attach_location_pressed = 2131233396;
    public static final int orca_attach_photo_normal = 2131233397;
    public static final int orca_attach_photo_pressed = 2131233398;
    public static final int orca_attachments_arrow = 2131233399;
    public static final int orca_attachments_arrow_reversed = 2131233400;
    public static final int orca_composer_divider_horizontal = 2131233401;
    public static final int orca_composer_divider_vertical = 2131233402;
    public static final int orca_composer_popup_active_normal = 2131233403;
    public static final int orca_composer_popup_active_pressed = 2131233404;
    public static final int orca_composer_popup_normal = 2131233405;
    public static final int orca_composer_popup_pressed = 2131233406;
    public static final int orca_composer_tab = 2131233407;
    public static final int orca_composer_tab_active = 2131233408;
    public static final int orca_composer_tab_dark = 2131233409;
    public static final int orca_composer_tab_pressed = 2131233410;
    public static final int orca_composer_top_divider = 2131233411;
    /**
     * The backspace names order as back, then front _normal and _pressed, 2131233412 to
     * 2131233414; the same three-part order returns for the _more_ names at 2131233420 to
     * 2131233422.
     */
    public static final int orca_emoji_backspace_back_normal = 2131233412;
    public static final int orca_emoji_backspace_front_normal = 2131233413;
    public static final int orca_emoji_backspace_front_pressed = 2131233414;
    /**
     * The five orca_emoji_category_ names, 2131233415 to 2131233419, sit between the backspace and
     * _more_ names because "c" sorts between "b" and "m".
     */
    public static final int orca_emoji_category_cars = 2131233415;
    public static final int orca_emoji_category_nature = 2131233416;
    public static final int orca_emoji_category_objects = 2131233417;
    public static final int orca_emoji_category_people = 2131233418;
    public static final int orca_emoji_category_punctuation = 2131233419;
    public static final int orca_emoji_more_back_normal = 2131233420;
    public static final int orca_emoji_more_front_normal = 2131233421;
    public static final int orca_emoji_more_front_pressed = 2131233422;
    /**
     * Eight selector_emoji_ names take 2131233452 to 2131233459 and use the same eight words as
     * the emoji_ _focus pairs, in the same order.
     */
    public static final int selector_emoji_activity = 2131233452;
    public static final int selector_emoji_food = 2131233453;
    public static final int selector_emoji_nature = 2131233454;
    public static final int selector_emoji_objects = 2131233455;
    public static final int selector_emoji_people = 2131233456;
    public static final int selector_emoji_recent = 2131233457;
    public static final int selector_emoji_symbols = 2131233458;
    public static final int selector_emoji_travel = 2131233459;
    /**
     * smiley at 2131233497, sym_keyboard_delete_holo_dark at 2131233506 and the tooltip pair after
     * it have no named values between them.
     */
    public static final int smiley = 2131233497;
    public static final int sym_keyboard_delete_holo_dark = 2131233506;
    /**
     * The tooltip pair, 2131233515 and 2131233516, holds the two highest values in the class; dark
     * precedes light here as in the abc_ pairs.
     */
    public static final int tooltip_frame_dark = 2131233515;
    public static final int tooltip_frame_light = 2131233516;
    /**
     * First blank final: no initializer, so it is not a constant variable and cannot be a switch
     * label or annotation value, and its value is read from this class at run time rather than
     * copied into readers. It must be assigned exactly once before the static blocks end; dropping
     * or doubling the assignment below is a compile error.
     */
    public static final int emoji_0023;
    static {
        // Runs as part of class initialization, in textual order with every later static block.
        // Class initialization holds a lock, so another thread that reads any blank final waits
        // until all blocks have run and never sees the default 0; no shown initializer reads a
        // field, so none sees 0 either.
        emoji_0023 = 2131231056;
    }
    /**
     * Takes 2131231057, between emoji_0023 at 2131231056 and emoji_0030 at 2131231058; the _20e3
     * tail does not move it out of text order, since '2' followed by 'a' still sorts before "30".
     */
    public static final int emoji_002a_20e3;
    static {
        emoji_002a_20e3 = 2131231057;
    }
    /**
     * The ten names emoji_0030 to emoji_0039 take 2131231058 to 2131231067, one apart, each in its
     * own block.
     */
    public static final int emoji_0030;
    static {
        emoji_0030 = 2131231058;
    }
    public static final int emoji_0031;
    static {
        emoji_0031 = 2131231059;
    }
    public static final int emoji_0032;
    static {
        emoji_0032 = 2131231060;
    }
    public static final int emoji_0033;
    static {
        emoji_0033 = 2131231061;
    }
    public static final int emoji_0034;
    static {
        emoji_0034 = 2131231062;
    }
    public static final int emoji_0035;
    static {
        emoji_0035 = 2131231063;
    }
    public static final int emoji_0036;
    static {
        emoji_0036 = 2131231064;
    }
    public static final int emoji_0037;
    static {
        emoji_0037 = 2131231065;
    }
    public static final int emoji_0038;
    static {
        emoji_0038 = 2131231066;
    }
    public static final int emoji_0039;
    static {
        emoji_0039 = 2131231067;
    }
    /**
     * emoji_00a9 at 2131231068 and emoji_00ae at 2131231069 end the low run; the next number,
     * 2131231070, belongs to emoji_1655 in the literal group.
     */
    public static final int emoji_00a9;
    static {
        emoji_00a9 = 2131231068;
    }
    public static final int emoji_00ae;
    static {
        emoji_00ae = 2131231069;
    }
    /**
     * Resumes this group at 2131231071, one above emoji_1655 in the literal group, so the groups
     * split a single run.
     */
    public static final int emoji_1f004;
    static {
        emoji_1f004 = 2131231071;
    }
    public static final int emoji_1f0cf;
    static {
        emoji_1f0cf = 2131231072;
    }
    /**
     * Five names with widely spaced tails, 1f170, 1f171, 1f17e, 1f17f and 1f18e, still take five
     * consecutive numbers, 2131231073 to 2131231077.
     */
    public static final int emoji_1f170;
    static {
        emoji_1f170 = 2131231073;
    }
    public static final int emoji_1f171;
    static {
        emoji_1f171 = 2131231074;
    }
    public static final int emoji_1f17e;
    static {
        emoji_1f17e = 2131231075;
    }
    public static final int emoji_1f17f;
    static {
        emoji_1f17f = 2131231076;
    }
    public static final int emoji_1f18e;
    static {
        emoji_1f18e = 2131231077;
    }
    /**
     * The blank finals emoji_1f191 to emoji_1f193 take 2131231078 to 2131231080 and the literal
     * emoji_1f194 comes next at 2131231081.
     */
    public static final int emoji_1f191;
    static {
        emoji_1f191 = 2131231078;
    }
    public static final int emoji_1f192;
    static {
        emoji_1f192 = 2131231079;
    }
    public static final int emoji_1f193;
    static {
        emoji_1f193 = 2131231080;
    }
    /**
     * emoji_1f195 to emoji_1f199 continue at 2131231082 to 2131231086 after the literal
     * emoji_1f194.
     */
    public static final int emoji_1f195;
    static {
        emoji_1f195 = 2131231082;
    }
    public static final int emoji_1f196;
    static {
        emoji_1f196 = 2131231083;
    }
    public static final int emoji_1f197;
    static {
        emoji_1f197 = 2131231084;
    }
    public static final int emoji_1f198;
    static {
        emoji_1f198 = 2131231085;
    }
    public static final int emoji_1f199;
    static {
        emoji_1f199 = 2131231086;
    }
    /**
     * emoji_1f201 at 2131231088 and emoji_1f202 at 2131231089 frame the literal emoji_1f19a at
     * 2131231087 from above.
     */
    public static final int emoji_1f201;
    static {
        emoji_1f201 = 2131231088;
    }
    public static final int emoji_1f202;
    static {
        emoji_1f202 = 2131231089;
    }
    /**
     * emoji_1f232 to emoji_1f234 take 2131231092 to 2131231094, just before the literal run
     * emoji_1f235 to emoji_1f238.
     */
    public static final int emoji_1f232;
    static {
        emoji_1f232 = 2131231092;
    }
    public static final int emoji_1f233;
    static {
        emoji_1f233 = 2131231093;
    }
    public static final int emoji_1f234;
    static {
        emoji_1f234 = 2131231094;
    }
    /**
     * A single blank final at 2131231099, between the literals emoji_1f238 at 2131231098 and
     * emoji_1f23a at 2131231100.
     */
    public static final int emoji_1f239;
    static {
        emoji_1f239 = 2131231099;
    }
    /**
     * Takes 2131231101, one below the literal emoji_1f251 at 2131231102.
     */
    public static final int emoji_1f250;
    static {
        emoji_1f250 = 2131231101;
    }
    /**
     * Opens a run of sixteen blank finals, emoji_1f300 to emoji_1f30f at 2131231103 to 2131231118,
     * broken at 2131231119 by the literal emoji_1f310.
     */
    public static final int emoji_1f300;
    static {
        emoji_1f300 = 2131231103;
    }
    public static final int emoji_1f301;
    static {
        emoji_1f301 = 2131231104;
    }
    public static final int emoji_1f302;
    static {
        emoji_1f302 = 2131231105;
    }
    public static final int emoji_1f303;
    static {
        emoji_1f303 = 2131231106;
    }
    public static final int emoji_1f304;
    static {
        emoji_1f304 = 2131231107;
    }
    public static final int emoji_1f305;
    static {
        emoji_1f305 = 2131231108;
    }
    public static final int emoji_1f306;
    static {
        emoji_1f306 = 2131231109;
    }
    public static final int emoji_1f307;
    static {
        emoji_1f307 = 2131231110;
    }
    public static final int emoji_1f308;
    static {
        emoji_1f308 = 2131231111;
    }
    public static final int emoji_1f309;
    static {
        emoji_1f309 = 2131231112;
    }
    public static final int emoji_1f30a;
    static {
        emoji_1f30a = 2131231113;
    }
    public static final int emoji_1f30b;
    static {
        emoji_1f30b = 2131231114;
    }
    public static final int emoji_1f30c;
    static {
        emoji_1f30c = 2131231115;
    }
    public static final int emoji_1f30d;
    static {
        emoji_1f30d = 2131231116;
    }
    public static final int emoji_1f30e;
    static {
        emoji_1f30e = 2131231117;
    }
    public static final int emoji_1f30f;
    static {
        emoji_1f30f = 2131231118;
    }
    /**
     * Resumes after the literal emoji_1f310 at 2131231119; emoji_1f311 to emoji_1f31f take
     * 2131231120 to 2131231134.
     */
    public static final int emoji_1f311;
    static {
        emoji_1f311 = 2131231120;
    }
    public static final int emoji_1f312;
    static {
        emoji_1f312 = 2131231121;
    }
    public static final int emoji_1f313;
    static {
        emoji_1f313 = 2131231122;
    }
    public static final int emoji_1f314;
    static {
        emoji_1f314 = 2131231123;
    }
    public static final int emoji_1f315;
    static {
        emoji_1f315 = 2131231124;
    }
    public static final int emoji_1f316;
    static {
        emoji_1f316 = 2131231125;
    }
    public static final int emoji_1f317;
    static {
        emoji_1f317 = 2131231126;
    }
    public static final int emoji_1f318;
    static {
        emoji_1f318 = 2131231127;
    }
    public static final int emoji_1f319;
    static {
        emoji_1f319 = 2131231128;
    }
    public static final int emoji_1f31a;
    static {
        emoji_1f31a = 2131231129;
    }
    public static final int emoji_1f31b;
    static {
        emoji_1f31b = 2131231130;
    }
    public static final int emoji_1f31c;
    static {
        emoji_1f31c = 2131231131;
    }
    public static final int emoji_1f31d;
    static {
        emoji_1f31d = 2131231132;
    }
    public static final int emoji_1f31e;
    static {
        emoji_1f31e = 2131231133;
    }
    public static final int emoji_1f31f;
    static {
        emoji_1f31f = 2131231134;
    }
    /**
     * emoji_1f321 at 2131231136 and emoji_1f324 at 2131231137 are one apart though their tails
     * skip two names, as elsewhere a tail gap leaves no number gap.
     */
    public static final int emoji_1f321;
    static {
        emoji_1f321 = 2131231136;
    }
    public static final int emoji_1f324;
    static {
        emoji_1f324 = 2131231137;
    }
    public static final int emoji_1f325;
    static {
        emoji_1f325 = 2131231138;
    }
    public static final int emoji_1f326;
    static {
        emoji_1f326 = 2131231139;
    }
    public static final int emoji_1f327;
    static {
        emoji_1f327 = 2131231140;
    }
    public static final int emoji_1f328;
    static {
        emoji_1f328 = 2131231141;
    }
    public static final int emoji_1f329;
    static {
        emoji_1f329 = 2131231142;
    }
    public static final int emoji_1f32a;
    static {
        emoji_1f32a = 2131231143;
    }
    public static final int emoji_1f32b;
    static {
        emoji_1f32b = 2131231144;
    }
    public static final int emoji_1f32c;
    static {
        emoji_1f32c = 2131231145;
    }
    public static final int emoji_1f32d;
    static {
        emoji_1f32d = 2131231146;
    }
    public static final int emoji_1f32e;
    static {
        emoji_1f32e = 2131231147;
    }
    public static final int emoji_1f32f;
    static {
        emoji_1f32f = 2131231148;
    }
    public static final int emoji_1f330;
    static {
        emoji_1f330 = 2131231149;
    }
    public static final int emoji_1f331;
    static {
        emoji_1f331 = 2131231150;
    }
    public static final int emoji_1f332;
    static {
        emoji_1f332 = 2131231151;
    }
    public static final int emoji_1f333;
    static {
        emoji_1f333 = 2131231152;
    }
    public static final int emoji_1f334;
    static {
        emoji_1f334 = 2131231153;
    }
    public static final int emoji_1f335;
    static {
        emoji_1f335 = 2131231154;
    }
    public static final int emoji_1f336;
    static {
        emoji_1f336 = 2131231155;
    }
    public static final int emoji_1f337;
    static {
        emoji_1f337 = 2131231156;
    }
    public static final int emoji_1f338;
    static {
        emoji_1f338 = 2131231157;
    }
    public static final int emoji_1f339;
    static {
        emoji_1f339 = 2131231158;
    }
    public static final int emoji_1f33a;
    static {
        emoji_1f33a = 2131231159;
    }
    public static final int emoji_1f33b;
    static {
        emoji_1f33b = 2131231160;
    }
    public static final int emoji_1f33c;
    static {
        emoji_1f33c = 2131231161;
    }
    public static final int emoji_1f33d;
    static {
        emoji_1f33d = 2131231162;
    }
    public static final int emoji_1f33e;
    static {
        emoji_1f33e = 2131231163;
    }
    public static final int emoji_1f33f;
    static {
        emoji_1f33f = 2131231164;
    }
    public static final int emoji_1f340;
    static {
        emoji_1f340 = 2131231165;
    }
    public static final int emoji_1f341;
    static {
        emoji_1f341 = 2131231166;
    }
    public static final int emoji_1f342;
    static {
        emoji_1f342 = 2131231167;
    }
    public static final int emoji_1f343;
    static {
        emoji_1f343 = 2131231168;
    }
    public static final int emoji_1f344;
    static {
        emoji_1f344 = 2131231169;
    }
    public static final int emoji_1f345;
    static {
        emoji_1f345 = 2131231170;
    }
    public static final int emoji_1f346;
    static {
        emoji_1f346 = 2131231171;
    }
    public static final int emoji_1f347;
    static {
        emoji_1f347 = 2131231172;
    }
    public static final int emoji_1f348;
    static {
        emoji_1f348 = 2131231173;
    }
    public static final int emoji_1f349;
    static {
        emoji_1f349 = 2131231174;
    }
    public static final int emoji_1f34a;
    static {
        emoji_1f34a = 2131231175;
    }
    public static final int emoji_1f34b;
    static {
        emoji_1f34b = 2131231176;
    }
    public static final int emoji_1f34c;
    static {
        emoji_1f34c = 2131231177;
    }
    public static final int emoji_1f34d;
    static {
        emoji_1f34d = 2131231178;
    }
    public static final int emoji_1f34e;
    static {
        emoji_1f34e = 2131231179;
    }
    public static final int emoji_1f34f;
    static {
        emoji_1f34f = 2131231180;
    }
    public static final int emoji_1f350;
    static {
        emoji_1f350 = 2131231181;
    }
    public static final int emoji_1f351;
    static {
        emoji_1f351 = 2131231182;
    }
    public static final int emoji_1f352;
    static {
        emoji_1f352 = 2131231183;
    }
    public static final int emoji_1f353;
    static {
        emoji_1f353 = 2131231184;
    }
    public static final int emoji_1f354;
    static {
        emoji_1f354 = 2131231185;
    }
    public static final int emoji_1f355;
    static {
        emoji_1f355 = 2131231186;
    }
    public static final int emoji_1f356;
    static {
        emoji_1f356 = 2131231187;
    }
    public static final int emoji_1f357;
    static {
        emoji_1f357 = 2131231188;
    }
    public static final int emoji_1f358;
    static {
        emoji_1f358 = 2131231189;
    }
    public static final int emoji_1f359;
    static {
        emoji_1f359 = 2131231190;
    }
    public static final int emoji_1f35a;
    static {
        emoji_1f35a = 2131231191;
    }
    public static final int emoji_1f35b;
    static {
        emoji_1f35b = 2131231192;
    }
    public static final int emoji_1f35c;
    static {
        emoji_1f35c = 2131231193;
    }
    public static final int emoji_1f35d;
    static {
        emoji_1f35d = 2131231194;
    }
    public static final int emoji_1f35e;
    static {
        emoji_1f35e = 2131231195;
    }
    public static final int emoji_1f35f;
    static {
        emoji_1f35f = 2131231196;
    }
    public static final int emoji_1f360;
    static {
        emoji_1f360 = 2131231197;
    }
    public static final int emoji_1f361;
    static {
        emoji_1f361 = 2131231198;
    }
    public static final int emoji_1f362;
    static {
        emoji_1f362 = 2131231199;
    }
    public static final int emoji_1f363;
    static {
        emoji_1f363 = 2131231200;
    }
    public static final int emoji_1f364;
    static {
        emoji_1f364 = 2131231201;
    }
    public static final int emoji_1f365;
    static {
        emoji_1f365 = 2131231202;
    }
    public static final int emoji_1f366;
    static {
        emoji_1f366 = 2131231203;
    }
    public static final int emoji_1f367;
    static {
        emoji_1f367 = 2131231204;
    }
    public static final int emoji_1f368;
    static {
        emoji_1f368 = 2131231205;
    }
    public static final int emoji_1f369;
    static {
        emoji_1f369 = 2131231206;
    }
    public static final int emoji_1f36a;
    static {
        emoji_1f36a = 2131231207;
    }
    public static final int emoji_1f36b;
    static {
        emoji_1f36b = 2131231208;
    }
    public static final int emoji_1f36c;
    static {
        emoji_1f36c = 2131231209;
    }
    public static final int emoji_1f36d;
    static {
        emoji_1f36d = 2131231210;
    }
    public static final int emoji_1f36e;
    static {
        emoji_1f36e = 2131231211;
    }
    public static final int emoji_1f36f;
    static {
        emoji_1f36f = 2131231212;
    }
    public static final int emoji_1f370;
    static {
        emoji_1f370 = 2131231213;
    }
    public static final int emoji_1f371;
    static {
        emoji_1f371 = 2131231214;
    }
    public static final int emoji_1f372;
    static {
        emoji_1f372 = 2131231215;
    }
    public static final int emoji_1f373;
    static {
        emoji_1f373 = 2131231216;
    }
    public static final int emoji_1f374;
    static {
        emoji_1f374 = 2131231217;
    }
    public static final int emoji_1f375;
    static {
        emoji_1f375 = 2131231218;
    }
    public static final int emoji_1f376;
    static {
        emoji_1f376 = 2131231219;
    }
    public static final int emoji_1f377;
    static {
        emoji_1f377 = 2131231220;
    }
    public static final int emoji_1f378;
    static {
        emoji_1f378 = 2131231221;
    }
    public static final int emoji_1f379;
    static {
        emoji_1f379 = 2131231222;
    }
    public static final int emoji_1f37a;
    static {
        emoji_1f37a = 2131231223;
    }
    public static final int emoji_1f37b;
    static {
        emoji_1f37b = 2131231224;
    }
    public static final int emoji_1f37c;
    static {
        emoji_1f37c = 2131231225;
    }
    public static final int emoji_1f37d;
    static {
        emoji_1f37d = 2131231226;
    }
    public static final int emoji_1f37e;
    static {
        emoji_1f37e = 2131231227;
    }
    public static final int emoji_1f37f;
    static {
        emoji_1f37f = 2131231228;
    }
    public static final int emoji_1f380;
    static {
        emoji_1f380 = 2131231229;
    }
    public static final int emoji_1f381;
    static {
        emoji_1f381 = 2131231230;
    }
    public static final int emoji_1f382;
    static {
        emoji_1f382 = 2131231231;
    }
    public static final int emoji_1f383;
    static {
        emoji_1f383 = 2131231232;
    }
    /**
     * Takes 2131231233, directly below the literal emoji_1f385 at 2131231234.
     */
    public static final int emoji_1f384;
    static {
        emoji_1f384 = 2131231233;
    }
    /**
     * The only static member of the emoji_1f385 family: 2131231234 + 1 = 2131231235, one above its
     * base, with the literal siblings filling 2131231236 to 2131231239.
     */
    public static final int emoji_1f385_1f3fb;
    static {
        emoji_1f385_1f3fb = 2131231235;
    }
    /**
     * Takes 2131231240, one above emoji_1f385_1f3ff, so the six-number family sits whole between
     * emoji_1f384 and this name.
     */
    public static final int emoji_1f386;
    static {
        emoji_1f386 = 2131231240;
    }
    public static final int emoji_1f387;
    static {
        emoji_1f387 = 2131231241;
    }
    public static final int emoji_1f388;
    static {
        emoji_1f388 = 2131231242;
    }
    public static final int emoji_1f389;
    static {
        emoji_1f389 = 2131231243;
    }
    public static final int emoji_1f38a;
    static {
        emoji_1f38a = 2131231244;
    }
    public static final int emoji_1f38b;
    static {
        emoji_1f38b = 2131231245;
    }
    public static final int emoji_1f38c;
    static {
        emoji_1f38c = 2131231246;
    }
    public static final int emoji_1f38d;
    static {
        emoji_1f38d = 2131231247;
    }
    public static final int emoji_1f38e;
    static {
        emoji_1f38e = 2131231248;
    }
    public static final int emoji_1f38f;
    static {
        emoji_1f38f = 2131231249;
    }
    public static final int emoji_1f390;
    static {
        emoji_1f390 = 2131231250;
    }
    public static final int emoji_1f391;
    static {
        emoji_1f391 = 2131231251;
    }
    public static final int emoji_1f392;
    static {
        emoji_1f392 = 2131231252;
    }
    public static final int emoji_1f393;
    static {
        emoji_1f393 = 2131231253;
    }
    /**
     * emoji_1f396 at 2131231254 follows emoji_1f393 at 2131231253; the names skip 1f394 and 1f395
     * but the numbers do not.
     */
    public static final int emoji_1f396;
    static {
        emoji_1f396 = 2131231254;
    }
    public static final int emoji_1f397;
    static {
        emoji_1f397 = 2131231255;
    }
    public static final int emoji_1f399;
    static {
        emoji_1f399 = 2131231256;
    }
    public static final int emoji_1f39a;
    static {
        emoji_1f39a = 2131231257;
    }
    public static final int emoji_1f39b;
    static {
        emoji_1f39b = 2131231258;
    }
    public static final int emoji_1f39e;
    static {
        emoji_1f39e = 2131231259;
    }
    public static final int emoji_1f39f;
    static {
        emoji_1f39f = 2131231260;
    }
    /**
     * emoji_1f3a0 at 2131231261 and emoji_1f3a2 at 2131231263 leave 2131231262 to the literal
     * emoji_1f3a1.
     */
    public static final int emoji_1f3a0;
    static {
        emoji_1f3a0 = 2131231261;
    }
    public static final int emoji_1f3a2;
    static {
        emoji_1f3a2 = 2131231263;
    }
    public static final int emoji_1f3a3;
    static {
        emoji_1f3a3 = 2131231264;
    }
    public static final int emoji_1f3a4;
    static {
        emoji_1f3a4 = 2131231265;
    }
    public static final int emoji_1f3a5;
    static {
        emoji_1f3a5 = 2131231266;
    }
    public static final int emoji_1f3a6;
    static {
        emoji_1f3a6 = 2131231267;
    }
    public static final int emoji_1f3a7;
    static {
        emoji_1f3a7 = 2131231268;
    }
    public static final int emoji_1f3a8;
    static {
        emoji_1f3a8 = 2131231269;
    }
    public static final int emoji_1f3a9;
    static {
        emoji_1f3a9 = 2131231270;
    }
    public static final int emoji_1f3aa;
    static {
        emoji_1f3aa = 2131231271;
    }
    public static final int emoji_1f3ab;
    static {
        emoji_1f3ab = 2131231272;
    }
    public static final int emoji_1f3ac;
    static {
        emoji_1f3ac = 2131231273;
    }
    public static final int emoji_1f3ad;
    static {
        emoji_1f3ad = 2131231274;
    }
    public static final int emoji_1f3ae;
    static {
        emoji_1f3ae = 2131231275;
    }
    public static final int emoji_1f3af;
    static {
        emoji_1f3af = 2131231276;
    }
    public static final int emoji_1f3b0;
    static {
        emoji_1f3b0 = 2131231277;
    }
    public static final int emoji_1f3b1;
    static {
        emoji_1f3b1 = 2131231278;
    }
    public static final int emoji_1f3b2;
    static {
        emoji_1f3b2 = 2131231279;
    }
    public static final int emoji_1f3b3;
    static {
        emoji_1f3b3 = 2131231280;
    }
    public static final int emoji_1f3b4;
    static {
        emoji_1f3b4 = 2131231281;
    }
    /**
     * Takes 2131231284, right after the literals emoji_1f3b5 and emoji_1f3b6 at 2131231282 and
     * 2131231283.
     */
    public static final int emoji_1f3b7;
    static {
        emoji_1f3b7 = 2131231284;
    }
    public static final int emoji_1f3b8;
    static {
        emoji_1f3b8 = 2131231285;
    }
    public static final int emoji_1f3b9;
    static {
        emoji_1f3b9 = 2131231286;
    }
    public static final int emoji_1f3ba;
    static {
        emoji_1f3ba = 2131231287;
    }
    public static final int emoji_1f3bb;
    static {
        emoji_1f3bb = 2131231288;
    }
    public static final int emoji_1f3bc;
    static {
        emoji_1f3bc = 2131231289;
    }
    public static final int emoji_1f3bd;
    static {
        emoji_1f3bd = 2131231290;
    }
    public static final int emoji_1f3be;
    static {
        emoji_1f3be = 2131231291;
    }
    public static final int emoji_1f3bf;
    static {
        emoji_1f3bf = 2131231292;
    }
    public static final int emoji_1f3c0;
    static {
        emoji_1f3c0 = 2131231293;
    }
    public static final int emoji_1f3c1;
    static {
        emoji_1f3c1 = 2131231294;
    }
    public static final int emoji_1f3c2;
    static {
        emoji_1f3c2 = 2131231295;
    }
    /**
     * Sits one above its base, the literal emoji_1f3c3 at 2131231296, so 2131231297; its literal
     * siblings start at 2131231298.
     */
    public static final int emoji_1f3c3_1f3fb;
    static {
        emoji_1f3c3_1f3fb = 2131231297;
    }
    /**
     * Same layout for the emoji_1f3c4 family: base 2131231302, this member 2131231303.
     */
    public static final int emoji_1f3c4_1f3fb;
    static {
        emoji_1f3c4_1f3fb = 2131231303;
    }
    /**
     * emoji_1f3c5 and emoji_1f3c6 take 2131231308 and 2131231309, the two numbers between the
     * emoji_1f3c4 and emoji_1f3c7 families.
     */
    public static final int emoji_1f3c5;
    static {
        emoji_1f3c5 = 2131231308;
    }
    public static final int emoji_1f3c6;
    static {
        emoji_1f3c6 = 2131231309;
    }
    /**
     * One above the literal base emoji_1f3c7 at 2131231310, so 2131231311.
     */
    public static final int emoji_1f3c7_1f3fb;
    static {
        emoji_1f3c7_1f3fb = 2131231311;
    }
    /**
     * emoji_1f3c8 and emoji_1f3c9 take 2131231316 and 2131231317 between the emoji_1f3c7 and
     * emoji_1f3ca families.
     */
    public static final int emoji_1f3c8;
    static {
        emoji_1f3c8 = 2131231316;
    }
    public static final int emoji_1f3c9;
    static {
        emoji_1f3c9 = 2131231317;
    }
    /**
     * Base emoji_1f3ca at 2131231318, this member at 2131231319; for emoji_1f3cb below, 2131231324
     * and 2131231325.
     */
    public static final int emoji_1f3ca_1f3fb;
    static {
        emoji_1f3ca_1f3fb = 2131231319;
    }
    public static final int emoji_1f3cb_1f3fb;
    static {
        emoji_1f3cb_1f3fb = 2131231325;
    }
    /**
     * Opens a 27-name static run, emoji_1f3cc to emoji_1f3e6: 2131231330 + 26 = 2131231356.
     */
    public static final int emoji_1f3cc;
    static {
        emoji_1f3cc = 2131231330;
    }
    public static final int emoji_1f3cd;
    static {
        emoji_1f3cd = 2131231331;
    }
    public static final int emoji_1f3ce;
    static {
        emoji_1f3ce = 2131231332;
    }
    public static final int emoji_1f3cf;
    static {
        emoji_1f3cf = 2131231333;
    }
    public static final int emoji_1f3d0;
    static {
        emoji_1f3d0 = 2131231334;
    }
    public static final int emoji_1f3d1;
    static {
        emoji_1f3d1 = 2131231335;
    }
    public static final int emoji_1f3d2;
    static {
        emoji_1f3d2 = 2131231336;
    }
    public static final int emoji_1f3d3;
    static {
        emoji_1f3d3 = 2131231337;
    }
    public static final int emoji_1f3d4;
    static {
        emoji_1f3d4 = 2131231338;
    }
    public static final int emoji_1f3d5;
    static {
        emoji_1f3d5 = 2131231339;
    }
    public static final int emoji_1f3d6;
    static {
        emoji_1f3d6 = 2131231340;
    }
    public static final int emoji_1f3d7;
    static {
        emoji_1f3d7 = 2131231341;
    }
    public static final int emoji_1f3d8;
    static {
        emoji_1f3d8 = 2131231342;
    }
    public static final int emoji_1f3d9;
    static {
        emoji_1f3d9 = 2131231343;
    }
    public static final int emoji_1f3da;
    static {
        emoji_1f3da = 2131231344;
    }
    public static final int emoji_1f3db;
    static {
        emoji_1f3db = 2131231345;
    }
    public static final int emoji_1f3dc;
    static {
        emoji_1f3dc = 2131231346;
    }
    public static final int emoji_1f3dd;
    static {
        emoji_1f3dd = 2131231347;
    }
    public static final int emoji_1f3de;
    static {
        emoji_1f3de = 2131231348;
    }
    public static final int emoji_1f3df;
    static {
        emoji_1f3df = 2131231349;
    }
    public static final int emoji_1f3e0;
    static {
        emoji_1f3e0 = 2131231350;
    }
    public static final int emoji_1f3e1;
    static {
        emoji_1f3e1 = 2131231351;
    }
    public static final int emoji_1f3e2;
    static {
        emoji_1f3e2 = 2131231352;
    }
    public static final int emoji_1f3e3;
    static {
        emoji_1f3e3 = 2131231353;
    }
    public static final int emoji_1f3e4;
    static {
        emoji_1f3e4 = 2131231354;
    }
    public static final int emoji_1f3e5;
    static {
        emoji_1f3e5 = 2131231355;
    }
    public static final int emoji_1f3e6;
    static {
        emoji_1f3e6 = 2131231356;
    }
    /**
     * Resumes at 2131231358 after the literal emoji_1f3e7 at 2131231357; the run goes on to
     * emoji_1f3f0 at 2131231366.
     */
    public static final int emoji_1f3e8;
    static {
        emoji_1f3e8 = 2131231358;
    }
    public static final int emoji_1f3e9;
    static {
        emoji_1f3e9 = 2131231359;
    }
    public static final int emoji_1f3ea;
    static {
        emoji_1f3ea = 2131231360;
    }
    public static final int emoji_1f3eb;
    static {
        emoji_1f3eb = 2131231361;
    }
    public static final int emoji_1f3ec;
    static {
        emoji_1f3ec = 2131231362;
    }
    public static final int emoji_1f3ed;
    static {
        emoji_1f3ed = 2131231363;
    }
    public static final int emoji_1f3ee;
    static {
        emoji_1f3ee = 2131231364;
    }
    public static final int emoji_1f3ef;
    static {
        emoji_1f3ef = 2131231365;
    }
    public static final int emoji_1f3f0;
    static {
        emoji_1f3f0 = 2131231366;
    }
    /**
     * emoji_1f3f3 to emoji_1f3f5 take 2131231367 to 2131231369 and emoji_1f3f7 takes 2131231370;
     * no name uses the tail 1f3f6, yet no number is skipped.
     */
    public static final int emoji_1f3f3;
    static {
        emoji_1f3f3 = 2131231367;
    }
    public static final int emoji_1f3f4;
    static {
        emoji_1f3f4 = 2131231368;
    }
    public static final int emoji_1f3f5;
    static {
        emoji_1f3f5 = 2131231369;
    }
    public static final int emoji_1f3f7;
    static {
        emoji_1f3f7 = 2131231370;
    }
    public static final int emoji_1f3f8;
    static {
        emoji_1f3f8 = 2131231371;
    }
    public static final int emoji_1f3f9;
    static {
        emoji_1f3f9 = 2131231372;
    }
    /**
     * Takes 2131231373, just below the five literal bare names emoji_1f3fb to emoji_1f3ff at
     * 2131231374 to 2131231378.
     */
    public static final int emoji_1f3fa;
    static {
        emoji_1f3fa = 2131231373;
    }
    /**
     * Opens a 66-name static run, emoji_1f400 to emoji_1f441: 2131231379 + 65 = 2131231444.
     */
    public static final int emoji_1f400;
    static {
        emoji_1f400 = 2131231379;
    }
    public static final int emoji_1f401;
    static {
        emoji_1f401 = 2131231380;
    }
    public static final int emoji_1f402;
    static {
        emoji_1f402 = 2131231381;
    }
    public static final int emoji_1f403;
    static {
        emoji_1f403 = 2131231382;
    }
    public static final int emoji_1f404;
    static {
        emoji_1f404 = 2131231383;
    }
    public static final int emoji_1f405;
    static {
        emoji_1f405 = 2131231384;
    }
    public static final int emoji_1f406;
    static {
        emoji_1f406 = 2131231385;
    }
    public static final int emoji_1f407;
    static {
        emoji_1f407 = 2131231386;
    }
    public static final int emoji_1f408;
    static {
        emoji_1f408 = 2131231387;
    }
    public static final int emoji_1f409;
    static {
        emoji_1f409 = 2131231388;
    }
    public static final int emoji_1f40a;
    static {
        emoji_1f40a = 2131231389;
    }
    public static final int emoji_1f40b;
    static {
        emoji_1f40b = 2131231390;
    }
    public static final int emoji_1f40c;
    static {
        emoji_1f40c = 2131231391;
    }
    public static final int emoji_1f40d;
    static {
        emoji_1f40d = 2131231392;
    }
    public static final int emoji_1f40e;
    static {
        emoji_1f40e = 2131231393;
    }
    public static final int emoji_1f40f;
    static {
        emoji_1f40f = 2131231394;
    }
    public static final int emoji_1f410;
    static {
        emoji_1f410 = 2131231395;
    }
    public static final int emoji_1f411;
    static {
        emoji_1f411 = 2131231396;
    }
    public static final int emoji_1f412;
    static {
        emoji_1f412 = 2131231397;
    }
    public static final int emoji_1f413;
    static {
        emoji_1f413 = 2131231398;
    }
    public static final int emoji_1f414;
    static {
        emoji_1f414 = 2131231399;
    }
    public static final int emoji_1f415;
    static {
        emoji_1f415 = 2131231400;
    }
    public static final int emoji_1f416;
    static {
        emoji_1f416 = 2131231401;
    }
    public static final int emoji_1f417;
    static {
        emoji_1f417 = 2131231402;
    }
    public static final int emoji_1f418;
    static {
        emoji_1f418 = 2131231403;
    }
    public static final int emoji_1f419;
    static {
        emoji_1f419 = 2131231404;
    }
    public static final int emoji_1f41a;
    static {
        emoji_1f41a = 2131231405;
    }
    public static final int emoji_1f41b;
    static {
        emoji_1f41b = 2131231406;
    }
    public static final int emoji_1f41c;
    static {
        emoji_1f41c = 2131231407;
    }
    public static final int emoji_1f41d;
    static {
        emoji_1f41d = 2131231408;
    }
    public static final int emoji_1f41e;
    static {
        emoji_1f41e = 2131231409;
    }
    public static final int emoji_1f41f;
    static {
        emoji_1f41f = 2131231410;
    }
    public static final int emoji_1f420;
    static {
        emoji_1f420 = 2131231411;
    }
    public static final int emoji_1f421;
    static {
        emoji_1f421 = 2131231412;
    }
    public static final int emoji_1f422;
    static {
        emoji_1f422 = 2131231413;
    }
    public static final int emoji_1f423;
    static {
        emoji_1f423 = 2131231414;
    }
    public static final int emoji_1f424;
    static {
        emoji_1f424 = 2131231415;
    }
    public static final int emoji_1f425;
    static {
        emoji_1f425 = 2131231416;
    }
    public static final int emoji_1f426;
    static {
        emoji_1f426 = 2131231417;
    }
    public static final int emoji_1f427;
    static {
        emoji_1f427 = 2131231418;
    }
    public static final int emoji_1f428;
    static {
        emoji_1f428 = 2131231419;
    }
    public static final int emoji_1f429;
    static {
        emoji_1f429 = 2131231420;
    }
    public static final int emoji_1f42a;
    static {
        emoji_1f42a = 2131231421;
    }
    public static final int emoji_1f42b;
    static {
        emoji_1f42b = 2131231422;
    }
    public static final int emoji_1f42c;
    static {
        emoji_1f42c = 2131231423;
    }
    public static final int emoji_1f42d;
    static {
        emoji_1f42d = 2131231424;
    }
    public static final int emoji_1f42e;
    static {
        emoji_1f42e = 2131231425;
    }
    public static final int emoji_1f42f;
    static {
        emoji_1f42f = 2131231426;
    }
    public static final int emoji_1f430;
    static {
        emoji_1f430 = 2131231427;
    }
    public static final int emoji_1f431;
    static {
        emoji_1f431 = 2131231428;
    }
    public static final int emoji_1f432;
    static {
        emoji_1f432 = 2131231429;
    }
    public static final int emoji_1f433;
    static {
        emoji_1f433 = 2131231430;
    }
    public static final int emoji_1f434;
    static {
        emoji_1f434 = 2131231431;
    }
    public static final int emoji_1f435;
    static {
        emoji_1f435 = 2131231432;
    }
    public static final int emoji_1f436;
    static {
        emoji_1f436 = 2131231433;
    }
    public static final int emoji_1f437;
    static {
        emoji_1f437 = 2131231434;
    }
    public static final int emoji_1f438;
    static {
        emoji_1f438 = 2131231435;
    }
    public static final int emoji_1f439;
    static {
        emoji_1f439 = 2131231436;
    }
    public static final int emoji_1f43a;
    static {
        emoji_1f43a = 2131231437;
    }
    public static final int emoji_1f43b;
    static {
        emoji_1f43b = 2131231438;
    }
    public static final int emoji_1f43c;
    static {
        emoji_1f43c = 2131231439;
    }
    public static final int emoji_1f43d;
    static {
        emoji_1f43d = 2131231440;
    }
    public static final int emoji_1f43e;
    static {
        emoji_1f43e = 2131231441;
    }
    public static final int emoji_1f43f;
    static {
        emoji_1f43f = 2131231442;
    }
    public static final int emoji_1f440;
    static {
        emoji_1f440 = 2131231443;
    }
    public static final int emoji_1f441;
    static {
        emoji_1f441 = 2131231444;
    }
    /**
     * One above the literal emoji_1f442 at 2131231445, so 2131231446; the same base-plus-one
     * layout gives 2131231452 for emoji_1f443_1f3fb.
     */
    public static final int emoji_1f442_1f3fb;
    static {
        emoji_1f442_1f3fb = 2131231446;
    }
    public static final int emoji_1f443_1f3fb;
    static {
        emoji_1f443_1f3fb = 2131231452;
    }
    /**
     * emoji_1f444 and emoji_1f445 take 2131231457 and 2131231458, between the emoji_1f443 and
     * emoji_1f446 families.
     */
    public static final int emoji_1f444;
    static {
        emoji_1f444 = 2131231457;
    }
    public static final int emoji_1f445;
    static {
        emoji_1f445 = 2131231458;
    }
    /**
     * These _1f3fb members for emoji_1f446 to emoji_1f450 step by 6 like their bases: 2131231460 +
     * 6 × 10 = 2131231520.
     */
    public static final int emoji_1f446_1f3fb;
    static {
        emoji_1f446_1f3fb = 2131231460;
    }
    public static final int emoji_1f447_1f3fb;
    static {
        emoji_1f447_1f3fb = 2131231466;
    }
    public static final int emoji_1f448_1f3fb;
    static {
        emoji_1f448_1f3fb = 2131231472;
    }
    public static final int emoji_1f449_1f3fb;
    static {
        emoji_1f449_1f3fb = 2131231478;
    }
    public static final int emoji_1f44a_1f3fb;
    static {
        emoji_1f44a_1f3fb = 2131231484;
    }
    public static final int emoji_1f44b_1f3fb;
    static {
        emoji_1f44b_1f3fb = 2131231490;
    }
    public static final int emoji_1f44c_1f3fb;
    static {
        emoji_1f44c_1f3fb = 2131231496;
    }
    public static final int emoji_1f44d_1f3fb;
    static {
        emoji_1f44d_1f3fb = 2131231502;
    }
    public static final int emoji_1f44e_1f3fb;
    static {
        emoji_1f44e_1f3fb = 2131231508;
    }
    public static final int emoji_1f44f_1f3fb;
    static {
        emoji_1f44f_1f3fb = 2131231514;
    }
    public static final int emoji_1f450_1f3fb;
    static {
        emoji_1f450_1f3fb = 2131231520;
    }
    /**
     * Opens a 21-name static run, emoji_1f451 to emoji_1f465: 2131231525 + 20 = 2131231545.
     */
    public static final int emoji_1f451;
    static {
        emoji_1f451 = 2131231525;
    }
    public static final int emoji_1f452;
    static {
        emoji_1f452 = 2131231526;
    }
    public static final int emoji_1f453;
    static {
        emoji_1f453 = 2131231527;
    }
    public static final int emoji_1f454;
    static {
        emoji_1f454 = 2131231528;
    }
    public static final int emoji_1f455;
    static {
        emoji_1f455 = 2131231529;
    }
    public static final int emoji_1f456;
    static {
        emoji_1f456 = 2131231530;
    }
    public static final int emoji_1f457;
    static {
        emoji_1f457 = 2131231531;
    }
    public static final int emoji_1f458;
    static {
        emoji_1f458 = 2131231532;
    }
    public static final int emoji_1f459;
    static {
        emoji_1f459 = 2131231533;
    }
    public static final int emoji_1f45a;
    static {
        emoji_1f45a = 2131231534;
    }
    public static final int emoji_1f45b;
    static {
        emoji_1f45b = 2131231535;
    }
    public static final int emoji_1f45c;
    static {
        emoji_1f45c = 2131231536;
    }
    public static final int emoji_1f45d;
    static {
        emoji_1f45d = 2131231537;
    }
    public static final int emoji_1f45e;
    static {
        emoji_1f45e = 2131231538;
    }
    public static final int emoji_1f45f;
    static {
        emoji_1f45f = 2131231539;
    }
    public static final int emoji_1f460;
    static {
        emoji_1f460 = 2131231540;
    }
    public static final int emoji_1f461;
    static {
        emoji_1f461 = 2131231541;
    }
    public static final int emoji_1f462;
    static {
        emoji_1f462 = 2131231542;
    }
    public static final int emoji_1f463;
    static {
        emoji_1f463 = 2131231543;
    }
    public static final int emoji_1f464;
    static {
        emoji_1f464 = 2131231544;
    }
    public static final int emoji_1f465;
    static {
        emoji_1f465 = 2131231545;
    }
    /**
     * The _1f3fb members of emoji_1f466 to emoji_1f468 sit at 2131231547, 2131231553 and
     * 2131231559; the next, for emoji_1f469, jumps 18 to 2131231577 because the twelve joined
     * names lie between.
     */
    public static final int emoji_1f466_1f3fb;
    static {
        emoji_1f466_1f3fb = 2131231547;
    }
    public static final int emoji_1f467_1f3fb;
    static {
        emoji_1f467_1f3fb = 2131231553;
    }
    public static final int emoji_1f468_1f3fb;
    static {
        emoji_1f468_1f3fb = 2131231559;
    }
    public static final int emoji_1f469_1f3fb;
    static {
        emoji_1f469_1f3fb = 2131231577;
    }
    /**
     * emoji_1f46a to emoji_1f46d take 2131231589 to 2131231592, after the seven joined emoji_1f469
     * names and before the literal emoji_1f46e.
     */
    public static final int emoji_1f46a;
    static {
        emoji_1f46a = 2131231589;
    }
    public static final int emoji_1f46b;
    static {
        emoji_1f46b = 2131231590;
    }
    public static final int emoji_1f46c;
    static {
        emoji_1f46c = 2131231591;
    }
    public static final int emoji_1f46d;
    static {
        emoji_1f46d = 2131231592;
    }
    /**
     * One above the literal emoji_1f46e at 2131231593, so 2131231594.
     */
    public static final int emoji_1f46e_1f3fb;
    static {
        emoji_1f46e_1f3fb = 2131231594;
    }
    /**
     * Takes 2131231599, between the emoji_1f46e and emoji_1f470 families.
     */
    public static final int emoji_1f46f;
    static {
        emoji_1f46f = 2131231599;
    }
    /**
     * The _1f3fb members of emoji_1f470 to emoji_1f478 step by 6: 2131231601 + 6 × 8 = 2131231649.
     */
    public static final int emoji_1f470_1f3fb;
    static {
        emoji_1f470_1f3fb = 2131231601;
    }
    public static final int emoji_1f471_1f3fb;
    static {
        emoji_1f471_1f3fb = 2131231607;
    }
    public static final int emoji_1f472_1f3fb;
    static {
        emoji_1f472_1f3fb = 2131231613;
    }
    public static final int emoji_1f473_1f3fb;
    static {
        emoji_1f473_1f3fb = 2131231619;
    }
    public static final int emoji_1f474_1f3fb;
    static {
        emoji_1f474_1f3fb = 2131231625;
    }
    public static final int emoji_1f475_1f3fb;
    static {
        emoji_1f475_1f3fb = 2131231631;
    }
    public static final int emoji_1f476_1f3fb;
    static {
        emoji_1f476_1f3fb = 2131231637;
    }
    public static final int emoji_1f477_1f3fb;
    static {
        emoji_1f477_1f3fb = 2131231643;
    }
    public static final int emoji_1f478_1f3fb;
    static {
        emoji_1f478_1f3fb = 2131231649;
    }
    /**
     * emoji_1f479 to emoji_1f47b take 2131231654 to 2131231656, between the emoji_1f478 and
     * emoji_1f47c families.
     */
    public static final int emoji_1f479;
    static {
        emoji_1f479 = 2131231654;
    }
    public static final int emoji_1f47a;
    static {
        emoji_1f47a = 2131231655;
    }
    public static final int emoji_1f47b;
    static {
        emoji_1f47b = 2131231656;
    }
    /**
     * One above the literal emoji_1f47c at 2131231657, so 2131231658.
     */
    public static final int emoji_1f47c_1f3fb;
    static {
        emoji_1f47c_1f3fb = 2131231658;
    }
    /**
     * emoji_1f47d to emoji_1f480 take 2131231663 to 2131231666, before the literal emoji_1f481 at
     * 2131231667.
     */
    public static final int emoji_1f47d;
    static {
        emoji_1f47d = 2131231663;
    }
    public static final int emoji_1f47e;
    static {
        emoji_1f47e = 2131231664;
    }
    public static final int emoji_1f47f;
    static {
        emoji_1f47f = 2131231665;
    }
    public static final int emoji_1f480;
    static {
        emoji_1f480 = 2131231666;
    }
    /**
     * The _1f3fb members of emoji_1f481 to emoji_1f483 sit at 2131231668, 2131231674 and
     * 2131231680, each one above its base.
     */
    public static final int emoji_1f481_1f3fb;
    static {
        emoji_1f481_1f3fb = 2131231668;
    }
    public static final int emoji_1f482_1f3fb;
    static {
        emoji_1f482_1f3fb = 2131231674;
    }
    public static final int emoji_1f483_1f3fb;
    static {
        emoji_1f483_1f3fb = 2131231680;
    }
    /**
     * A single blank final at 2131231685, between emoji_1f483_1f3ff at 2131231684 and the literal
     * emoji_1f485 at 2131231686.
     */
    public static final int emoji_1f484;
    static {
        emoji_1f484 = 2131231685;
    }
    /**
     * One above their bases again: 2131231687, 2131231693 and 2131231699 for emoji_1f485 to
     * emoji_1f487.
     */
    public static final int emoji_1f485_1f3fb;
    static {
        emoji_1f485_1f3fb = 2131231687;
    }
    public static final int emoji_1f486_1f3fb;
    static {
        emoji_1f486_1f3fb = 2131231693;
    }
    public static final int emoji_1f487_1f3fb;
    static {
        emoji_1f487_1f3fb = 2131231699;
    }
    /**
     * Opens a 24-name static run, emoji_1f488 to emoji_1f49f: 2131231704 + 23 = 2131231727.
     */
    public static final int emoji_1f488;
    static {
        emoji_1f488 = 2131231704;
    }
    public static final int emoji_1f489;
    static {
        emoji_1f489 = 2131231705;
    }
    public static final int emoji_1f48a;
    static {
        emoji_1f48a = 2131231706;
    }
    public static final int emoji_1f48b;
    static {
        emoji_1f48b = 2131231707;
    }
    public static final int emoji_1f48c;
    static {
        emoji_1f48c = 2131231708;
    }
    public static final int emoji_1f48d;
    static {
        emoji_1f48d = 2131231709;
    }
    public static final int emoji_1f48e;
    static {
        emoji_1f48e = 2131231710;
    }
    public static final int emoji_1f48f;
    static {
        emoji_1f48f = 2131231711;
    }
    public static final int emoji_1f490;
    static {
        emoji_1f490 = 2131231712;
    }
    public static final int emoji_1f491;
    static {
        emoji_1f491 = 2131231713;
    }
    public static final int emoji_1f492;
    static {
        emoji_1f492 = 2131231714;
    }
    public static final int emoji_1f493;
    static {
        emoji_1f493 = 2131231715;
    }
    public static final int emoji_1f494;
    static {
        emoji_1f494 = 2131231716;
    }
    public static final int emoji_1f495;
    static {
        emoji_1f495 = 2131231717;
    }
    public static final int emoji_1f496;
    static {
        emoji_1f496 = 2131231718;
    }
    public static final int emoji_1f497;
    static {
        emoji_1f497 = 2131231719;
    }
    public static final int emoji_1f498;
    static {
        emoji_1f498 = 2131231720;
    }
    public static final int emoji_1f499;
    static {
        emoji_1f499 = 2131231721;
    }
    public static final int emoji_1f49a;
    static {
        emoji_1f49a = 2131231722;
    }
    public static final int emoji_1f49b;
    static {
        emoji_1f49b = 2131231723;
    }
    public static final int emoji_1f49c;
    static {
        emoji_1f49c = 2131231724;
    }
    public static final int emoji_1f49d;
    static {
        emoji_1f49d = 2131231725;
    }
    public static final int emoji_1f49e;
    static {
        emoji_1f49e = 2131231726;
    }
    public static final int emoji_1f49f;
    static {
        emoji_1f49f = 2131231727;
    }
    /**
     * emoji_1f4a1 to emoji_1f4a9 take 2131231729 to 2131231737, after the literal emoji_1f4a0 at
     * 2131231728.
     */
    public static final int emoji_1f4a1;
    static {
        emoji_1f4a1 = 2131231729;
    }
    public static final int emoji_1f4a2;
    static {
        emoji_1f4a2 = 2131231730;
    }
    public static final int emoji_1f4a3;
    static {
        emoji_1f4a3 = 2131231731;
    }
    public static final int emoji_1f4a4;
    static {
        emoji_1f4a4 = 2131231732;
    }
    public static final int emoji_1f4a5;
    static {
        emoji_1f4a5 = 2131231733;
    }
    public static final int emoji_1f4a6;
    static {
        emoji_1f4a6 = 2131231734;
    }
    public static final int emoji_1f4a7;
    static {
        emoji_1f4a7 = 2131231735;
    }
    public static final int emoji_1f4a8;
    static {
        emoji_1f4a8 = 2131231736;
    }
    public static final int emoji_1f4a9;
    static {
        emoji_1f4a9 = 2131231737;
    }
    /**
     * One above the literal emoji_1f4aa at 2131231738, so 2131231739.
     */
    public static final int emoji_1f4aa_1f3fb;
    static {
        emoji_1f4aa_1f3fb = 2131231739;
    }
    /**
     * Opens a 72-name static run, emoji_1f4ab to emoji_1f4f2: 2131231744 + 71 = 2131231815.
     */
    public static final int emoji_1f4ab;
    static {
        emoji_1f4ab = 2131231744;
    }
    public static final int emoji_1f4ac;
    static {
        emoji_1f4ac = 2131231745;
    }
    public static final int emoji_1f4ad;
    static {
        emoji_1f4ad = 2131231746;
    }
    public static final int emoji_1f4ae;
    static {
        emoji_1f4ae = 2131231747;
    }
    public static final int emoji_1f4af;
    static {
        emoji_1f4af = 2131231748;
    }
    public static final int emoji_1f4b0;
    static {
        emoji_1f4b0 = 2131231749;
    }
    public static final int emoji_1f4b1;
    static {
        emoji_1f4b1 = 2131231750;
    }
    public static final int emoji_1f4b2;
    static {
        emoji_1f4b2 = 2131231751;
    }
    public static final int emoji_1f4b3;
    static {
        emoji_1f4b3 = 2131231752;
    }
    public static final int emoji_1f4b4;
    static {
        emoji_1f4b4 = 2131231753;
    }
    public static final int emoji_1f4b5;
    static {
        emoji_1f4b5 = 2131231754;
    }
    public static final int emoji_1f4b6;
    static {
        emoji_1f4b6 = 2131231755;
    }
    public static final int emoji_1f4b7;
    static {
        emoji_1f4b7 = 2131231756;
    }
    public static final int emoji_1f4b8;
    static {
        emoji_1f4b8 = 2131231757;
    }
    public static final int emoji_1f4b9;
    static {
        emoji_1f4b9 = 2131231758;
    }
    public static final int emoji_1f4ba;
    static {
        emoji_1f4ba = 2131231759;
    }
    public static final int emoji_1f4bb;
    static {
        emoji_1f4bb = 2131231760;
    }
    public static final int emoji_1f4bc;
    static {
        emoji_1f4bc = 2131231761;
    }
    public static final int emoji_1f4bd;
    static {
        emoji_1f4bd = 2131231762;
    }
    public static final int emoji_1f4be;
    static {
        emoji_1f4be = 2131231763;
    }
    public static final int emoji_1f4bf;
    static {
        emoji_1f4bf = 2131231764;
    }
    public static final int emoji_1f4c0;
    static {
        emoji_1f4c0 = 2131231765;
    }
    public static final int emoji_1f4c1;
    static {
        emoji_1f4c1 = 2131231766;
    }
    public static final int emoji_1f4c2;
    static {
        emoji_1f4c2 = 2131231767;
    }
    public static final int emoji_1f4c3;
    static {
        emoji_1f4c3 = 2131231768;
    }
    public static final int emoji_1f4c4;
    static {
        emoji_1f4c4 = 2131231769;
    }
    public static final int emoji_1f4c5;
    static {
        emoji_1f4c5 = 2131231770;
    }
    public static final int emoji_1f4c6;
    static {
        emoji_1f4c6 = 2131231771;
    }
    public static final int emoji_1f4c7;
    static {
        emoji_1f4c7 = 2131231772;
    }
    public static final int emoji_1f4c8;
    static {
        emoji_1f4c8 = 2131231773;
    }
    public static final int emoji_1f4c9;
    static {
        emoji_1f4c9 = 2131231774;
    }
    public static final int emoji_1f4ca;
    static {
        emoji_1f4ca = 2131231775;
    }
    public static final int emoji_1f4cb;
    static {
        emoji_1f4cb = 2131231776;
    }
    public static final int emoji_1f4cc;
    static {
        emoji_1f4cc = 2131231777;
    }
    public static final int emoji_1f4cd;
    static {
        emoji_1f4cd = 2131231778;
    }
    public static final int emoji_1f4ce;
    static {
        emoji_1f4ce = 2131231779;
    }
    public static final int emoji_1f4cf;
    static {
        emoji_1f4cf = 2131231780;
    }
    public static final int emoji_1f4d0;
    static {
        emoji_1f4d0 = 2131231781;
    }
    public static final int emoji_1f4d1;
    static {
        emoji_1f4d1 = 2131231782;
    }
    public static final int emoji_1f4d2;
    static {
        emoji_1f4d2 = 2131231783;
    }
    public static final int emoji_1f4d3;
    static {
        emoji_1f4d3 = 2131231784;
    }
    public static final int emoji_1f4d4;
    static {
        emoji_1f4d4 = 2131231785;
    }
    public static final int emoji_1f4d5;
    static {
        emoji_1f4d5 = 2131231786;
    }
    public static final int emoji_1f4d6;
    static {
        emoji_1f4d6 = 2131231787;
    }
    public static final int emoji_1f4d7;
    static {
        emoji_1f4d7 = 2131231788;
    }
    public static final int emoji_1f4d8;
    static {
        emoji_1f4d8 = 2131231789;
    }
    public static final int emoji_1f4d9;
    static {
        emoji_1f4d9 = 2131231790;
    }
    public static final int emoji_1f4da;
    static {
        emoji_1f4da = 2131231791;
    }
    public static final int emoji_1f4db;
    static {
        emoji_1f4db = 2131231792;
    }
    public static final int emoji_1f4dc;
    static {
        emoji_1f4dc = 2131231793;
    }
    public static final int emoji_1f4dd;
    static {
        emoji_1f4dd = 2131231794;
    }
    public static final int emoji_1f4de;
    static {
        emoji_1f4de = 2131231795;
    }
    public static final int emoji_1f4df;
    static {
        emoji_1f4df = 2131231796;
    }
    public static final int emoji_1f4e0;
    static {
        emoji_1f4e0 = 2131231797;
    }
    public static final int emoji_1f4e1;
    static {
        emoji_1f4e1 = 2131231798;
    }
    public static final int emoji_1f4e2;
    static {
        emoji_1f4e2 = 2131231799;
    }
    public static final int emoji_1f4e3;
    static {
        emoji_1f4e3 = 2131231800;
    }
    public static final int emoji_1f4e4;
    static {
        emoji_1f4e4 = 2131231801;
    }
    public static final int emoji_1f4e5;
    static {
        emoji_1f4e5 = 2131231802;
    }
    public static final int emoji_1f4e6;
    static {
        emoji_1f4e6 = 2131231803;
    }
    public static final int emoji_1f4e7;
    static {
        emoji_1f4e7 = 2131231804;
    }
    public static final int emoji_1f4e8;
    static {
        emoji_1f4e8 = 2131231805;
    }
    public static final int emoji_1f4e9;
    static {
        emoji_1f4e9 = 2131231806;
    }
    public static final int emoji_1f4ea;
    static {
        emoji_1f4ea = 2131231807;
    }
    public static final int emoji_1f4eb;
    static {
        emoji_1f4eb = 2131231808;
    }
    public static final int emoji_1f4ec;
    static {
        emoji_1f4ec = 2131231809;
    }
    public static final int emoji_1f4ed;
    static {
        emoji_1f4ed = 2131231810;
    }
    public static final int emoji_1f4ee;
    static {
        emoji_1f4ee = 2131231811;
    }
    public static final int emoji_1f4ef;
    static {
        emoji_1f4ef = 2131231812;
    }
    public static final int emoji_1f4f0;
    static {
        emoji_1f4f0 = 2131231813;
    }
    public static final int emoji_1f4f1;
    static {
        emoji_1f4f1 = 2131231814;
    }
    public static final int emoji_1f4f2;
    static {
        emoji_1f4f2 = 2131231815;
    }
    /**
     * Resumes at 2131231818 after the literals emoji_1f4f3 and emoji_1f4f4 at 2131231816 and
     * 2131231817.
     */
    public static final int emoji_1f4f5;
    static {
        emoji_1f4f5 = 2131231818;
    }
    public static final int emoji_1f4f6;
    static {
        emoji_1f4f6 = 2131231819;
    }
    public static final int emoji_1f4f7;
    static {
        emoji_1f4f7 = 2131231820;
    }
    public static final int emoji_1f4f8;
    static {
        emoji_1f4f8 = 2131231821;
    }
    public static final int emoji_1f4f9;
    static {
        emoji_1f4f9 = 2131231822;
    }
    public static final int emoji_1f4fa;
    static {
        emoji_1f4fa = 2131231823;
    }
    public static final int emoji_1f4fb;
    static {
        emoji_1f4fb = 2131231824;
    }
    public static final int emoji_1f4fc;
    static {
        emoji_1f4fc = 2131231825;
    }
    public static final int emoji_1f4fd;
    static {
        emoji_1f4fd = 2131231826;
    }
    /**
     * emoji_1f4ff at 2131231827 follows emoji_1f4fd at 2131231826; the skipped tail 1f4fe costs no
     * number, and emoji_1f500 follows at 2131231828.
     */
    public static final int emoji_1f4ff;
    static {
        emoji_1f4ff = 2131231827;
    }
    public static final int emoji_1f500;
    static {
        emoji_1f500 = 2131231828;
    }
    public static final int emoji_1f501;
    static {
        emoji_1f501 = 2131231829;
    }
    public static final int emoji_1f502;
    static {
        emoji_1f502 = 2131231830;
    }
    public static final int emoji_1f503;
    static {
        emoji_1f503 = 2131231831;
    }
    public static final int emoji_1f504;
    static {
        emoji_1f504 = 2131231832;
    }
    public static final int emoji_1f505;
    static {
        emoji_1f505 = 2131231833;
    }
    public static final int emoji_1f506;
    static {
        emoji_1f506 = 2131231834;
    }
    public static final int emoji_1f507;
    static {
        emoji_1f507 = 2131231835;
    }
    public static final int emoji_1f508;
    static {
        emoji_1f508 = 2131231836;
    }
    public static final int emoji_1f509;
    static {
        emoji_1f509 = 2131231837;
    }
    public static final int emoji_1f50a;
    static {
        emoji_1f50a = 2131231838;
    }
    public static final int emoji_1f50b;
    static {
        emoji_1f50b = 2131231839;
    }
    public static final int emoji_1f50c;
    static {
        emoji_1f50c = 2131231840;
    }
    public static final int emoji_1f50d;
    static {
        emoji_1f50d = 2131231841;
    }
    public static final int emoji_1f50e;
    static {
        emoji_1f50e = 2131231842;
    }
    public static final int emoji_1f50f;
    static {
        emoji_1f50f = 2131231843;
    }
    public static final int emoji_1f510;
    static {
        emoji_1f510 = 2131231844;
    }
    public static final int emoji_1f511;
    static {
        emoji_1f511 = 2131231845;
    }
    public static final int emoji_1f512;
    static {
        emoji_1f512 = 2131231846;
    }
    public static final int emoji_1f513;
    static {
        emoji_1f513 = 2131231847;
    }
    public static final int emoji_1f514;
    static {
        emoji_1f514 = 2131231848;
    }
    public static final int emoji_1f515;
    static {
        emoji_1f515 = 2131231849;
    }
    public static final int emoji_1f516;
    static {
        emoji_1f516 = 2131231850;
    }
    public static final int emoji_1f517;
    static {
        emoji_1f517 = 2131231851;
    }
    public static final int emoji_1f518;
    static {
        emoji_1f518 = 2131231852;
    }
    public static final int emoji_1f519;
    static {
        emoji_1f519 = 2131231853;
    }
    public static final int emoji_1f51a;
    static {
        emoji_1f51a = 2131231854;
    }
    public static final int emoji_1f51b;
    static {
        emoji_1f51b = 2131231855;
    }
    public static final int emoji_1f51c;
    static {
        emoji_1f51c = 2131231856;
    }
    public static final int emoji_1f51d;
    static {
        emoji_1f51d = 2131231857;
    }
    public static final int emoji_1f51e;
    static {
        emoji_1f51e = 2131231858;
    }
    public static final int emoji_1f51f;
    static {
        emoji_1f51f = 2131231859;
    }
    public static final int emoji_1f520;
    static {
        emoji_1f520 = 2131231860;
    }
    public static final int emoji_1f521;
    static {
        emoji_1f521 = 2131231861;
    }
    public static final int emoji_1f522;
    static {
        emoji_1f522 = 2131231862;
    }
    public static final int emoji_1f523;
    static {
        emoji_1f523 = 2131231863;
    }
    public static final int emoji_1f524;
    static {
        emoji_1f524 = 2131231864;
    }
    public static final int emoji_1f525;
    static {
        emoji_1f525 = 2131231865;
    }
    public static final int emoji_1f526;
    static {
        emoji_1f526 = 2131231866;
    }
    public static final int emoji_1f527;
    static {
        emoji_1f527 = 2131231867;
    }
    public static final int emoji_1f528;
    static {
        emoji_1f528 = 2131231868;
    }
    public static final int emoji_1f529;
    static {
        emoji_1f529 = 2131231869;
    }
    public static final int emoji_1f52a;
    static {
        emoji_1f52a = 2131231870;
    }
    public static final int emoji_1f52b;
    static {
        emoji_1f52b = 2131231871;
    }
    public static final int emoji_1f52c;
    static {
        emoji_1f52c = 2131231872;
    }
    public static final int emoji_1f52d;
    static {
        emoji_1f52d = 2131231873;
    }
    public static final int emoji_1f52e;
    static {
        emoji_1f52e = 2131231874;
    }
    /**
     * Takes 2131231876, one above the literal emoji_1f52f at 2131231875.
     */
    public static final int emoji_1f530;
    static {
        emoji_1f530 = 2131231876;
    }
    public static final int emoji_1f531;
    static {
        emoji_1f531 = 2131231877;
    }
    public static final int emoji_1f532;
    static {
        emoji_1f532 = 2131231878;
    }
    public static final int emoji_1f533;
    static {
        emoji_1f533 = 2131231879;
    }
    public static final int emoji_1f534;
    static {
        emoji_1f534 = 2131231880;
    }
    public static final int emoji_1f535;
    static {
        emoji_1f535 = 2131231881;
    }
    public static final int emoji_1f536;
    static {
        emoji_1f536 = 2131231882;
    }
    public static final int emoji_1f537;
    static {
        emoji_1f537 = 2131231883;
    }
    public static final int emoji_1f538;
    static {
        emoji_1f538 = 2131231884;
    }
    public static final int emoji_1f539;
    static {
        emoji_1f539 = 2131231885;
    }
    public static final int emoji_1f53a;
    static {
        emoji_1f53a = 2131231886;
    }
    public static final int emoji_1f53b;
    static {
        emoji_1f53b = 2131231887;
    }
    public static final int emoji_1f53c;
    static {
        emoji_1f53c = 2131231888;
    }
    public static final int emoji_1f53d;
    static {
        emoji_1f53d = 2131231889;
    }
    /**
     * emoji_1f549 at 2131231890 follows emoji_1f53d at 2131231889; the tails jump by twelve names,
     * the values by one.
     */
    public static final int emoji_1f549;
    static {
        emoji_1f549 = 2131231890;
    }
    public static final int emoji_1f54a;
    static {
        emoji_1f54a = 2131231891;
    }
    public static final int emoji_1f54b;
    static {
        emoji_1f54b = 2131231892;
    }
    public static final int emoji_1f54c;
    static {
        emoji_1f54c = 2131231893;
    }
    /**
     * Takes 2131231895, one above the literal emoji_1f54d at 2131231894.
     */
    public static final int emoji_1f54e;
    static {
        emoji_1f54e = 2131231895;
    }
    /**
     * Opens a 24-name run, emoji_1f550 to emoji_1f567: 2131231896 + 23 = 2131231919.
     */
    public static final int emoji_1f550;
    static {
        emoji_1f550 = 2131231896;
    }
    public static final int emoji_1f551;
    static {
        emoji_1f551 = 2131231897;
    }
    public static final int emoji_1f552;
    static {
        emoji_1f552 = 2131231898;
    }
    public static final int emoji_1f553;
    static {
        emoji_1f553 = 2131231899;
    }
    public static final int emoji_1f554;
    static {
        emoji_1f554 = 2131231900;
    }
    public static final int emoji_1f555;
    static {
        emoji_1f555 = 2131231901;
    }
    public static final int emoji_1f556;
    static {
        emoji_1f556 = 2131231902;
    }
    public static final int emoji_1f557;
    static {
        emoji_1f557 = 2131231903;
    }
    public static final int emoji_1f558;
    static {
        emoji_1f558 = 2131231904;
    }
    public static final int emoji_1f559;
    static {
        emoji_1f559 = 2131231905;
    }
    public static final int emoji_1f55a;
    static {
        emoji_1f55a = 2131231906;
    }
    public static final int emoji_1f55b;
    static {
        emoji_1f55b = 2131231907;
    }
    public static final int emoji_1f55c;
    static {
        emoji_1f55c = 2131231908;
    }
    public static final int emoji_1f55d;
    static {
        emoji_1f55d = 2131231909;
    }
    public static final int emoji_1f55e;
    static {
        emoji_1f55e = 2131231910;
    }
    public static final int emoji_1f55f;
    static {
        emoji_1f55f = 2131231911;
    }
    public static final int emoji_1f560;
    static {
        emoji_1f560 = 2131231912;
    }
    public static final int emoji_1f561;
    static {
        emoji_1f561 = 2131231913;
    }
    public static final int emoji_1f562;
    static {
        emoji_1f562 = 2131231914;
    }
    public static final int emoji_1f563;
    static {
        emoji_1f563 = 2131231915;
    }
    public static final int emoji_1f564;
    static {
        emoji_1f564 = 2131231916;
    }
    public static final int emoji_1f565;
    static {
        emoji_1f565 = 2131231917;
    }
    public static final int emoji_1f566;
    static {
        emoji_1f566 = 2131231918;
    }
    public static final int emoji_1f567;
    static {
        emoji_1f567 = 2131231919;
    }
    /**
     * emoji_1f56f and emoji_1f570 take 2131231920 and 2131231921, and emoji_1f573 to emoji_1f579
     * continue at 2131231922 to 2131231928.
     */
    public static final int emoji_1f56f;
    static {
        emoji_1f56f = 2131231920;
    }
    public static final int emoji_1f570;
    static {
        emoji_1f570 = 2131231921;
    }
    public static final int emoji_1f573;
    static {
        emoji_1f573 = 2131231922;
    }
    public static final int emoji_1f574;
    static {
        emoji_1f574 = 2131231923;
    }
    public static final int emoji_1f575;
    static {
        emoji_1f575 = 2131231924;
    }
    public static final int emoji_1f576;
    static {
        emoji_1f576 = 2131231925;
    }
    public static final int emoji_1f577;
    static {
        emoji_1f577 = 2131231926;
    }
    public static final int emoji_1f578;
    static {
        emoji_1f578 = 2131231927;
    }
    public static final int emoji_1f579;
    static {
        emoji_1f579 = 2131231928;
    }
    /**
     * emoji_1f587 and emoji_1f58a to emoji_1f58d take 2131231929 to 2131231933, just below the
     * literal emoji_1f590 family.
     */
    public static final int emoji_1f587;
    static {
        emoji_1f587 = 2131231929;
    }
    public static final int emoji_1f58a;
    static {
        emoji_1f58a = 2131231930;
    }
    public static final int emoji_1f58b;
    static {
        emoji_1f58b = 2131231931;
    }
    public static final int emoji_1f58c;
    static {
        emoji_1f58c = 2131231932;
    }
    public static final int emoji_1f58d;
    static {
        emoji_1f58d = 2131231933;
    }
    /**
     * emoji_1f590_1f3fb at 2131231935 and emoji_1f595_1f3fb at 2131231941 are blank finals, while
     * emoji_1f596_1f3fb at 2131231947 is a literal, so families differ even within one stretch.
     */
    public static final int emoji_1f590_1f3fb;
    static {
        emoji_1f590_1f3fb = 2131231935;
    }
    public static final int emoji_1f595_1f3fb;
    static {
        emoji_1f595_1f3fb = 2131231941;
    }
    /**
     * Takes 2131231952, one above emoji_1f596_1f3ff at 2131231951, the last member of the only
     * family held wholly by literals.
     */
    public static final int emoji_1f5a5;
    static {
        emoji_1f5a5 = 2131231952;
    }
    public static final int emoji_1f5a8;
    static {
        emoji_1f5a8 = 2131231953;
    }
    public static final int emoji_1f5b1;
    static {
        emoji_1f5b1 = 2131231954;
    }
    public static final int emoji_1f5b2;
    static {
        emoji_1f5b2 = 2131231955;
    }
    public static final int emoji_1f5bc;
    static {
        emoji_1f5bc = 2131231956;
    }
    public static final int emoji_1f5c2;
    static {
        emoji_1f5c2 = 2131231957;
    }
    public static final int emoji_1f5c3;
    static {
        emoji_1f5c3 = 2131231958;
    }
    public static final int emoji_1f5c4;
    static {
        emoji_1f5c4 = 2131231959;
    }
    public static final int emoji_1f5d1;
    static {
        emoji_1f5d1 = 2131231960;
    }
    public static final int emoji_1f5d2;
    static {
        emoji_1f5d2 = 2131231961;
    }
    public static final int emoji_1f5d3;
    static {
        emoji_1f5d3 = 2131231962;
    }
    public static final int emoji_1f5dc;
    static {
        emoji_1f5dc = 2131231963;
    }
    public static final int emoji_1f5dd;
    static {
        emoji_1f5dd = 2131231964;
    }
    public static final int emoji_1f5de;
    static {
        emoji_1f5de = 2131231965;
    }
    public static final int emoji_1f5e1;
    static {
        emoji_1f5e1 = 2131231966;
    }
    /**
     * emoji_1f5e3 at 2131231967 and emoji_1f5ef at 2131231969 leave 2131231968 to the literal
     * emoji_1f5e8.
     */
    public static final int emoji_1f5e3;
    static {
        emoji_1f5e3 = 2131231967;
    }
    public static final int emoji_1f5ef;
    static {
        emoji_1f5ef = 2131231969;
    }
    public static final int emoji_1f5f3;
    static {
        emoji_1f5f3 = 2131231970;
    }
    public static final int emoji_1f5fa;
    static {
        emoji_1f5fa = 2131231971;
    }
    public static final int emoji_1f5fb;
    static {
        emoji_1f5fb = 2131231972;
    }
    public static final int emoji_1f5fc;
    static {
        emoji_1f5fc = 2131231973;
    }
    public static final int emoji_1f5fd;
    static {
        emoji_1f5fd = 2131231974;
    }
    public static final int emoji_1f5fe;
    static {
        emoji_1f5fe = 2131231975;
    }
    public static final int emoji_1f5ff;
    static {
        emoji_1f5ff = 2131231976;
    }
    /**
     * Opens a 69-name run, emoji_1f600 to emoji_1f644: 2131231977 + 68 = 2131232045.
     */
    public static final int emoji_1f600;
    static {
        emoji_1f600 = 2131231977;
    }
    public static final int emoji_1f601;
    static {
        emoji_1f601 = 2131231978;
    }
    public static final int emoji_1f602;
    static {
        emoji_1f602 = 2131231979;
    }
    public static final int emoji_1f603;
    static {
        emoji_1f603 = 2131231980;
    }
    public static final int emoji_1f604;
    static {
        emoji_1f604 = 2131231981;
    }
    public static final int emoji_1f605;
    static {
        emoji_1f605 = 2131231982;
    }
    public static final int emoji_1f606;
    static {
        emoji_1f606 = 2131231983;
    }
    public static final int emoji_1f607;
    static {
        emoji_1f607 = 2131231984;
    }
    public static final int emoji_1f608;
    static {
        emoji_1f608 = 2131231985;
    }
    public static final int emoji_1f609;
    static {
        emoji_1f609 = 2131231986;
    }
    public static final int emoji_1f60a;
    static {
        emoji_1f60a = 2131231987;
    }
    public static final int emoji_1f60b;
    static {
        emoji_1f60b = 2131231988;
    }
    public static final int emoji_1f60c;
    static {
        emoji_1f60c = 2131231989;
    }
    public static final int emoji_1f60d;
    static {
        emoji_1f60d = 2131231990;
    }
    public static final int emoji_1f60e;
    static {
        emoji_1f60e = 2131231991;
    }
    public static final int emoji_1f60f;
    static {
        emoji_1f60f = 2131231992;
    }
    public static final int emoji_1f610;
    static {
        emoji_1f610 = 2131231993;
    }
    public static final int emoji_1f611;
    static {
        emoji_1f611 = 2131231994;
    }
    public static final int emoji_1f612;
    static {
        emoji_1f612 = 2131231995;
    }
    public static final int emoji_1f613;
    static {
        emoji_1f613 = 2131231996;
    }
    public static final int emoji_1f614;
    static {
        emoji_1f614 = 2131231997;
    }
    public static final int emoji_1f615;
    static {
        emoji_1f615 = 2131231998;
    }
    public static final int emoji_1f616;
    static {
        emoji_1f616 = 2131231999;
    }
    public static final int emoji_1f617;
    static {
        emoji_1f617 = 2131232000;
    }
    public static final int emoji_1f618;
    static {
        emoji_1f618 = 2131232001;
    }
    public static final int emoji_1f619;
    static {
        emoji_1f619 = 2131232002;
    }
    public static final int emoji_1f61a;
    static {
        emoji_1f61a = 2131232003;
    }
    public static final int emoji_1f61b;
    static {
        emoji_1f61b = 2131232004;
    }
    public static final int emoji_1f61c;
    static {
        emoji_1f61c = 2131232005;
    }
    public static final int emoji_1f61d;
    static {
        emoji_1f61d = 2131232006;
    }
    public static final int emoji_1f61e;
    static {
        emoji_1f61e = 2131232007;
    }
    public static final int emoji_1f61f;
    static {
        emoji_1f61f = 2131232008;
    }
    public static final int emoji_1f620;
    static {
        emoji_1f620 = 2131232009;
    }
    public static final int emoji_1f621;
    static {
        emoji_1f621 = 2131232010;
    }
    public static final int emoji_1f622;
    static {
        emoji_1f622 = 2131232011;
    }
    public static final int emoji_1f623;
    static {
        emoji_1f623 = 2131232012;
    }
    public static final int emoji_1f624;
    static {
        emoji_1f624 = 2131232013;
    }
    public static final int emoji_1f625;
    static {
        emoji_1f625 = 2131232014;
    }
    public static final int emoji_1f626;
    static {
        emoji_1f626 = 2131232015;
    }
    public static final int emoji_1f627;
    static {
        emoji_1f627 = 2131232016;
    }
    public static final int emoji_1f628;
    static {
        emoji_1f628 = 2131232017;
    }
    public static final int emoji_1f629;
    static {
        emoji_1f629 = 2131232018;
    }
    public static final int emoji_1f62a;
    static {
        emoji_1f62a = 2131232019;
    }
    public static final int emoji_1f62b;
    static {
        emoji_1f62b = 2131232020;
    }
    public static final int emoji_1f62c;
    static {
        emoji_1f62c = 2131232021;
    }
    public static final int emoji_1f62d;
    static {
        emoji_1f62d = 2131232022;
    }
    public static final int emoji_1f62e;
    static {
        emoji_1f62e = 2131232023;
    }
    public static final int emoji_1f62f;
    static {
        emoji_1f62f = 2131232024;
    }
    public static final int emoji_1f630;
    static {
        emoji_1f630 = 2131232025;
    }
    public static final int emoji_1f631;
    static {
        emoji_1f631 = 2131232026;
    }
    public static final int emoji_1f632;
    static {
        emoji_1f632 = 2131232027;
    }
    public static final int emoji_1f633;
    static {
        emoji_1f633 = 2131232028;
    }
    public static final int emoji_1f634;
    static {
        emoji_1f634 = 2131232029;
    }
    public static final int emoji_1f635;
    static {
        emoji_1f635 = 2131232030;
    }
    public static final int emoji_1f636;
    static {
        emoji_1f636 = 2131232031;
    }
    public static final int emoji_1f637;
    static {
        emoji_1f637 = 2131232032;
    }
    public static final int emoji_1f638;
    static {
        emoji_1f638 = 2131232033;
    }
    public static final int emoji_1f639;
    static {
        emoji_1f639 = 2131232034;
    }
    public static final int emoji_1f63a;
    static {
        emoji_1f63a = 2131232035;
    }
    public static final int emoji_1f63b;
    static {
        emoji_1f63b = 2131232036;
    }
    public static final int emoji_1f63c;
    static {
        emoji_1f63c = 2131232037;
    }
    public static final int emoji_1f63d;
    static {
        emoji_1f63d = 2131232038;
    }
    public static final int emoji_1f63e;
    static {
        emoji_1f63e = 2131232039;
    }
    public static final int emoji_1f63f;
    static {
        emoji_1f63f = 2131232040;
    }
    public static final int emoji_1f640;
    static {
        emoji_1f640 = 2131232041;
    }
    public static final int emoji_1f641;
    static {
        emoji_1f641 = 2131232042;
    }
    public static final int emoji_1f642;
    static {
        emoji_1f642 = 2131232043;
    }
    public static final int emoji_1f643;
    static {
        emoji_1f643 = 2131232044;
    }
    public static final int emoji_1f644;
    static {
        emoji_1f644 = 2131232045;
    }
    /**
     * The _1f3fb members of emoji_1f645 to emoji_1f647 sit at 2131232047, 2131232053 and
     * 2131232059, each one above its literal base.
     */
    public static final int emoji_1f645_1f3fb;
    static {
        emoji_1f645_1f3fb = 2131232047;
    }
    public static final int emoji_1f646_1f3fb;
    static {
        emoji_1f646_1f3fb = 2131232053;
    }
    public static final int emoji_1f647_1f3fb;
    static {
        emoji_1f647_1f3fb = 2131232059;
    }
    /**
     * emoji_1f648 to emoji_1f64a take 2131232064 to 2131232066, between the emoji_1f647 and
     * emoji_1f64b families.
     */
    public static final int emoji_1f648;
    static {
        emoji_1f648 = 2131232064;
    }
    public static final int emoji_1f649;
    static {
        emoji_1f649 = 2131232065;
    }
    public static final int emoji_1f64a;
    static {
        emoji_1f64a = 2131232066;
    }
    /**
     * The _1f3fb members of emoji_1f64b to emoji_1f64f step by 6: 2131232068 + 6 × 4 = 2131232092.
     */
    public static final int emoji_1f64b_1f3fb;
    static {
        emoji_1f64b_1f3fb = 2131232068;
    }
    public static final int emoji_1f64c_1f3fb;
    static {
        emoji_1f64c_1f3fb = 2131232074;
    }
    public static final int emoji_1f64d_1f3fb;
    static {
        emoji_1f64d_1f3fb = 2131232080;
    }
    public static final int emoji_1f64e_1f3fb;
    static {
        emoji_1f64e_1f3fb = 2131232086;
    }
    public static final int emoji_1f64f_1f3fb;
    static {
        emoji_1f64f_1f3fb = 2131232092;
    }
    /**
     * Opens a 35-name run, emoji_1f680 to emoji_1f6a2: 2131232097 + 34 = 2131232131.
     */
    public static final int emoji_1f680;
    static {
        emoji_1f680 = 2131232097;
    }
    public static final int emoji_1f681;
    static {
        emoji_1f681 = 2131232098;
    }
    public static final int emoji_1f682;
    static {
        emoji_1f682 = 2131232099;
    }
    public static final int emoji_1f683;
    static {
        emoji_1f683 = 2131232100;
    }
    public static final int emoji_1f684;
    static {
        emoji_1f684 = 2131232101;
    }
    public static final int emoji_1f685;
    static {
        emoji_1f685 = 2131232102;
    }
    public static final int emoji_1f686;
    static {
        emoji_1f686 = 2131232103;
    }
    public static final int emoji_1f687;
    static {
        emoji_1f687 = 2131232104;
    }
    public static final int emoji_1f688;
    static {
        emoji_1f688 = 2131232105;
    }
    public static final int emoji_1f689;
    static {
        emoji_1f689 = 2131232106;
    }
    public static final int emoji_1f68a;
    static {
        emoji_1f68a = 2131232107;
    }
    public static final int emoji_1f68b;
    static {
        emoji_1f68b = 2131232108;
    }
    public static final int emoji_1f68c;
    static {
        emoji_1f68c = 2131232109;
    }
    public static final int emoji_1f68d;
    static {
        emoji_1f68d = 2131232110;
    }
    public static final int emoji_1f68e;
    static {
        emoji_1f68e = 2131232111;
    }
    public static final int emoji_1f68f;
    static {
        emoji_1f68f = 2131232112;
    }
    public static final int emoji_1f690;
    static {
        emoji_1f690 = 2131232113;
    }
    public static final int emoji_1f691;
    static {
        emoji_1f691 = 2131232114;
    }
    public static final int emoji_1f692;
    static {
        emoji_1f692 = 2131232115;
    }
    public static final int emoji_1f693;
    static {
        emoji_1f693 = 2131232116;
    }
    public static final int emoji_1f694;
    static {
        emoji_1f694 = 2131232117;
    }
    public static final int emoji_1f695;
    static {
        emoji_1f695 = 2131232118;
    }
    public static final int emoji_1f696;
    static {
        emoji_1f696 = 2131232119;
    }
    public static final int emoji_1f697;
    static {
        emoji_1f697 = 2131232120;
    }
    public static final int emoji_1f698;
    static {
        emoji_1f698 = 2131232121;
    }
    public static final int emoji_1f699;
    static {
        emoji_1f699 = 2131232122;
    }
    public static final int emoji_1f69a;
    static {
        emoji_1f69a = 2131232123;
    }
    public static final int emoji_1f69b;
    static {
        emoji_1f69b = 2131232124;
    }
    public static final int emoji_1f69c;
    static {
        emoji_1f69c = 2131232125;
    }
    public static final int emoji_1f69d;
    static {
        emoji_1f69d = 2131232126;
    }
    public static final int emoji_1f69e;
    static {
        emoji_1f69e = 2131232127;
    }
    public static final int emoji_1f69f;
    static {
        emoji_1f69f = 2131232128;
    }
    public static final int emoji_1f6a0;
    static {
        emoji_1f6a0 = 2131232129;
    }
    public static final int emoji_1f6a1;
    static {
        emoji_1f6a1 = 2131232130;
    }
    public static final int emoji_1f6a2;
    static {
        emoji_1f6a2 = 2131232131;
    }
    /**
     * One above the literal emoji_1f6a3 at 2131232132, so 2131232133.
     */
    public static final int emoji_1f6a3_1f3fb;
    static {
        emoji_1f6a3_1f3fb = 2131232133;
    }
    /**
     * emoji_1f6a4 to emoji_1f6a8 take 2131232138 to 2131232142, before the literal emoji_1f6a9 at
     * 2131232143.
     */
    public static final int emoji_1f6a4;
    static {
        emoji_1f6a4 = 2131232138;
    }
    public static final int emoji_1f6a5;
    static {
        emoji_1f6a5 = 2131232139;
    }
    public static final int emoji_1f6a6;
    static {
        emoji_1f6a6 = 2131232140;
    }
    public static final int emoji_1f6a7;
    static {
        emoji_1f6a7 = 2131232141;
    }
    public static final int emoji_1f6a8;
    static {
        emoji_1f6a8 = 2131232142;
    }
    /**
     * emoji_1f6aa to emoji_1f6b3 take 2131232144 to 2131232153, ten names in a row.
     */
    public static final int emoji_1f6aa;
    static {
        emoji_1f6aa = 2131232144;
    }
    public static final int emoji_1f6ab;
    static {
        emoji_1f6ab = 2131232145;
    }
    public static final int emoji_1f6ac;
    static {
        emoji_1f6ac = 2131232146;
    }
    public static final int emoji_1f6ad;
    static {
        emoji_1f6ad = 2131232147;
    }
    public static final int emoji_1f6ae;
    static {
        emoji_1f6ae = 2131232148;
    }
    public static final int emoji_1f6af;
    static {
        emoji_1f6af = 2131232149;
    }
    public static final int emoji_1f6b0;
    static {
        emoji_1f6b0 = 2131232150;
    }
    public static final int emoji_1f6b1;
    static {
        emoji_1f6b1 = 2131232151;
    }
    public static final int emoji_1f6b2;
    static {
        emoji_1f6b2 = 2131232152;
    }
    public static final int emoji_1f6b3;
    static {
        emoji_1f6b3 = 2131232153;
    }
    /**
     * The _1f3fb members of emoji_1f6b4 to emoji_1f6b6 sit at 2131232155, 2131232161 and
     * 2131232167.
     */
    public static final int emoji_1f6b4_1f3fb;
    static {
        emoji_1f6b4_1f3fb = 2131232155;
    }
    public static final int emoji_1f6b5_1f3fb;
    static {
        emoji_1f6b5_1f3fb = 2131232161;
    }
    public static final int emoji_1f6b6_1f3fb;
    static {
        emoji_1f6b6_1f3fb = 2131232167;
    }
    /**
     * emoji_1f6b7 to emoji_1f6bf take 2131232172 to 2131232180, before the literal emoji_1f6c0
     * family.
     */
    public static final int emoji_1f6b7;
    static {
        emoji_1f6b7 = 2131232172;
    }
    public static final int emoji_1f6b8;
    static {
        emoji_1f6b8 = 2131232173;
    }
    public static final int emoji_1f6b9;
    static {
        emoji_1f6b9 = 2131232174;
    }
    public static final int emoji_1f6ba;
    static {
        emoji_1f6ba = 2131232175;
    }
    public static final int emoji_1f6bb;
    static {
        emoji_1f6bb = 2131232176;
    }
    public static final int emoji_1f6bc;
    static {
        emoji_1f6bc = 2131232177;
    }
    public static final int emoji_1f6bd;
    static {
        emoji_1f6bd = 2131232178;
    }
    public static final int emoji_1f6be;
    static {
        emoji_1f6be = 2131232179;
    }
    public static final int emoji_1f6bf;
    static {
        emoji_1f6bf = 2131232180;
    }
    /**
     * One above the literal emoji_1f6c0 at 2131232181, so 2131232182.
     */
    public static final int emoji_1f6c0_1f3fb;
    static {
        emoji_1f6c0_1f3fb = 2131232182;
    }
    /**
     * emoji_1f6c1 to emoji_1f6c5 take 2131232187 to 2131232191, and emoji_1f6cb to emoji_1f6cf
     * continue at 2131232192 to 2131232196 across the tail gap.
     */
    public static final int emoji_1f6c1;
    static {
        emoji_1f6c1 = 2131232187;
    }
    public static final int emoji_1f6c2;
    static {
        emoji_1f6c2 = 2131232188;
    }
    public static final int emoji_1f6c3;
    static {
        emoji_1f6c3 = 2131232189;
    }
    public static final int emoji_1f6c4;
    static {
        emoji_1f6c4 = 2131232190;
    }
    public static final int emoji_1f6c5;
    static {
        emoji_1f6c5 = 2131232191;
    }
    public static final int emoji_1f6cb;
    static {
        emoji_1f6cb = 2131232192;
    }
    public static final int emoji_1f6cc;
    static {
        emoji_1f6cc = 2131232193;
    }
    public static final int emoji_1f6cd;
    static {
        emoji_1f6cd = 2131232194;
    }
    public static final int emoji_1f6ce;
    static {
        emoji_1f6ce = 2131232195;
    }
    public static final int emoji_1f6cf;
    static {
        emoji_1f6cf = 2131232196;
    }
    /**
     * Takes 2131232198, one above the literal emoji_1f6d0; the run goes on to emoji_1f6f3 at
     * 2131232208.
     */
    public static final int emoji_1f6e0;
    static {
        emoji_1f6e0 = 2131232198;
    }
    public static final int emoji_1f6e1;
    static {
        emoji_1f6e1 = 2131232199;
    }
    public static final int emoji_1f6e2;
    static {
        emoji_1f6e2 = 2131232200;
    }
    public static final int emoji_1f6e3;
    static {
        emoji_1f6e3 = 2131232201;
    }
    public static final int emoji_1f6e4;
    static {
        emoji_1f6e4 = 2131232202;
    }
    public static final int emoji_1f6e5;
    static {
        emoji_1f6e5 = 2131232203;
    }
    public static final int emoji_1f6e9;
    static {
        emoji_1f6e9 = 2131232204;
    }
    public static final int emoji_1f6eb;
    static {
        emoji_1f6eb = 2131232205;
    }
    public static final int emoji_1f6ec;
    static {
        emoji_1f6ec = 2131232206;
    }
    public static final int emoji_1f6f0;
    static {
        emoji_1f6f0 = 2131232207;
    }
    public static final int emoji_1f6f3;
    static {
        emoji_1f6f3 = 2131232208;
    }
    /**
     * emoji_1f910 to emoji_1f917 take 2131232209 to 2131232216, just below the literal emoji_1f918
     * family.
     */
    public static final int emoji_1f910;
    static {
        emoji_1f910 = 2131232209;
    }
    public static final int emoji_1f911;
    static {
        emoji_1f911 = 2131232210;
    }
    public static final int emoji_1f912;
    static {
        emoji_1f912 = 2131232211;
    }
    public static final int emoji_1f913;
    static {
        emoji_1f913 = 2131232212;
    }
    public static final int emoji_1f914;
    static {
        emoji_1f914 = 2131232213;
    }
    public static final int emoji_1f915;
    static {
        emoji_1f915 = 2131232214;
    }
    public static final int emoji_1f916;
    static {
        emoji_1f916 = 2131232215;
    }
    public static final int emoji_1f917;
    static {
        emoji_1f917 = 2131232216;
    }
    /**
     * One above the literal emoji_1f918 at 2131232217, so 2131232218.
     */
    public static final int emoji_1f918_1f3fb;
    static {
        emoji_1f918_1f3fb = 2131232218;
    }
    /**
     * emoji_1f980 to emoji_1f984 take 2131232223 to 2131232227 and emoji_1f9c0 follows at
     * 2131232228.
     */
    public static final int emoji_1f980;
    static {
        emoji_1f980 = 2131232223;
    }
    public static final int emoji_1f981;
    static {
        emoji_1f981 = 2131232224;
    }
    public static final int emoji_1f982;
    static {
        emoji_1f982 = 2131232225;
    }
    public static final int emoji_1f983;
    static {
        emoji_1f983 = 2131232226;
    }
    public static final int emoji_1f984;
    static {
        emoji_1f984 = 2131232227;
    }
    public static final int emoji_1f9c0;
    static {
        emoji_1f9c0 = 2131232228;
    }
    /**
     * Sorts after emoji_1f9c0 because '2' follows '1' in the first character of the tail, so it
     * takes 2131232229 though its tail is shorter.
     */
    public static final int emoji_203c;
    static {
        emoji_203c = 2131232229;
    }
    public static final int emoji_2049;
    static {
        emoji_2049 = 2131232230;
    }
    public static final int emoji_2122;
    static {
        emoji_2122 = 2131232231;
    }
    public static final int emoji_2139;
    static {
        emoji_2139 = 2131232232;
    }
    public static final int emoji_2194;
    static {
        emoji_2194 = 2131232233;
    }
    public static final int emoji_2195;
    static {
        emoji_2195 = 2131232234;
    }
    public static final int emoji_2196;
    static {
        emoji_2196 = 2131232235;
    }
    public static final int emoji_2197;
    static {
        emoji_2197 = 2131232236;
    }
    public static final int emoji_2198;
    static {
        emoji_2198 = 2131232237;
    }
    public static final int emoji_2199;
    static {
        emoji_2199 = 2131232238;
    }
    public static final int emoji_21a9;
    static {
        emoji_21a9 = 2131232239;
    }
    public static final int emoji_21aa;
    static {
        emoji_21aa = 2131232240;
    }
    /**
     * emoji_231a to emoji_23fa run from 2131232241 to 2131232257 in text order, the
     * lowercase-letter tails after the digit tails at each place.
     */
    public static final int emoji_231a;
    static {
        emoji_231a = 2131232241;
    }
    public static final int emoji_231b;
    static {
        emoji_231b = 2131232242;
    }
    public static final int emoji_2328;
    static {
        emoji_2328 = 2131232243;
    }
    public static final int emoji_23e9;
    static {
        emoji_23e9 = 2131232244;
    }
    public static final int emoji_23ea;
    static {
        emoji_23ea = 2131232245;
    }
    public static final int emoji_23eb;
    static {
        emoji_23eb = 2131232246;
    }
    public static final int emoji_23ec;
    static {
        emoji_23ec = 2131232247;
    }
    public static final int emoji_23ed;
    static {
        emoji_23ed = 2131232248;
    }
    public static final int emoji_23ee;
    static {
        emoji_23ee = 2131232249;
    }
    public static final int emoji_23ef;
    static {
        emoji_23ef = 2131232250;
    }
    public static final int emoji_23f0;
    static {
        emoji_23f0 = 2131232251;
    }
    public static final int emoji_23f1;
    static {
        emoji_23f1 = 2131232252;
    }
    public static final int emoji_23f2;
    static {
        emoji_23f2 = 2131232253;
    }
    public static final int emoji_23f3;
    static {
        emoji_23f3 = 2131232254;
    }
    public static final int emoji_23f8;
    static {
        emoji_23f8 = 2131232255;
    }
    public static final int emoji_23f9;
    static {
        emoji_23f9 = 2131232256;
    }
    public static final int emoji_23fa;
    static {
        emoji_23fa = 2131232257;
    }
    public static final int emoji_24c2;
    static {
        emoji_24c2 = 2131232258;
    }
    public static final int emoji_25aa;
    static {
        emoji_25aa = 2131232259;
    }
    public static final int emoji_25ab;
    static {
        emoji_25ab = 2131232260;
    }
    public static final int emoji_25b6;
    static {
        emoji_25b6 = 2131232261;
    }
    public static final int emoji_25c0;
    static {
        emoji_25c0 = 2131232262;
    }
    public static final int emoji_25fb;
    static {
        emoji_25fb = 2131232263;
    }
    public static final int emoji_25fc;
    static {
        emoji_25fc = 2131232264;
    }
    public static final int emoji_25fd;
    static {
        emoji_25fd = 2131232265;
    }
    public static final int emoji_25fe;
    static {
        emoji_25fe = 2131232266;
    }
    /**
     * emoji_2600 to emoji_2615 take 2131232267 to 2131232275, just below the literal emoji_2618 at
     * 2131232276.
     */
    public static final int emoji_2600;
    static {
        emoji_2600 = 2131232267;
    }
    public static final int emoji_2601;
    static {
        emoji_2601 = 2131232268;
    }
    public static final int emoji_2602;
    static {
        emoji_2602 = 2131232269;
    }
    public static final int emoji_2603;
    static {
        emoji_2603 = 2131232270;
    }
    public static final int emoji_2604;
    static {
        emoji_2604 = 2131232271;
    }
    public static final int emoji_260e;
    static {
        emoji_260e = 2131232272;
    }
    public static final int emoji_2611;
    static {
        emoji_2611 = 2131232273;
    }
    public static final int emoji_2614;
    static {
        emoji_2614 = 2131232274;
    }
    public static final int emoji_2615;
    static {
        emoji_2615 = 2131232275;
    }
    /**
     * One above the literal emoji_261d at 2131232277, so 2131232278.
     */
    public static final int emoji_261d_1f3fb;
    static {
        emoji_261d_1f3fb = 2131232278;
    }
    /**
     * Takes 2131232283, between emoji_261d_1f3ff at 2131232282 and the literal emoji_2622 at
     * 2131232284.
     */
    public static final int emoji_2620;
    static {
        emoji_2620 = 2131232283;
    }
    /**
     * emoji_262a to emoji_263a take 2131232287 to 2131232292, just below the twelve literals
     * starting at emoji_2648.
     */
    public static final int emoji_262a;
    static {
        emoji_262a = 2131232287;
    }
    public static final int emoji_262e;
    static {
        emoji_262e = 2131232288;
    }
    public static final int emoji_262f;
    static {
        emoji_262f = 2131232289;
    }
    public static final int emoji_2638;
    static {
        emoji_2638 = 2131232290;
    }
    public static final int emoji_2639;
    static {
        emoji_2639 = 2131232291;
    }
    public static final int emoji_263a;
    static {
        emoji_263a = 2131232292;
    }
    /**
     * Takes 2131232305, one above the literal emoji_2653 at 2131232304.
     */
    public static final int emoji_2660;
    static {
        emoji_2660 = 2131232305;
    }
    public static final int emoji_2663;
    static {
        emoji_2663 = 2131232306;
    }
    public static final int emoji_2665;
    static {
        emoji_2665 = 2131232307;
    }
    public static final int emoji_2666;
    static {
        emoji_2666 = 2131232308;
    }
    /**
     * Takes 2131232310, one above the literal emoji_2668 at 2131232309.
     */
    public static final int emoji_267b;
    static {
        emoji_267b = 2131232310;
    }
    public static final int emoji_267f;
    static {
        emoji_267f = 2131232311;
    }
    public static final int emoji_2692;
    static {
        emoji_2692 = 2131232312;
    }
    public static final int emoji_2693;
    static {
        emoji_2693 = 2131232313;
    }
    public static final int emoji_2694;
    static {
        emoji_2694 = 2131232314;
    }
    public static final int emoji_2696;
    static {
        emoji_2696 = 2131232315;
    }
    public static final int emoji_2697;
    static {
        emoji_2697 = 2131232316;
    }
    public static final int emoji_2699;
    static {
        emoji_2699 = 2131232317;
    }
    /**
     * Takes 2131232320, one above the literal emoji_269c at 2131232319.
     */
    public static final int emoji_26a0;
    static {
        emoji_26a0 = 2131232320;
    }
    public static final int emoji_26a1;
    static {
        emoji_26a1 = 2131232321;
    }
    public static final int emoji_26aa;
    static {
        emoji_26aa = 2131232322;
    }
    public static final int emoji_26ab;
    static {
        emoji_26ab = 2131232323;
    }
    public static final int emoji_26b0;
    static {
        emoji_26b0 = 2131232324;
    }
    public static final int emoji_26b1;
    static {
        emoji_26b1 = 2131232325;
    }
    public static final int emoji_26bd;
    static {
        emoji_26bd = 2131232326;
    }
    public static final int emoji_26be;
    static {
        emoji_26be = 2131232327;
    }
    public static final int emoji_26c4;
    static {
        emoji_26c4 = 2131232328;
    }
    public static final int emoji_26c5;
    static {
        emoji_26c5 = 2131232329;
    }
    public static final int emoji_26c8;
    static {
        emoji_26c8 = 2131232330;
    }
    /**
     * Takes 2131232332, one above the literal emoji_26ce at 2131232331.
     */
    public static final int emoji_26cf;
    static {
        emoji_26cf = 2131232332;
    }
    public static final int emoji_26d1;
    static {
        emoji_26d1 = 2131232333;
    }
    public static final int emoji_26d3;
    static {
        emoji_26d3 = 2131232334;
    }
    public static final int emoji_26d4;
    static {
        emoji_26d4 = 2131232335;
    }
    /**
     * Takes 2131232337, one above the literal emoji_26e9 at 2131232336.
     */
    public static final int emoji_26ea;
    static {
        emoji_26ea = 2131232337;
    }
    public static final int emoji_26f0;
    static {
        emoji_26f0 = 2131232338;
    }
    public static final int emoji_26f1;
    static {
        emoji_26f1 = 2131232339;
    }
    public static final int emoji_26f2;
    static {
        emoji_26f2 = 2131232340;
    }
    public static final int emoji_26f3;
    static {
        emoji_26f3 = 2131232341;
    }
    public static final int emoji_26f4;
    static {
        emoji_26f4 = 2131232342;
    }
    public static final int emoji_26f5;
    static {
        emoji_26f5 = 2131232343;
    }
    public static final int emoji_26f7;
    static {
        emoji_26f7 = 2131232344;
    }
    public static final int emoji_26f8;
    static {
        emoji_26f8 = 2131232345;
    }
    /**
     * One above the literal emoji_26f9 at 2131232346, so 2131232347.
     */
    public static final int emoji_26f9_1f3fb;
    static {
        emoji_26f9_1f3fb = 2131232347;
    }
    /**
     * Takes 2131232352, one above emoji_26f9_1f3ff at 2131232351.
     */
    public static final int emoji_26fa;
    static {
        emoji_26fa = 2131232352;
    }
    public static final int emoji_26fd;
    static {
        emoji_26fd = 2131232353;
    }
    public static final int emoji_2702;
    static {
        emoji_2702 = 2131232354;
    }
    public static final int emoji_2705;
    static {
        emoji_2705 = 2131232355;
    }
    public static final int emoji_2708;
    static {
        emoji_2708 = 2131232356;
    }
    public static final int emoji_2709;
    static {
        emoji_2709 = 2131232357;
    }
    /**
     * The _1f3fb members of emoji_270a to emoji_270d step by 6: 2131232359 + 6 × 3 = 2131232377.
     */
    public static final int emoji_270a_1f3fb;
    static {
        emoji_270a_1f3fb = 2131232359;
    }
    public static final int emoji_270b_1f3fb;
    static {
        emoji_270b_1f3fb = 2131232365;
    }
    public static final int emoji_270c_1f3fb;
    static {
        emoji_270c_1f3fb = 2131232371;
    }
    public static final int emoji_270d_1f3fb;
    static {
        emoji_270d_1f3fb = 2131232377;
    }
    /**
     * Takes 2131232382, one above emoji_270d_1f3ff at 2131232381.
     */
    public static final int emoji_270f;
    static {
        emoji_270f = 2131232382;
    }
    public static final int emoji_2712;
    static {
        emoji_2712 = 2131232383;
    }
    public static final int emoji_2714;
    static {
        emoji_2714 = 2131232384;
    }
    public static final int emoji_2716;
    static {
        emoji_2716 = 2131232385;
    }
    public static final int emoji_271d;
    static {
        emoji_271d = 2131232386;
    }
    /**
     * Takes 2131232388, one above the literal emoji_2721 at 2131232387.
     */
    public static final int emoji_2728;
    static {
        emoji_2728 = 2131232388;
    }
    public static final int emoji_2733;
    static {
        emoji_2733 = 2131232389;
    }
    /**
     * Takes 2131232391, one above the literal emoji_2734 at 2131232390.
     */
    public static final int emoji_2744;
    static {
        emoji_2744 = 2131232391;
    }
    public static final int emoji_2747;
    static {
        emoji_2747 = 2131232392;
    }
    public static final int emoji_274c;
    static {
        emoji_274c = 2131232393;
    }
    public static final int emoji_274e;
    static {
        emoji_274e = 2131232394;
    }
    public static final int emoji_2753;
    static {
        emoji_2753 = 2131232395;
    }
    public static final int emoji_2754;
    static {
        emoji_2754 = 2131232396;
    }
    public static final int emoji_2755;
    static {
        emoji_2755 = 2131232397;
    }
    public static final int emoji_2757;
    static {
        emoji_2757 = 2131232398;
    }
    public static final int emoji_2763;
    static {
        emoji_2763 = 2131232399;
    }
    public static final int emoji_2764;
    static {
        emoji_2764 = 2131232400;
    }
    public static final int emoji_2795;
    static {
        emoji_2795 = 2131232401;
    }
    public static final int emoji_2796;
    static {
        emoji_2796 = 2131232402;
    }
    public static final int emoji_2797;
    static {
        emoji_2797 = 2131232403;
    }
    public static final int emoji_27a1;
    static {
        emoji_27a1 = 2131232404;
    }
    public static final int emoji_27b0;
    static {
        emoji_27b0 = 2131232405;
    }
    /**
     * Takes 2131232407, one above the literal emoji_27bf at 2131232406.
     */
    public static final int emoji_2934;
    static {
        emoji_2934 = 2131232407;
    }
    public static final int emoji_2935;
    static {
        emoji_2935 = 2131232408;
    }
    public static final int emoji_2b05;
    static {
        emoji_2b05 = 2131232409;
    }
    public static final int emoji_2b06;
    static {
        emoji_2b06 = 2131232410;
    }
    public static final int emoji_2b07;
    static {
        emoji_2b07 = 2131232411;
    }
    public static final int emoji_2b1b;
    static {
        emoji_2b1b = 2131232412;
    }
    public static final int emoji_2b1c;
    static {
        emoji_2b1c = 2131232413;
    }
    public static final int emoji_2b50;
    static {
        emoji_2b50 = 2131232414;
    }
    public static final int emoji_2b55;
    static {
        emoji_2b55 = 2131232415;
    }
    /**
     * Takes 2131232416, one below the literal emoji_303d at 2131232417.
     */
    public static final int emoji_3030;
    static {
        emoji_3030 = 2131232416;
    }
    public static final int emoji_3297;
    static {
        emoji_3297 = 2131232418;
    }
    /**
     * Last blank final, at 2131232419, the highest value in the static part; the literal emoji_871
     * takes the next number, 2131232420.
     */
    public static final int emoji_3299;
    static {
        // Final assignment of class initialization; once it has run, every blank final in the
        // class holds its value and readers in other classes may proceed.
        emoji_3299 = 2131232419;
    }
}
