/*
 * Holds a fixed table of int values keyed by field name, one public static final int per name,
 * with no methods and no instance state. Most fields are compile-time constants set inline, so the
 * Java compiler copies their values into any class that reads them. Nine are blank finals that the
 * static initializer at the end assigns once, when the class is first initialized. Callers only
 * look values up by name, and nothing in the class changes a value after initialization.
 */
package app.resources.color;

/**
 * Class representing android 'color' resources.
 */
public final class ColorRes {
    /**
     * Light and dark variants come in pairs throughout the class, and in every such pair here the
     * light value is exactly one more than the dark one. For example, the light button is
     * 2131099707 and the dark button just below is 2131099706.
     */
    public static final int button_material_light = 2131099707;

    public static final int button_material_dark = 2131099706;

    public static final int bright_foreground_inverse_material_light = 2131099699;

    public static final int bright_foreground_inverse_material_dark = 2131099698;

    public static final int bright_foreground_disabled_material_light = 2131099697;

    public static final int bright_foreground_disabled_material_dark = 2131099696;

    public static final int bright_foreground_material_light = 2131099701;

    public static final int bright_foreground_material_dark = 2131099700;

    public static final int notification_action_color_filter = 2131099896;

    public static final int notification_icon_bg_color = 2131099897;

    public static final int ripple_material_light = 2131099918;

    public static final int ripple_material_dark = 2131099917;

    public static final int secondary_text_default_material_light = 2131099920;

    public static final int secondary_text_default_material_dark = 2131099919;

    public static final int primary_text_default_material_light = 2131099910;

    public static final int primary_text_default_material_dark = 2131099909;

    public static final int foreground_material_light = 2131099800;

    public static final int foreground_material_dark = 2131099799;

    public static final int secondary_text_disabled_material_light = 2131099922;

    public static final int secondary_text_disabled_material_dark = 2131099921;

    public static final int primary_text_disabled_material_light = 2131099912;

    public static final int primary_text_disabled_material_dark = 2131099911;

    public static final int error_color_material_light = 2131099796;

    public static final int error_color_material_dark = 2131099795;

    public static final int switch_thumb_normal_material_light = 2131099936;

    public static final int switch_thumb_normal_material_dark = 2131099935;

    public static final int switch_thumb_disabled_material_light = 2131099932;

    public static final int switch_thumb_disabled_material_dark = 2131099931;

    public static final int switch_thumb_material_light = 2131099934;

    public static final int switch_thumb_material_dark = 2131099933;

    public static final int highlighted_text_material_light = 2131099810;

    public static final int highlighted_text_material_dark = 2131099809;

    public static final int tooltip_background_light = 2131099945;

    /**
     * From here on, fields no longer follow a light/dark pairing or numeric order. For example,
     * this one is 2131099838 while the next field is 2131099832, so a field's position tells a
     * reader nothing about its value.
     */
    public static final int material_slider_inactive_track_color = 2131099838;

    public static final int material_on_surface_emphasis_medium = 2131099832;

    public static final int material_deep_teal_500 = 2131099816;

    public static final int material_grey_50 = 2131099819;

    public static final int mtrl_choice_chip_background_color = 2131099861;

    public static final int design_fab_shadow_mid_color = 2131099783;

    public static final int mtrl_navigation_item_icon_tint = 2131099873;

    public static final int mtrl_navigation_item_background_color = 2131099872;

    public static final int dim_foreground_disabled_material_dark = 2131099791;

    public static final int mtrl_tabs_ripple_color = 2131099884;

    public static final int mtrl_error = 2131099864;

    public static final int mtrl_outlined_stroke_color = 2131099877;

    public static final int material_on_background_emphasis_medium = 2131099826;

    public static final int material_on_surface_emphasis_high_type = 2131099831;

    public static final int material_slider_active_tick_marks_color = 2131099834;

    public static final int mtrl_chip_background_color = 2131099856;

    public static final int cardview_shadow_end_color = 2131099710;

