package com.fenriro.sdk.core.ui;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int throbber_colors = 0x7f03000a;

        private array() {
        }
    }

    public static final class attr {
        public static final int active_appearance = 0x7f04002d;
        public static final int alertDeleteBtnStyle = 0x7f040036;
        public static final int alertDescriptionTextStyle = 0x7f040037;
        public static final int alertNegativeBtnStyle = 0x7f04003c;
        public static final int alertNegativeVerticalBtnStyle = 0x7f04003d;
        public static final int alertParentViewStyle = 0x7f04003e;
        public static final int alertPositiveBtnStyle = 0x7f04003f;
        public static final int alertPositiveVerticalBtnStyle = 0x7f040040;
        public static final int alertTitleTextStyle = 0x7f040041;
        public static final int alert_draft_remove_icon_res = 0x7f040045;
        public static final int alert_draft_restore_icon_res = 0x7f040046;
        public static final int alert_draft_save_icon_res = 0x7f040047;
        public static final int alert_draft_update_icon_res = 0x7f040048;
        public static final int alwaysPermanentIcon = 0x7f040057;
        public static final int backgroundSelectorColor = 0x7f0400a6;
        public static final int blur_radius = 0x7f0400d7;
        public static final int border_drawable = 0x7f0400da;
        public static final int bordered_image_border_drawable = 0x7f0400db;
        public static final int bordered_image_corner_radius = 0x7f0400dc;
        public static final int checkableEffectTitleStyle = 0x7f04012e;
        public static final int checkableProgressIndicatorStyle = 0x7f04012f;
        public static final int circle_colors = 0x7f040154;
        public static final int circle_width = 0x7f040155;
        public static final int constraintCornerRadius = 0x7f0401af;
        public static final int corner_radius = 0x7f0401d6;
        public static final int description = 0x7f0401f9;
        public static final int descriptionAlignment = 0x7f0401fa;
        public static final int descriptionApplyMarquee = 0x7f0401fb;
        public static final int descriptionApplyShadow = 0x7f0401fc;
        public static final int descriptionColor = 0x7f0401fd;
        public static final int descriptionMarginEnd = 0x7f0401fe;
        public static final int descriptionMarginStart = 0x7f0401ff;
        public static final int descriptionPosition = 0x7f040200;
        public static final int descriptionSize = 0x7f040201;
        public static final int descriptionTypeface = 0x7f040202;
        public static final int download_icon = 0x7f040219;
        public static final int downsample_factor = 0x7f04021a;
        public static final int editor_search_background = 0x7f04028c;
        public static final int editor_search_background_tint = 0x7f04028d;
        public static final int editor_search_cancel_text = 0x7f04028e;
        public static final int editor_search_cancel_text_appearance = 0x7f04028f;
        public static final int editor_search_cursor = 0x7f040290;
        public static final int editor_search_hint = 0x7f040291;
        public static final int editor_search_hint_color = 0x7f040292;
        public static final int editor_search_icon = 0x7f040293;
        public static final int editor_search_max_query_length = 0x7f040294;
        public static final int iconHeight = 0x7f04034c;
        public static final int iconSize = 0x7f04034e;
        public static final int iconWidth = 0x7f040352;
        public static final int item_margin = 0x7f0403b6;
        public static final int item_top_margin = 0x7f0403b7;
        public static final int label_margin = 0x7f0403c0;
        public static final int label_position = 0x7f0403c1;
        public static final int normal_appearance = 0x7f0404ed;
        public static final int overlay_color = 0x7f040500;
        public static final int permanentIcon = 0x7f040518;
        public static final int playbackSelectorColor = 0x7f04052b;
        public static final int radius = 0x7f040541;
        public static final int recordButtonStyle = 0x7f040548;
        public static final int scale_checked = 0x7f040559;
        public static final int scale_unchecked = 0x7f04055a;
        public static final int subtitle = 0x7f0405c6;
        public static final int subtitleApplyMarquee = 0x7f0405c7;
        public static final int subtitleApplyShadow = 0x7f0405c8;
        public static final int subtitleAvailable = 0x7f0405c9;
        public static final int subtitleColor = 0x7f0405cb;
        public static final int subtitleSize = 0x7f0405cc;
        public static final int subtitleTypeface = 0x7f0405d0;
        public static final int throbberViewStyle = 0x7f040636;
        public static final int toastStyle = 0x7f04069a;
        public static final int toolbar_height = 0x7f0406a0;
        public static final int trackCutViewStyle = 0x7f0406af;
        public static final int waitDialogTextStyle = 0x7f040727;
        public static final int wait_dialog_throbber_bg = 0x7f040728;

        private attr() {
        }
    }

    public static final class color {
        public static final int alabaster = 0x7f06001b;
        public static final int backgroundDark = 0x7f060021;
        public static final int backgroundLight = 0x7f060023;
        public static final int black = 0x7f060029;
        public static final int blackOpacity30 = 0x7f06002e;
        public static final int black_a10 = 0x7f06002f;
        public static final int black_a50 = 0x7f060032;
        public static final int black_a60 = 0x7f060033;
        public static final int blur_view_default_color = 0x7f060036;
        public static final int color_selector_me_original_sound_value = 0x7f060051;
        public static final int dustyGray = 0x7f060091;
        public static final int dustyGray_80 = 0x7f060092;
        public static final int lightDisabled = 0x7f0600cc;
        public static final int lightGray = 0x7f0600cd;
        public static final int lut_intensity_value_color = 0x7f0600d0;
        public static final int neutralDark = 0x7f060367;
        public static final int neutralDarkOpacity50 = 0x7f060368;
        public static final int neutralDarkOpacity70 = 0x7f060369;
        public static final int neutralLight = 0x7f06036a;
        public static final int neutralLightOpacity10 = 0x7f06036b;
        public static final int neutralLightOpacity20 = 0x7f06036c;
        public static final int neutralLightOpacity30 = 0x7f06036d;
        public static final int neutralLightOpacity35 = 0x7f06036e;
        public static final int neutralLightOpacity50 = 0x7f06036f;
        public static final int neutralLightOpacity60 = 0x7f060370;
        public static final int neutralLightOpacity70 = 0x7f060371;
        public static final int neutralLightOpacity80 = 0x7f060372;
        public static final int overlay = 0x7f060376;
        public static final int primaryBrandDark = 0x7f060378;
        public static final int primaryBrandDarkOpacity50 = 0x7f060379;
        public static final int primaryBrandLight = 0x7f06037a;
        public static final int primaryBrandLightOpacity50 = 0x7f06037b;
        public static final int progress_red = 0x7f060384;
        public static final int quartz = 0x7f060388;
        public static final int shark = 0x7f060398;
        public static final int surfaceDark = 0x7f06039e;
        public static final int surfaceLight = 0x7f06039f;
        public static final int text_selector_dark = 0x7f0603b7;
        public static final int throbber_default_gradient_end = 0x7f0603b8;
        public static final int throbber_default_gradient_start = 0x7f0603b9;
        public static final int trackCutGray = 0x7f0603bf;
        public static final int trackCutSelectionGray = 0x7f0603c0;
        public static final int trackCutWaveGray = 0x7f0603c1;
        public static final int transparent = 0x7f0603c2;
        public static final int transparent_black_background = 0x7f0603c4;
        public static final int venetianRed = 0x7f0603c6;
        public static final int warning = 0x7f0603d3;
        public static final int white = 0x7f0603d4;
        public static final int white50 = 0x7f0603d6;
        public static final int white60 = 0x7f0603d8;
        public static final int white_a70 = 0x7f0603dc;

        private color() {
        }
    }

    public static final class dimen {
        public static final int action_icon_bottom_margin = 0x7f07034b;
        public static final int action_icon_container_width = 0x7f07034c;
        public static final int action_icon_size = 0x7f07034d;
        public static final int blur_view_default_radius = 0x7f070359;
        public static final int camera_action_icon_start_margin = 0x7f070360;
        public static final int camera_gallery_preview_size = 0x7f070362;
        public static final int close_icon_size = 0x7f070372;
        public static final int editor_action_icon_start_margin = 0x7f0703ae;
        public static final int icon_size_24 = 0x7f0703f5;
        public static final int icon_size_32 = 0x7f0703f6;
        public static final int icon_size_48 = 0x7f0703f7;
        public static final int icon_size_56 = 0x7f0703f8;
        public static final int inapp_notification_margin_horizontal = 0x7f0703f9;
        public static final int inapp_notification_padding_horizontal = 0x7f0703fa;
        public static final int inapp_notification_padding_vertical = 0x7f0703fb;
        public static final int throbber_circle_width_regular = 0x7f0706c9;
        public static final int top_toast_margin = 0x7f0706e7;
        public static final int track_cut_playback_margin = 0x7f0706e8;
        public static final int track_cut_playback_rounding = 0x7f0706e9;
        public static final int track_cut_wave_max_height = 0x7f0706ea;
        public static final int track_cut_wave_min_height = 0x7f0706eb;
        public static final int track_cut_wave_rounding = 0x7f0706ec;
        public static final int track_cut_wave_spacing = 0x7f0706ed;
        public static final int track_cut_wave_vertical_margin = 0x7f0706ee;
        public static final int track_cut_wave_width = 0x7f0706ef;
        public static final int wait_dialog_size = 0x7f070703;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_advanced_volume_seekbar_thumb = 0x7f0800cf;
        public static final int bg_advanced_volume_seekbar_thumb_disabled = 0x7f0800d0;
        public static final int bg_alert_button_light = 0x7f0800d1;
        public static final int bg_alert_button_quartz = 0x7f0800d2;
        public static final int bg_alert_dialog_dark = 0x7f0800d3;
        public static final int bg_alert_dialog_light = 0x7f0800d4;
        public static final int bg_border_default = 0x7f0800da;
        public static final int bg_dowmload_effect_amination = 0x7f0800ea;
        public static final int bg_effect_error = 0x7f0800ee;
        public static final int bg_effect_normal_new = 0x7f0800ef;
        public static final int bg_effect_placeholder = 0x7f0800f0;
        public static final int bg_image_placeholder = 0x7f0800fc;
        public static final int bg_image_placeholder_error = 0x7f0800fd;
        public static final int bg_next_button = 0x7f08010d;
        public static final int bg_toast = 0x7f08012f;
        public static final int ic_default = 0x7f080245;
        public static final int ic_effect_reload = 0x7f080259;
        public static final int ic_error_outline_white = 0x7f080263;
        public static final int ic_link_small = 0x7f08028a;
        public static final int ic_music_library_play = 0x7f0802b5;
        public static final int ic_music_library_stop = 0x7f0802b8;
        public static final int ic_object_editor_add_sticker = 0x7f0802c8;
        public static final int ic_object_editor_add_sticker_disabled = 0x7f0802c9;
        public static final int ic_object_editor_add_sticker_enabled = 0x7f0802ca;
        public static final int ic_object_editor_add_text = 0x7f0802cb;
        public static final int ic_object_editor_add_text_disabled = 0x7f0802cc;
        public static final int ic_object_editor_add_text_enabled = 0x7f0802cd;
        public static final int ic_object_editor_edit = 0x7f0802ce;
        public static final int ic_object_editor_edit_disabled = 0x7f0802cf;
        public static final int ic_object_editor_edit_enabled = 0x7f0802d0;
        public static final int ic_object_editor_icon_delete = 0x7f0802d1;
        public static final int ic_object_editor_icon_delete_disabled = 0x7f0802d2;
        public static final int ic_object_editor_icon_delete_enabled = 0x7f0802d3;
        public static final int ic_object_editor_style = 0x7f0802d4;
        public static final int ic_object_editor_style_disabled = 0x7f0802d5;
        public static final int ic_object_editor_style_enabled = 0x7f0802d6;
        public static final int ic_search_clear = 0x7f080302;
        public static final int light_cursor = 0x7f08038b;
        public static final int seek_bar_background = 0x7f0803e6;
        public static final int seek_bar_disabled = 0x7f0803e7;
        public static final int seek_bar_enabled = 0x7f0803e8;
        public static final int seek_thumb = 0x7f0803e9;
        public static final int seek_thumb_disabled = 0x7f0803ea;
        public static final int seek_thumb_enabled = 0x7f0803eb;
        public static final int selector_seekbar_thumb = 0x7f0803ef;
        public static final int text_style_101 = 0x7f0803fb;
        public static final int text_style_102 = 0x7f0803fc;
        public static final int text_style_103 = 0x7f0803fd;
        public static final int text_style_104 = 0x7f0803fe;
        public static final int text_style_105 = 0x7f0803ff;
        public static final int text_style_201 = 0x7f080400;
        public static final int text_style_202 = 0x7f080401;
        public static final int text_style_204 = 0x7f080402;
        public static final int text_style_205 = 0x7f080403;
        public static final int text_style_301 = 0x7f080404;
        public static final int text_style_302 = 0x7f080405;
        public static final int text_style_303 = 0x7f080406;
        public static final int text_style_304 = 0x7f080407;
        public static final int text_style_305 = 0x7f080408;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto = 0x7f090003;
        public static final int roboto_bold = 0x7f090004;
        public static final int roboto_italic = 0x7f090005;
        public static final int roboto_medium = 0x7f090006;

        private font() {
        }
    }

    public static final class id {
        public static final int alertDescriptionText = 0x7f0a0053;
        public static final int alertNegativeButton = 0x7f0a0054;
        public static final int alertOkayButton = 0x7f0a0055;
        public static final int alertParentView = 0x7f0a0056;
        public static final int alertPositiveButton = 0x7f0a0057;
        public static final int alertTitleText = 0x7f0a005b;
        public static final int allowButton = 0x7f0a005e;
        public static final int below_preview = 0x7f0a00ac;
        public static final int bottom = 0x7f0a00b5;
        public static final int center = 0x7f0a0106;
        public static final int downloadingAnimationView = 0x7f0a0150;
        public static final int editorSearchCancelButton = 0x7f0a01a5;
        public static final int editorSearchClearButton = 0x7f0a01a6;
        public static final int editorSearchTextView = 0x7f0a01a7;
        public static final int effectDownloadBtn = 0x7f0a01cd;
        public static final int effectImageView = 0x7f0a01cf;
        public static final int effectTitleView = 0x7f0a01d0;
        public static final int end = 0x7f0a01d3;
        public static final int gravity = 0x7f0a0256;
        public static final int inherit = 0x7f0a027f;
        public static final int menuItemPaste = 0x7f0a02ca;
        public static final int midGuideline = 0x7f0a02cc;
        public static final int none = 0x7f0a030f;
        public static final int on_preview = 0x7f0a0318;
        public static final int start = 0x7f0a03c1;
        public static final int tagCurrentAnimator = 0x7f0a03d5;
        public static final int textEnd = 0x7f0a03ef;
        public static final int textStart = 0x7f0a03f2;
        public static final int titledImageImage = 0x7f0a0429;
        public static final int titledImageText = 0x7f0a042a;
        public static final int titledImageTextContainer = 0x7f0a042b;
        public static final int titledImageTextSubtitle = 0x7f0a042c;
        public static final int viewEnd = 0x7f0a0491;
        public static final int viewStart = 0x7f0a0492;
        public static final int waitDialogBlurView = 0x7f0a049f;
        public static final int waitDialogImageView = 0x7f0a04a0;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_dialog_alert = 0x7f0d0056;
        public static final int fragment_dialog_info_alert = 0x7f0d0057;
        public static final int layout_wait_dialog = 0x7f0d00a7;
        public static final int view_checkable_effect = 0x7f0d0102;
        public static final int view_control = 0x7f0d0104;
        public static final int view_editor_search = 0x7f0d0109;

        private layout() {
        }
    }

    public static final class raw {
        public static final int downloading_effect_animation = 0x7f110001;

        private raw() {
        }
    }

    public static final class string {
        public static final int alert_loading = 0x7f12002f;
        public static final int alert_saving = 0x7f120040;
        public static final int draft_alert_delete_positive = 0x7f1200db;
        public static final int draft_alert_remove = 0x7f1200dc;
        public static final int draft_alert_remove_desc = 0x7f1200dd;
        public static final int draft_alert_remove_negative = 0x7f1200de;
        public static final int draft_alert_restore = 0x7f1200df;
        public static final int draft_alert_restore_desc = 0x7f1200e0;
        public static final int draft_alert_restore_negative = 0x7f1200e1;
        public static final int draft_alert_restore_positive = 0x7f1200e2;
        public static final int draft_alert_save = 0x7f1200e3;
        public static final int draft_alert_save_desc = 0x7f1200e4;
        public static final int draft_alert_save_negative = 0x7f1200e5;
        public static final int draft_alert_save_positive = 0x7f1200e6;
        public static final int draft_alert_update = 0x7f1200e7;
        public static final int draft_alert_update_desc = 0x7f1200e8;
        public static final int draft_alert_update_negative = 0x7f1200e9;
        public static final int draft_alert_update_positive = 0x7f1200ea;
        public static final int err_no_space_left = 0x7f120137;
        public static final int menu_item_paste = 0x7f1201f0;
        public static final int msg_draft_saved = 0x7f1201f3;
        public static final int permission_dialog_allow = 0x7f120266;
        public static final int permission_dialog_settings = 0x7f120267;
        public static final int text_style_basic = 0x7f1202af;
        public static final int text_style_gradient = 0x7f1202b0;
        public static final int text_style_multicolor = 0x7f1202b1;
        public static final int titled_image_icon_cd_empty = 0x7f1202b5;
        public static final int titled_image_icon_cd_permanent = 0x7f1202b6;
        public static final int titled_image_icon_cd_resource = 0x7f1202b7;
        public static final int track_cut_duration_format = 0x7f1202b9;
        public static final int track_validation_error_broken = 0x7f1202bc;
        public static final int track_validation_error_min_duration = 0x7f1202bd;
        public static final int track_validation_error_network_uri = 0x7f1202be;
        public static final int track_validation_error_not_supported = 0x7f1202bf;
        public static final int track_validation_error_path = 0x7f1202c0;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertActionButtonStyle = 0x7f130003;
        public static final int AlertDeleteButtonStyle = 0x7f130004;
        public static final int AlertDescriptionTextStyle = 0x7f130005;
        public static final int AlertNegativeHorizontalButtonStyle = 0x7f130008;
        public static final int AlertNegativeVerticalButtonStyle = 0x7f130009;
        public static final int AlertParentViewStyle = 0x7f13000a;
        public static final int AlertPositiveHorizontalButtonStyle = 0x7f13000b;
        public static final int AlertPositiveVerticalButtonStyle = 0x7f13000c;
        public static final int AlertTitleTextStyle = 0x7f13000d;
        public static final int BoldText = 0x7f13015a;
        public static final int BoldText_12_Uppercase = 0x7f13015b;
        public static final int CheckableEffectTitleStyle = 0x7f130180;
        public static final int CheckableProgressIndicatorStyle = 0x7f130181;
        public static final int LutIntensitySeekBarStyle = 0x7f130219;
        public static final int LutIntensityValueStyle = 0x7f13021a;
        public static final int Text = 0x7f1302d3;
        public static final int TextEffectItemActive = 0x7f130352;
        public static final int TextEffectItemNormal = 0x7f130353;
        public static final int TextWhite14 = 0x7f130354;
        public static final int TextWhite17 = 0x7f130355;
        public static final int ThrobberViewStyle = 0x7f130436;
        public static final int TimerAnimationStyle = 0x7f130439;
        public static final int TitleTextStyle = 0x7f13043a;
        public static final int ToastStyle = 0x7f13043b;
        public static final int TrackCutViewStyle = 0x7f13043c;
        public static final int WaitDialogTextStyle = 0x7f130474;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AlertStyle =
            new int[]{attr.alertDeleteBtnStyle, attr.alertDescriptionTextStyle, attr.alertNegativeBtnStyle, attr.alertNegativeVerticalBtnStyle, attr.alertParentViewStyle, attr.alertPositiveBtnStyle, attr.alertPositiveVerticalBtnStyle, attr.alertTitleTextStyle};
        public static final int AlertStyle_alertDeleteBtnStyle = 0;
        public static final int AlertStyle_alertDescriptionTextStyle = 1;
        public static final int AlertStyle_alertNegativeBtnStyle = 2;
        public static final int AlertStyle_alertNegativeVerticalBtnStyle = 3;
        public static final int AlertStyle_alertParentViewStyle = 4;
        public static final int AlertStyle_alertPositiveBtnStyle = 5;
        public static final int AlertStyle_alertPositiveVerticalBtnStyle = 6;
        public static final int AlertStyle_alertTitleTextStyle = 7;
        public static final int[] BlurView = new int[]{attr.blur_radius, attr.downsample_factor, attr.overlay_color};
        public static final int BlurView_blur_radius = 0;
        public static final int BlurView_downsample_factor = 1;
        public static final int BlurView_overlay_color = 2;
        public static final int[] BorderedImageView = new int[]{attr.bordered_image_border_drawable, attr.bordered_image_corner_radius};
        public static final int BorderedImageView_bordered_image_border_drawable = 0;
        public static final int BorderedImageView_bordered_image_corner_radius = 1;
        public static final int[] CheckableEffectTitleStyle = new int[]{attr.checkableEffectTitleStyle};
        public static final int CheckableEffectTitleStyle_checkableEffectTitleStyle = 0;
        public static final int[] CheckableEffectView = new int[]{attr.active_appearance, attr.border_drawable, attr.corner_radius, attr.download_icon, attr.iconSize, attr.item_margin, attr.item_top_margin, attr.label_margin, attr.label_position, attr.normal_appearance, attr.scale_checked, attr.scale_unchecked};
        public static final int CheckableEffectView_active_appearance = 0;
        public static final int CheckableEffectView_border_drawable = 1;
        public static final int CheckableEffectView_corner_radius = 2;
        public static final int CheckableEffectView_download_icon = 3;
        public static final int CheckableEffectView_iconSize = 4;
        public static final int CheckableEffectView_item_margin = 5;
        public static final int CheckableEffectView_item_top_margin = 6;
        public static final int CheckableEffectView_label_margin = 7;
        public static final int CheckableEffectView_label_position = 8;
        public static final int CheckableEffectView_normal_appearance = 9;
        public static final int CheckableEffectView_scale_checked = 10;
        public static final int CheckableEffectView_scale_unchecked = 11;
        public static final int[] CheckableProgressIndicatorStyle = new int[]{attr.checkableProgressIndicatorStyle};
        public static final int CheckableProgressIndicatorStyle_checkableProgressIndicatorStyle = 0;
        public static final int[] EditorSearchView = new int[]{attr.editor_search_background, attr.editor_search_background_tint, attr.editor_search_cancel_text, attr.editor_search_cancel_text_appearance, attr.editor_search_cursor, attr.editor_search_hint, attr.editor_search_hint_color, attr.editor_search_icon, attr.editor_search_max_query_length};
        public static final int EditorSearchView_editor_search_background = 0;
        public static final int EditorSearchView_editor_search_background_tint = 1;
        public static final int EditorSearchView_editor_search_cancel_text = 2;
        public static final int EditorSearchView_editor_search_cancel_text_appearance = 3;
        public static final int EditorSearchView_editor_search_cursor = 4;
        public static final int EditorSearchView_editor_search_hint = 5;
        public static final int EditorSearchView_editor_search_hint_color = 6;
        public static final int EditorSearchView_editor_search_icon = 7;
        public static final int EditorSearchView_editor_search_max_query_length = 8;
        public static final int[] RecordButtonStyle = new int[]{attr.recordButtonStyle};
        public static final int RecordButtonStyle_recordButtonStyle = 0;
        public static final int[] RoundedConstraintLayout = new int[]{attr.constraintCornerRadius};
        public static final int RoundedConstraintLayout_constraintCornerRadius = 0;
        public static final int[] RoundedImageView = new int[]{attr.radius};
        public static final int RoundedImageView_radius = 0;
        public static final int[] ThrobberView = new int[]{attr.circle_colors, attr.circle_width};
        public static final int ThrobberView_circle_colors = 0;
        public static final int ThrobberView_circle_width = 1;
        public static final int[] TimerCounterAnimationView = new int[]{android.R.attr.textSize, android.R.attr.textColor};
        public static final int TimerCounterAnimationView_android_textColor = 1;
        public static final int TimerCounterAnimationView_android_textSize = 0;
        public static final int[] TitledImageView = new int[]{attr.alwaysPermanentIcon, attr.description, attr.descriptionAlignment, attr.descriptionApplyMarquee, attr.descriptionApplyShadow, attr.descriptionColor, attr.descriptionMarginEnd, attr.descriptionMarginStart, attr.descriptionPosition, attr.descriptionSize, attr.descriptionTypeface, attr.iconHeight, attr.iconWidth, attr.permanentIcon, attr.subtitle, attr.subtitleApplyMarquee, attr.subtitleApplyShadow, attr.subtitleAvailable, attr.subtitleColor, attr.subtitleSize, attr.subtitleTypeface};
        public static final int TitledImageView_alwaysPermanentIcon = 0;

        public static final int TitledImageView_description = 1;
        public static final int TitledImageView_descriptionAlignment = 2;
        public static final int TitledImageView_descriptionApplyMarquee = 3;
        public static final int TitledImageView_descriptionApplyShadow = 4;
        public static final int TitledImageView_descriptionColor = 5;
        public static final int TitledImageView_descriptionMarginEnd = 6;
        public static final int TitledImageView_descriptionMarginStart = 7;
        public static final int TitledImageView_descriptionPosition = 8;
        public static final int TitledImageView_descriptionSize = 9;
        public static final int TitledImageView_descriptionTypeface = 10;
        public static final int TitledImageView_iconHeight = 11;
        public static final int TitledImageView_iconWidth = 12;
        public static final int TitledImageView_permanentIcon = 13;
        public static final int TitledImageView_subtitle = 14;
        public static final int TitledImageView_subtitleApplyMarquee = 15;
        public static final int TitledImageView_subtitleApplyShadow = 16;
        public static final int TitledImageView_subtitleAvailable = 17;
        public static final int TitledImageView_subtitleColor = 18;
        public static final int TitledImageView_subtitleSize = 19;
        public static final int TitledImageView_subtitleTypeface = 20;
        public static final int[] ToastStyle = new int[]{attr.toastStyle};
        public static final int ToastStyle_toastStyle = 0;
        public static final int[] TrackCutView = new int[]{attr.backgroundSelectorColor, attr.playbackSelectorColor};
        public static final int TrackCutView_backgroundSelectorColor = 0;
        public static final int TrackCutView_playbackSelectorColor = 1;

        private styleable() {
        }
    }
}
