package com.fenriro.sdk.gallery;

public final class R {
  private R() {}

  public static final class attr {
    public static final int checked_color = 0x7f04013c;

    public static final int circle_color = 0x7f040153;

    public static final int galleryAlbumBlurViewStyle = 0x7f040311;

    public static final int galleryAlbumDescTextStyle = 0x7f040312;

    public static final int galleryAlbumTitleTextStyle = 0x7f040313;

    public static final int galleryAutoCutButtonStyle = 0x7f040314;

    public static final int galleryAutoCutNextButtonStyle = 0x7f040315;

    public static final int galleryBackButtonStyle = 0x7f040316;

    public static final int galleryColumnsNumber = 0x7f040317;

    public static final int galleryEmptyTextStyle = 0x7f040318;

    public static final int galleryItemRadioButtonStyle = 0x7f04031a;

    public static final int galleryItemTextStyle = 0x7f04031b;

    public static final int galleryNextButtonStyle = 0x7f04031c;

    public static final int galleryNextParentStyle = 0x7f04031d;

    public static final int gallerySelectionDescriptionStyle = 0x7f04031e;

    public static final int galleryTabLayoutStyle = 0x7f04031f;

    public static final int galleryTabTextColors = 0x7f040320;

    public static final int galleryTitleTextStyle = 0x7f040321;

    public static final int gallery_album_divider_color = 0x7f040322;

    public static final int gallery_bg_color = 0x7f040323;

    public static final int gallery_item_corner_radius = 0x7f040324;

    public static final int gallery_item_margin = 0x7f040325;

    public static final int previewActionButtonStyle = 0x7f040539;

    public static final int previewContainerStyle = 0x7f04053a;

    public static final int selectedGalleryItemTextStyle = 0x7f04056b;

    public static final int shadow_color = 0x7f04056e;

    public static final int show_checked_circle = 0x7f040585;

    public static final int text_color = 0x7f040631;

    public static final int text_font_family = 0x7f040632;

    public static final int unchecked_color = 0x7f0406f6;

    private attr() {
    }
  }

  public static final class color {
    public static final int color_selector_gallery_next_text = 0x7f06004c;

    public static final int color_selector_gallery_next_text_auto_cut = 0x7f06004d;

    public static final int gallery_tab_color_state_list = 0x7f0600a8;

    public static final int selector_color_autocut_button = 0x7f060394;

    private color() {
    }
  }

  public static final class dimen {
    public static final int album_arrow_margin = 0x7f07034e;

    public static final int album_arrow_width = 0x7f07034f;

    public static final int gallery_radio_button_height = 0x7f0703e9;

    public static final int gallery_selection_description_end_margin = 0x7f0703ea;

    public static final int gallery_title_horizontal_margins = 0x7f0703ec;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int background_outline = 0x7f0800cd;

    public static final int bg_gallery_item_duration = 0x7f0800f4;

    public static final int bg_gallery_next_button = 0x7f0800f5;

    public static final int bg_gallery_next_button_auto_cut = 0x7f0800f6;

    public static final int bg_preview_action_btn = 0x7f080118;

    public static final int ic_arrow_down_with_top_space = 0x7f0801de;

    public static final int ic_arrow_up_with_top_space = 0x7f0801df;

    public static final int ic_autocut_grey = 0x7f0801fb;

    public static final int ic_autocut_small = 0x7f0801fe;

    public static final int ic_autocut_white = 0x7f0801ff;

    public static final int ic_back = 0x7f080200;

    public static final int ic_gallery_arrow_back = 0x7f080268;

    public static final int ic_gallery_back = 0x7f080269;

    public static final int ic_gallery_back_new = 0x7f08026a;

    public static final int ic_gallery_chevron_down = 0x7f08026b;

    public static final int ic_gallery_chevron_up = 0x7f08026c;

    public static final int ic_gallery_cross_white = 0x7f08026d;

    public static final int ic_minus = 0x7f08029b;

    public static final int ic_plus = 0x7f0802ee;

    public static final int ic_preview_action_btn = 0x7f0802ef;

    public static final int ic_selectable_close = 0x7f080304;

    public static final int tab_indicator_color = 0x7f0803f8;

    private drawable() {
    }
  }

  public static final class id {
    public static final int albumItemImagesCountView = 0x7f0a004b;