    /**
     * The design_dark_default_color_ fields run consecutively in alphabetical order, from
     * background at 2131099755 to this surface entry at 2131099767, even though they are declared
     * scattered through the class.
     */
    public static final int design_dark_default_color_surface = 2131099767;

    public static final int abc_btn_colored_text_material = 2131099652;

    public static final int abc_hint_foreground_material_dark = 2131099656;

    public static final int radiobutton_themeable_attribute_color = 2131099914;

    public static final int abc_background_cache_hint_selector_material_dark = 2131099649;

    public static final int mtrl_textinput_focused_box_stroke_color = 2131099889;

    public static final int material_slider_active_track_color = 2131099835;

    public static final int abc_background_cache_hint_selector_material_light = 2131099650;

    public static final int material_blue_grey_800 = 2131099812;

    public static final int abc_secondary_text_material_dark = 2131099666;

    public static final int mtrl_navigation_item_text_color = 2131099874;

    public static final int material_grey_300 = 2131099818;

    public static final int abc_tint_spinner = 2131099672;

    public static final int design_default_color_surface = 2131099780;

    public static final int design_dark_default_color_primary_dark = 2131099763;

    public static final int material_grey_850 = 2131099822;

    public static final int design_dark_default_color_primary = 2131099762;

    public static final int mtrl_bottom_nav_colored_item_tint = 2131099840;

    public static final int background_material_light = 2131099681;

    public static final int design_dark_default_color_background = 2131099755;

    public static final int material_on_background_emphasis_high_type = 2131099825;

    public static final int design_default_color_on_background = 2131099770;

    public static final int abc_tint_edittext = 2131099670;

    public static final int abc_hint_foreground_material_light = 2131099657;

    public static final int mtrl_calendar_item_stroke_color = 2131099852;

    public static final int mtrl_tabs_icon_color_selector_colored = 2131099882;

    /**
     * Declared without a value, this blank final gets 2131099886 in the static block. The compiler
     * requires that block to assign it exactly once, so dropping or duplicating that assignment
     * stops the class from compiling.
     */
    public static final int mtrl_textinput_default_box_stroke_color;

    public static final int mtrl_scrim_color = 2131099879;

    public static final int cardview_light_background = 2131099709;

    public static final int material_on_primary_emphasis_medium = 2131099829;

    public static final int abc_primary_text_disable_only_material_dark = 2131099658;

    public static final int abc_tint_btn_checkable = 2131099668;

    public static final int abc_primary_text_disable_only_material_light = 2131099659;

    public static final int mtrl_fab_icon_text_color_selector = 2131099866;

    public static final int material_grey_100 = 2131099817;

    /**
     * This blank final is set to 2131099887 during class initialization. Like the other such
     * fields, it is not a constant variable, so callers read it from this class at run time
     * instead of copying it in, and it cannot be used as a switch case label or an annotation
     * element value.
     */
    public static final int mtrl_textinput_disabled_color;

    public static final int primary_material_light = 2131099907;

    public static final int primary_material_dark = 2131099906;

    public static final int primary_dark_material_light = 2131099905;

    public static final int primary_dark_material_dark = 2131099904;

    public static final int accent_material_light = 2131099675;

    public static final int accent_material_dark = 2131099674;

    public static final int background_floating_material_light = 2131099679;

    public static final int background_floating_material_dark = 2131099678;

    public static final int mtrl_tabs_icon_color_selector = 2131099881;

    public static final int mtrl_on_primary_text_btn_text_color_selector = 2131099875;

    public static final int background_material_dark = 2131099680;

    /**
     * The static block assigns this field 2131099787. The four design_fab_stroke_ fields take
     * 2131099785 through 2131099788, between design_fab_shadow_start_color at 2131099784 and
     * design_icon_tint at 2131099789.
     */
    public static final int design_fab_stroke_top_inner_color;

    public static final int abc_secondary_text_material_light = 2131099667;

    public static final int tooltip_background_dark = 2131099944;

    public static final int abc_tint_default = 2131099669;

    public static final int design_bottom_navigation_shadow_color = 2131099753;

