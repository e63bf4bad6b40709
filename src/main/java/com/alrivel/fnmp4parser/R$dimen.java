/*
 * Holds a flat table of named int values, one public static field per name, with no methods and no
 * logic of its own, so callers get a number by reading a field by name. The fields are not final,
 * so the compiler does not inline them into callers, each read fetches the field's current value,
 * and any code can reassign one at runtime. The static initializer assigns the values in
 * declaration order when the class is first initialized.
 */
package com.alrivel.fnmp4parser;

/**
 * The '$' is a legal identifier character, so this is a top-level class whose simple name contains
 * it. Being final with no declared constructor, it gets an implicit public constructor but cannot
 * be subclassed, and every member is static, so no instance is needed.
 */
public final class R$dimen {
    /**
     * The 79 values in this class run without gaps from 2131099648 to 2131099726, each used once,
     * so every field maps to a distinct number. In hex that is 0x7F060000 through 0x7F06004E, and
     * all of them share the same upper 16 bits.
     */
    public static int abc_action_bar_default_height_material = 2131099649;
    public static int abc_action_bar_progress_bar_size = 2131099650;
    public static int abc_text_size_subtitle_material_toolbar = 2131099651;
    public static int abc_text_size_title_material_toolbar = 2131099652;
    /**
     * Declaration order is not numeric order. This field holds the lowest value, 2131099648, even
     * though four fields come before it, so code must look values up by name and not by position.
     */
    public static int abc_alert_dialog_button_bar_height = 2131099648;
    public static int abc_config_prefDialogWidth = 2131099653;
    /**
     * Holds 2131099664, the value skipped between abc_action_bar_default_padding_start_material
     * (2131099663) and abc_action_bar_icon_vertical_padding_material (2131099665) further down.
     * Changing it risks a duplicate with one of those neighbours.
     */
    public static int abc_switch_padding = 2131099664;
    public static int abc_dialog_fixed_height_major = 2131099654;
    public static int abc_dialog_fixed_height_minor = 2131099655;
    public static int abc_dialog_fixed_width_major = 2131099656;
    public static int abc_dialog_fixed_width_minor = 2131099657;
    /**
     * The three notification_ fields hold the three highest values, 2131099724 to 2131099726, yet
     * they sit among the lowest ones. Any scan that assumes the fields are sorted by value would
     * misplace them.
     */
    public static int notification_large_icon_height = 2131099724;
    public static int abc_dialog_min_width_major = 2131099658;
    public static int abc_dialog_min_width_minor = 2131099659;
    public static int notification_large_icon_width = 2131099725;
    public static int notification_subtext_size = 2131099726;
    /**
     * From here on the values rise by one per field, starting at 2131099660 (0x7F06000C), except
     * for the one skip around 2131099664.
     */
    public static int abc_action_bar_content_inset_material = 2131099660;
    public static int abc_action_bar_content_inset_with_nav = 2131099661;
    public static int abc_action_bar_default_padding_end_material = 2131099662;
    public static int abc_action_bar_default_padding_start_material = 2131099663;
    public static int abc_action_bar_icon_vertical_padding_material = 2131099665;
    public static int abc_action_bar_overflow_padding_end_material = 2131099666;
    public static int abc_action_bar_overflow_padding_start_material = 2131099667;
    public static int abc_action_bar_stacked_max_height = 2131099668;
    public static int abc_action_bar_stacked_tab_max_width = 2131099669;
    public static int abc_action_bar_subtitle_bottom_margin_material = 2131099670;
    public static int abc_action_bar_subtitle_top_margin_material = 2131099671;
    public static int abc_action_button_min_height_material = 2131099672;
    public static int abc_action_button_min_width_material = 2131099673;
    public static int abc_action_button_min_width_overflow_material = 2131099674;
    public static int abc_button_inset_horizontal_material = 2131099675;
    public static int abc_button_inset_vertical_material = 2131099676;
    public static int abc_button_padding_horizontal_material = 2131099677;
    public static int abc_button_padding_vertical_material = 2131099678;
    public static int abc_cascading_menus_min_smallest_width = 2131099679;
    public static int abc_control_corner_material = 2131099680;
    public static int abc_control_inset_material = 2131099681;
    public static int abc_control_padding_material = 2131099682;
    public static int abc_dialog_list_padding_vertical_material = 2131099683;
    public static int abc_dialog_padding_material = 2131099684;
    public static int abc_dialog_padding_top_material = 2131099685;
    public static int abc_disabled_alpha_material_dark = 2131099686;
    public static int abc_disabled_alpha_material_light = 2131099687;
    public static int abc_dropdownitem_icon_width = 2131099688;
    public static int abc_dropdownitem_text_padding_left = 2131099689;
    public static int abc_dropdownitem_text_padding_right = 2131099690;
    public static int abc_edit_text_inset_bottom_material = 2131099691;
    public static int abc_edit_text_inset_horizontal_material = 2131099692;
    public static int abc_edit_text_inset_top_material = 2131099693;
    public static int abc_floating_window_z = 2131099694;
    public static int abc_list_item_padding_horizontal_material = 2131099695;
    public static int abc_panel_menu_list_width = 2131099696;
    public static int abc_progress_bar_height_material = 2131099697;
    public static int abc_search_view_preferred_height = 2131099698;
    public static int abc_search_view_preferred_width = 2131099699;
    public static int abc_seekbar_track_background_height_material = 2131099700;
    public static int abc_seekbar_track_progress_height_material = 2131099701;
    public static int abc_select_dialog_padding_start_material = 2131099702;
    public static int abc_text_size_body_1_material = 2131099703;
    public static int abc_text_size_body_2_material = 2131099704;
    public static int abc_text_size_button_material = 2131099705;
    public static int abc_text_size_caption_material = 2131099706;
    public static int abc_text_size_display_1_material = 2131099707;
    public static int abc_text_size_display_2_material = 2131099708;
    public static int abc_text_size_display_3_material = 2131099709;
    public static int abc_text_size_display_4_material = 2131099710;
    public static int abc_text_size_headline_material = 2131099711;
    public static int abc_text_size_large_material = 2131099712;
    public static int abc_text_size_medium_material = 2131099713;
    public static int abc_text_size_menu_header_material = 2131099714;
    public static int abc_text_size_menu_material = 2131099715;
    public static int abc_text_size_small_material = 2131099716;
    public static int abc_text_size_subhead_material = 2131099717;
    public static int abc_text_size_title_material = 2131099718;
    /**
     * The last five fields hold 2131099719 to 2131099723 (0x7F060047 to 0x7F06004B). They end the
     * run just below the three notification_ values declared near the top.
     */
    public static int disabled_alpha_material_dark = 2131099719;
    public static int disabled_alpha_material_light = 2131099720;
    public static int highlight_alpha_material_colored = 2131099721;
    public static int highlight_alpha_material_dark = 2131099722;
    /**
     * Because none of the fields is final, an assignment such as
     * R$dimen.highlight_alpha_material_light = 0 compiles. It changes what later reads of the
     * field return, and nothing in this class prevents it.
     */
    public static int highlight_alpha_material_light = 2131099723;
}
