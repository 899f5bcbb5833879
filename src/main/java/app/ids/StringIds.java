/*
 * Holds named int identifiers as public static final fields with literal initializers, so each one
 * is a compile-time constant. javac copies the value into each class that reads it, so callers see
 * a new value only after recompiling, and any field can serve as a switch case label. Values rise
 * strictly in declaration order from 2131755014 to 2131755300, so none repeats. They all sit above
 * the values in LayoutIds and MenuIds, so a switch that mixes constants from the three classes
 * gets no duplicate labels.
 */
package app.ids;

/**
 * Final and without a declared constructor, so it cannot be subclassed and gets Java's implicit
 * public no-argument constructor. An instance would carry nothing because every member is static.
 */
public final class StringIds
{
    /**
     * Lowest value in the class. The three values after it are unused, so the next field is four
     * higher. Leading underscores are legal in a Java identifier, and callers must spell the name
     * exactly so.
     */
    public static final int __gallery_progress_msg = 2131755014;
    /**
     * Starts a run of 27 consecutive values, 2131755018 to 2131755044, ending at
     * abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131755018;
    public static final int abc_action_bar_up_description = 2131755019;
    public static final int abc_action_menu_overflow_description = 2131755020;
    public static final int abc_action_mode_done = 2131755021;
    public static final int abc_activity_chooser_view_see_all = 2131755022;
    public static final int abc_activitychooserview_choose_application = 2131755023;
    public static final int abc_capital_off = 2131755024;
    public static final int abc_capital_on = 2131755025;
    public static final int abc_menu_alt_shortcut_label = 2131755026;
    public static final int abc_menu_ctrl_shortcut_label = 2131755027;
    public static final int abc_menu_delete_shortcut_label = 2131755028;
    public static final int abc_menu_enter_shortcut_label = 2131755029;
    public static final int abc_menu_function_shortcut_label = 2131755030;
    public static final int abc_menu_meta_shortcut_label = 2131755031;
    public static final int abc_menu_shift_shortcut_label = 2131755032;
    public static final int abc_menu_space_shortcut_label = 2131755033;
    public static final int abc_menu_sym_shortcut_label = 2131755034;
    public static final int abc_prepend_shortcut_label = 2131755035;
    public static final int abc_search_hint = 2131755036;
    public static final int abc_searchview_description_clear = 2131755037;
    public static final int abc_searchview_description_query = 2131755038;
    public static final int abc_searchview_description_search = 2131755039;
    public static final int abc_searchview_description_submit = 2131755040;
    public static final int abc_searchview_description_voice = 2131755041;
    public static final int abc_shareactionprovider_share_with = 2131755042;
    public static final int abc_shareactionprovider_share_with_application = 2131755043;
    public static final int abc_toolbar_collapse_description = 2131755044;
    /**
     * From here the values thin out: agree at 2131755046 and app_name at 2131755048 each sit two
     * above the field before them.
     */
    public static final int agree = 2131755046;
    public static final int app_name = 2131755048;
    public static final int appbar_scrolling_view_behavior = 2131755049;
    public static final int are_you_sure = 2131755051;
    public static final int bottom_sheet_behavior = 2131755052;
    public static final int bottomsheet_action_expand_halfway = 2131755053;
    public static final int btn_label_maunal_cut = 2131755054;
    /**
     * Jumps by nine from btn_label_maunal_cut at 2131755054 to 2131755063, so field order alone
     * does not tell how far apart two values are.
     */
    public static final int cartoonizing_your_photo = 2131755063;
    public static final int character_counter_content_description = 2131755065;
    public static final int character_counter_overflowed_content_description = 2131755066;
    public static final int character_counter_pattern = 2131755067;
    public static final int chip_text = 2131755069;
    public static final int clear_text_end_icon_content_description = 2131755070;
    public static final int cloud_photo_processing = 2131755071;
    public static final int common_google_play_services_unknown_issue = 2131755073;
    /**
     * Eight above the previous field, 2131755073 to 2131755081, the widest step so far after the
     * jump of nine above.
     */
    public static final int deny = 2131755081;
    public static final int error_icon_content_description = 2131755084;
    public static final int exposed_dropdown_menu_content_description = 2131755085;
    public static final int fab_transformation_scrim_behavior = 2131755086;
    public static final int fab_transformation_sheet_behavior = 2131755087;
    /**
     * A step of 13, from 2131755087 to 2131755100.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131755100;
    public static final int icon_content_description = 2131755103;
    public static final int item_view_role_description = 2131755106;
    public static final int label_cancel_caps = 2131755107;
    public static final int lbl_analyzing_photo = 2131755114;
    public static final int lbl_analyzing_photo_step = 2131755115;
    public static final int lbl_privacy_policy = 2131755130;
    public static final int lbl_processing_please_wait = 2131755131;
    /**
     * Shares its name with LayoutIds.material_clock_display_divider but holds a different value,
     * 2131755147 against 2131492965, so the class qualifier decides which value is read. With
     * static on-demand imports of both classes, the bare name is ambiguous and fails to compile.
     * Starts a run of 20 consecutive values ending at 2131755166.
     */
    public static final int material_clock_display_divider = 2131755147;
    public static final int material_clock_toggle_content_description = 2131755148;
    public static final int material_hour_selection = 2131755149;
    public static final int material_hour_suffix = 2131755150;
    public static final int material_minute_selection = 2131755151;
    public static final int material_minute_suffix = 2131755152;
    public static final int material_motion_easing_accelerated = 2131755153;
    public static final int material_motion_easing_decelerated = 2131755154;
    public static final int material_motion_easing_emphasized = 2131755155;
    public static final int material_motion_easing_linear = 2131755156;
    public static final int material_motion_easing_standard = 2131755157;
    public static final int material_slider_range_end = 2131755158;
    public static final int material_slider_range_start = 2131755159;
    public static final int material_timepicker_am = 2131755160;
    public static final int material_timepicker_clock_mode_description = 2131755161;
    public static final int material_timepicker_hour = 2131755162;
    public static final int material_timepicker_minute = 2131755163;
    public static final int material_timepicker_pm = 2131755164;
    public static final int material_timepicker_select_time = 2131755165;
    public static final int material_timepicker_text_input_mode_description = 2131755166;
    /**
     * Four consecutive values, 2131755169 to 2131755172.
     */
    public static final int msg1_cloud_popup1 = 2131755169;
    public static final int msg2_cloud_popup1 = 2131755170;
    public static final int msg3_cloud_popup1 = 2131755171;
    public static final int msg_cloud_popup2 = 2131755172;
    /**
     * Longest run in the class: 35 consecutive values from 2131755177 through 2131755211 at
     * mtrl_picker_toggle_to_year_selection.
     */
    public static final int mtrl_badge_numberless_content_description = 2131755177;
    public static final int mtrl_chip_close_icon_content_description = 2131755178;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131755179;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131755180;
    public static final int mtrl_picker_a11y_next_month = 2131755181;
    public static final int mtrl_picker_a11y_prev_month = 2131755182;
    public static final int mtrl_picker_announce_current_selection = 2131755183;
    public static final int mtrl_picker_cancel = 2131755184;
    public static final int mtrl_picker_confirm = 2131755185;
    public static final int mtrl_picker_date_header_selected = 2131755186;
    public static final int mtrl_picker_date_header_title = 2131755187;
    public static final int mtrl_picker_date_header_unselected = 2131755188;
    public static final int mtrl_picker_day_of_week_column_header = 2131755189;
    public static final int mtrl_picker_invalid_format = 2131755190;
    public static final int mtrl_picker_invalid_format_example = 2131755191;
    public static final int mtrl_picker_invalid_format_use = 2131755192;
    public static final int mtrl_picker_invalid_range = 2131755193;
    public static final int mtrl_picker_navigate_to_year_description = 2131755194;
    public static final int mtrl_picker_out_of_range = 2131755195;
    public static final int mtrl_picker_range_header_only_end_selected = 2131755196;
    public static final int mtrl_picker_range_header_only_start_selected = 2131755197;
    public static final int mtrl_picker_range_header_selected = 2131755198;
    public static final int mtrl_picker_range_header_title = 2131755199;
    public static final int mtrl_picker_range_header_unselected = 2131755200;
    public static final int mtrl_picker_save = 2131755201;
    public static final int mtrl_picker_text_input_date_hint = 2131755202;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131755203;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131755204;
    public static final int mtrl_picker_text_input_day_abbr = 2131755205;
    public static final int mtrl_picker_text_input_month_abbr = 2131755206;
    public static final int mtrl_picker_text_input_year_abbr = 2131755207;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755208;
    public static final int mtrl_picker_toggle_to_day_selection = 2131755209;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131755210;
    public static final int mtrl_picker_toggle_to_year_selection = 2131755211;
    /**
     * Nine above the previous field, after the unused values 2131755212 to 2131755219.
     */
    public static final int ok = 2131755220;
    public static final int password_toggle_content_description = 2131755222;
    public static final int path_password_eye = 2131755223;
    public static final int path_password_eye_mask_strike_through = 2131755224;
    public static final int path_password_eye_mask_visible = 2131755225;
    public static final int path_password_strike_through = 2131755226;
    public static final int photo_successfully_cartoonized = 2131755230;
    public static final int privacy_policy = 2131755235;
    /**
     * s1 through s7 take seven consecutive values, 2131755243 to 2131755249, so for example s4
     * equals s1 + 3 (2131755246). Code that relies on that arithmetic depends on the declaration
     * order staying as it is.
     */
    public static final int s1 = 2131755243;
    public static final int s2 = 2131755244;
    public static final int s3 = 2131755245;
    public static final int s4 = 2131755246;
    public static final int s5 = 2131755247;
    public static final int s6 = 2131755248;
    public static final int s7 = 2131755249;
    public static final int search_menu_title = 2131755251;
    /**
     * Nine above search_menu_title, 2131755251 to 2131755260.
     */
    public static final int status_bar_notification_info_overflow = 2131755260;
    public static final int text_exit = 2131755262;
    public static final int text_please_wait = 2131755263;
    public static final int txt_ad = 2131755272;
    public static final int txt_ai_cut_screen = 2131755273;
    public static final int txt_endads_message = 2131755276;
    /**
     * These two are consecutive, 2131755286 and 2131755287, after ten unused values.
     */
    public static final int txt_network_error1 = 2131755286;
    public static final int txt_network_error2 = 2131755287;
    public static final int txt_retry = 2131755290;
    public static final int txt_server_error1 = 2131755293;
    public static final int txt_server_error_server_busy = 2131755294;
    public static final int txt_try_another_image = 2131755297;
    public static final int txt_watch_it_in_action = 2131755299;
    /**
     * Highest value in the class. With the lowest, 2131755014, it spans 287 possible values.
     * Because the 145 fields take distinct values, 142 of those values are unused, so a new field
     * needs one that is not already taken if it is to share a switch with the others.
     */
    public static final int txt_we_re_sorry = 2131755300;
}