    public static final int abc_primary_text_material_light = 2131099661;

    public static final int abc_search_url_text_normal = 2131099663;

    public static final int material_on_surface_disabled = 2131099830;

    public static final int abc_tint_switch_track = 2131099673;

    public static final int material_on_primary_disabled = 2131099827;

    public static final int abc_search_url_text = 2131099662;

    public static final int abc_search_url_text_selected = 2131099665;

    public static final int material_on_background_disabled = 2131099824;

    public static final int material_on_primary_emphasis_high_type = 2131099828;

    public static final int mtrl_bottom_nav_item_tint = 2131099842;

    public static final int material_on_surface_stroke = 2131099833;

    public static final int mtrl_textinput_filled_box_default_background_color = 2131099888;

    public static final int material_slider_thumb_color = 2131099839;

    /**
     * This field takes 2131099788, the highest of the four consecutive stroke values set in the
     * static block.
     */
    public static final int design_fab_stroke_top_outer_color;

    public static final int abc_primary_text_material_dark = 2131099660;

    public static final int abc_btn_colored_borderless_text_material = 2131099651;

    /**
     * The static block sets this field to 2131099786, one more than its end_inner partner below,
     * which gets 2131099785.
     */
    public static final int design_fab_stroke_end_outer_color;

    public static final int design_fab_stroke_end_inner_color;

    public static final int design_dark_default_color_error = 2131099756;

    public static final int design_box_stroke_color = 2131099754;

    public static final int design_fab_shadow_start_color = 2131099784;

    public static final int mtrl_bottom_nav_ripple_color = 2131099843;

    public static final int design_default_color_secondary_variant = 2131099779;

    public static final int abc_search_url_text_pressed = 2131099664;

    public static final int mtrl_card_view_ripple = 2131099855;

    public static final int mtrl_outlined_icon_tint = 2131099876;

    /**
     * The design_default_color_ fields also run consecutively in alphabetical order, from this
     * background entry at 2131099768 to surface at 2131099780, and design_error continues the
     * sequence at 2131099781.
     */
    public static final int design_default_color_background = 2131099768;

    public static final int material_blue_grey_900 = 2131099813;

    public static final int design_default_color_primary_dark = 2131099776;

    public static final int mtrl_indicator_text_color = 2131099871;

    public static final int abc_color_highlight_material = 2131099653;

    public static final int material_blue_grey_950 = 2131099814;

    public static final int mtrl_btn_text_color_disabled = 2131099849;

    public static final int design_dark_default_color_on_error = 2131099758;

    public static final int mtrl_fab_bg_color_selector = 2131099865;

    public static final int design_snackbar_background_color = 2131099790;

    public static final int cardview_dark_background = 2131099708;

    public static final int mtrl_fab_ripple_color = 2131099867;

    public static final int design_icon_tint = 2131099789;

    public static final int design_dark_default_color_secondary_variant = 2131099766;

    public static final int material_slider_halo_color = 2131099836;

    public static final int mtrl_btn_transparent_bg_color = 2131099851;

    public static final int checkbox_themeable_attribute_color = 2131099713;

    public static final int design_default_color_on_error = 2131099771;

    /**
     * design_error gets 2131099781 in the static block rather than here, one past
     * design_default_color_surface at 2131099780.
     */
    public static final int design_error;

    public static final int design_default_color_primary_variant = 2131099777;

    public static final int test_mtrl_calendar_day = 2131099937;

    public static final int mtrl_text_btn_text_color_selector = 2131099885;

    public static final int mtrl_choice_chip_text_color = 2131099863;

    public static final int design_fab_shadow_end_color = 2131099782;

    public static final int mtrl_btn_text_btn_bg_color_selector = 2131099847;

    public static final int abc_tint_seek_thumb = 2131099671;

    public static final int cardview_shadow_start_color = 2131099711;

    public static final int design_dark_default_color_on_background = 2131099757;

    public static final int design_dark_default_color_on_primary = 2131099759;

    public static final int design_dark_default_color_on_secondary = 2131099760;

