/*
 * Holds 901 public static int fields, each set to a hexadecimal literal, with no methods and no
 * logic beyond the class initialization that assigns those literals. The field names are sorted in
 * character-code order. The values rise strictly down that same order, from 0x7f070051 to
 * 0x7f070406, so no two fields share a value. Most neighbouring fields differ by exactly one.
 * There are five gaps, and the comments below give the arithmetic inside each run. Other code
 * reads the fields by name through the class and never through an instance.
 */
package app.res;

/**
 * Declared abstract with no abstract methods, so the only effect is that new Dimens() is rejected
 * and access goes through the class name. The fields are not final, so they are not constant
 * variables. As a result javac does not inline them into callers, and they cannot appear as switch
 * case labels. Each read loads the field's current value, and an assignment from anywhere in the
 * program changes what every later reader on that thread sees. A write on one thread is guaranteed
 * visible on another only after a happens-before link, because nothing here is volatile or
 * synchronized.
 */
public abstract class Dimens {
    /**
     * Smallest value in the table. Because each entry is written as its own literal, moving a line
     * changes no value. Sorting holds only because every literal was chosen to match its name's
     * position. After this entry comes a gap of ten unused values, 0x7f070052 through 0x7f07005b,
     * before clock_face_margin_start.
     */
    public static int appcompat_dialog_background_inset = 0x7f070051;
    /**
     * Sits alone between two gaps. The next value used is 0x7f07006a, so 0x7f07005d through
     * 0x7f070069, thirteen values, belong to no field here.
     */
    public static int clock_face_margin_start = 0x7f07005c;
    /**
     * The two default_navigation names sort text sizes as active before plain, because
     * "active_text_size" and "text_size" diverge at 'a' against 't'. Their values are therefore
     * 0x6a then 0x6b in the low byte.
     */
    public static int default_navigation_active_text_size = 0x7f07006a;
    public static int default_navigation_text_size = 0x7f07006b;
    /**
     * Starts a run of 48 consecutive values, 0x7f07006c through 0x7f07009b, that covers every
     * design_ field. In this run a field's value equals 0x7f07006c plus its position in the run.
     * For example, design_fab_border_width is sixteenth, position 16, giving 0x7f07007c.
     */
    public static int design_appbar_elevation = 0x7f07006c;
    /**
     * The twelve design_bottom_navigation_ fields fill 0x7f07006d through 0x7f070078. Names that
     * share a longer prefix stay together, so "active_item_max_width" and "active_item_min_width"
     * sort before "active_text_size", because 'i' comes before 't'.
     */
    public static int design_bottom_navigation_active_item_max_width = 0x7f07006d;
    public static int design_bottom_navigation_active_item_min_width = 0x7f07006e;
    public static int design_bottom_navigation_active_text_size = 0x7f07006f;
    public static int design_bottom_navigation_elevation = 0x7f070070;
    public static int design_bottom_navigation_height = 0x7f070071;
    public static int design_bottom_navigation_icon_size = 0x7f070072;
    public static int design_bottom_navigation_item_max_width = 0x7f070073;
    public static int design_bottom_navigation_item_min_width = 0x7f070074;
    public static int design_bottom_navigation_label_padding = 0x7f070075;
    public static int design_bottom_navigation_margin = 0x7f070076;
    public static int design_bottom_navigation_shadow_height = 0x7f070077;
    public static int design_bottom_navigation_text_size = 0x7f070078;
    /**
     * The three design_bottom_sheet_ fields take 0x79, 0x7a and 0x7b in the low byte. "elevation"
     * sorts before "modal_elevation", and that before "peek_height_min", by their first letters e,
     * m and p.
     */
    public static int design_bottom_sheet_elevation = 0x7f070079;
    public static int design_bottom_sheet_modal_elevation = 0x7f07007a;
    public static int design_bottom_sheet_peek_height_min = 0x7f07007b;
    /**
     * The seven design_fab_ fields run from 0x7f07007c to 0x7f070082. The two translation_z names
     * come last because 't' follows 'b', 'e', 'i' and 's'. Between those two, "hovered_focused"
     * precedes "pressed".
     */
    public static int design_fab_border_width = 0x7f07007c;
    public static int design_fab_elevation = 0x7f07007d;
    public static int design_fab_image_size = 0x7f07007e;
    public static int design_fab_size_mini = 0x7f07007f;
    public static int design_fab_size_normal = 0x7f070080;
    public static int design_fab_translation_z_hovered_focused = 0x7f070081;
    public static int design_fab_translation_z_pressed = 0x7f070082;
    /**
     * The nine design_navigation_ fields take 0x7f070083 through 0x7f07008b. The three item_
     * entries sit together between icon_size and max_width, because "item" sorts after "icon" ('e'
     * comes before 't' at the third letter) and before "max".
     */
    public static int design_navigation_elevation = 0x7f070083;
    public static int design_navigation_icon_padding = 0x7f070084;
    public static int design_navigation_icon_size = 0x7f070085;
    public static int design_navigation_item_horizontal_padding = 0x7f070086;
    public static int design_navigation_item_icon_padding = 0x7f070087;
    public static int design_navigation_item_vertical_padding = 0x7f070088;
    public static int design_navigation_max_width = 0x7f070089;
    public static int design_navigation_padding_bottom = 0x7f07008a;
    public static int design_navigation_separator_vertical_padding = 0x7f07008b;
    /**
     * The eleven design_snackbar_ fields cover 0x7f07008c through 0x7f070096. A name that is a
     * prefix of another sorts first. That is why padding_vertical (0x94) comes before
     * padding_vertical_2lines (0x95), with text_size closing the group at 0x96.
     */
    public static int design_snackbar_action_inline_max_width = 0x7f07008c;
    public static int design_snackbar_action_text_color_alpha = 0x7f07008d;
    public static int design_snackbar_background_corner_radius = 0x7f07008e;
    public static int design_snackbar_elevation = 0x7f07008f;
    public static int design_snackbar_extra_spacing_horizontal = 0x7f070090;
    public static int design_snackbar_max_width = 0x7f070091;
    public static int design_snackbar_min_width = 0x7f070092;
    public static int design_snackbar_padding_horizontal = 0x7f070093;
    public static int design_snackbar_padding_vertical = 0x7f070094;
    public static int design_snackbar_padding_vertical_2lines = 0x7f070095;
    public static int design_snackbar_text_size = 0x7f070096;
    /**
     * The four design_tab_ fields occupy 0x97 through 0x9a. Here text_size again precedes
     * text_size_2line by the prefix rule, and max_width precedes scrollable_min_width because 'm'
     * sorts before 's'.
     */
    public static int design_tab_max_width = 0x7f070097;
    public static int design_tab_scrollable_min_width = 0x7f070098;
    public static int design_tab_text_size = 0x7f070099;
    public static int design_tab_text_size_2line = 0x7f07009a;
    /**
     * Last value of the design_ run. The next field starts at 0x7f0700b0, leaving twenty values,
     * 0x7f07009c through 0x7f0700af, unassigned by this class.
     */
    public static int design_textinput_caption_translate_y = 0x7f07009b;
    /**
     * Opens the longest unbroken run. All 614 m3_ fields take consecutive values from 0x7f0700b0
     * to 0x7f070315, so the value equals 0x7f0700b0 plus the field's position among the m3_ names.
     * The seven alert_dialog_ entries fill 0xb0 through 0xb6.
     */
    public static int m3_alert_dialog_action_bottom_padding = 0x7f0700b0;
    public static int m3_alert_dialog_action_top_padding = 0x7f0700b1;
    public static int m3_alert_dialog_corner_size = 0x7f0700b2;
    public static int m3_alert_dialog_elevation = 0x7f0700b3;
    public static int m3_alert_dialog_icon_margin = 0x7f0700b4;
    public static int m3_alert_dialog_icon_size = 0x7f0700b5;
    public static int m3_alert_dialog_title_bottom_margin = 0x7f0700b6;
    /**
     * The ten m3_appbar_ fields take 0xb7 through 0xc0. In "scrim_height_trigger" followed by its
     * "_large" and "_medium" variants, the bare name sorts first by the prefix rule. Similarly
     * size_large precedes size_large_with_subtitle, and medium sorts after both because 'm'
     * follows 'l'.
     */
    public static int m3_appbar_expanded_title_margin_bottom = 0x7f0700b7;
    public static int m3_appbar_expanded_title_margin_horizontal = 0x7f0700b8;
    public static int m3_appbar_scrim_height_trigger = 0x7f0700b9;
    public static int m3_appbar_scrim_height_trigger_large = 0x7f0700ba;
    public static int m3_appbar_scrim_height_trigger_medium = 0x7f0700bb;
    public static int m3_appbar_size_compact = 0x7f0700bc;
    public static int m3_appbar_size_large = 0x7f0700bd;
    public static int m3_appbar_size_large_with_subtitle = 0x7f0700be;
    public static int m3_appbar_size_medium = 0x7f0700bf;
    public static int m3_appbar_size_medium_with_subtitle = 0x7f0700c0;
    /**
     * The seven m3_back_progress_ fields, 0xc1 through 0xc7, come before m3_badge_ because "back"
     * and "badg" differ at 'c' against 'd'. Within them, bottom_ precedes main_, which precedes
     * side_.
     */
    public static int m3_back_progress_bottom_container_max_scale_x_distance = 0x7f0700c1;
    public static int m3_back_progress_bottom_container_max_scale_y_distance = 0x7f0700c2;
    public static int m3_back_progress_main_container_max_translation_y = 0x7f0700c3;
    public static int m3_back_progress_main_container_min_edge_gap = 0x7f0700c4;
    public static int m3_back_progress_side_container_max_scale_x_distance_grow = 0x7f0700c5;
    public static int m3_back_progress_side_container_max_scale_x_distance_shrink = 0x7f0700c6;
    public static int m3_back_progress_side_container_max_scale_y_distance = 0x7f0700c7;
    /**
     * The nine m3_badge_ fields take 0xc8 through 0xd0. The four plain names come first, then the
     * five with_text_ names, because "with_text" sorts after "horizontal", "offset", "size" and
     * "vertical".
     */
    public static int m3_badge_horizontal_offset = 0x7f0700c8;
    public static int m3_badge_offset = 0x7f0700c9;
    public static int m3_badge_size = 0x7f0700ca;
    public static int m3_badge_vertical_offset = 0x7f0700cb;
    public static int m3_badge_with_text_horizontal_offset = 0x7f0700cc;
    public static int m3_badge_with_text_offset = 0x7f0700cd;
    public static int m3_badge_with_text_size = 0x7f0700ce;
    public static int m3_badge_with_text_vertical_offset = 0x7f0700cf;
    public static int m3_badge_with_text_vertical_padding = 0x7f0700d0;
    /**
     * m3_bottom_nav_ (0xd1 to 0xd7) and m3_bottom_sheet_ (0xd8 to 0xda) come before
     * m3_bottomappbar_ (0xdb to 0xe0). The underscore, code 95, sorts before the lowercase letter
     * a, code 97.
     */
    public static int m3_bottom_nav_item_active_indicator_height = 0x7f0700d1;
    public static int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f0700d2;
    public static int m3_bottom_nav_item_active_indicator_width = 0x7f0700d3;
    public static int m3_bottom_nav_item_expanded_active_indicator_height = 0x7f0700d4;
    public static int m3_bottom_nav_item_padding_bottom = 0x7f0700d5;
    public static int m3_bottom_nav_item_padding_top = 0x7f0700d6;
    public static int m3_bottom_nav_min_height = 0x7f0700d7;
    public static int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f0700d8;
    public static int m3_bottom_sheet_elevation = 0x7f0700d9;
    public static int m3_bottom_sheet_modal_elevation = 0x7f0700da;
    /**
     * The six m3_bottomappbar_ fields end at 0x7f0700e0. The next field,
     * m3_btn_dialog_btn_min_width, continues directly at 0xe1, because "bt" sorts after "bo".
     */
    public static int m3_bottomappbar_fab_cradle_margin = 0x7f0700db;
    public static int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0700dc;
    public static int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f0700dd;
    public static int m3_bottomappbar_fab_end_margin = 0x7f0700de;
    public static int m3_bottomappbar_height = 0x7f0700df;
    public static int m3_bottomappbar_horizontal_padding = 0x7f0700e0;
    /**
     * The 25 m3_btn_ fields cover 0x7f0700e1 through 0x7f0700f9. Within them, the plain padding
     * fields (0xef to 0xf2) are ordered bottom, left, right, top alphabetically, not by position
     * on screen.
     */
    public static int m3_btn_dialog_btn_min_width = 0x7f0700e1;
    public static int m3_btn_dialog_btn_spacing = 0x7f0700e2;
    public static int m3_btn_disabled_elevation = 0x7f0700e3;
    public static int m3_btn_disabled_translation_z = 0x7f0700e4;
    public static int m3_btn_elevated_translation_z_hovered = 0x7f0700e5;
    public static int m3_btn_elevation = 0x7f0700e6;
    public static int m3_btn_icon_btn_padding_left = 0x7f0700e7;
    public static int m3_btn_icon_btn_padding_right = 0x7f0700e8;
    public static int m3_btn_icon_only_default_padding = 0x7f0700e9;
    public static int m3_btn_icon_only_default_size = 0x7f0700ea;
    public static int m3_btn_icon_only_icon_padding = 0x7f0700eb;
    public static int m3_btn_icon_only_min_width = 0x7f0700ec;
    public static int m3_btn_inset = 0x7f0700ed;
    public static int m3_btn_max_width = 0x7f0700ee;
    public static int m3_btn_padding_bottom = 0x7f0700ef;
    public static int m3_btn_padding_left = 0x7f0700f0;
    public static int m3_btn_padding_right = 0x7f0700f1;
    public static int m3_btn_padding_top = 0x7f0700f2;
    public static int m3_btn_stroke_size = 0x7f0700f3;
    public static int m3_btn_text_btn_icon_padding_left = 0x7f0700f4;
    public static int m3_btn_text_btn_icon_padding_right = 0x7f0700f5;
    public static int m3_btn_text_btn_padding_left = 0x7f0700f6;
    public static int m3_btn_text_btn_padding_right = 0x7f0700f7;
    public static int m3_btn_translation_z_base = 0x7f0700f8;
    public static int m3_btn_translation_z_hovered = 0x7f0700f9;
    /**
     * The nine m3_card_ fields take 0xfa through 0x102. The elevated_ names fall between dragged_z
     * and the plain elevation, because "elevated" and "elevation" diverge at 'e' against 'i'.
     */
    public static int m3_card_disabled_z = 0x7f0700fa;
    public static int m3_card_dragged_z = 0x7f0700fb;
    public static int m3_card_elevated_disabled_z = 0x7f0700fc;
    public static int m3_card_elevated_dragged_z = 0x7f0700fd;
    public static int m3_card_elevated_elevation = 0x7f0700fe;
    public static int m3_card_elevated_hovered_z = 0x7f0700ff;
    public static int m3_card_elevation = 0x7f070100;
    public static int m3_card_hovered_z = 0x7f070101;
    public static int m3_card_stroke_width = 0x7f070102;
    /**
     * The six m3_carousel_ fields fill 0x103 through 0x108. small_item_size_max precedes
     * small_item_size_min because 'a' sorts before 'i'.
     */
    public static int m3_carousel_debug_keyline_width = 0x7f070103;
    public static int m3_carousel_extra_small_item_size = 0x7f070104;
    public static int m3_carousel_gone_size = 0x7f070105;
    public static int m3_carousel_small_item_default_corner_size = 0x7f070106;
    public static int m3_carousel_small_item_size_max = 0x7f070107;
    public static int m3_carousel_small_item_size_min = 0x7f070108;
    /**
     * The seven m3_chip_ fields take 0x109 through 0x10f, directly before the m3_comp_ block,
     * because "chip" sorts before "comp".
     */
    public static int m3_chip_checked_hovered_translation_z = 0x7f070109;
    public static int m3_chip_corner_size = 0x7f07010a;
    public static int m3_chip_disabled_translation_z = 0x7f07010b;
    public static int m3_chip_dragged_translation_z = 0x7f07010c;
    public static int m3_chip_elevated_elevation = 0x7f07010d;
    public static int m3_chip_hovered_translation_z = 0x7f07010e;
    public static int m3_chip_icon_size = 0x7f07010f;
    /**
     * Starts the m3_comp_ block of 350 consecutive values, 0x7f070110 through 0x7f07026d. The
     * value is 0x7f070110 plus the position among m3_comp_ names. The seven app_bar_ entries use
     * 0x110 through 0x116.
     */
    public static int m3_comp_app_bar_container_elevation = 0x7f070110;
    public static int m3_comp_app_bar_large_container_height = 0x7f070111;
    public static int m3_comp_app_bar_large_flexible_container_height = 0x7f070112;
    public static int m3_comp_app_bar_medium_container_height = 0x7f070113;
    public static int m3_comp_app_bar_medium_flexible_container_height = 0x7f070114;
    public static int m3_comp_app_bar_on_scroll_container_elevation = 0x7f070115;
    public static int m3_comp_app_bar_small_container_height = 0x7f070116;
    /**
     * The five assist_chip_ fields take 0x117 through 0x11b. They are followed by two badge_
     * fields at 0x11c and 0x11d and two bottom_app_bar_ fields at 0x11e and 0x11f.
     */
    public static int m3_comp_assist_chip_container_height = 0x7f070117;
    public static int m3_comp_assist_chip_elevated_container_elevation = 0x7f070118;
    public static int m3_comp_assist_chip_flat_container_elevation = 0x7f070119;
    public static int m3_comp_assist_chip_flat_outline_width = 0x7f07011a;
    public static int m3_comp_assist_chip_with_icon_icon_size = 0x7f07011b;
    public static int m3_comp_badge_large_size = 0x7f07011c;
    public static int m3_comp_badge_size = 0x7f07011d;
    public static int m3_comp_bottom_app_bar_container_elevation = 0x7f07011e;
    public static int m3_comp_bottom_app_bar_container_height = 0x7f07011f;
    /**
     * The 38 m3_comp_button_ fields run from 0x120 to 0x145. The size words sort as large, medium,
     * small, xlarge, xsmall, not by physical size. Other names interleave, so the start of each
     * size is not evenly spaced. Large starts at 0x126, medium at 0x12b (+5), small at 0x133 (+8,
     * after three outlined_ opacities), and xlarge at 0x13c (+9, after text_ and tonal_). Xsmall
     * starts at 0x141 (+5).
     */
    public static int m3_comp_button_elevated_container_elevation = 0x7f070120;
    public static int m3_comp_button_elevated_disabled_container_elevation = 0x7f070121;
    public static int m3_comp_button_filled_container_elevation = 0x7f070122;
    public static int m3_comp_button_filled_disabled_container_elevation = 0x7f070123;
    public static int m3_comp_button_group_connected_small_between_space = 0x7f070124;
    public static int m3_comp_button_group_standard_small_between_space = 0x7f070125;
    /**
     * Each of the five button sizes has the same five suffixes in the same order:
     * icon_label_space, icon_size, leading_space, outlined_outline_width and trailing_space.
     * Within a size, the suffix at index i sits at that size's start plus i. For example,
     * small_trailing_space is 0x133 + 4 = 0x137.
     */
    public static int m3_comp_button_large_icon_label_space = 0x7f070126;
    public static int m3_comp_button_large_icon_size = 0x7f070127;
    public static int m3_comp_button_large_leading_space = 0x7f070128;
    public static int m3_comp_button_large_outlined_outline_width = 0x7f070129;
    public static int m3_comp_button_large_trailing_space = 0x7f07012a;
    public static int m3_comp_button_medium_icon_label_space = 0x7f07012b;
    public static int m3_comp_button_medium_icon_size = 0x7f07012c;
    public static int m3_comp_button_medium_leading_space = 0x7f07012d;
    public static int m3_comp_button_medium_outlined_outline_width = 0x7f07012e;
    public static int m3_comp_button_medium_trailing_space = 0x7f07012f;
    public static int m3_comp_button_outlined_focused_state_layer_opacity = 0x7f070130;
    public static int m3_comp_button_outlined_hovered_state_layer_opacity = 0x7f070131;
    public static int m3_comp_button_outlined_pressed_state_layer_opacity = 0x7f070132;
    public static int m3_comp_button_small_icon_label_space = 0x7f070133;
    public static int m3_comp_button_small_icon_size = 0x7f070134;
    public static int m3_comp_button_small_leading_space = 0x7f070135;
    public static int m3_comp_button_small_outlined_outline_width = 0x7f070136;
    public static int m3_comp_button_small_trailing_space = 0x7f070137;
    public static int m3_comp_button_text_focused_state_layer_opacity = 0x7f070138;
    public static int m3_comp_button_text_hovered_state_layer_opacity = 0x7f070139;
    public static int m3_comp_button_text_pressed_state_layer_opacity = 0x7f07013a;
    public static int m3_comp_button_tonal_container_elevation = 0x7f07013b;
    public static int m3_comp_button_xlarge_icon_label_space = 0x7f07013c;
    public static int m3_comp_button_xlarge_icon_size = 0x7f07013d;
    public static int m3_comp_button_xlarge_leading_space = 0x7f07013e;
    public static int m3_comp_button_xlarge_outlined_outline_width = 0x7f07013f;
    public static int m3_comp_button_xlarge_trailing_space = 0x7f070140;
    public static int m3_comp_button_xsmall_icon_label_space = 0x7f070141;
    public static int m3_comp_button_xsmall_icon_size = 0x7f070142;
    public static int m3_comp_button_xsmall_leading_space = 0x7f070143;
    public static int m3_comp_button_xsmall_outlined_outline_width = 0x7f070144;
    public static int m3_comp_button_xsmall_trailing_space = 0x7f070145;
    /**
     * A single checkbox_ field at 0x146, followed by three date_picker_ fields at 0x147 through
     * 0x149. divider_thickness comes next at 0x14a, because "date" sorts before "divi".
     */
    public static int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f070146;
    public static int m3_comp_date_picker_modal_date_today_container_outline_width = 0x7f070147;
    public static int m3_comp_date_picker_modal_header_container_height = 0x7f070148;
    public static int m3_comp_date_picker_modal_range_selection_header_container_height = 0x7f070149;
    public static int m3_comp_divider_thickness = 0x7f07014a;
    /**
     * The two elevated_card_ fields take 0x14b and 0x14c. After them the extended_fab_ fields
     * begin at 0x14d.
     */
    public static int m3_comp_elevated_card_container_elevation = 0x7f07014b;
    public static int m3_comp_elevated_card_icon_size = 0x7f07014c;
    /**
     * The 22 m3_comp_extended_fab_ fields fill 0x14d through 0x162. Large (0x14d) and medium
     * (0x152) each hold five entries. Then seven primary_container_ entries (0x157 to 0x15d) come
     * before small (0x15e), because "primary" sorts between "medium" and "small".
     */
    public static int m3_comp_extended_fab_large_container_height = 0x7f07014d;
    public static int m3_comp_extended_fab_large_icon_label_space = 0x7f07014e;
    public static int m3_comp_extended_fab_large_icon_size = 0x7f07014f;
    public static int m3_comp_extended_fab_large_leading_space = 0x7f070150;
    public static int m3_comp_extended_fab_large_trailing_space = 0x7f070151;
    public static int m3_comp_extended_fab_medium_container_height = 0x7f070152;
    public static int m3_comp_extended_fab_medium_icon_label_space = 0x7f070153;
    public static int m3_comp_extended_fab_medium_icon_size = 0x7f070154;
    public static int m3_comp_extended_fab_medium_leading_space = 0x7f070155;
    public static int m3_comp_extended_fab_medium_trailing_space = 0x7f070156;
    public static int m3_comp_extended_fab_primary_container_container_elevation = 0x7f070157;
    public static int m3_comp_extended_fab_primary_container_focused_container_elevation = 0x7f070158;
    public static int m3_comp_extended_fab_primary_container_focused_state_layer_opacity = 0x7f070159;
    public static int m3_comp_extended_fab_primary_container_hovered_container_elevation = 0x7f07015a;
    public static int m3_comp_extended_fab_primary_container_hovered_state_layer_opacity = 0x7f07015b;
    public static int m3_comp_extended_fab_primary_container_pressed_container_elevation = 0x7f07015c;
    public static int m3_comp_extended_fab_primary_container_pressed_state_layer_opacity = 0x7f07015d;
    public static int m3_comp_extended_fab_small_container_height = 0x7f07015e;
    public static int m3_comp_extended_fab_small_icon_label_space = 0x7f07015f;
    public static int m3_comp_extended_fab_small_icon_size = 0x7f070160;
    public static int m3_comp_extended_fab_small_leading_space = 0x7f070161;
    public static int m3_comp_extended_fab_small_trailing_space = 0x7f070162;
    /**
     * The fifteen m3_comp_fab_ fields take 0x163 through 0x171. The unsized container_height and
     * icon_size come first, then large and medium pairs, seven primary_container_ entries, and a
     * small pair at 0x170 and 0x171.
     */
    public static int m3_comp_fab_container_height = 0x7f070163;
    public static int m3_comp_fab_icon_size = 0x7f070164;
    public static int m3_comp_fab_large_container_height = 0x7f070165;
    public static int m3_comp_fab_large_icon_size = 0x7f070166;
    public static int m3_comp_fab_medium_container_height = 0x7f070167;
    public static int m3_comp_fab_medium_icon_size = 0x7f070168;
    public static int m3_comp_fab_primary_container_container_elevation = 0x7f070169;
    public static int m3_comp_fab_primary_container_focused_container_elevation = 0x7f07016a;
    public static int m3_comp_fab_primary_container_focused_state_layer_opacity = 0x7f07016b;
    public static int m3_comp_fab_primary_container_hovered_container_elevation = 0x7f07016c;
    public static int m3_comp_fab_primary_container_hovered_state_layer_opacity = 0x7f07016d;
    public static int m3_comp_fab_primary_container_pressed_container_elevation = 0x7f07016e;
    public static int m3_comp_fab_primary_container_pressed_state_layer_opacity = 0x7f07016f;
    public static int m3_comp_fab_small_container_height = 0x7f070170;
    public static int m3_comp_fab_small_icon_size = 0x7f070171;
    /**
     * The eight filled_ fields (0x172 to 0x179) precede the five filter_chip_ fields (0x17a to
     * 0x17e), because "fill" and "filt" diverge at 'l' against 't'.
     */
    public static int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f070172;
    public static int m3_comp_filled_card_container_elevation = 0x7f070173;
    public static int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f070174;
    public static int m3_comp_filled_card_focus_state_layer_opacity = 0x7f070175;
    public static int m3_comp_filled_card_hover_state_layer_opacity = 0x7f070176;
    public static int m3_comp_filled_card_icon_size = 0x7f070177;
    public static int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f070178;
    public static int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f070179;
    public static int m3_comp_filter_chip_container_height = 0x7f07017a;
    public static int m3_comp_filter_chip_elevated_container_elevation = 0x7f07017b;
    public static int m3_comp_filter_chip_flat_container_elevation = 0x7f07017c;
    public static int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f07017d;
    public static int m3_comp_filter_chip_with_icon_icon_size = 0x7f07017e;
    /**
     * The 40 icon_button_ fields are the one sized group here with an even stride. Each size has
     * eight suffixes, so a size's start is 0x17f plus 8 times its alphabetical index (large 0,
     * medium 1, small 2, xlarge 3, xsmall 4). Example: xlarge starts at 0x17f + 24 = 0x197. Its
     * icon_size, third in the suffix order, is 0x199.
     */
    public static int m3_comp_icon_button_large_default_leading_space = 0x7f07017f;
    public static int m3_comp_icon_button_large_default_trailing_space = 0x7f070180;
    public static int m3_comp_icon_button_large_icon_size = 0x7f070181;
    public static int m3_comp_icon_button_large_narrow_leading_space = 0x7f070182;
    public static int m3_comp_icon_button_large_narrow_trailing_space = 0x7f070183;
    public static int m3_comp_icon_button_large_outlined_outline_width = 0x7f070184;
    public static int m3_comp_icon_button_large_wide_leading_space = 0x7f070185;
    public static int m3_comp_icon_button_large_wide_trailing_space = 0x7f070186;
    public static int m3_comp_icon_button_medium_default_leading_space = 0x7f070187;
    public static int m3_comp_icon_button_medium_default_trailing_space = 0x7f070188;
    public static int m3_comp_icon_button_medium_icon_size = 0x7f070189;
    public static int m3_comp_icon_button_medium_narrow_leading_space = 0x7f07018a;
    public static int m3_comp_icon_button_medium_narrow_trailing_space = 0x7f07018b;
    public static int m3_comp_icon_button_medium_outlined_outline_width = 0x7f07018c;
    public static int m3_comp_icon_button_medium_wide_leading_space = 0x7f07018d;
    public static int m3_comp_icon_button_medium_wide_trailing_space = 0x7f07018e;
    public static int m3_comp_icon_button_small_default_leading_space = 0x7f07018f;
    public static int m3_comp_icon_button_small_default_trailing_space = 0x7f070190;
    public static int m3_comp_icon_button_small_icon_size = 0x7f070191;
    public static int m3_comp_icon_button_small_narrow_leading_space = 0x7f070192;
    public static int m3_comp_icon_button_small_narrow_trailing_space = 0x7f070193;
    public static int m3_comp_icon_button_small_outlined_outline_width = 0x7f070194;
    public static int m3_comp_icon_button_small_wide_leading_space = 0x7f070195;
    public static int m3_comp_icon_button_small_wide_trailing_space = 0x7f070196;
    public static int m3_comp_icon_button_xlarge_default_leading_space = 0x7f070197;
    public static int m3_comp_icon_button_xlarge_default_trailing_space = 0x7f070198;
    public static int m3_comp_icon_button_xlarge_icon_size = 0x7f070199;
    public static int m3_comp_icon_button_xlarge_narrow_leading_space = 0x7f07019a;
    public static int m3_comp_icon_button_xlarge_narrow_trailing_space = 0x7f07019b;
    public static int m3_comp_icon_button_xlarge_outlined_outline_width = 0x7f07019c;
    public static int m3_comp_icon_button_xlarge_wide_leading_space = 0x7f07019d;
    public static int m3_comp_icon_button_xlarge_wide_trailing_space = 0x7f07019e;
    /**
     * Last size of the icon_button_ group. Its eight values run from 0x19f to 0x1a6. The suffix
     * order repeats: default leading and trailing, icon_size, narrow leading and trailing,
     * outlined_outline_width, then wide leading and trailing.
     */
    public static int m3_comp_icon_button_xsmall_default_leading_space = 0x7f07019f;
    public static int m3_comp_icon_button_xsmall_default_trailing_space = 0x7f0701a0;
    public static int m3_comp_icon_button_xsmall_icon_size = 0x7f0701a1;
    public static int m3_comp_icon_button_xsmall_narrow_leading_space = 0x7f0701a2;
    public static int m3_comp_icon_button_xsmall_narrow_trailing_space = 0x7f0701a3;
    public static int m3_comp_icon_button_xsmall_outlined_outline_width = 0x7f0701a4;
    public static int m3_comp_icon_button_xsmall_wide_leading_space = 0x7f0701a5;
    public static int m3_comp_icon_button_xsmall_wide_trailing_space = 0x7f0701a6;
    /**
     * The five input_chip_ fields take 0x1a7 through 0x1ab. Two loading_indicator_ fields follow
     * at 0x1ac and 0x1ad, with container_height before container_width. menu_container_elevation
     * sits at 0x1ae.
     */
    public static int m3_comp_input_chip_container_elevation = 0x7f0701a7;
    public static int m3_comp_input_chip_container_height = 0x7f0701a8;
    public static int m3_comp_input_chip_unselected_outline_width = 0x7f0701a9;
    public static int m3_comp_input_chip_with_avatar_avatar_size = 0x7f0701aa;
    public static int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f0701ab;
    public static int m3_comp_loading_indicator_container_height = 0x7f0701ac;
    public static int m3_comp_loading_indicator_container_width = 0x7f0701ad;
    public static int m3_comp_menu_container_elevation = 0x7f0701ae;
    /**
     * The eight nav_bar_ fields occupy 0x1af through 0x1b6. Inside item_, horizontal_ comes before
     * icon_size, which comes before vertical_, because 'h' precedes 'i' precedes 'v'.
     */
    public static int m3_comp_nav_bar_container_elevation = 0x7f0701af;
    public static int m3_comp_nav_bar_container_height = 0x7f0701b0;
    public static int m3_comp_nav_bar_item_active_indicator_icon_label_space = 0x7f0701b1;
    public static int m3_comp_nav_bar_item_horizontal_active_indicator_height = 0x7f0701b2;
    public static int m3_comp_nav_bar_item_icon_size = 0x7f0701b3;
    public static int m3_comp_nav_bar_item_vertical_active_indicator_height = 0x7f0701b4;
    public static int m3_comp_nav_bar_item_vertical_active_indicator_width = 0x7f0701b5;
    public static int m3_comp_nav_bar_item_vertical_container_between_space = 0x7f0701b6;
    /**
     * The 24 nav_rail_ fields cover 0x1b7 through 0x1ce. Seven collapsed_ and expanded_ entries
     * come first, then seventeen item_ entries starting at 0x1be. Within expanded_,
     * container_width_maximum precedes _minimum because 'a' sorts before 'i'.
     */
    public static int m3_comp_nav_rail_collapsed_container_elevation = 0x7f0701b7;
    public static int m3_comp_nav_rail_collapsed_container_width = 0x7f0701b8;
    public static int m3_comp_nav_rail_collapsed_item_vertical_space = 0x7f0701b9;
    public static int m3_comp_nav_rail_collapsed_narrow_container_width = 0x7f0701ba;
    public static int m3_comp_nav_rail_collapsed_top_space = 0x7f0701bb;
    public static int m3_comp_nav_rail_expanded_container_width_maximum = 0x7f0701bc;
    public static int m3_comp_nav_rail_expanded_container_width_minimum = 0x7f0701bd;
    public static int m3_comp_nav_rail_item_active_focused_state_layer_opacity = 0x7f0701be;
    public static int m3_comp_nav_rail_item_active_hovered_state_layer_opacity = 0x7f0701bf;
    public static int m3_comp_nav_rail_item_active_pressed_state_layer_opacity = 0x7f0701c0;
    public static int m3_comp_nav_rail_item_container_height = 0x7f0701c1;
    public static int m3_comp_nav_rail_item_container_vertical_space = 0x7f0701c2;
    public static int m3_comp_nav_rail_item_header_space_minimum = 0x7f0701c3;
    public static int m3_comp_nav_rail_item_horizontal_active_indicator_height = 0x7f0701c4;
    public static int m3_comp_nav_rail_item_horizontal_full_width_leading_space = 0x7f0701c5;
    public static int m3_comp_nav_rail_item_horizontal_full_width_trailing_space = 0x7f0701c6;
    public static int m3_comp_nav_rail_item_horizontal_icon_label_space = 0x7f0701c7;
    public static int m3_comp_nav_rail_item_icon_size = 0x7f0701c8;
    public static int m3_comp_nav_rail_item_short_container_height = 0x7f0701c9;
    public static int m3_comp_nav_rail_item_vertical_active_indicator_height = 0x7f0701ca;
    public static int m3_comp_nav_rail_item_vertical_active_indicator_width = 0x7f0701cb;
    public static int m3_comp_nav_rail_item_vertical_icon_label_space = 0x7f0701cc;
    public static int m3_comp_nav_rail_item_vertical_leading_space = 0x7f0701cd;
    public static int m3_comp_nav_rail_item_vertical_trailing_space = 0x7f0701ce;
    /**
     * The seven navigation_drawer_ fields (0x1cf to 0x1d5) come after nav_rail_. "nav_" and "navi"
     * diverge at the underscore, code 95, which sorts before 'i', code 105.
     */
    public static int m3_comp_navigation_drawer_container_width = 0x7f0701cf;
    public static int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f0701d0;
    public static int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f0701d1;
    public static int m3_comp_navigation_drawer_icon_size = 0x7f0701d2;
    public static int m3_comp_navigation_drawer_modal_container_elevation = 0x7f0701d3;
    public static int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f0701d4;
    public static int m3_comp_navigation_drawer_standard_container_elevation = 0x7f0701d5;
    /**
     * The ten outlined_ fields take 0x1d6 through 0x1df. There is one autocomplete entry, four
     * card_ entries, then five text_field_ entries, and in that last set focus_outline_width
     * precedes the plain outline_width.
     */
    public static int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f0701d6;
    public static int m3_comp_outlined_card_container_elevation = 0x7f0701d7;
    public static int m3_comp_outlined_card_disabled_outline_opacity = 0x7f0701d8;
    public static int m3_comp_outlined_card_icon_size = 0x7f0701d9;
    public static int m3_comp_outlined_card_outline_width = 0x7f0701da;
    public static int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f0701db;
    public static int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f0701dc;
    public static int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f0701dd;
    public static int m3_comp_outlined_text_field_focus_outline_width = 0x7f0701de;
    public static int m3_comp_outlined_text_field_outline_width = 0x7f0701df;
    /**
     * The eight primary_navigation_tab_ fields fill 0x1e0 through 0x1e7. active_indicator_height
     * lands at 0x1e2, between the active hover and pressed opacities, because "indicator" sorts
     * between "hover" and "pressed".
     */
    public static int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 0x7f0701e0;
    public static int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = 0x7f0701e1;
    public static int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f0701e2;
    public static int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = 0x7f0701e3;
    public static int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = 0x7f0701e4;
    public static int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = 0x7f0701e5;
    public static int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = 0x7f0701e6;
    public static int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f0701e7;
    /**
     * The twelve progress_indicator_ fields cover 0x1e8 through 0x1f3. The six circular_ entries
     * come before the six linear_ ones, and the linear indeterminate_ wavelength falls between the
     * plain linear wave entries and stop_indicator_size.
     */
    public static int m3_comp_progress_indicator_circular_active_indicator_wave_amplitude = 0x7f0701e8;
    public static int m3_comp_progress_indicator_circular_active_indicator_wave_wavelength = 0x7f0701e9;
    public static int m3_comp_progress_indicator_circular_size = 0x7f0701ea;
    public static int m3_comp_progress_indicator_circular_track_active_indicator_space = 0x7f0701eb;
    public static int m3_comp_progress_indicator_circular_track_thickness = 0x7f0701ec;
    public static int m3_comp_progress_indicator_circular_with_wave_size = 0x7f0701ed;
    public static int m3_comp_progress_indicator_linear_active_indicator_wave_amplitude = 0x7f0701ee;
    public static int m3_comp_progress_indicator_linear_active_indicator_wave_wavelength = 0x7f0701ef;
    public static int m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength = 0x7f0701f0;
    public static int m3_comp_progress_indicator_linear_stop_indicator_size = 0x7f0701f1;
    public static int m3_comp_progress_indicator_linear_track_active_indicator_space = 0x7f0701f2;
    public static int m3_comp_progress_indicator_linear_track_thickness = 0x7f0701f3;
    /**
     * The eight radio_button_ fields take 0x1f4 through 0x1fb. disabled_ comes first, then
     * selected_ and unselected_, each set with focus, hover and pressed in that order.
     */
    public static int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f0701f4;
    public static int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f0701f5;
    public static int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f0701f6;
    public static int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f0701f7;
    public static int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f0701f8;
    public static int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f0701f9;
    public static int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f0701fa;
    public static int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f0701fb;
    /**
     * scrim_container_opacity at 0x1fc directly precedes search_bar_, because "scr" sorts before
     * "sea". The five search_bar_ fields take 0x1fd through 0x201, and the three search_view_
     * fields take 0x202 through 0x204.
     */
    public static int m3_comp_scrim_container_opacity = 0x7f0701fc;
    public static int m3_comp_search_bar_avatar_size = 0x7f0701fd;
    public static int m3_comp_search_bar_container_elevation = 0x7f0701fe;
    public static int m3_comp_search_bar_container_height = 0x7f0701ff;
    public static int m3_comp_search_bar_hover_state_layer_opacity = 0x7f070200;
    public static int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f070201;
    public static int m3_comp_search_view_container_elevation = 0x7f070202;
    public static int m3_comp_search_view_docked_header_container_height = 0x7f070203;
    public static int m3_comp_search_view_full_screen_header_container_height = 0x7f070204;
    /**
     * The four secondary_navigation_tab_ fields fill 0x205 through 0x208. The seven sheet_ fields
     * take 0x209 through 0x20f, with bottom_docked_ before side_docked_.
     */
    public static int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f070205;
    public static int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f070206;
    public static int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f070207;
    public static int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f070208;
    public static int m3_comp_sheet_bottom_docked_drag_handle_height = 0x7f070209;
    public static int m3_comp_sheet_bottom_docked_drag_handle_width = 0x7f07020a;
    public static int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f07020b;
    public static int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f07020c;
    public static int m3_comp_sheet_side_docked_container_width = 0x7f07020d;
    public static int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f07020e;
    public static int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f07020f;
    /**
     * The 29 slider_ fields span 0x210 to 0x22c. The sized sets differ in length. Large (0x219)
     * and medium (0x21d) have four entries, small (0x221) has three with no icon_size, xlarge
     * (0x226) has four and xsmall (0x22a) has three. stop_indicator_size (0x224) and
     * value_indicator (0x225) sit between small and xlarge.
     */
    public static int m3_comp_slider_active_handle_height = 0x7f070210;
    public static int m3_comp_slider_active_handle_leading_space = 0x7f070211;
    public static int m3_comp_slider_active_handle_width = 0x7f070212;
    public static int m3_comp_slider_active_stop_indicator_container_opacity = 0x7f070213;
    public static int m3_comp_slider_disabled_active_track_opacity = 0x7f070214;
    public static int m3_comp_slider_disabled_handle_opacity = 0x7f070215;
    public static int m3_comp_slider_disabled_inactive_track_opacity = 0x7f070216;
    public static int m3_comp_slider_inactive_stop_indicator_container_opacity = 0x7f070217;
    public static int m3_comp_slider_inactive_track_height = 0x7f070218;
    public static int m3_comp_slider_large_active_handle_height = 0x7f070219;
    public static int m3_comp_slider_large_active_track_height = 0x7f07021a;
    public static int m3_comp_slider_large_active_track_shape_leading = 0x7f07021b;
    public static int m3_comp_slider_large_icon_size = 0x7f07021c;
    public static int m3_comp_slider_medium_active_handle_height = 0x7f07021d;
    public static int m3_comp_slider_medium_active_track_height = 0x7f07021e;
    public static int m3_comp_slider_medium_active_track_shape_leading = 0x7f07021f;
    public static int m3_comp_slider_medium_icon_size = 0x7f070220;
    public static int m3_comp_slider_small_active_handle_height = 0x7f070221;
    public static int m3_comp_slider_small_active_track_height = 0x7f070222;
    public static int m3_comp_slider_small_active_track_shape_leading = 0x7f070223;
    public static int m3_comp_slider_stop_indicator_size = 0x7f070224;
    public static int m3_comp_slider_value_indicator_active_bottom_space = 0x7f070225;
    public static int m3_comp_slider_xlarge_active_handle_height = 0x7f070226;
    public static int m3_comp_slider_xlarge_active_track_height = 0x7f070227;
    public static int m3_comp_slider_xlarge_active_track_shape_leading = 0x7f070228;
    public static int m3_comp_slider_xlarge_icon_size = 0x7f070229;
    public static int m3_comp_slider_xsmall_active_handle_height = 0x7f07022a;
    public static int m3_comp_slider_xsmall_active_track_height = 0x7f07022b;
    public static int m3_comp_slider_xsmall_active_track_shape_leading = 0x7f07022c;
    public static int m3_comp_snackbar_container_elevation = 0x7f07022d;
    /**
     * The 25 split_button_ fields use an even stride of five. A size starts at 0x22e plus 5 times
     * its alphabetical index, so small, index 2, starts at 0x238. Its trailing_button_icon_size,
     * third suffix, is 0x23a.
     */
    public static int m3_comp_split_button_large_leading_button_leading_space = 0x7f07022e;
    public static int m3_comp_split_button_large_leading_button_trailing_space = 0x7f07022f;
    public static int m3_comp_split_button_large_trailing_button_icon_size = 0x7f070230;
    public static int m3_comp_split_button_large_trailing_button_leading_space = 0x7f070231;
    public static int m3_comp_split_button_large_trailing_button_trailing_space = 0x7f070232;
    public static int m3_comp_split_button_medium_leading_button_leading_space = 0x7f070233;
    public static int m3_comp_split_button_medium_leading_button_trailing_space = 0x7f070234;
    public static int m3_comp_split_button_medium_trailing_button_icon_size = 0x7f070235;
    public static int m3_comp_split_button_medium_trailing_button_leading_space = 0x7f070236;
    public static int m3_comp_split_button_medium_trailing_button_trailing_space = 0x7f070237;
    public static int m3_comp_split_button_small_leading_button_leading_space = 0x7f070238;
    public static int m3_comp_split_button_small_leading_button_trailing_space = 0x7f070239;
    public static int m3_comp_split_button_small_trailing_button_icon_size = 0x7f07023a;
    public static int m3_comp_split_button_small_trailing_button_leading_space = 0x7f07023b;
    public static int m3_comp_split_button_small_trailing_button_trailing_space = 0x7f07023c;
    public static int m3_comp_split_button_xlarge_leading_button_leading_space = 0x7f07023d;
    public static int m3_comp_split_button_xlarge_leading_button_trailing_space = 0x7f07023e;
    public static int m3_comp_split_button_xlarge_trailing_button_icon_size = 0x7f07023f;
    public static int m3_comp_split_button_xlarge_trailing_button_leading_space = 0x7f070240;
    public static int m3_comp_split_button_xlarge_trailing_button_trailing_space = 0x7f070241;
    public static int m3_comp_split_button_xsmall_leading_button_leading_space = 0x7f070242;
    public static int m3_comp_split_button_xsmall_leading_button_trailing_space = 0x7f070243;
    public static int m3_comp_split_button_xsmall_trailing_button_icon_size = 0x7f070244;
    public static int m3_comp_split_button_xsmall_trailing_button_leading_space = 0x7f070245;
    public static int m3_comp_split_button_xsmall_trailing_button_trailing_space = 0x7f070246;
    /**
     * The five suggestion_chip_ fields take 0x247 through 0x24b. The 13 switch_ fields follow at
     * 0x24c through 0x258, where track_height and track_width sit between the selected_ and
     * unselected_ opacities.
     */
    public static int m3_comp_suggestion_chip_container_height = 0x7f070247;
    public static int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f070248;
    public static int m3_comp_suggestion_chip_flat_container_elevation = 0x7f070249;
    public static int m3_comp_suggestion_chip_flat_outline_width = 0x7f07024a;
    public static int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f07024b;
    public static int m3_comp_switch_disabled_selected_handle_opacity = 0x7f07024c;
    public static int m3_comp_switch_disabled_selected_icon_opacity = 0x7f07024d;
    public static int m3_comp_switch_disabled_track_opacity = 0x7f07024e;
    public static int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f07024f;
    public static int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f070250;
    public static int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f070251;
    public static int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f070252;
    public static int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f070253;
    public static int m3_comp_switch_track_height = 0x7f070254;
    public static int m3_comp_switch_track_width = 0x7f070255;
    public static int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f070256;
    public static int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f070257;
    public static int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f070258;
    /**
     * time_input_ at 0x259 precedes time_picker_, because "input" sorts before "picker". The eight
     * time_picker_ fields take 0x25a through 0x261, with period_selector_ before time_selector_.
     */
    public static int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f070259;
    public static int m3_comp_time_picker_container_elevation = 0x7f07025a;
    public static int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f07025b;
    public static int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f07025c;
    public static int m3_comp_time_picker_period_selector_outline_width = 0x7f07025d;
    public static int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 0x7f07025e;
    public static int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f07025f;
    public static int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f070260;
    public static int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 0x7f070261;
    /**
     * The twelve toolbar_ fields close the m3_comp_ block at 0x26d. docked_ comes first, then
     * floating_ and standard_, with vibrant_ last.
     */
    public static int m3_comp_toolbar_docked_container_height = 0x7f070262;
    public static int m3_comp_toolbar_docked_container_leading_space = 0x7f070263;
    public static int m3_comp_toolbar_docked_container_trailing_space = 0x7f070264;
    public static int m3_comp_toolbar_floating_container_elevation = 0x7f070265;
    public static int m3_comp_toolbar_floating_container_leading_space = 0x7f070266;
    public static int m3_comp_toolbar_floating_container_trailing_space = 0x7f070267;
    public static int m3_comp_toolbar_floating_horizontal_container_height = 0x7f070268;
    public static int m3_comp_toolbar_floating_vertical_container_width = 0x7f070269;
    public static int m3_comp_toolbar_standard_disabled_icon_opacity = 0x7f07026a;
    public static int m3_comp_toolbar_standard_disabled_label_text_opacity = 0x7f07026b;
    public static int m3_comp_toolbar_vibrant_disabled_icon_opacity = 0x7f07026c;
    public static int m3_comp_toolbar_vibrant_disabled_label_text_opacity = 0x7f07026d;
    /**
     * Resumes the m3_ names that sort after "comp". datepicker_elevation is 0x26e and
     * divider_heavy_thickness is 0x26f. Then twelve extended_fab_ fields run from 0x270 through
     * 0x27b.
     */
    public static int m3_datepicker_elevation = 0x7f07026e;
    public static int m3_divider_heavy_thickness = 0x7f07026f;
    public static int m3_extended_fab_bottom_padding = 0x7f070270;
    public static int m3_extended_fab_disabled_elevation = 0x7f070271;
    public static int m3_extended_fab_disabled_translation_z = 0x7f070272;
    public static int m3_extended_fab_end_padding = 0x7f070273;
    public static int m3_extended_fab_icon_padding = 0x7f070274;
    public static int m3_extended_fab_min_height = 0x7f070275;
    public static int m3_extended_fab_start_padding = 0x7f070276;
    public static int m3_extended_fab_top_padding = 0x7f070277;
    public static int m3_extended_fab_translation_z_base = 0x7f070278;
    public static int m3_extended_fab_translation_z_focused = 0x7f070279;
    public static int m3_extended_fab_translation_z_hovered = 0x7f07027a;
    public static int m3_extended_fab_translation_z_pressed = 0x7f07027b;
    /**
     * The eight m3_fab_ fields fill 0x27c through 0x283. The four translation_z_ entries at the
     * end are ordered base, focused, hovered, pressed, so pressed is always base plus three,
     * 0x283.
     */
    public static int m3_fab_border_width = 0x7f07027c;
    public static int m3_fab_corner_size = 0x7f07027d;
    public static int m3_fab_disabled_elevation = 0x7f07027e;
    public static int m3_fab_disabled_translation_z = 0x7f07027f;
    public static int m3_fab_translation_z_base = 0x7f070280;
    public static int m3_fab_translation_z_focused = 0x7f070281;
    public static int m3_fab_translation_z_hovered = 0x7f070282;
    public static int m3_fab_translation_z_pressed = 0x7f070283;
    /**
     * The two floatingtoolbar_ fields (0x284, 0x285) come before large_fab_ (0x286, 0x287), which
     * comes before large_text (0x288), because "fab" sorts before "tex". The two
     * loading_indicator_ fields follow at 0x289 and 0x28a.
     */
    public static int m3_floatingtoolbar_min_height = 0x7f070284;
    public static int m3_floatingtoolbar_min_width = 0x7f070285;
    public static int m3_large_fab_max_image_size = 0x7f070286;
    public static int m3_large_fab_size = 0x7f070287;
    public static int m3_large_text_vertical_offset_adjustment = 0x7f070288;
    public static int m3_loading_indicator_container_size = 0x7f070289;
    public static int m3_loading_indicator_shape_size = 0x7f07028a;
    /**
     * menu_elevation (0x28b) and multiline_hint (0x28c) come before nav_badge (0x28d). These last
     * two differ at the second letter, 'u' against 'a', which puts "multiline" after "menu" and
     * "nav" after both.
     */
    public static int m3_menu_elevation = 0x7f07028b;
    public static int m3_multiline_hint_filled_text_extra_space = 0x7f07028c;
    public static int m3_nav_badge_with_text_vertical_offset = 0x7f07028d;
    /**
     * The 38 m3_navigation_ fields run from 0x28e to 0x2b3. The navigation_rail_ stretch inside
     * them spans 0x29e to 0x2b0, nineteen fields. There, padding_bottom precedes
     * padding_bottom_with_large_font by the prefix rule, and the same holds for padding_top at
     * 0x2ac and 0x2ad.
     */
    public static int m3_navigation_content_horizontal_margin = 0x7f07028e;
    public static int m3_navigation_divider_bottom_margin = 0x7f07028f;
    public static int m3_navigation_divider_top_margin = 0x7f070290;
    public static int m3_navigation_drawer_layout_corner_size = 0x7f070291;
    public static int m3_navigation_item_active_indicator_label_padding = 0x7f070292;
    public static int m3_navigation_item_expanded_active_indicator_height_default = 0x7f070293;
    public static int m3_navigation_item_horizontal_padding = 0x7f070294;
    public static int m3_navigation_item_icon_padding = 0x7f070295;
    public static int m3_navigation_item_leading_trailing_space = 0x7f070296;
    public static int m3_navigation_item_shape_inset_bottom = 0x7f070297;
    public static int m3_navigation_item_shape_inset_end = 0x7f070298;
    public static int m3_navigation_item_shape_inset_start = 0x7f070299;
    public static int m3_navigation_item_shape_inset_top = 0x7f07029a;
    public static int m3_navigation_item_vertical_padding = 0x7f07029b;
    public static int m3_navigation_menu_divider_horizontal_padding = 0x7f07029c;
    public static int m3_navigation_menu_headline_horizontal_padding = 0x7f07029d;
    public static int m3_navigation_rail_default_width = 0x7f07029e;
    public static int m3_navigation_rail_elevation = 0x7f07029f;
    public static int m3_navigation_rail_expanded_active_indicator_height = 0x7f0702a0;
    public static int m3_navigation_rail_expanded_item_spacing = 0x7f0702a1;
    public static int m3_navigation_rail_expanded_leading_trailing_space = 0x7f0702a2;
    public static int m3_navigation_rail_icon_label_horizontal_padding = 0x7f0702a3;
    public static int m3_navigation_rail_icon_label_padding = 0x7f0702a4;
    public static int m3_navigation_rail_icon_size = 0x7f0702a5;
    public static int m3_navigation_rail_item_active_indicator_height = 0x7f0702a6;
    public static int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f0702a7;
    public static int m3_navigation_rail_item_active_indicator_width = 0x7f0702a8;
    public static int m3_navigation_rail_item_min_height = 0x7f0702a9;
    public static int m3_navigation_rail_item_padding_bottom = 0x7f0702aa;
    public static int m3_navigation_rail_item_padding_bottom_with_large_font = 0x7f0702ab;
    public static int m3_navigation_rail_item_padding_top = 0x7f0702ac;
    public static int m3_navigation_rail_item_padding_top_with_large_font = 0x7f0702ad;
    public static int m3_navigation_rail_label_padding_horizontal = 0x7f0702ae;
    public static int m3_navigation_rail_max_expanded_width = 0x7f0702af;
    public static int m3_navigation_rail_min_expanded_width = 0x7f0702b0;
    public static int m3_navigation_subheader_horizontal_padding = 0x7f0702b1;
    public static int m3_navigation_subheader_top_margin = 0x7f0702b2;
    public static int m3_navigation_subheader_vertical_padding = 0x7f0702b3;
    /**
     * The five ripple_ fields take 0x2b4 through 0x2b8. selectable_pressed_alpha comes last,
     * because 's' follows 'd', 'f', 'h' and 'p'.
     */
    public static int m3_ripple_default_alpha = 0x7f0702b4;
    public static int m3_ripple_focused_alpha = 0x7f0702b5;
    public static int m3_ripple_hovered_alpha = 0x7f0702b6;
    public static int m3_ripple_pressed_alpha = 0x7f0702b7;
    public static int m3_ripple_selectable_pressed_alpha = 0x7f0702b8;
    /**
     * The eight searchbar_ fields (0x2b9 to 0x2c0) come before the three searchview_ fields (0x2c1
     * to 0x2c3). Both follow ripple_, because "sea" sorts after "rip".
     */
    public static int m3_searchbar_elevation = 0x7f0702b9;
    public static int m3_searchbar_height = 0x7f0702ba;
    public static int m3_searchbar_margin_horizontal = 0x7f0702bb;
    public static int m3_searchbar_margin_vertical = 0x7f0702bc;
    public static int m3_searchbar_outlined_stroke_width = 0x7f0702bd;
    public static int m3_searchbar_padding_start = 0x7f0702be;
    public static int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f0702bf;
    public static int m3_searchbar_text_size = 0x7f0702c0;
    public static int m3_searchview_divider_size = 0x7f0702c1;
    public static int m3_searchview_elevation = 0x7f0702c2;
    public static int m3_searchview_height = 0x7f0702c3;
    /**
     * The four side_sheet_ fields take 0x2c4 through 0x2c7. Two simple_item_ alphas follow at
     * 0x2c8 and 0x2c9, two slider_ fields at 0x2ca and 0x2cb, two small_fab_ at 0x2cc and 0x2cd,
     * and two snackbar_ at 0x2ce and 0x2cf.
     */
    public static int m3_side_sheet_margin_detached = 0x7f0702c4;
    public static int m3_side_sheet_modal_elevation = 0x7f0702c5;
    public static int m3_side_sheet_standard_elevation = 0x7f0702c6;
    public static int m3_side_sheet_width = 0x7f0702c7;
    public static int m3_simple_item_color_hovered_alpha = 0x7f0702c8;
    public static int m3_simple_item_color_selected_alpha = 0x7f0702c9;
    public static int m3_slider_thumb_elevation = 0x7f0702ca;
    public static int m3_slider_track_icon_padding = 0x7f0702cb;
    public static int m3_small_fab_max_image_size = 0x7f0702cc;
    public static int m3_small_fab_size = 0x7f0702cd;
    public static int m3_snackbar_action_text_color_alpha = 0x7f0702ce;
    public static int m3_snackbar_margin = 0x7f0702cf;
    /**
     * The six elevation levels are consecutive, so level n has value 0x7f0702d0 plus n. For
     * example, level4 is 0x7f0702d4. That arithmetic stays true only while no name sorts between
     * them.
     */
    public static int m3_sys_elevation_level0 = 0x7f0702d0;
    public static int m3_sys_elevation_level1 = 0x7f0702d1;
    public static int m3_sys_elevation_level2 = 0x7f0702d2;
    public static int m3_sys_elevation_level3 = 0x7f0702d3;
    public static int m3_sys_elevation_level4 = 0x7f0702d4;
    public static int m3_sys_elevation_level5 = 0x7f0702d5;
    /**
     * The 36 easing fields form nine curves of four fields each, ordered x1, x2, y1, y2, because
     * "x2" sorts before "y1". Curve k, counted alphabetically from zero, starts at 0x2d6 + 4k.
     * Example: standard_decelerate is k = 8, so its x1 is 0x2d6 + 32 = 0x2f6.
     */
    public static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f0702d6;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f0702d7;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f0702d8;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f0702d9;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f0702da;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f0702db;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f0702dc;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f0702dd;
    /**
     * legacy_accelerate precedes the plain legacy_control names, which precede legacy_decelerate,
     * because after "legacy_" the letters a, c, d decide the order. The bare legacy curve
     * therefore starts at 0x2e2, between its two variants.
     */
    public static int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f0702de;
    public static int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f0702df;
    public static int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f0702e0;
    public static int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f0702e1;
    public static int m3_sys_motion_easing_legacy_control_x1 = 0x7f0702e2;
    public static int m3_sys_motion_easing_legacy_control_x2 = 0x7f0702e3;
    public static int m3_sys_motion_easing_legacy_control_y1 = 0x7f0702e4;
    public static int m3_sys_motion_easing_legacy_control_y2 = 0x7f0702e5;
    public static int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f0702e6;
    public static int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f0702e7;
    public static int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f0702e8;
    public static int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f0702e9;
    public static int m3_sys_motion_easing_linear_control_x1 = 0x7f0702ea;
    public static int m3_sys_motion_easing_linear_control_x2 = 0x7f0702eb;
    public static int m3_sys_motion_easing_linear_control_y1 = 0x7f0702ec;
    public static int m3_sys_motion_easing_linear_control_y2 = 0x7f0702ed;
    public static int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f0702ee;
    public static int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f0702ef;
    public static int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f0702f0;
    public static int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f0702f1;
    public static int m3_sys_motion_easing_standard_control_x1 = 0x7f0702f2;
    public static int m3_sys_motion_easing_standard_control_x2 = 0x7f0702f3;
    public static int m3_sys_motion_easing_standard_control_y1 = 0x7f0702f4;
    public static int m3_sys_motion_easing_standard_control_y2 = 0x7f0702f5;
    public static int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f0702f6;
    public static int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f0702f7;
    public static int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f0702f8;
    public static int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f0702f9;
    /**
     * The twelve spring fields follow one formula: 0x2fa plus 4 times the speed (default 0, fast
     * 1, slow 2), plus 2 times the kind (effects 0, spatial 1), plus 1 for stiffness instead of
     * damping. Example: fast spatial stiffness is 0x2fa + 4 + 2 + 1 = 0x301.
     */
    public static int m3_sys_motion_standard_spring_default_effects_damping = 0x7f0702fa;
    public static int m3_sys_motion_standard_spring_default_effects_stiffness = 0x7f0702fb;
    public static int m3_sys_motion_standard_spring_default_spatial_damping = 0x7f0702fc;
    public static int m3_sys_motion_standard_spring_default_spatial_stiffness = 0x7f0702fd;
    public static int m3_sys_motion_standard_spring_fast_effects_damping = 0x7f0702fe;
    public static int m3_sys_motion_standard_spring_fast_effects_stiffness = 0x7f0702ff;
    public static int m3_sys_motion_standard_spring_fast_spatial_damping = 0x7f070300;
    public static int m3_sys_motion_standard_spring_fast_spatial_stiffness = 0x7f070301;
    public static int m3_sys_motion_standard_spring_slow_effects_damping = 0x7f070302;
    public static int m3_sys_motion_standard_spring_slow_effects_stiffness = 0x7f070303;
    public static int m3_sys_motion_standard_spring_slow_spatial_damping = 0x7f070304;
    public static int m3_sys_motion_standard_spring_slow_spatial_stiffness = 0x7f070305;
    /**
     * The nine corner values are sorted by name, not by size. So none sits at 0x30d between medium
     * (0x30c) and small (0x30e), and extra_extra_large (0x306) leads because "extra_" followed by
     * 'e' sorts before "extra_" followed by 'l'.
     */
    public static int m3_sys_shape_corner_value_extra_extra_large = 0x7f070306;
    public static int m3_sys_shape_corner_value_extra_large = 0x7f070307;
    public static int m3_sys_shape_corner_value_extra_large_increased = 0x7f070308;
    public static int m3_sys_shape_corner_value_extra_small = 0x7f070309;
    public static int m3_sys_shape_corner_value_large = 0x7f07030a;
    public static int m3_sys_shape_corner_value_large_increased = 0x7f07030b;
    public static int m3_sys_shape_corner_value_medium = 0x7f07030c;
    public static int m3_sys_shape_corner_value_none = 0x7f07030d;
    public static int m3_sys_shape_corner_value_small = 0x7f07030e;
    /**
     * The four state_layer opacities take 0x30f through 0x312, ordered dragged, focus, hover,
     * pressed.
     */
    public static int m3_sys_state_dragged_state_layer_opacity = 0x7f07030f;
    public static int m3_sys_state_focus_state_layer_opacity = 0x7f070310;
    public static int m3_sys_state_hover_state_layer_opacity = 0x7f070311;
    public static int m3_sys_state_pressed_state_layer_opacity = 0x7f070312;
    public static int m3_timepicker_display_stroke_width = 0x7f070313;
    public static int m3_timepicker_window_elevation = 0x7f070314;
    /**
     * Last m3_ field at 0x7f070315. The material_ run resumes at 0x7f07031a, leaving four values,
     * 0x316 through 0x319, unassigned here.
     */
    public static int m3_toolbar_text_size_title = 0x7f070315;
    /**
     * Starts the 38 material_ fields, consecutive from 0x7f07031a through 0x7f07033f. The fourteen
     * clock_ entries take 0x31b through 0x328, and clock_size comes after the period_toggle_ names
     * because 's' follows 'p'.
     */
    public static int material_bottom_sheet_max_width = 0x7f07031a;
    public static int material_clock_display_height = 0x7f07031b;
    public static int material_clock_display_padding = 0x7f07031c;
    public static int material_clock_display_width = 0x7f07031d;
    public static int material_clock_face_margin_bottom = 0x7f07031e;
    public static int material_clock_face_margin_top = 0x7f07031f;
    public static int material_clock_hand_center_dot_radius = 0x7f070320;
    public static int material_clock_hand_padding = 0x7f070321;
    public static int material_clock_hand_stroke_width = 0x7f070322;
    public static int material_clock_number_text_size = 0x7f070323;
    public static int material_clock_period_toggle_height = 0x7f070324;
    public static int material_clock_period_toggle_horizontal_gap = 0x7f070325;
    public static int material_clock_period_toggle_vertical_gap = 0x7f070326;
    public static int material_clock_period_toggle_width = 0x7f070327;
    public static int material_clock_size = 0x7f070328;
    /**
     * Two cursor_ fields (0x329, 0x32a) and divider_thickness (0x32b) precede four emphasis_
     * fields (0x32c to 0x32f). There, disabled precedes disabled_background by the prefix rule.
     */
    public static int material_cursor_inset = 0x7f070329;
    public static int material_cursor_width = 0x7f07032a;
    public static int material_divider_thickness = 0x7f07032b;
    public static int material_emphasis_disabled = 0x7f07032c;
    public static int material_emphasis_disabled_background = 0x7f07032d;
    public static int material_emphasis_high_type = 0x7f07032e;
    public static int material_emphasis_medium = 0x7f07032f;
    /**
     * The font-tagged names keep their digits in sort order: "1_3" precedes "2_0" because '1'
     * sorts before '2'. The filled_edittext_ pair for 1_3 is 0x330 and 0x331, and the pair for 2_0
     * is 0x332 and 0x333.
     */
    public static int material_filled_edittext_font_1_3_padding_bottom = 0x7f070330;
    public static int material_filled_edittext_font_1_3_padding_top = 0x7f070331;
    public static int material_filled_edittext_font_2_0_padding_bottom = 0x7f070332;
    public static int material_filled_edittext_font_2_0_padding_top = 0x7f070333;
    public static int material_font_1_3_box_collapsed_padding_top = 0x7f070334;
    public static int material_font_2_0_box_collapsed_padding_top = 0x7f070335;
    public static int material_helper_text_default_padding_top = 0x7f070336;
    public static int material_helper_text_font_1_3_padding_horizontal = 0x7f070337;
    public static int material_helper_text_font_1_3_padding_top = 0x7f070338;
    public static int material_input_text_to_prefix_suffix_padding = 0x7f070339;
    /**
     * The four textinput_ widths take 0x33a through 0x33d. min_width precedes min_width_with_label
     * by the prefix rule. The two time_picker_ minimums follow at 0x33e and 0x33f, and after them
     * values 0x340 and 0x341 are unused.
     */
    public static int material_textinput_default_width = 0x7f07033a;
    public static int material_textinput_max_width = 0x7f07033b;
    public static int material_textinput_min_width = 0x7f07033c;
    public static int material_textinput_min_width_with_label = 0x7f07033d;
    public static int material_time_picker_minimum_screen_height = 0x7f07033e;
    public static int material_time_picker_minimum_screen_width = 0x7f07033f;
    /**
     * Starts the 197 mtrl_ fields, consecutive from 0x7f070342 to 0x7f070406, so a field's value
     * is 0x7f070342 plus its position among mtrl_ names. The five alert_dialog_ entries take 0x342
     * through 0x346, and the eight badge_ entries take 0x347 through 0x34e.
     */
    public static int mtrl_alert_dialog_background_inset_bottom = 0x7f070342;
    public static int mtrl_alert_dialog_background_inset_end = 0x7f070343;
    public static int mtrl_alert_dialog_background_inset_start = 0x7f070344;
    public static int mtrl_alert_dialog_background_inset_top = 0x7f070345;
    public static int mtrl_alert_dialog_picker_background_inset = 0x7f070346;
    public static int mtrl_badge_horizontal_edge_offset = 0x7f070347;
    public static int mtrl_badge_long_text_horizontal_padding = 0x7f070348;
    public static int mtrl_badge_size = 0x7f070349;
    public static int mtrl_badge_text_horizontal_edge_offset = 0x7f07034a;
    public static int mtrl_badge_text_size = 0x7f07034b;
    public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f07034c;
    public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f07034d;
    public static int mtrl_badge_with_text_size = 0x7f07034e;
    /**
     * This mixed-case name sorts before fab_bottom_margin. After the shared "fab", the capital O
     * (code 79) precedes the underscore (code 95), so it gets 0x34f and the five later
     * bottomappbar_ fields follow through 0x354.
     */
    public static int mtrl_bottomappbar_fabOffsetEndMode = 0x7f07034f;
    public static int mtrl_bottomappbar_fab_bottom_margin = 0x7f070350;
    public static int mtrl_bottomappbar_fab_cradle_margin = 0x7f070351;
    public static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070352;
    public static int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070353;
    public static int mtrl_bottomappbar_height = 0x7f070354;
    /**
     * The 24 mtrl_btn_ fields take 0x355 through 0x36c. btn_z comes last at 0x36c because "z"
     * sorts after "text_size", and the four *_z state names sit wherever their first word falls.
     */
    public static int mtrl_btn_corner_radius = 0x7f070355;
    public static int mtrl_btn_dialog_btn_min_width = 0x7f070356;
    public static int mtrl_btn_disabled_elevation = 0x7f070357;
    public static int mtrl_btn_disabled_z = 0x7f070358;
    public static int mtrl_btn_elevation = 0x7f070359;
    public static int mtrl_btn_focused_z = 0x7f07035a;
    public static int mtrl_btn_hovered_z = 0x7f07035b;
    public static int mtrl_btn_icon_btn_padding_left = 0x7f07035c;
    public static int mtrl_btn_icon_padding = 0x7f07035d;
    public static int mtrl_btn_inset = 0x7f07035e;
    public static int mtrl_btn_letter_spacing = 0x7f07035f;
    public static int mtrl_btn_max_width = 0x7f070360;
    public static int mtrl_btn_padding_bottom = 0x7f070361;
    public static int mtrl_btn_padding_left = 0x7f070362;
    public static int mtrl_btn_padding_right = 0x7f070363;
    public static int mtrl_btn_padding_top = 0x7f070364;
    public static int mtrl_btn_pressed_z = 0x7f070365;
    public static int mtrl_btn_snackbar_margin_horizontal = 0x7f070366;
    public static int mtrl_btn_stroke_size = 0x7f070367;
    public static int mtrl_btn_text_btn_icon_padding = 0x7f070368;
    public static int mtrl_btn_text_btn_padding_left = 0x7f070369;
    public static int mtrl_btn_text_btn_padding_right = 0x7f07036a;
    public static int mtrl_btn_text_size = 0x7f07036b;
    public static int mtrl_btn_z = 0x7f07036c;
    /**
     * The 41 mtrl_calendar_ fields run from 0x36d to 0x395. day_width (0x377) precedes
     * days_of_week_height (0x378), because after "day" the underscore sorts before 's'.
     */
    public static int mtrl_calendar_action_confirm_button_min_width = 0x7f07036d;
    public static int mtrl_calendar_action_height = 0x7f07036e;
    public static int mtrl_calendar_action_padding = 0x7f07036f;
    public static int mtrl_calendar_bottom_padding = 0x7f070370;
    public static int mtrl_calendar_content_padding = 0x7f070371;
    public static int mtrl_calendar_day_corner = 0x7f070372;
    public static int mtrl_calendar_day_height = 0x7f070373;
    public static int mtrl_calendar_day_horizontal_padding = 0x7f070374;
    public static int mtrl_calendar_day_today_stroke = 0x7f070375;
    public static int mtrl_calendar_day_vertical_padding = 0x7f070376;
    public static int mtrl_calendar_day_width = 0x7f070377;
    public static int mtrl_calendar_days_of_week_height = 0x7f070378;
    public static int mtrl_calendar_dialog_background_inset = 0x7f070379;
    public static int mtrl_calendar_header_content_padding = 0x7f07037a;
    public static int mtrl_calendar_header_content_padding_fullscreen = 0x7f07037b;
    public static int mtrl_calendar_header_divider_thickness = 0x7f07037c;
    public static int mtrl_calendar_header_height = 0x7f07037d;
    public static int mtrl_calendar_header_height_fullscreen = 0x7f07037e;
    public static int mtrl_calendar_header_selection_line_height = 0x7f07037f;
    public static int mtrl_calendar_header_text_padding = 0x7f070380;
    public static int mtrl_calendar_header_toggle_margin_bottom = 0x7f070381;
    public static int mtrl_calendar_header_toggle_margin_top = 0x7f070382;
    public static int mtrl_calendar_landscape_header_width = 0x7f070383;
    public static int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f070384;
    public static int mtrl_calendar_month_horizontal_padding = 0x7f070385;
    public static int mtrl_calendar_month_vertical_padding = 0x7f070386;
    public static int mtrl_calendar_navigation_bottom_padding = 0x7f070387;
    public static int mtrl_calendar_navigation_height = 0x7f070388;
    public static int mtrl_calendar_navigation_top_padding = 0x7f070389;
    public static int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f07038a;
    public static int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f07038b;
    public static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f07038c;
    public static int mtrl_calendar_selection_text_baseline_to_top = 0x7f07038d;
    public static int mtrl_calendar_text_input_padding_top = 0x7f07038e;
    public static int mtrl_calendar_title_baseline_to_top = 0x7f07038f;
    public static int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f070390;
    public static int mtrl_calendar_year_corner = 0x7f070391;
    public static int mtrl_calendar_year_height = 0x7f070392;
    public static int mtrl_calendar_year_horizontal_padding = 0x7f070393;
    public static int mtrl_calendar_year_vertical_padding = 0x7f070394;
    public static int mtrl_calendar_year_width = 0x7f070395;
    /**
     * The six mtrl_card_ fields take 0x396 through 0x39b. Two chip_ fields follow at 0x39c and
     * 0x39d, and three exposed_dropdown_menu_ fields at 0x39e to 0x3a0. "exposed" sorts before
     * "extended" because 'p' precedes 't'.
     */
    public static int mtrl_card_checked_icon_margin = 0x7f070396;
    public static int mtrl_card_checked_icon_size = 0x7f070397;
    public static int mtrl_card_corner_radius = 0x7f070398;
    public static int mtrl_card_dragged_z = 0x7f070399;
    public static int mtrl_card_elevation = 0x7f07039a;
    public static int mtrl_card_spacing = 0x7f07039b;
    public static int mtrl_chip_pressed_translation_z = 0x7f07039c;
    public static int mtrl_chip_text_size = 0x7f07039d;
    public static int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f07039e;
    public static int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f07039f;
    public static int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f0703a0;
    /**
     * The sixteen mtrl_extended_fab_ fields fill 0x3a1 through 0x3b0. end_padding precedes
     * end_padding_icon, and start_padding precedes start_padding_icon, by the prefix rule.
     */
    public static int mtrl_extended_fab_bottom_padding = 0x7f0703a1;
    public static int mtrl_extended_fab_disabled_elevation = 0x7f0703a2;
    public static int mtrl_extended_fab_disabled_translation_z = 0x7f0703a3;
    public static int mtrl_extended_fab_elevation = 0x7f0703a4;
    public static int mtrl_extended_fab_end_padding = 0x7f0703a5;
    public static int mtrl_extended_fab_end_padding_icon = 0x7f0703a6;
    public static int mtrl_extended_fab_icon_size = 0x7f0703a7;
    public static int mtrl_extended_fab_icon_text_spacing = 0x7f0703a8;
    public static int mtrl_extended_fab_min_height = 0x7f0703a9;
    public static int mtrl_extended_fab_min_width = 0x7f0703aa;
    public static int mtrl_extended_fab_start_padding = 0x7f0703ab;
    public static int mtrl_extended_fab_start_padding_icon = 0x7f0703ac;
    public static int mtrl_extended_fab_top_padding = 0x7f0703ad;
    public static int mtrl_extended_fab_translation_z_base = 0x7f0703ae;
    public static int mtrl_extended_fab_translation_z_hovered_focused = 0x7f0703af;
    public static int mtrl_extended_fab_translation_z_pressed = 0x7f0703b0;
    /**
     * The four mtrl_fab_ fields take 0x3b1 through 0x3b4. The high_ripple_ and low_ripple_ sets of
     * four follow, so each low_ value equals its high_ counterpart plus four. For example, low
     * pressed is 0x3b8 + 4 = 0x3bc.
     */
    public static int mtrl_fab_elevation = 0x7f0703b1;
    public static int mtrl_fab_min_touch_target = 0x7f0703b2;
    public static int mtrl_fab_translation_z_hovered_focused = 0x7f0703b3;
    public static int mtrl_fab_translation_z_pressed = 0x7f0703b4;
    public static int mtrl_high_ripple_default_alpha = 0x7f0703b5;
    public static int mtrl_high_ripple_focused_alpha = 0x7f0703b6;
    public static int mtrl_high_ripple_hovered_alpha = 0x7f0703b7;
    public static int mtrl_high_ripple_pressed_alpha = 0x7f0703b8;
    public static int mtrl_low_ripple_default_alpha = 0x7f0703b9;
    public static int mtrl_low_ripple_focused_alpha = 0x7f0703ba;
    public static int mtrl_low_ripple_hovered_alpha = 0x7f0703bb;
    public static int mtrl_low_ripple_pressed_alpha = 0x7f0703bc;
    /**
     * min_touch_target_size at 0x3bd sits between low_ripple and navigation, because "mi" sorts
     * after "lo" and before "na".
     */
    public static int mtrl_min_touch_target_size = 0x7f0703bd;
    /**
     * The seventeen mtrl_navigation_ fields cover 0x3be through 0x3ce. The navigation_rail_ names
     * start at 0x3c6, and compact_width precedes default_width because 'c' precedes 'd'.
     */
    public static int mtrl_navigation_bar_item_default_icon_size = 0x7f0703be;
    public static int mtrl_navigation_bar_item_default_margin = 0x7f0703bf;
    public static int mtrl_navigation_elevation = 0x7f0703c0;
    public static int mtrl_navigation_item_horizontal_padding = 0x7f0703c1;
    public static int mtrl_navigation_item_icon_padding = 0x7f0703c2;
    public static int mtrl_navigation_item_icon_size = 0x7f0703c3;
    public static int mtrl_navigation_item_shape_horizontal_margin = 0x7f0703c4;
    public static int mtrl_navigation_item_shape_vertical_margin = 0x7f0703c5;
    public static int mtrl_navigation_rail_active_text_size = 0x7f0703c6;
    public static int mtrl_navigation_rail_compact_width = 0x7f0703c7;
    public static int mtrl_navigation_rail_default_width = 0x7f0703c8;
    public static int mtrl_navigation_rail_elevation = 0x7f0703c9;
    public static int mtrl_navigation_rail_icon_margin = 0x7f0703ca;
    public static int mtrl_navigation_rail_icon_size = 0x7f0703cb;
    public static int mtrl_navigation_rail_margin = 0x7f0703cc;
    public static int mtrl_navigation_rail_text_bottom_margin = 0x7f0703cd;
    public static int mtrl_navigation_rail_text_size = 0x7f0703ce;
    /**
     * The twelve progress_circular_ fields span 0x3cf to 0x3da. The sized suffixes sort
     * extra_small, medium, small after each bare name. For example, inset is 0x3cf and its three
     * variants are 0x3d0 to 0x3d2.
     */
    public static int mtrl_progress_circular_inset = 0x7f0703cf;
    public static int mtrl_progress_circular_inset_extra_small = 0x7f0703d0;
    public static int mtrl_progress_circular_inset_medium = 0x7f0703d1;
    public static int mtrl_progress_circular_inset_small = 0x7f0703d2;
    public static int mtrl_progress_circular_radius = 0x7f0703d3;
    public static int mtrl_progress_circular_size = 0x7f0703d4;
    public static int mtrl_progress_circular_size_extra_small = 0x7f0703d5;
    public static int mtrl_progress_circular_size_medium = 0x7f0703d6;
    public static int mtrl_progress_circular_size_small = 0x7f0703d7;
    public static int mtrl_progress_circular_track_thickness_extra_small = 0x7f0703d8;
    public static int mtrl_progress_circular_track_thickness_medium = 0x7f0703d9;
    public static int mtrl_progress_circular_track_thickness_small = 0x7f0703da;
    /**
     * progress_indicator_ (0x3db) and progress_track_ (0x3dc) follow the circular_ set. Three
     * shape_corner_size_ fields take 0x3dd through 0x3df in large, medium, small order.
     */
    public static int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f0703db;
    public static int mtrl_progress_track_thickness = 0x7f0703dc;
    public static int mtrl_shape_corner_size_large_component = 0x7f0703dd;
    public static int mtrl_shape_corner_size_medium_component = 0x7f0703de;
    public static int mtrl_shape_corner_size_small_component = 0x7f0703df;
    /**
     * The eleven mtrl_slider_ fields fill 0x3e0 through 0x3ea. label_padding, label_radius and
     * label_square_side keep the p, r, s order, and widget_height ends the set.
     */
    public static int mtrl_slider_halo_radius = 0x7f0703e0;
    public static int mtrl_slider_label_padding = 0x7f0703e1;
    public static int mtrl_slider_label_radius = 0x7f0703e2;
    public static int mtrl_slider_label_square_side = 0x7f0703e3;
    public static int mtrl_slider_thumb_elevation = 0x7f0703e4;
    public static int mtrl_slider_thumb_radius = 0x7f0703e5;
    public static int mtrl_slider_tick_min_spacing = 0x7f0703e6;
    public static int mtrl_slider_tick_radius = 0x7f0703e7;
    public static int mtrl_slider_track_height = 0x7f0703e8;
    public static int mtrl_slider_track_side_padding = 0x7f0703e9;
    public static int mtrl_slider_widget_height = 0x7f0703ea;
    /**
     * The six mtrl_snackbar_ fields take 0x3eb through 0x3f0, and the six switch_ fields take
     * 0x3f1 through 0x3f6, with track_height before track_width.
     */
    public static int mtrl_snackbar_action_text_color_alpha = 0x7f0703eb;
    public static int mtrl_snackbar_background_corner_radius = 0x7f0703ec;
    public static int mtrl_snackbar_background_overlay_color_alpha = 0x7f0703ed;
    public static int mtrl_snackbar_margin = 0x7f0703ee;
    public static int mtrl_snackbar_message_margin_horizontal = 0x7f0703ef;
    public static int mtrl_snackbar_padding_horizontal = 0x7f0703f0;
    public static int mtrl_switch_text_padding = 0x7f0703f1;
    public static int mtrl_switch_thumb_elevation = 0x7f0703f2;
    public static int mtrl_switch_thumb_icon_size = 0x7f0703f3;
    public static int mtrl_switch_thumb_size = 0x7f0703f4;
    public static int mtrl_switch_track_height = 0x7f0703f5;
    public static int mtrl_switch_track_width = 0x7f0703f6;
    /**
     * The nine mtrl_textinput_ fields cover 0x3f7 through 0x3ff. box_stroke_width_default precedes
     * box_stroke_width_focused because 'd' precedes 'f'.
     */
    public static int mtrl_textinput_box_corner_radius_medium = 0x7f0703f7;
    public static int mtrl_textinput_box_corner_radius_small = 0x7f0703f8;
    public static int mtrl_textinput_box_label_cutout_padding = 0x7f0703f9;
    public static int mtrl_textinput_box_stroke_width_default = 0x7f0703fa;
    public static int mtrl_textinput_box_stroke_width_focused = 0x7f0703fb;
    public static int mtrl_textinput_counter_margin_start = 0x7f0703fc;
    public static int mtrl_textinput_end_icon_margin_start = 0x7f0703fd;
    public static int mtrl_textinput_outline_box_expanded_padding = 0x7f0703fe;
    public static int mtrl_textinput_start_icon_margin_end = 0x7f0703ff;
    public static int mtrl_toolbar_default_height = 0x7f070400;
    /**
     * The five mixed-case tooltip_ names follow toolbar_default_height (0x400), because "toolb"
     * sorts before "toolt". They take 0x401 through 0x405, with minHeight before minWidth because
     * capital H precedes capital W.
     */
    public static int mtrl_tooltip_arrowSize = 0x7f070401;
    public static int mtrl_tooltip_cornerSize = 0x7f070402;
    public static int mtrl_tooltip_minHeight = 0x7f070403;
    public static int mtrl_tooltip_minWidth = 0x7f070404;
    public static int mtrl_tooltip_padding = 0x7f070405;
    /**
     * Largest value in the table. The whole table spans 0x406 - 0x51 + 1 = 950 values. Of those,
     * 901 hold fields and 49 sit in the five gaps (10 + 13 + 20 + 4 + 2), and the two counts add
     * back to 950.
     */
    public static int mtrl_transition_shared_axis_slide_distance = 0x7f070406;
}
