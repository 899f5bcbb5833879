/*
 * Holds named int identifiers as fields only, with no methods and no instance state, so other code
 * reads them as static fields such as LayoutIds.abc_tooltip. Each field is public static final
 * with a literal initializer, which makes it a compile-time constant: javac copies the value into
 * every class that reads it, so a changed value reaches callers only after they are recompiled.
 * The same rule lets any of these fields serve as a case label in a switch. Values rise strictly
 * in declaration order, so no two are equal, and they run from 2131492874 to 2131493035, below
 * every value in MenuIds and StringIds.
 */
package app.ids;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor of its own, so Java
 * supplies an implicit public no-argument one, but an instance would hold nothing because every
 * member is static.
 */
public final class LayoutIds
{
    /**
     * First of 29 fields with consecutive values, 2131492874 through 2131492902 at activity_aicut,
     * each exactly one above the field before it.
     */
    public static final int abc_action_bar_title_item = 2131492874;
    public static final int abc_action_bar_up_container = 2131492875;
    public static final int abc_action_menu_item_layout = 2131492876;
    public static final int abc_action_menu_layout = 2131492877;
    public static final int abc_action_mode_bar = 2131492878;
    public static final int abc_action_mode_close_item_material = 2131492879;
    public static final int abc_activity_chooser_view = 2131492880;
    public static final int abc_activity_chooser_view_list_item = 2131492881;
    public static final int abc_alert_dialog_button_bar_material = 2131492882;
    public static final int abc_alert_dialog_material = 2131492883;
    public static final int abc_alert_dialog_title_material = 2131492884;
    public static final int abc_cascading_menu_item_layout = 2131492885;
    public static final int abc_dialog_title_material = 2131492886;
    public static final int abc_expanded_menu_layout = 2131492887;
    public static final int abc_list_menu_item_checkbox = 2131492888;
    public static final int abc_list_menu_item_icon = 2131492889;
    public static final int abc_list_menu_item_layout = 2131492890;
    public static final int abc_list_menu_item_radio = 2131492891;
    public static final int abc_popup_menu_header_item_layout = 2131492892;
    public static final int abc_popup_menu_item_layout = 2131492893;
    public static final int abc_screen_content_include = 2131492894;
    public static final int abc_screen_simple = 2131492895;
    public static final int abc_screen_simple_overlay_action_mode = 2131492896;
    public static final int abc_screen_toolbar = 2131492897;
    public static final int abc_search_dropdown_item_icons_2line = 2131492898;
    public static final int abc_search_view = 2131492899;
    public static final int abc_select_dialog_material = 2131492900;
    public static final int abc_tooltip = 2131492901;
    public static final int activity_aicut = 2131492902;
    /**
     * The consecutive run ends here: the 12 values 2131492903 to 2131492914 are unused, so
     * neighbours in this listing need not differ by one, and no field should be computed from
     * another by adding an offset.
     */
    public static final int ad_unified = 2131492915;
    /**
     * These two are consecutive, 2131492918 and 2131492919, after two unused values.
     */
    public static final int browser_actions_context_menu_page = 2131492918;
    public static final int browser_actions_context_menu_row = 2131492919;
    /**
     * Starts a run of 18 consecutive values, 2131492924 to 2131492941 at enddialog2, after four
     * unused values.
     */
    public static final int custom_dialog = 2131492924;
    public static final int design_bottom_navigation_item = 2131492925;
    public static final int design_bottom_sheet_dialog = 2131492926;
    public static final int design_layout_snackbar = 2131492927;
    public static final int design_layout_snackbar_include = 2131492928;
    public static final int design_layout_tab_icon = 2131492929;
    public static final int design_layout_tab_text = 2131492930;
    public static final int design_menu_item_action_area = 2131492931;
    public static final int design_navigation_item = 2131492932;
    public static final int design_navigation_item_header = 2131492933;
    public static final int design_navigation_item_separator = 2131492934;
    public static final int design_navigation_item_subheader = 2131492935;
    public static final int design_navigation_menu = 2131492936;
    public static final int design_navigation_menu_item = 2131492937;
    public static final int design_text_input_end_icon = 2131492938;
    public static final int design_text_input_start_icon = 2131492939;
    public static final int enddialog = 2131492940;
    public static final int enddialog2 = 2131492941;
    /**
     * The ten values 2131492942 to 2131492951 are skipped before this consecutive pair.
     */
    public static final int layout_dialog_cloud_popup1 = 2131492952;
    public static final int layout_dialog_cloud_popup2 = 2131492953;
    /**
     * Begins the longest run, 44 consecutive values from 2131492963 through 2131493006 at
     * multi_step_layout, after nine unused values.
     */
    public static final int material_chip_input_combo = 2131492963;
    public static final int material_clock_display = 2131492964;
    public static final int material_clock_display_divider = 2131492965;
    public static final int material_clock_period_toggle = 2131492966;
    public static final int material_clock_period_toggle_land = 2131492967;
    public static final int material_clockface_textview = 2131492968;
    public static final int material_clockface_view = 2131492969;
    public static final int material_radial_view_group = 2131492970;
    public static final int material_textinput_timepicker = 2131492971;
    public static final int material_time_chip = 2131492972;
    public static final int material_time_input = 2131492973;
    public static final int material_timepicker = 2131492974;
    public static final int material_timepicker_dialog = 2131492975;
    public static final int material_timepicker_textinput_display = 2131492976;
    public static final int mtrl_alert_dialog = 2131492977;
    public static final int mtrl_alert_dialog_actions = 2131492978;
    public static final int mtrl_alert_dialog_title = 2131492979;
    public static final int mtrl_alert_select_dialog_item = 2131492980;
    public static final int mtrl_alert_select_dialog_multichoice = 2131492981;
    public static final int mtrl_alert_select_dialog_singlechoice = 2131492982;
    public static final int mtrl_calendar_day = 2131492983;
    public static final int mtrl_calendar_day_of_week = 2131492984;
    public static final int mtrl_calendar_days_of_week = 2131492985;
    public static final int mtrl_calendar_horizontal = 2131492986;
    public static final int mtrl_calendar_month = 2131492987;
    public static final int mtrl_calendar_month_labeled = 2131492988;
    public static final int mtrl_calendar_month_navigation = 2131492989;
    public static final int mtrl_calendar_months = 2131492990;
    public static final int mtrl_calendar_vertical = 2131492991;
    public static final int mtrl_calendar_year = 2131492992;
    public static final int mtrl_layout_snackbar = 2131492993;
    public static final int mtrl_layout_snackbar_include = 2131492994;
    public static final int mtrl_navigation_rail_item = 2131492995;
    public static final int mtrl_picker_actions = 2131492996;
    public static final int mtrl_picker_dialog = 2131492997;
    public static final int mtrl_picker_fullscreen = 2131492998;
    public static final int mtrl_picker_header_dialog = 2131492999;
    public static final int mtrl_picker_header_fullscreen = 2131493000;
    public static final int mtrl_picker_header_selection_text = 2131493001;
    public static final int mtrl_picker_header_title_text = 2131493002;
    public static final int mtrl_picker_header_toggle = 2131493003;
    public static final int mtrl_picker_text_input_date = 2131493004;
    public static final int mtrl_picker_text_input_date_range = 2131493005;
    public static final int multi_step_layout = 2131493006;
    /**
     * 2131493007 is unused, so this field sits two above multi_step_layout. It starts a run of ten
     * that ends at select_dialog_singlechoice_material, 2131493017.
     */
    public static final int notification_action = 2131493008;
    public static final int notification_action_tombstone = 2131493009;
    public static final int notification_template_custom_big = 2131493010;
    public static final int notification_template_icon_group = 2131493011;
    public static final int notification_template_part_chronometer = 2131493012;
    public static final int notification_template_part_time = 2131493013;
    public static final int process_dialog = 2131493014;
    public static final int select_dialog_item_material = 2131493015;
    public static final int select_dialog_multichoice_material = 2131493016;
    public static final int select_dialog_singlechoice_material = 2131493017;
    /**
     * 2131493018 is skipped, and from here to the end of the class the 17 values run consecutively
     * up to 2131493035.
     */
    public static final int single_step_layout = 2131493019;
    public static final int support_simple_spinner_dropdown_item = 2131493020;
    public static final int test_action_chip = 2131493021;
    public static final int test_chip_zero_corner_radius = 2131493022;
    public static final int test_design_checkbox = 2131493023;
    public static final int test_design_radiobutton = 2131493024;
    public static final int test_navigation_bar_item_layout = 2131493025;
    public static final int test_reflow_chipgroup = 2131493026;
    public static final int test_toolbar = 2131493027;
    public static final int test_toolbar_custom_background = 2131493028;
    public static final int test_toolbar_elevation = 2131493029;
    public static final int test_toolbar_surface = 2131493030;
    public static final int text_view_with_line_height_from_appearance = 2131493031;
    public static final int text_view_with_line_height_from_layout = 2131493032;
    public static final int text_view_with_line_height_from_style = 2131493033;
    public static final int text_view_with_theme_line_height = 2131493034;
    /**
     * Highest value in the class. With the lowest, 2131492874, it spans 162 possible values, of
     * which 123 belong to fields, leaving the 39 unused values noted above (12 + 2 + 4 + 10 + 9 +
     * 1 + 1). A new field that shares a value with another constant would still compile, but a
     * switch that used both as case labels would not, because duplicate case labels are rejected.
     */
    public static final int text_view_without_line_height = 2131493035;
}
