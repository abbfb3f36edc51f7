/*
 * Holds fixed integer ids as public constants, sorted into nested classes by kind: views,
 * dimensions, drawables, colors, layouts, integers, strings, styleables and attributes. There are
 * no methods and no state. The groups connect only through StyleableIds, whose arrays hold every
 * AttrIds value among other ids and whose index constants select positions in those arrays. In
 * each plain group the values rise in the order the names are declared, which is alphabetical. No
 * value appears in two of the plain groups.
 */
package unnamed;

/**
 * The plain int fields are compile-time constants, so callers get the values inlined; changing one
 * needs those callers rebuilt.
 */
public final class CompatResourceIds {

	/**
	 * Twenty-eight distinct values, so a lookup from a value back to a name finds at most one
	 * constant.
	 */
	public static final class ViewIds {
		public static final int action_container = 2131296270;
		public static final int action_divider = 2131296273;
		public static final int action_image = 2131296275;
		public static final int action_text = 2131296291;
		public static final int actions = 2131296292;
		public static final int async = 2131296319;
		public static final int blocking = 2131296325;
		public static final int chronometer = 2131296384;
		public static final int forever = 2131296461;
		public static final int icon = 2131296470;
		public static final int icon_group = 2131296471;
		public static final int info = 2131296496;
		public static final int italic = 2131296506;
		public static final int line1 = 2131296516;
		public static final int line3 = 2131296517;
		public static final int normal = 2131296608;
		public static final int notification_background = 2131296609;
		public static final int notification_main_column = 2131296610;
		public static final int notification_main_column_container = 2131296611;
		public static final int right_icon = 2131296652;
		public static final int right_side = 2131296653;
		public static final int tag_transition_group = 2131296709;
		public static final int tag_unhandled_key_event_manager = 2131296710;
		public static final int tag_unhandled_key_listeners = 2131296711;
		/**
		 * text and text2 differ by two, so these values cannot be treated as an unbroken sequence.
		 */
		public static final int text = 2131296712;
		public static final int text2 = 2131296714;
		public static final int time = 2131296739;
		public static final int title = 2131296742;
	}

	/**
	 * Twenty-two values in two unbroken runs: the seven compat_ entries, then the fifteen
	 * notification_ entries.
	 */
	public static final class DimenIds {
		public static final int compat_button_inset_horizontal_material = 2131165268;
		public static final int compat_button_inset_vertical_material = 2131165269;
		public static final int compat_button_padding_horizontal_material = 2131165270;
		public static final int compat_button_padding_vertical_material = 2131165271;
		public static final int compat_control_corner_material = 2131165272;
		public static final int compat_notification_large_icon_max_height = 2131165273;
		public static final int compat_notification_large_icon_max_width = 2131165274;
		public static final int notification_action_icon_size = 2131165387;
		public static final int notification_action_text_size = 2131165388;
		public static final int notification_big_circle_margin = 2131165389;
		public static final int notification_content_margin_start = 2131165390;
		public static final int notification_large_icon_height = 2131165391;
		public static final int notification_large_icon_width = 2131165392;
		public static final int notification_main_column_padding_top = 2131165393;
		public static final int notification_media_narrow_margin = 2131165394;
		public static final int notification_right_icon_size = 2131165395;
		public static final int notification_right_side_padding_top = 2131165396;
		public static final int notification_small_icon_background_padding = 2131165397;
		public static final int notification_small_icon_size_as_large = 2131165398;
		public static final int notification_subtext_size = 2131165399;
		public static final int notification_top_pad = 2131165400;
		public static final int notification_top_pad_large_text = 2131165401;
	}

	/**
	 * Twelve consecutive values, one per name, from notification_action_background to
	 * notify_panel_notification_icon_bg.
	 */
	public static final class DrawableIds {
		public static final int notification_action_background = 2131231062;
		public static final int notification_bg = 2131231063;
		public static final int notification_bg_low = 2131231064;
		public static final int notification_bg_low_normal = 2131231065;
		public static final int notification_bg_low_pressed = 2131231066;
		public static final int notification_bg_normal = 2131231067;
		public static final int notification_bg_normal_pressed = 2131231068;
		public static final int notification_icon_background = 2131231069;
		public static final int notification_template_icon_bg = 2131231070;
		public static final int notification_template_icon_low_bg = 2131231071;
		public static final int notification_tile_bg = 2131231072;
		public static final int notify_panel_notification_icon_bg = 2131231073;
	}

	/**
	 * Four values that are not consecutive, though their order still follows the names.
	 */
	public static final class ColorIds {
		public static final int notification_action_color_filter = 2131099814;
		public static final int notification_icon_bg_color = 2131099815;
		public static final int ripple_material_light = 2131099829;
		public static final int secondary_text_default_material_light = 2131099833;
	}

