package com.netease.neox.media;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 0x7f020000;

    public static int coordinatorLayoutStyle = 0x7f020001;

    public static int font = 0x7f020003;

    public static int fontProviderAuthority = 0x7f020004;

    public static int fontProviderCerts = 0x7f020005;

    public static int fontProviderFetchStrategy = 0x7f020006;

    public static int fontProviderFetchTimeout = 0x7f020007;

    public static int fontProviderPackage = 0x7f020008;

    public static int fontProviderQuery = 0x7f020009;

    public static int fontStyle = 0x7f02000a;

    public static int fontVariationSettings = 0x7f02000b;

    public static int fontWeight = 0x7f02000c;

    public static int keylines = 0x7f02000e;

    public static int layout_anchor = 0x7f02000f;

    public static int layout_anchorGravity = 0x7f020010;

    public static int layout_behavior = 0x7f020011;

    public static int layout_dodgeInsetEdges = 0x7f020012;

    public static int layout_insetEdge = 0x7f020013;

    public static int layout_keyline = 0x7f020014;

    public static int statusBarBackground = 0x7f020017;

    public static int ttcIndex = 0x7f020018;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 0x7f040004;

    public static int notification_icon_bg_color = 0x7f040005;

    public static int primary_text_default_material_dark = 0x7f040007;

    public static int ripple_material_light = 0x7f040008;

    public static int secondary_text_default_material_dark = 0x7f040009;

    public static int secondary_text_default_material_light = 0x7f04000a;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f050000;

    public static int compat_button_inset_vertical_material = 0x7f050001;

    public static int compat_button_padding_horizontal_material = 0x7f050002;

    public static int compat_button_padding_vertical_material = 0x7f050003;

    public static int compat_control_corner_material = 0x7f050004;

    public static int compat_notification_large_icon_max_height = 0x7f050005;

    public static int compat_notification_large_icon_max_width = 0x7f050006;

    public static int notification_action_icon_size = 0x7f050008;

    public static int notification_action_text_size = 0x7f050009;

    public static int notification_big_circle_margin = 0x7f05000a;

    public static int notification_content_margin_start = 0x7f05000b;

    public static int notification_large_icon_height = 0x7f05000c;

    public static int notification_large_icon_width = 0x7f05000d;

    public static int notification_main_column_padding_top = 0x7f05000e;

    public static int notification_media_narrow_margin = 0x7f05000f;

    public static int notification_right_icon_size = 0x7f050010;

    public static int notification_right_side_padding_top = 0x7f050011;

    public static int notification_small_icon_background_padding = 0x7f050012;

    public static int notification_small_icon_size_as_large = 0x7f050013;

    public static int notification_subtext_size = 0x7f050014;

    public static int notification_top_pad = 0x7f050015;

    public static int notification_top_pad_large_text = 0x7f050016;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7f06000e;

    public static int notification_bg = 0x7f06000f;

    public static int notification_bg_low = 0x7f060010;

    public static int notification_bg_low_normal = 0x7f060011;

    public static int notification_bg_low_pressed = 0x7f060012;

    public static int notification_bg_normal = 0x7f060013;

    public static int notification_bg_normal_pressed = 0x7f060014;

    public static int notification_icon_background = 0x7f060015;

    public static int notification_template_icon_bg = 0x7f060016;

    public static int notification_template_icon_low_bg = 0x7f060017;

    public static int notification_tile_bg = 0x7f060018;

    public static int notify_panel_notification_icon_bg = 0x7f060019;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 0x7f070004;

    public static int action_divider = 0x7f070005;

    public static int action_image = 0x7f070006;

    public static int action_text = 0x7f070007;

    public static int actions = 0x7f070008;

    public static int async = 0x7f07000b;

    public static int blocking = 0x7f07000d;

    public static int bottom = 0x7f07000e;

    public static int chronometer = 0x7f070019;

    public static int end = 0x7f070020;

    public static int forever = 0x7f070025;

    public static int icon = 0x7f070027;

    public static int icon_group = 0x7f070028;

    public static int info = 0x7f070029;

    public static int italic = 0x7f07002a;

    public static int left = 0x7f070030;

    public static int line1 = 0x7f070031;

    public static int line3 = 0x7f070032;

    public static int none = 0x7f070035;

    public static int normal = 0x7f070036;

    public static int notification_background = 0x7f070037;

    public static int notification_main_column = 0x7f070038;

    public static int notification_main_column_container = 0x7f070039;

    public static int right = 0x7f07003d;

    public static int right_icon = 0x7f07003e;

    public static int right_side = 0x7f07003f;

    public static int start = 0x7f070040;

    public static int tag_transition_group = 0x7f070043;

    public static int tag_unhandled_key_event_manager = 0x7f070044;

    public static int tag_unhandled_key_listeners = 0x7f070045;

    public static int text = 0x7f070046;

    public static int text2 = 0x7f070047;

    public static int time = 0x7f070048;

    public static int title = 0x7f070049;

    public static int top = 0x7f07004a;

    private id() {}
  }

  public static final class integer {
    public static int cancel_button_image_alpha = 0x7f080000;

    public static int status_bar_notification_info_maxnum = 0x7f080001;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 0x7f090007;

    public static int notification_action_tombstone = 0x7f090008;

    public static int notification_template_custom_big = 0x7f09000f;

    public static int notification_template_icon_group = 0x7f090010;

    public static int notification_template_part_chronometer = 0x7f090014;

    public static int notification_template_part_time = 0x7f090015;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 0x7f0b0000;

    public static int neox_root = 0x7f0b0037;

    public static int status_bar_notification_info_overflow = 0x7f0b004a;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f0c0009;

    public static int TextAppearance_Compat_Notification_Info = 0x7f0c000a;

    public static int TextAppearance_Compat_Notification_Line2 = 0x7f0c000c;

    public static int TextAppearance_Compat_Notification_Time = 0x7f0c000f;

    public static int TextAppearance_Compat_Notification_Title = 0x7f0c0011;

    public static int Widget_Compat_NotificationActionContainer = 0x7f0c0023;

    public static int Widget_Compat_NotificationActionText = 0x7f0c0024;

    public static int Widget_Support_CoordinatorLayout = 0x7f0c0025;

    private style() {}
  }

  public static final class styleable {
    public static int[] ColorStateListItem = {
      0x010101a5, 0x0101031f, 0x7f020000
    };

    public static int ColorStateListItem_alpha = 0x00000002;

    public static int ColorStateListItem_android_alpha = 0x00000001;

    public static int ColorStateListItem_android_color = 0x00000000;

    public static int[] CoordinatorLayout = {
      0x7f02000e, 0x7f020017
    };

    public static int[] CoordinatorLayout_Layout = {
      0x010100b3, 0x7f02000f, 0x7f020010, 0x7f020011, 0x7f020012, 0x7f020013, 0x7f020014
    };

    public static int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;

    public static int CoordinatorLayout_Layout_layout_anchor = 0x00000001;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;

    public static int CoordinatorLayout_Layout_layout_behavior = 0x00000003;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;

    public static int CoordinatorLayout_Layout_layout_keyline = 0x00000006;

    public static int CoordinatorLayout_keylines = 0x00000000;

    public static int CoordinatorLayout_statusBarBackground = 0x00000001;

    public static int[] FontFamily = {
      0x7f020004, 0x7f020005, 0x7f020006, 0x7f020007, 0x7f020008, 0x7f020009
    };

    public static int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f020003, 0x7f02000a, 0x7f02000b, 0x7f02000c, 0x7f020018
    };

    public static int FontFamilyFont_android_font = 0x00000000;

    public static int FontFamilyFont_android_fontStyle = 0x00000002;

    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

    public static int FontFamilyFont_android_fontWeight = 0x00000001;

    public static int FontFamilyFont_android_ttcIndex = 0x00000003;

    public static int FontFamilyFont_font = 0x00000005;

    public static int FontFamilyFont_fontStyle = 0x00000006;

    public static int FontFamilyFont_fontVariationSettings = 0x00000007;

    public static int FontFamilyFont_fontWeight = 0x00000008;

    public static int FontFamilyFont_ttcIndex = 0x00000009;

    public static int FontFamily_fontProviderAuthority = 0x00000000;

    public static int FontFamily_fontProviderCerts = 0x00000001;

    public static int FontFamily_fontProviderFetchStrategy = 0x00000002;

    public static int FontFamily_fontProviderFetchTimeout = 0x00000003;

    public static int FontFamily_fontProviderPackage = 0x00000004;

    public static int FontFamily_fontProviderQuery = 0x00000005;

    public static int[] GradientColor = {
      0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513
    };

    public static int GradientColor_android_centerColor = 0x00000007;

    public static int GradientColor_android_centerX = 0x00000003;

    public static int GradientColor_android_centerY = 0x00000004;

    public static int GradientColor_android_endColor = 0x00000001;

    public static int GradientColor_android_endX = 0x0000000a;

    public static int GradientColor_android_endY = 0x0000000b;

    public static int GradientColor_android_gradientRadius = 0x00000005;

    public static int GradientColor_android_startColor = 0x00000000;

    public static int GradientColor_android_startX = 0x00000008;

    public static int GradientColor_android_startY = 0x00000009;

    public static int GradientColor_android_tileMode = 0x00000006;

    public static int GradientColor_android_type = 0x00000002;

    public static int[] GradientColorItem = {
      0x010101a5, 0x01010514
    };

    public static int GradientColorItem_android_color = 0x00000000;

    public static int GradientColorItem_android_offset = 0x00000001;

    private styleable() {}
  }
}
