package androidx.appcompat;

// The ids that this app's build gave to the AppCompat library's drawables, layouts and strings.
public final class R {
    /**
     * Every field here is a public static final int with a constant initializer, so each is a
     * compile-time constant that javac copies into every class that reads it. Changing a value here
     * does not reach callers that are already compiled until they are rebuilt too. The class holds
     * only these values, with no methods and no other state.
     */
    public static final class drawable {
        /**
         * The values are unique and mostly run one apart in the order they are declared, as with
         * 2131165190 here and 2131165191 on the next line. A duplicate would make two names look the
         * same wherever only the number is compared.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        public static final int abc_btn_check_material_anim = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
        public static final int abc_btn_colored_material = 2131165197;
        public static final int abc_btn_default_mtrl_shape = 2131165198;
        public static final int abc_btn_radio_material = 2131165199;
        public static final int abc_btn_radio_material_anim = 2131165200;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
        public static final int abc_cab_background_internal_bg = 2131165205;
        public static final int abc_cab_background_top_material = 2131165206;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
        public static final int abc_control_background_material = 2131165208;
        public static final int abc_dialog_material_background = 2131165209;
        public static final int abc_edit_text_material = 2131165210;
        public static final int abc_ic_ab_back_material = 2131165211;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
        public static final int abc_ic_clear_material = 2131165213;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
        public static final int abc_ic_go_search_api_material = 2131165215;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
        public static final int abc_ic_menu_overflow_material = 2131165218;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
        public static final int abc_ic_search_api_material = 2131165222;
        public static final int abc_ic_star_black_16dp = 2131165223;
        public static final int abc_ic_star_black_36dp = 2131165224;
        public static final int abc_ic_star_black_48dp = 2131165225;
        public static final int abc_ic_star_half_black_16dp = 2131165226;
        public static final int abc_ic_star_half_black_36dp = 2131165227;
        public static final int abc_ic_star_half_black_48dp = 2131165228;
        public static final int abc_ic_voice_search_api_material = 2131165229;
        public static final int abc_item_background_holo_dark = 2131165230;
        public static final int abc_item_background_holo_light = 2131165231;
        public static final int abc_list_divider_material = 2131165232;
        public static final int abc_list_divider_mtrl_alpha = 2131165233;
        public static final int abc_list_focused_holo = 2131165234;
        public static final int abc_list_longpressed_holo = 2131165235;
        public static final int abc_list_pressed_holo_dark = 2131165236;
        public static final int abc_list_pressed_holo_light = 2131165237;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
        public static final int abc_list_selector_background_transition_holo_light = 2131165239;
        public static final int abc_list_selector_disabled_holo_dark = 2131165240;
        public static final int abc_list_selector_disabled_holo_light = 2131165241;
        public static final int abc_list_selector_holo_dark = 2131165242;
        public static final int abc_list_selector_holo_light = 2131165243;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
        public static final int abc_popup_background_mtrl_mult = 2131165245;
        public static final int abc_ratingbar_indicator_material = 2131165246;
        public static final int abc_ratingbar_material = 2131165247;
        public static final int abc_ratingbar_small_material = 2131165248;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
        public static final int abc_seekbar_thumb_material = 2131165254;
        public static final int abc_seekbar_tick_mark_material = 2131165255;
        public static final int abc_seekbar_track_material = 2131165256;
        public static final int abc_spinner_mtrl_am_alpha = 2131165257;
        public static final int abc_spinner_textfield_background_material = 2131165258;
        public static final int abc_switch_thumb_material = 2131165259;
        public static final int abc_switch_track_mtrl_alpha = 2131165260;
        public static final int abc_tab_indicator_material = 2131165261;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
        public static final int abc_text_cursor_material = 2131165263;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
        public static final int abc_textfield_default_mtrl_alpha = 2131165271;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
        public static final int abc_textfield_search_material = 2131165274;
        public static final int abc_vector_test = 2131165275;
        /**
         * The numbering jumps from 2131165275 to 2131165281, so the five values in between have no
         * name in this class. Code must not assume every number between the lowest and highest
         * constant has a field.
         */
        public static final int btn_checkbox_checked_mtrl = 2131165281;
        public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165282;
        public static final int btn_checkbox_unchecked_mtrl = 2131165283;
        public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165284;
        public static final int btn_radio_off_mtrl = 2131165285;
        public static final int btn_radio_off_to_on_mtrl_animation = 2131165286;
        public static final int btn_radio_on_mtrl = 2131165287;
        public static final int btn_radio_on_to_off_mtrl_animation = 2131165288;
        /**
         * Another jump, from 2131165288 to 2131165359, leaves 70 values with no name here. A loop from
         * the lowest to the highest constant would meet many numbers that match no field.
         */
        public static final int notification_action_background = 2131165359;
        public static final int notification_bg = 2131165360;
        public static final int notification_bg_low = 2131165361;
        public static final int notification_bg_low_normal = 2131165362;
        public static final int notification_bg_low_pressed = 2131165363;
        public static final int notification_bg_normal = 2131165364;
        public static final int notification_bg_normal_pressed = 2131165365;
        public static final int notification_icon_background = 2131165366;
        public static final int notification_template_icon_bg = 2131165367;
        public static final int notification_template_icon_low_bg = 2131165368;
        public static final int notification_tile_bg = 2131165369;
        public static final int notify_panel_notification_icon_bg = 2131165370;
        /**
         * These last two values, 2131165376 and 2131165377, come after a further gap from 2131165370
         * and are the largest in the class.
         */
        public static final int tooltip_frame_dark = 2131165376;
        public static final int tooltip_frame_light = 2131165377;
    }