    public static final int albumItemThumbnailView = 0x7f0a004c;

    public static final int albumItemTitleView = 0x7f0a004d;

    public static final int albumsParentView = 0x7f0a004e;

    public static final int albumsRecyclerView = 0x7f0a004f;

    public static final int autocutButtonView = 0x7f0a0093;

    public static final int autocutGroup = 0x7f0a0099;

    public static final int autocutNextButtonView = 0x7f0a009c;

    public static final int bottomBarrier = 0x7f0a00b6;

    public static final int commonBottomButtonsGroup = 0x7f0a0122;

    public static final int durationLabelView = 0x7f0a0164;

    public static final int galleryAlbumsListContainer = 0x7f0a023b;

    public static final int galleryBackView = 0x7f0a023c;

    public static final int galleryEmptyDescriptionView = 0x7f0a023d;

    public static final int galleryEmptyTitleView = 0x7f0a023e;

    public static final int galleryEmptyView = 0x7f0a023f;

    public static final int galleryNextButtonView = 0x7f0a0240;

    public static final int galleryNextParentView = 0x7f0a0241;

    public static final int galleryParentView = 0x7f0a0242;

    public static final int galleryRecyclerView = 0x7f0a0243;

    public static final int gallerySelectionDescription = 0x7f0a0244;

    public static final int galleryTabs = 0x7f0a0245;

    public static final int galleryTitleArrowView = 0x7f0a0246;

    public static final int galleryTitleView = 0x7f0a0247;

    public static final int galleryTitleViewContainer = 0x7f0a0248;

    public static final int galleryViewPager = 0x7f0a0249;

    public static final int loadingTrobber = 0x7f0a02a9;

    public static final int previewActionBtn = 0x7f0a034f;

    public static final int previewBlurView = 0x7f0a0350;

    public static final int previewContainer = 0x7f0a0351;

    public static final int previewImageView = 0x7f0a0352;

    public static final int previewVideoSurface = 0x7f0a0353;

    public static final int selectRadioBtn = 0x7f0a0397;

    public static final int selectRadioBtnContainer = 0x7f0a0398;

    public static final int selectedDeleteButton = 0x7f0a039b;

    public static final int selectedDurationLabelView = 0x7f0a039c;

    public static final int selectedItemsRecyclerView = 0x7f0a039d;

    public static final int selectedThumbnailImageView = 0x7f0a039e;

    public static final int thumbnailImageView = 0x7f0a0408;

    public static final int wrap_content = 0x7f0a04a8;

    public static final int videoCreationFragmentContainer = 0x7f0a0484;

    private id() {
    }
  }

  public static final class layout {
    public static final int fragment_gallery = 0x7f0d0063;

    public static final int fragment_gallery_pager = 0x7f0d0064;

    public static final int fragment_preview = 0x7f0d006c;

    public static final int item_album = 0x7f0d007a;

    public static final int item_gallery_thumbnail = 0x7f0d0088;

    public static final int item_selected_gallery_thumbnail = 0x7f0d0095;

    public static final int view_albums_list = 0x7f0d00ff;

    private layout() {
    }
  }

  public static final class plurals {
    public static final int err_gallery_limit_selected = 0x7f100000;

    public static final int gallery_choose_at_least = 0x7f100003;

    public static final int gallery_selection_count_description_image = 0x7f100004;

    public static final int gallery_selection_count_description_mix = 0x7f100005;

    public static final int gallery_selection_count_description_video = 0x7f100006;

    private plurals() {
    }
  }

  public static final class string {
    public static final int auto_cut_length = 0x7f120066;

    public static final int err_gallery_broken_file = 0x7f120135;

    public static final int err_gallery_not_supported_file = 0x7f120136;

    public static final int gallery = 0x7f120195;

    public static final int gallery_album_all_media = 0x7f120196;

    public static final int gallery_album_untitled = 0x7f120197;

    public static final int gallery_autocut = 0x7f120198;

    public static final int gallery_empty_image_list = 0x7f120199;

    public static final int gallery_empty_media_list = 0x7f12019a;

    public static final int gallery_empty_video_list = 0x7f12019b;

    public static final int gallery_next = 0x7f12019c;

    public static final int gallery_next_amount = 0x7f12019d;