	/**
	 * Six values forming three pairs of consecutive numbers.
	 */
	public static final class LayoutIds {
		public static final int notification_action = 2131493040;
		public static final int notification_action_tombstone = 2131493041;
		public static final int notification_template_custom_big = 2131493048;
		public static final int notification_template_icon_group = 2131493049;
		public static final int notification_template_part_chronometer = 2131493053;
		public static final int notification_template_part_time = 2131493054;
	}

	/**
	 * The only constant in its group, like StringIds below.
	 */
	public static final class IntegerIds {
		public static final int status_bar_notification_info_maxnum = 2131361807;
	}

	public static final class StringIds {
		public static final int status_bar_notification_info_overflow = 2131689798;
	}

	/**
	 * Index constants follow the arrays in alphabetical order rather than by position, so a
	 * constant's place in the listing is no guide to where its entry sits. For example,
	 * FontFamilyFont_android_fontWeight = 1 is declared after the constant holding 4.
	 */
	public static final class StyleableIds {
		/**
		 * Each int[] lists ids in ascending order, and the int constants sharing its prefix are
		 * positions in it, one per entry. Here ColorStateListItem_alpha = 2 picks 2130968620,
		 * which is AttrIds.alpha.
		 */
		public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968620};
		public static final int ColorStateListItem_alpha = 2;
		/**
		 * Picks 16843551, the middle entry; only index 2 matches an AttrIds value in this array.
		 */
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		/**
		 * FontFamily_fontProviderAuthority = 0 picks 2130968811, equal to
		 * AttrIds.fontProviderAuthority; indexes 0 to 5 cover all six entries.
		 */
		public static final int[] FontFamily = new int[]{2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816};
		/**
		 * Ten entries, indexes 0 to 9. FontFamilyFont_font = 5 picks 2130968809, which is
		 * AttrIds.font, and FontFamilyFont_ttcIndex = 9 picks 2130969148, which is
		 * AttrIds.ttcIndex.
		 */
		public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968809, 2130968817,
				2130968818, 2130968819, 2130969148};
		/**
		 * Inserting an id into an array shifts every position after it, so these constants must be
		 * renumbered along with it.
		 */
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		/**
		 * Picks 16844144, the last of the five android_ entries at the front of the array.
		 */
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		/**
		 * Picks 16844083; it is declared here by name order, although its position is second.
		 */
		public static final int FontFamilyFont_android_fontWeight = 1;
		/**
		 * Picks 16844143, which has no AttrIds constant, unlike the entry FontFamilyFont_ttcIndex
		 * picks.
		 */
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		/**
		 * Indexes 6 to 8 pick 2130968817 to 2130968819, equal to AttrIds.fontStyle,
		 * fontVariationSettings and fontWeight.
		 */
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		/**
		 * Picks 2130968816, which is AttrIds.fontProviderQuery; each FontFamily_ name matches the
		 * AttrIds constant at its position.
		 */
		public static final int FontFamily_fontProviderQuery = 5;
		/**
		 * Twelve entries, indexes 0 to 11, with no gaps or repeats among the GradientColor_
		 * constants.
		 */
		public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
				16844048, 16844049, 16844050, 16844051};
		/**
		 * Its first entry, 16843173, is also ColorStateListItem[0], and both arrays give it index
		 * 0 under the name android_color.
		 */
		public static final int[] GradientColorItem = new int[]{16843173, 16844052};
		public static final int GradientColorItem_android_color = 0;
		/**
		 * Picks 16844052, the array's second and last entry.
		 */
		public static final int GradientColorItem_android_offset = 1;
		/**
		 * Picks 16843275 at position 7, though it is listed first among the GradientColor_
		 * indexes.
		 */
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		/**
		 * endX = 10 and endY = 11 pick 16844050 and 16844051, the last two entries.
		 */
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		/**
		 * startColor = 0 and endColor = 1 pick 16843165 and 16843166, the first two entries.
		 */
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		/**
		 * Picks 16843169, the third entry.
		 */
		public static final int GradientColor_android_type = 2;
	}

	/**
	 * Each value here occurs exactly once across all the StyleableIds arrays.
	 */
	public static final class AttrIds {
		/**
		 * These values appear inside the StyleableIds arrays, so a change here must be mirrored
		 * there.
		 */
		public static final int alpha = 2130968620;
		public static final int font = 2130968809;
		/**
		 * This begins the six consecutive fontProvider values, 2130968811 to 2130968816, which
		 * make up the whole FontFamily array in this order.
		 */
		public static final int fontProviderAuthority = 2130968811;
		public static final int fontProviderCerts = 2130968812;
		public static final int fontProviderFetchStrategy = 2130968813;
		public static final int fontProviderFetchTimeout = 2130968814;
		public static final int fontProviderPackage = 2130968815;
		public static final int fontProviderQuery = 2130968816;
		public static final int fontStyle = 2130968817;
		public static final int fontVariationSettings = 2130968818;
		public static final int fontWeight = 2130968819;
		/**
		 * The largest value in this group and the last entry of FontFamilyFont.
		 */
		public static final int ttcIndex = 2130969148;
	}
}