    /**
     * Unlike drawable and string, most fields here are blank finals assigned in the static
     * initializer, so they are not compile-time constants. Callers read them from this class at run
     * time, and the first such read triggers initialization of layout.
     */
    public static final class layout {
        public static final int abc_action_bar_title_item;
        public static final int abc_action_bar_up_container;
        public static final int abc_action_menu_item_layout;
        public static final int abc_action_menu_layout;
        public static final int abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material;
        public static final int abc_alert_dialog_title_material;
        public static final int abc_cascading_menu_item_layout;
        public static final int abc_dialog_title_material;
        public static final int abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio;
        public static final int abc_popup_menu_header_item_layout;
        public static final int abc_popup_menu_item_layout;
        public static final int abc_screen_content_include;
        public static final int abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view;
        public static final int abc_select_dialog_material;
        public static final int abc_tooltip;
        /**
         * A field with a direct initializer, like this one, is still a compile-time constant copied
         * into callers, so this class mixes both behaviours.
         */
        public static final int custom_dialog = 2131427361;
        public static final int notification_action = 2131427411;
        public static final int notification_action_tombstone = 2131427412;
        public static final int notification_template_custom_big = 2131427413;
        public static final int notification_template_icon_group = 2131427414;
        public static final int notification_template_part_chronometer = 2131427415;
        public static final int notification_template_part_time = 2131427416;
        public static final int select_dialog_item_material = 2131427418;
        public static final int select_dialog_multichoice_material = 2131427419;
        public static final int select_dialog_singlechoice_material = 2131427420;
        public static final int support_simple_spinner_dropdown_item;

        static {
            // Each blank final must be assigned exactly once in this block, or the class does not
            // compile. The values run one apart from 2131427328 to 2131427355.
            abc_action_bar_title_item = 2131427328;
            abc_action_bar_up_container = 2131427329;
            abc_action_menu_item_layout = 2131427330;
            abc_action_menu_layout = 2131427331;
            abc_action_mode_bar = 2131427332;
            abc_action_mode_close_item_material = 2131427333;
            abc_activity_chooser_view = 2131427334;
            abc_activity_chooser_view_list_item = 2131427335;
            abc_alert_dialog_button_bar_material = 2131427336;
            abc_alert_dialog_material = 2131427337;
            abc_alert_dialog_title_material = 2131427338;
            abc_cascading_menu_item_layout = 2131427339;
            abc_dialog_title_material = 2131427340;
            abc_expanded_menu_layout = 2131427341;
            abc_list_menu_item_checkbox = 2131427342;
            abc_list_menu_item_icon = 2131427343;
            abc_list_menu_item_layout = 2131427344;
            abc_list_menu_item_radio = 2131427345;
            abc_popup_menu_header_item_layout = 2131427346;
            abc_popup_menu_item_layout = 2131427347;
            abc_screen_content_include = 2131427348;
            abc_screen_simple = 2131427349;
            abc_screen_simple_overlay_action_mode = 2131427350;
            abc_screen_toolbar = 2131427351;
            abc_search_dropdown_item_icons_2line = 2131427352;
            abc_search_view = 2131427353;
            abc_select_dialog_material = 2131427354;
            abc_tooltip = 2131427355;
            // This value, 2131427421, sits one above select_dialog_singlechoice_material's 2131427420
            // rather than with the run assigned above.
            support_simple_spinner_dropdown_item = 2131427421;
        }
    }

    /**
     * This is a constant table like drawable, but the fields are not declared in numeric order, so nothing
     * may rely on field order matching value order.
     */
    public static final class string {
        /**
         * This field is declared first but holds 2131558497, which is above the run from 2131558400 to
         * 2131558426 below. It is one less than status_bar_notification_info_overflow's 2131558498.
         */
        public static final int search_menu_title = 2131558497;
        public static final int abc_action_bar_home_description = 2131558400;
        public static final int abc_action_bar_up_description = 2131558401;
        public static final int abc_action_menu_overflow_description = 2131558402;
        public static final int abc_action_mode_done = 2131558403;
        public static final int abc_activity_chooser_view_see_all = 2131558404;
        public static final int abc_activitychooserview_choose_application = 2131558405;
        public static final int abc_capital_off = 2131558406;
        public static final int abc_capital_on = 2131558407;
        public static final int abc_menu_alt_shortcut_label = 2131558408;
        public static final int abc_menu_ctrl_shortcut_label = 2131558409;
        public static final int abc_menu_delete_shortcut_label = 2131558410;
        public static final int abc_menu_enter_shortcut_label = 2131558411;
        public static final int abc_menu_function_shortcut_label = 2131558412;
        public static final int abc_menu_meta_shortcut_label = 2131558413;
        public static final int abc_menu_shift_shortcut_label = 2131558414;
        public static final int abc_menu_space_shortcut_label = 2131558415;
        public static final int abc_menu_sym_shortcut_label = 2131558416;
        public static final int abc_prepend_shortcut_label = 2131558417;
        public static final int abc_search_hint = 2131558418;
        public static final int abc_searchview_description_clear = 2131558419;
        public static final int abc_searchview_description_query = 2131558420;
        public static final int abc_searchview_description_search = 2131558421;
        public static final int abc_searchview_description_submit = 2131558422;
        public static final int abc_searchview_description_voice = 2131558423;
        public static final int abc_shareactionprovider_share_with = 2131558424;
        public static final int abc_shareactionprovider_share_with_application = 2131558425;
        public static final int abc_toolbar_collapse_description = 2131558426;
        public static final int status_bar_notification_info_overflow = 2131558498;
    }
}