    public static final int gallery_selection_count_default = 0x7f12019e;

    public static final int gallery_tab_title_image = 0x7f12019f;

    public static final int gallery_tab_title_video = 0x7f1201a0;

    public static final int preview_select = 0x7f12027d;

    public static final int preview_unselect = 0x7f12027e;

    private string() {
    }
  }

  public static final class style {
    public static final int GalleryAlbumBlurViewStyle = 0x7f1301ed;

    public static final int GalleryAlbumDescTextStyle = 0x7f1301ee;

    public static final int GalleryAlbumTitleTextStyle = 0x7f1301ef;

    public static final int GalleryAutoCutButtonStyle = 0x7f1301f0;

    public static final int GalleryAutoCutNextButtonStyle = 0x7f1301f1;

    public static final int GalleryBackButtonStyle = 0x7f1301f2;

    public static final int GalleryEmptyTextStyle = 0x7f1301f3;

    public static final int GalleryItemRadioButtonStyle = 0x7f1301f7;

    public static final int GalleryItemTextStyle = 0x7f1301f8;

    public static final int GalleryNextButtonStyle = 0x7f1301f9;

    public static final int GalleryNextParentStyle = 0x7f1301fa;

    public static final int GallerySelectionDescriptionStyle = 0x7f1301fb;

    public static final int GalleryTabLayoutStyle = 0x7f1301fc;

    public static final int GalleryTabTextAppearance = 0x7f1301fd;

    public static final int GalleryTestTheme = 0x7f1301fe;

    public static final int GalleryTitleTextStyle = 0x7f1301ff;

    public static final int PreviewActionButtonStyle = 0x7f130271;

    public static final int PreviewContainerStyle = 0x7f130272;

    public static final int SelectedGalleryItemTextStyle = 0x7f130289;

    private style() {
    }
  }

