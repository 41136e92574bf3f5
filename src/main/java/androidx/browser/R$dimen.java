/*
 * Holds compile-time int constants that identify dimension resources by name. Being static final
 * primitives with constant initializers, their values are inlined into any class that reads them,
 * so code compiled against one set of values keeps those values until it is recompiled.
 */
package androidx.browser;

/**
 * Final and holding only static fields, so it serves as a namespace and nothing needs to create
 * it. The entries follow neither name nor value order, so look constants up by name rather than by
 * position.
 */
public final class R$dimen {
    public static final int compat_button_inset_horizontal_material = 2131099939;
    public static final int compat_button_inset_vertical_material = 2131099940;
    public static final int compat_button_padding_horizontal_material = 2131099941;
    public static final int compat_button_padding_vertical_material = 2131099942;
    public static final int compat_control_corner_material = 2131099943;
    public static final int compat_notification_large_icon_max_height = 2131099944;
    public static final int compat_notification_large_icon_max_width = 2131099945;
    public static final int notification_action_icon_size = 2131100464;
    public static final int notification_action_text_size = 2131100465;
    public static final int notification_big_circle_margin = 2131100466;
    public static final int notification_content_margin_start = 2131100467;
    public static final int notification_large_icon_height = 2131100468;
    public static final int notification_large_icon_width = 2131100469;
    public static final int notification_main_column_padding_top = 2131100470;
    public static final int notification_media_narrow_margin = 2131100471;
    public static final int notification_right_icon_size = 2131100472;
    public static final int notification_right_side_padding_top = 2131100473;
    public static final int notification_small_icon_background_padding = 2131100474;
    public static final int notification_small_icon_size_as_large = 2131100475;
    public static final int notification_subtext_size = 2131100476;
    public static final int notification_top_pad = 2131100477;
    public static final int notification_top_pad_large_text = 2131100478;
    public static final int browser_actions_context_menu_max_width = 2131099802;
    public static final int browser_actions_context_menu_min_padding = 2131099803;
}
