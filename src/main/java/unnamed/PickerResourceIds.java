package unnamed;

import com.landaria.videoeditor.videotomp3.R;

/**
 * Resource ids of the picker rows.
 */
public final class PickerResourceIds {
    public static final class LayoutIds {
        public static final int simple_audio_item = R.layout.simple_audio_item;
        public static final int simple_option_picker_item = R.layout.simple_option_picker_item;
    }

    public static final class ViewIds {
        public static final int mp_play = R.id.mp_play;
        public static final int mp_pause = R.id.mp_pause;
        public static final int mp_cover = R.id.mp_cover;
        public static final int mp_name = R.id.mp_name;
        public static final int mp_duration = R.id.mp_duration;
        public static final int mp_wave_view = R.id.mp_wave_view;
        public static final int mp_checkbox = R.id.mp_checkbox;
    }

    public static final class Drawables {
        public static final int mp_ic_folder_primary_24dp = R.drawable.mp_ic_folder_primary_24dp;
    }
}
