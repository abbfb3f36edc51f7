/*
 * Holds fixed integer identifiers as public static final constants, split into one nested class
 * for view identifiers and one for layout identifiers; there is no logic, only values that other
 * classes read. Because each field is a compile-time constant, Java copies its value into every
 * class that uses it, so a changed number here takes effect only after those classes are
 * recompiled too. The same name can appear in both nested classes with different values, as
 * mad_media_view does, and the nested class name keeps the two apart.
 */
package unnamed;

/**
 * Final and without instance state; it serves only as a namespace for the two nested constant
 * holders.
 */
public final class AdResourceIds {
    /**
     * View identifiers. No two entries share a value, but the entries are not sorted by value, so
     * code that looks them up by value must not assume any order.
     */
    public static final class ViewIds {
        public static final int fill = 2131296449;
        public static final int fit = 2131296453;
        public static final int fixed_height = 2131296455;
        public static final int fixed_width = 2131296456;
        public static final int forever = 2131296461;
        public static final int icon = 2131296470;
        public static final int icon_group = 2131296471;
        public static final int info = 2131296496;
        public static final int italic = 2131296506;
        public static final int line1 = 2131296516;
        public static final int line3 = 2131296517;
        /**
         * The mad_ entries from here through mad_volume_up take consecutive values, from
         * 2131296528 up to 2131296546, with no gaps.
         */
        public static final int mad_ad_body = 2131296528;
        public static final int mad_ad_cta = 2131296529;
        public static final int mad_ad_icon = 2131296530;
        public static final int mad_ad_image = 2131296531;
        public static final int mad_ad_sponsored = 2131296532;
        public static final int mad_ad_stars = 2131296533;
        public static final int mad_ad_title = 2131296534;
        public static final int mad_ad_title2 = 2131296535;
        public static final int mad_back = 2131296536;
        public static final int mad_bottom_vew = 2131296537;
        public static final int mad_child_player_view = 2131296538;
        public static final int mad_frame_icon = 2131296539;
        public static final int mad_get_app = 2131296540;
        public static final int mad_media_view = 2131296541;
        public static final int mad_player_view = 2131296542;
        public static final int mad_scroll_view = 2131296543;
        public static final int mad_skip_ad = 2131296544;
        public static final int mad_volume_off = 2131296545;
        public static final int mad_volume_up = 2131296546;
        public static final int none = 2131296607;
        public static final int normal = 2131296608;
        public static final int notification_background = 2131296609;
        public static final int notification_main_column = 2131296610;
        public static final int notification_main_column_container = 2131296611;
        public static final int right_icon = 2131296652;
        public static final int right_side = 2131296653;
        public static final int status_bar_latest_event_content = 2131296700;
        public static final int surface_view = 2131296705;
        public static final int tag_transition_group = 2131296709;
        public static final int text = 2131296712;
        public static final int text2 = 2131296714;
        public static final int texture_view = 2131296738;
        public static final int time = 2131296739;
        public static final int title = 2131296742;
        public static final int top_view = 2131296752;
        public static final int zoom = 2131296777;
        /**
         * The values drop here, so the list forms two ascending runs rather than one. Check any
         * new identifier against both runs to keep every value distinct.
         */
        public static final int action0 = 2131296262;
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296291;
        public static final int actions = 2131296292;
        public static final int ad_unit = 2131296295;
        public static final int async = 2131296319;
        public static final int blocking = 2131296325;
        public static final int cancel_action = 2131296372;
        public static final int chronometer = 2131296384;
        public static final int end_padder = 2131296416;
        /**
         * The exo_ view entries run from 2131296420 to 2131296443 but skip 2131296432 and
         * 2131296434, so their values are not all consecutive.
         */
        public static final int exo_artwork = 2131296420;
        public static final int exo_buffering = 2131296421;
        public static final int exo_content_frame = 2131296422;
        public static final int exo_controller = 2131296423;
        public static final int exo_controller_placeholder = 2131296424;
        public static final int exo_controller_view = 2131296425;
        public static final int exo_duration = 2131296426;
        public static final int exo_error_message = 2131296427;
        public static final int exo_ffwd = 2131296428;
        public static final int exo_next = 2131296429;
        public static final int exo_overlay = 2131296430;
        public static final int exo_pause = 2131296431;
        public static final int exo_play = 2131296433;
        public static final int exo_position = 2131296435;
        public static final int exo_prev = 2131296436;
        public static final int exo_progress = 2131296437;
        public static final int exo_repeat_toggle = 2131296438;
        public static final int exo_rew = 2131296439;
        public static final int exo_shuffle = 2131296440;
        public static final int exo_shutter = 2131296441;
        public static final int exo_subtitles = 2131296442;
        public static final int exo_track_selection_view = 2131296443;
    }

    /**
     * Layout identifiers, listed in ascending value order. They form three consecutive runs with
     * gaps between them: exo_ from 2131493007, mad_ from 2131493029 and notification_ from
     * 2131493040.
     */
    public static final class LayoutIds {
        public static final int exo_list_divider = 2131493007;
        public static final int exo_playback_control_view = 2131493008;
        public static final int exo_player_control_view = 2131493009;
        public static final int exo_player_view = 2131493010;
        public static final int exo_simple_player_view = 2131493011;
        public static final int exo_track_selection_dialog = 2131493012;
        public static final int mad_button_large = 2131493029;
        public static final int mad_button_medium = 2131493030;
        public static final int mad_layout_banner = 2131493031;
        public static final int mad_layout_interstitial = 2131493032;
        public static final int mad_layout_interstitial2 = 2131493033;
        public static final int mad_layout_native = 2131493034;
        public static final int mad_layout_native_banner = 2131493035;
        /**
         * Shares its name with ViewIds.mad_media_view but holds a different value, so callers must
         * pick the nested class that matches how the value is used.
         */
        public static final int mad_media_view = 2131493036;
        public static final int mad_playback_control_view = 2131493037;
        public static final int notification_action = 2131493040;
        public static final int notification_action_tombstone = 2131493041;
        public static final int notification_media_action = 2131493042;
        public static final int notification_media_cancel_action = 2131493043;
        public static final int notification_template_big_media = 2131493044;
        public static final int notification_template_big_media_custom = 2131493045;
        public static final int notification_template_big_media_narrow = 2131493046;
        public static final int notification_template_big_media_narrow_custom = 2131493047;
        public static final int notification_template_custom_big = 2131493048;
        public static final int notification_template_icon_group = 2131493049;
        public static final int notification_template_lines_media = 2131493050;
        public static final int notification_template_media = 2131493051;
        public static final int notification_template_media_custom = 2131493052;
        public static final int notification_template_part_chronometer = 2131493053;
        public static final int notification_template_part_time = 2131493054;
    }
}
