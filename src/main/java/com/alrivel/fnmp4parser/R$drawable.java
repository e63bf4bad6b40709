/*
 * Maps each name to a unique int through public static fields, using the same flat lookup-by-name
 * pattern with no methods or shared logic. Values are set once when the class is initialized.
 * Because the fields are not final, they stay writable afterwards, and each read fetches the
 * current field rather than a value copied into the caller at compile time. Unlike the other two
 * tables, declaration order here matches numeric order exactly.
 */
package com.alrivel.fnmp4parser;

/**
 * Top-level class with '$' in its simple name. All members are static, so it is used without
 * creating an instance, and being final it cannot be extended.
 */
public final class R$drawable {
    /**
     * First of 77 values, 2130837504 (0x7F020000). Each following field adds exactly one, so the
     * field at zero-based position n holds 2130837504 + n.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static int abc_action_bar_item_background_material = 2130837505;
    public static int abc_btn_borderless_material = 2130837506;
    public static int abc_btn_check_material = 2130837507;
    /**
     * Numeric suffixes such as _000 and _015 are part of the names as written and do not affect
     * the values. Those still just step by one: 2130837508 here, then 2130837509.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 2130837508;
    public static int abc_btn_check_to_on_mtrl_015 = 2130837509;
    public static int abc_btn_colored_material = 2130837510;
    public static int abc_btn_default_mtrl_shape = 2130837511;
    public static int abc_btn_radio_material = 2130837512;
    public static int abc_btn_radio_to_on_mtrl_000 = 2130837513;
    public static int abc_btn_radio_to_on_mtrl_015 = 2130837514;
    /**
     * Same pattern as before: suffixes _00001 and _00012 sit on consecutive values, 2130837515 and
     * 2130837516.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 2130837515;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2130837516;
    public static int abc_cab_background_internal_bg = 2130837517;
    public static int abc_cab_background_top_material = 2130837518;
    public static int abc_cab_background_top_mtrl_alpha = 2130837519;
    public static int abc_control_background_material = 2130837520;
    public static int abc_dialog_material_background = 2130837521;
    public static int abc_edit_text_material = 2130837522;
    /**
     * This field is at zero-based position 19, so by the one-per-field rule it holds 2130837504 +
     * 19 = 2130837523.
     */
    public static int abc_ic_ab_back_material = 2130837523;
    public static int abc_ic_arrow_drop_right_black_24dp = 2130837524;
    public static int abc_ic_clear_material = 2130837525;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2130837526;
    public static int abc_ic_go_search_api_material = 2130837527;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2130837528;
    public static int abc_ic_menu_cut_mtrl_alpha = 2130837529;
    public static int abc_ic_menu_overflow_material = 2130837530;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2130837531;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2130837532;
    public static int abc_ic_menu_share_mtrl_alpha = 2130837533;
    public static int abc_ic_search_api_material = 2130837534;
    /**
     * The 16dp, 36dp and 48dp variants are separate fields with their own consecutive values,
     * 2130837535 to 2130837537, not derived from one another.
     */
    public static int abc_ic_star_black_16dp = 2130837535;
    public static int abc_ic_star_black_36dp = 2130837536;
    public static int abc_ic_star_black_48dp = 2130837537;
    public static int abc_ic_star_half_black_16dp = 2130837538;
    public static int abc_ic_star_half_black_36dp = 2130837539;
    public static int abc_ic_star_half_black_48dp = 2130837540;
    public static int abc_ic_voice_search_api_material = 2130837541;
    /**
     * Paired _dark and _light names get adjacent values, here 2130837542 and 2130837543, only
     * because they are declared next to each other.
     */
    public static int abc_item_background_holo_dark = 2130837542;
    public static int abc_item_background_holo_light = 2130837543;
    public static int abc_list_divider_mtrl_alpha = 2130837544;
    public static int abc_list_focused_holo = 2130837545;
    public static int abc_list_longpressed_holo = 2130837546;
    public static int abc_list_pressed_holo_dark = 2130837547;
    public static int abc_list_pressed_holo_light = 2130837548;
    public static int abc_list_selector_background_transition_holo_dark = 2130837549;
    public static int abc_list_selector_background_transition_holo_light = 2130837550;
    public static int abc_list_selector_disabled_holo_dark = 2130837551;
    public static int abc_list_selector_disabled_holo_light = 2130837552;
    public static int abc_list_selector_holo_dark = 2130837553;
    public static int abc_list_selector_holo_light = 2130837554;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2130837555;
    public static int abc_popup_background_mtrl_mult = 2130837556;
    public static int abc_ratingbar_indicator_material = 2130837557;
    public static int abc_ratingbar_material = 2130837558;
    public static int abc_ratingbar_small_material = 2130837559;
    /**
     * Position 56, holding 2130837560 (0x7F020038). The step of one per field continues unbroken
     * through this block.
     */
    public static int abc_scrubber_control_off_mtrl_alpha = 2130837560;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2130837561;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2130837562;
    public static int abc_scrubber_primary_mtrl_alpha = 2130837563;
    public static int abc_scrubber_track_mtrl_alpha = 2130837564;
    public static int abc_seekbar_thumb_material = 2130837565;
    public static int abc_seekbar_tick_mark_material = 2130837566;
    public static int abc_seekbar_track_material = 2130837567;
    public static int abc_spinner_mtrl_am_alpha = 2130837568;
    public static int abc_spinner_textfield_background_material = 2130837569;
    public static int abc_switch_thumb_material = 2130837570;
    public static int abc_switch_track_mtrl_alpha = 2130837571;
    public static int abc_tab_indicator_material = 2130837572;
    public static int abc_tab_indicator_mtrl_alpha = 2130837573;
    public static int abc_text_cursor_material = 2130837574;
    public static int abc_textfield_activated_mtrl_alpha = 2130837575;
    public static int abc_textfield_default_mtrl_alpha = 2130837576;
    public static int abc_textfield_search_activated_mtrl_alpha = 2130837577;
    public static int abc_textfield_search_default_mtrl_alpha = 2130837578;
    public static int abc_textfield_search_material = 2130837579;
    /**
     * Last and highest value, 2130837580 (0x7F02004C), at position 76. A field inserted in the
     * middle while keeping the one-per-field pattern would shift every value after it.
     */
    public static int notification_template_icon_bg = 2130837580;
}