  public static final class styleable {
    /**
     * Attributes that can be used with a GalleryStyle, in the order of the
     * GalleryStyle_* offsets below.
     */
    public static final int[] GalleryStyle = {
      0x7f040311, 0x7f040312, 0x7f040313, 0x7f040314,
      0x7f040315, 0x7f040316, 0x7f040317, 0x7f040318,
      0x7f04031a, 0x7f04031b, 0x7f04031c, 0x7f04031d,
      0x7f04031e, 0x7f04031f, 0x7f040320, 0x7f040321,
      0x7f040322, 0x7f040323, 0x7f040324, 0x7f040325,
      0x7f040539, 0x7f04053a, 0x7f04056b
    };

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryAlbumBlurViewStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryAlbumBlurViewStyle
     */
    public static final int GalleryStyle_galleryAlbumBlurViewStyle = 0x0;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryAlbumDescTextStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryAlbumDescTextStyle
     */
    public static final int GalleryStyle_galleryAlbumDescTextStyle = 0x1;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryAlbumTitleTextStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryAlbumTitleTextStyle
     */
    public static final int GalleryStyle_galleryAlbumTitleTextStyle = 0x2;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryAutoCutButtonStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryAutoCutButtonStyle
     */
    public static final int GalleryStyle_galleryAutoCutButtonStyle = 0x3;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryAutoCutNextButtonStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryAutoCutNextButtonStyle
     */
    public static final int GalleryStyle_galleryAutoCutNextButtonStyle = 0x4;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryBackButtonStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryBackButtonStyle
     */
    public static final int GalleryStyle_galleryBackButtonStyle = 0x5;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryColumnsNumber}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryColumnsNumber
     */
    public static final int GalleryStyle_galleryColumnsNumber = 0x6;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryEmptyTextStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryEmptyTextStyle
     */
    public static final int GalleryStyle_galleryEmptyTextStyle = 0x7;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryItemRadioButtonStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryItemRadioButtonStyle
     */
    public static final int GalleryStyle_galleryItemRadioButtonStyle = 0x8;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryItemTextStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryItemTextStyle
     */
    public static final int GalleryStyle_galleryItemTextStyle = 0x9;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryNextButtonStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryNextButtonStyle
     */
    public static final int GalleryStyle_galleryNextButtonStyle = 0xa;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryNextParentStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryNextParentStyle
     */
    public static final int GalleryStyle_galleryNextParentStyle = 0xb;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#gallerySelectionDescriptionStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:gallerySelectionDescriptionStyle
     */
    public static final int GalleryStyle_gallerySelectionDescriptionStyle = 0xc;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryTabLayoutStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryTabLayoutStyle
     */
    public static final int GalleryStyle_galleryTabLayoutStyle = 0xd;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryTabTextColors}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryTabTextColors
     */
    public static final int GalleryStyle_galleryTabTextColors = 0xe;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#galleryTitleTextStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:galleryTitleTextStyle
     */
    public static final int GalleryStyle_galleryTitleTextStyle = 0xf;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#gallery_album_divider_color}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:gallery_album_divider_color
     */
    public static final int GalleryStyle_gallery_album_divider_color = 0x10;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#gallery_bg_color}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:gallery_bg_color
     */
    public static final int GalleryStyle_gallery_bg_color = 0x11;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#gallery_item_corner_radius}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:gallery_item_corner_radius
     */
    public static final int GalleryStyle_gallery_item_corner_radius = 0x12;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#gallery_item_margin}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:gallery_item_margin
     */
    public static final int GalleryStyle_gallery_item_margin = 0x13;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#previewActionButtonStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:previewActionButtonStyle
     */
    public static final int GalleryStyle_previewActionButtonStyle = 0x14;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#previewContainerStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:previewContainerStyle
     */
    public static final int GalleryStyle_previewContainerStyle = 0x15;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#selectedGalleryItemTextStyle}
     * attribute's value can be found in the {@link #GalleryStyle} array.
     *
     * @attr name com.fenriro.sdk.gallery:selectedGalleryItemTextStyle
     */
    public static final int GalleryStyle_selectedGalleryItemTextStyle = 0x16;

    /**
     * Attributes that can be used with a RadioButtonWithNumber.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_checked_color com.fenriro.sdk.gallery:checked_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_circle_color com.fenriro.sdk.gallery:circle_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_shadow_color com.fenriro.sdk.gallery:shadow_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_show_checked_circle com.fenriro.sdk.gallery:show_checked_circle}</code></td><td></td></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_text_color com.fenriro.sdk.gallery:text_color}</code></td><td></td></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_text_font_family com.fenriro.sdk.gallery:text_font_family}</code></td><td></td></tr>
     * <tr><td><code>{@link #RadioButtonWithNumber_unchecked_color com.fenriro.sdk.gallery:unchecked_color}</code></td><td></td></tr>
     * </table>
     *
     * @see #RadioButtonWithNumber_checked_color
     * @see #RadioButtonWithNumber_circle_color
     * @see #RadioButtonWithNumber_shadow_color
     * @see #RadioButtonWithNumber_show_checked_circle
     * @see #RadioButtonWithNumber_text_color
     * @see #RadioButtonWithNumber_text_font_family
     * @see #RadioButtonWithNumber_unchecked_color
     */
    public static final int[] RadioButtonWithNumber = {
      0x7f04013c, 0x7f040153, 0x7f04056e, 0x7f040585,
      0x7f040631, 0x7f040632, 0x7f0406f6
    };

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#checked_color}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:checked_color
     */
    public static final int RadioButtonWithNumber_checked_color = 0x0;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#circle_color}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:circle_color
     */
    public static final int RadioButtonWithNumber_circle_color = 0x1;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#shadow_color}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:shadow_color
     */
    public static final int RadioButtonWithNumber_shadow_color = 0x2;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#show_checked_circle}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:show_checked_circle
     */
    public static final int RadioButtonWithNumber_show_checked_circle = 0x3;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#text_color}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:text_color
     */
    public static final int RadioButtonWithNumber_text_color = 0x4;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#text_font_family}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:text_font_family
     */
    public static final int RadioButtonWithNumber_text_font_family = 0x5;

    /**
     * <p>This symbol is the offset where the
     * {@link com.fenriro.sdk.gallery.R.attr#unchecked_color}
     * attribute's value can be found in the {@link #RadioButtonWithNumber} array.
     *
     * @attr name com.fenriro.sdk.gallery:unchecked_color
     */
    public static final int RadioButtonWithNumber_unchecked_color = 0x6;

    private styleable() {
    }
  }
}