    public static final int design_dark_default_color_on_surface = 2131099761;

    public static final int design_dark_default_color_primary_variant = 2131099764;

    public static final int design_dark_default_color_secondary = 2131099765;

    public static final int design_default_color_error = 2131099769;

    public static final int design_default_color_on_primary = 2131099772;

    public static final int design_default_color_on_secondary = 2131099773;

    public static final int design_default_color_on_surface = 2131099774;

    public static final int design_default_color_primary = 2131099775;

    public static final int design_default_color_secondary = 2131099778;

    public static final int dim_foreground_disabled_material_light = 2131099792;

    public static final int dim_foreground_material_dark = 2131099793;

    public static final int dim_foreground_material_light = 2131099794;

    public static final int material_deep_teal_200 = 2131099815;

    public static final int material_grey_600 = 2131099820;

    public static final int material_grey_800 = 2131099821;

    public static final int material_grey_900 = 2131099823;

    public static final int material_slider_inactive_tick_marks_color = 2131099837;

    public static final int mtrl_bottom_nav_colored_ripple_color = 2131099841;

    public static final int mtrl_btn_bg_color_selector = 2131099844;

    public static final int mtrl_btn_ripple_color = 2131099845;

    public static final int mtrl_btn_stroke_color_selector = 2131099846;

    public static final int mtrl_btn_text_btn_ripple_color = 2131099848;

    public static final int mtrl_btn_text_color_selector = 2131099850;

    public static final int mtrl_calendar_selected_range = 2131099853;

    public static final int mtrl_card_view_foreground = 2131099854;

    public static final int mtrl_chip_close_icon_tint = 2131099857;

    public static final int mtrl_chip_ripple_color = 2131099858;

    public static final int mtrl_chip_surface_color = 2131099859;

    public static final int mtrl_chip_text_color = 2131099860;

    public static final int mtrl_choice_chip_ripple_color = 2131099862;

    /**
     * This field is assigned 2131099868 at class initialization, which places it between
     * mtrl_fab_ripple_color at 2131099867 and mtrl_filled_icon_tint at 2131099869, declared just
     * below.
     */
    public static final int mtrl_filled_background_color;

    public static final int mtrl_filled_icon_tint = 2131099869;

    public static final int mtrl_filled_stroke_color = 2131099870;

    public static final int mtrl_popupmenu_overlay_color = 2131099878;

    public static final int mtrl_tabs_colored_ripple_color = 2131099880;

    public static final int mtrl_tabs_legacy_text_color_selector = 2131099883;

    /**
     * This field gets 2131099890 in the static block, one past
     * mtrl_textinput_focused_box_stroke_color at 2131099889. Together, the three blank
     * mtrl_textinput_ fields and their two inline neighbours cover 2131099886 to 2131099890.
     */
    public static final int mtrl_textinput_hovered_box_stroke_color;

    /**
     * The two test_mtrl_calendar_ fields hold the consecutive values 2131099937 and 2131099938.
     */
    public static final int test_mtrl_calendar_day_selected = 2131099938;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // When another class reads any of these nine fields, ColorRes is forced to initialize,
        // which runs this block. Reading an inline constant does not, because its value is already
        // compiled into the reader. Before this block completes, the nine fields hold the default
        // 0.
        design_error = 2131099781;
        // Each line assigns a separate blank final, so the order of the assignments here does not
        // change any value seen once initialization has finished.
        design_fab_stroke_end_inner_color = 2131099785;
        design_fab_stroke_end_outer_color = 2131099786;
        design_fab_stroke_top_inner_color = 2131099787;
        design_fab_stroke_top_outer_color = 2131099788;
        mtrl_filled_background_color = 2131099868;
        // Editing one of these values takes effect for callers without recompiling them, because
        // they read the field at run time. A change to an inline constant only reaches classes
        // that are recompiled against it.
        mtrl_textinput_default_box_stroke_color = 2131099886;
        mtrl_textinput_disabled_color = 2131099887;
        mtrl_textinput_hovered_box_stroke_color = 2131099890;
    }
}
