package com.fenriro.sdk.audiobrowser;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int appBarLayout;
        public static final int audioBrowserCameraTrackContainer;
        public static final int audioBrowserCameraTrackIconView;
        public static final int audioBrowserCameraTrackName;
        public static final int audioBrowserCameraTrackResetBtn;
        public static final int audioBrowserCloseView;
        public static final int audioBrowserConnectionErrorBtn;
        public static final int audioBrowserConnectionErrorProgressBar;
        public static final int audioBrowserConnectionErrorView;
        public static final int audioBrowserLibraryView;
        public static final int audioBrowserTitleView;
        public static final int audioBrowserTrackList;
        public static final int audioBrowserTrackSearch;
        public static final int audio_unavailable_image;
        public static final int audio_unavailable_text;
        public static final int background;
        public static final int buttonsContainer;
        public static final int categoryImageView;
        public static final int categoryName;
        public static final int choosePart;
        public static final int collapsingLayout;
        public static final int collectionCover;
        public static final int collectionName;
        public static final int contentRecycler;
        public static final int controlsBackground;
        public static final int divider;
        public static final int downloadProgress;
        public static final int editorSearchCancelButton;
        public static final int editorSearchTextView;
        public static final int errorView;
        public static final int favoritesRecycler;
        public static final int featuredRecycler;
        public static final int fragment_container;
        public static final int genreCover;
        public static final int genreTitle;
        public static final int gridHolderLayout = 2131362391;
        public static final int gridLayout;
        public static final int header;
        public static final int headerText;
        public static final int loadMore;
        public static final int musicLibraryCloseView;
        public static final int musicLibraryHeader;
        public static final int musicLibraryProgress;
        public static final int musicLibraryTabs;
        public static final int musicLibraryViewPager;
        public static final int noFavoriteTracks;
        public static final int noFavoritesHeader;
        public static final int noFavoritesMessage;
        public static final int noMatchesText;
        public static final int noMatchesView;
        public static final int noRecentHeader;
        public static final int noRecentMessage;
        public static final int noRecentTracks;
        public static final int no_connection_background;
        public static final int no_connection_group;
        public static final int no_connection_header;
        public static final int no_connection_message;
        public static final int playStopView;
        public static final int progress;
        public static final int progressBar;
        public static final int progressBarBackground;
        public static final int recentRecycler;
        public static final int rootLayout;
        public static final int searchButton;
        public static final int searchDeleteButton;
        public static final int searchNoMatches;
        public static final int searchProgress;
        public static final int searchRecycler;
        public static final int searchView;
        public static final int snackbarAnchor;
        public static final int subtitle;
        public static final int timeStart;
        public static final int title;
        public static final int topErrorViewBarrier;
        public static final int trackAccept;
        public static final int trackBackground;
        public static final int trackBookmark;
        public static final int trackCancel;
        public static final int trackCover;
        public static final int trackCutApply;
        public static final int trackCutBackground;
        public static final int trackCutClose;
        public static final int trackCutView;
        public static final int trackDes;
        public static final int trackDownloadingAnimationView;
        public static final int trackDownloadingCancelButton;
        public static final int trackDuration;
        public static final int trackEndBarrier;
        public static final int trackErrorImage;
        public static final int trackItemParentView = 2131362884;
        public static final int trackLength;
        public static final int trackName;
        public static final int trackPlaybackBtn;
        public static final int trackProgress;
        public static final int trackSeekBar;
        public static final int trackSubtitle;
        public static final int trackTapArea;
        public static final int trackTitle;
        public static final int trackUseBtn;
        public static final int tracksHeader;
        public static final int tracksLayout = 2131362895;
        public static final int try_again;
        public static final int viewAllButton;

        private id() {
        }

        static {
            appBarLayout = 2131361893;
            audioBrowserCameraTrackContainer = 2131361902;
            audioBrowserCameraTrackIconView = 2131361903;
            audioBrowserCameraTrackName = 2131361904;
            audioBrowserCameraTrackResetBtn = 2131361905;
            audioBrowserCloseView = 2131361906;
            audioBrowserConnectionErrorBtn = 2131361907;
            audioBrowserConnectionErrorProgressBar = 2131361908;
            audioBrowserConnectionErrorView = 2131361909;
            audioBrowserLibraryView = 2131361910;
            audioBrowserTitleView = 2131361911;
            audioBrowserTrackList = 2131361912;
            audioBrowserTrackSearch = 2131361913;
            audio_unavailable_image = 2131361926;
            audio_unavailable_text = 2131361927;
            background = 2131361958;
            buttonsContainer = 2131361996;
            categoryImageView = 2131362052;
            categoryName = 2131362053;
            choosePart = 2131362067;
            collapsingLayout = 2131362079;
            collectionCover = 2131362080;
            collectionName = 2131362081;
            contentRecycler = 2131362089;
            controlsBackground = 2131362091;
            divider = 2131362122;
            downloadProgress = 2131362127;
            editorSearchCancelButton = 2131362213;
            editorSearchTextView = 2131362215;
            errorView = 2131362265;
            favoritesRecycler = 2131362338;
            featuredRecycler = 2131362341;
            fragment_container = 2131362360;
            genreCover = 2131362378;
            genreTitle = 2131362379;
            gridLayout = 2131362392;
            header = 2131362410;
            headerText = 2131362411;
            loadMore = 2131362467;
            musicLibraryCloseView = 2131362542;
            musicLibraryHeader = 2131362543;
            musicLibraryProgress = 2131362544;
            musicLibraryTabs = 2131362545;
            musicLibraryViewPager = 2131362546;
            noFavoriteTracks = 2131362558;
            noFavoritesHeader = 2131362559;
            noFavoritesMessage = 2131362560;
            noMatchesText = 2131362562;
            noMatchesView = 2131362563;
            noRecentHeader = 2131362564;
            noRecentMessage = 2131362565;
            noRecentTracks = 2131362566;
            no_connection_background = 2131362569;
            no_connection_group = 2131362570;
            no_connection_header = 2131362571;
            no_connection_message = 2131362572;
            playStopView = 2131362623;
            progress = 2131362646;
            progressBar = 2131362647;
            progressBarBackground = 2131362648;
            recentRecycler = 2131362658;
            rootLayout = 2131362680;
            searchButton = 2131362695;
            searchDeleteButton = 2131362696;
            searchNoMatches = 2131362697;
            searchProgress = 2131362698;
            searchRecycler = 2131362699;
            searchView = 2131362700;
            snackbarAnchor = 2131362733;
            subtitle = 2131362766;
            timeStart = 2131362827;
            title = 2131362854;
            topErrorViewBarrier = 2131362864;
            trackAccept = 2131362868;
            trackBackground = 2131362869;
            trackBookmark = 2131362870;
            trackCancel = 2131362871;
            trackCover = 2131362872;
            trackCutApply = 2131362873;
            trackCutBackground = 2131362874;
            trackCutClose = 2131362875;
            trackCutView = 2131362876;
            trackDes = 2131362877;
            trackDownloadingAnimationView = 2131362878;
            trackDownloadingCancelButton = 2131362879;
            trackDuration = 2131362880;
            trackEndBarrier = 2131362881;
            trackErrorImage = 2131362882;
            trackLength = 2131362885;
            trackName = 2131362886;
            trackPlaybackBtn = 2131362887;
            trackProgress = 2131362888;
            trackSeekBar = 2131362889;
            trackSubtitle = 2131362890;
            trackTapArea = 2131362891;
            trackTitle = 2131362892;
            trackUseBtn = 2131362893;
            tracksHeader = 2131362894;
            try_again = 2131362930;
            viewAllButton = 2131362958;
        }
    }

    public static final class attr {
        public static final int audioBrowserBottomSheetStyle = 2130968676;
        public static final int audioBrowserCameraTrackContainerStyle = 2130968677;
        public static final int audioBrowserCameraTrackIconViewStyle = 2130968678;
        public static final int audioBrowserCameraTrackResetBtnStyle = 2130968679;
        public static final int audioBrowserCameraTrackTitleViewStyle = 2130968680;
        public static final int audioBrowserCategoryImageStyle = 2130968681;
        public static final int audioBrowserCategoryItemDividerDrawable = 2130968682;
        public static final int audioBrowserCategoryItemStyle = 2130968683;
        public static final int audioBrowserCategoryNameStyle = 2130968684;
        public static final int audioBrowserCloseViewStyle = 2130968685;
        public static final int audioBrowserConnectionErrorBtn = 2130968686;
        public static final int audioBrowserConnectionErrorMessage = 2130968687;
        public static final int audioBrowserConnectionErrorSpinner = 2130968688;
        public static final int audioBrowserConnectionErrorTitle = 2130968689;
        public static final int audioBrowserDownloadAnimationViewStyle = 2130968690;
        public static final int audioBrowserDownloadCancelViewStyle = 2130968691;
        public static final int audioBrowserErrorViewStyle = 2130968692;
        public static final int audioBrowserLibraryViewStyle = 2130968693;
        public static final int audioBrowserRecyclerViewStyle = 2130968694;
        public static final int audioBrowserSearchViewStyle = 2130968695;
        public static final int audioBrowserSubCategoryImageStyle = 2130968696;
        public static final int audioBrowserSubCategoryItemDividerDrawable = 2130968697;
        public static final int audioBrowserSubCategoryItemStyle = 2130968698;
        public static final int audioBrowserSubCategoryNameStyle = 2130968699;
        public static final int audioBrowserThrobberViewStyle = 2130968700;
        public static final int audioBrowserTitleViewStyle = 2130968701;
        public static final int audioBrowserTrackApplyBtnStyle = 2130968702;
        public static final int audioBrowserTrackDurationStyle = 2130968703;
        public static final int audioBrowserTrackErrorImageStyle = 2130968704;
        public static final int audioBrowserTrackItemDividerDrawable = 2130968705;
        public static final int audioBrowserTrackItemStyle = 2130968706;
        public static final int audioBrowserTrackLoadMoreItemStyle = 2130968707;
        public static final int audioBrowserTrackLoadMoreStyle = 2130968708;
        public static final int audioBrowserTrackNameStyle = 2130968709;
        public static final int audioBrowserTrackPlaybackBtnStyle = 2130968710;
        public static final int audioBrowserTrackSeekBarStyle = 2130968711;

        private attr() {
        }
    }

    public static final class layout {
        public static final int fragment_audio_browser = 2131558479;
        public static final int fragment_content_music_library = 2131558485;
        public static final int fragment_error_music_library = 2131558495;
        public static final int fragment_favorite_music_library = 2131558497;
        public static final int fragment_featured_music_library = 2131558498;
        public static final int fragment_music_library_bottom_sheet = 2131558503;
        public static final int fragment_music_library_main = 2131558504;
        public static final int fragment_music_library_search = 2131558505;
        public static final int fragment_recent_music_library = 2131558509;
        public static final int fragment_soundstripe_bottom_sheet = 2131558510;
        public static final int fragment_soundstripe_popular = 2131558511;
        public static final int fragment_soundstripe_search = 2131558512;
        public static final int fragment_track_cut_bottom_sheet = 2131558514;
        public static final int item_category = 2131558529;
        public static final int item_load_more = 2131558539;
        public static final int item_music_library_collection_cell = 2131558540;
        public static final int item_music_library_genre_cell = 2131558541;
        public static final int item_music_library_grid_holder = 2131558542;
        public static final int item_music_library_load_more = 2131558543;
        public static final int item_music_library_track = 2131558544;
        public static final int item_music_library_tracks_holder = 2131558545;
        public static final int item_subcategory = 2131558552;
        public static final int item_track = 2131558559;
        public static final int view_music_library_list_header = 2131558674;
        public static final int view_music_library_search = 2131558675;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int bg_audio_browser = 2131230934;
        public static final int bg_audio_browser_search_cursor = 2131230935;
        public static final int bg_category_item = 2131230947;
        public static final int bg_connection_retry_btn = 2131230952;
        public static final int bg_music_library = 2131230980;
        public static final int bg_music_library_collection_placeholder = 2131230981;
        public static final int bg_music_library_genre_placeholder = 2131230982;
        public static final int bg_music_library_search_cursor = 2131230983;
        public static final int bg_music_library_tabs_separator = 2131230984;
        public static final int bg_music_library_track_placeholder = 2131230985;
        public static final int bg_music_library_try_again = 2131230986;
        public static final int bg_selector_track_search = 2131231017;
        public static final int bg_soundstripe_search_cursor = 2131231018;
        public static final int bg_track_item = 2131231026;
        public static final int bg_track_item_divider = 2131231027;
        public static final int btn_playback = 2131231049;
        public static final int ic_audio_browser_back = 2131231216;
        public static final int ic_audio_browser_close = 2131231217;
        public static final int ic_audio_browser_library = 2131231218;
        public static final int ic_audio_browser_navigate = 2131231219;
        public static final int ic_cancel_loading = 2131231257;
        public static final int ic_category_placeholder = 2131231284;
        public static final int ic_icon1 = 2131231345;
        public static final int ic_icon10 = 2131231346;
        public static final int ic_icon11 = 2131231347;
        public static final int ic_icon12 = 2131231348;
        public static final int ic_icon13 = 2131231349;
        public static final int ic_icon14 = 2131231350;
        public static final int ic_icon15 = 2131231351;
        public static final int ic_icon16 = 2131231352;
        public static final int ic_icon17 = 2131231353;
        public static final int ic_icon18 = 2131231354;
        public static final int ic_icon19 = 2131231355;
        public static final int ic_icon2 = 2131231356;
        public static final int ic_icon20 = 2131231357;
        public static final int ic_icon3 = 2131231358;
        public static final int ic_icon4 = 2131231359;
        public static final int ic_icon5 = 2131231360;
        public static final int ic_icon6 = 2131231361;
        public static final int ic_icon7 = 2131231362;
        public static final int ic_icon8 = 2131231363;
        public static final int ic_icon9 = 2131231364;
        public static final int ic_music_error_empty_list = 2131231400;
        public static final int ic_music_error_loading = 2131231401;
        public static final int ic_music_library_accept = 2131231402;
        public static final int ic_music_library_arrow = 2131231403;
        public static final int ic_music_library_audio_unavailable = 2131231404;
        public static final int ic_music_library_back = 2131231405;
        public static final int ic_music_library_bookmark = 2131231406;
        public static final int ic_music_library_bookmark_selected = 2131231407;
        public static final int ic_music_library_bookmark_unselected = 2131231408;
        public static final int ic_music_library_cancel_download = 2131231409;
        public static final int ic_music_library_close = 2131231410;
        public static final int ic_music_library_collection_default = 2131231411;
        public static final int ic_music_library_genre_default = 2131231412;
        public static final int ic_music_library_search = 2131231414;
        public static final int ic_music_library_search_delete = 2131231415;
        public static final int ic_music_library_subcollection = 2131231417;
        public static final int ic_music_library_tab_indicator = 2131231418;
        public static final int ic_music_library_track_default = 2131231419;
        public static final int ic_music_library_try_again_ripple = 2131231420;
        public static final int ic_music_on = 2131231423;
        public static final int ic_pause_track = 2131231448;
        public static final int ic_play_track = 2131231463;
        public static final int ic_search_no_matches = 2131231491;
        public static final int ic_selector_track_search = 2131231493;
        public static final int ic_soundstripe_accept = 2131231499;
        public static final int ic_soundstripe_cancel_download = 2131231500;
        public static final int ic_track_cut_apply = 2131231518;
        public static final int ic_track_cut_close = 2131231519;
        public static final int ic_track_error = 2131231520;
        public static final int ic_track_search = 2131231521;
        public static final int ic_track_search_a50 = 2131231522;
        public static final int ic_triangle = 2131231569;
        public static final int music_library_home_divider_drawable = 2131231690;
        public static final int search_field_background = 2131231717;

        private drawable() {
        }
    }

    public static final class color {
        public static final int color_selector_search_hint = 2131099730;
        public static final int dustyGray = 2131099793;
        public static final int lightShark = 2131099855;
        public static final int musicLibraryBlue = 2131100508;
        public static final int musicLibraryCollectionDark = 2131100509;
        public static final int musicLibraryCollectionLight = 2131100510;
        public static final int musicLibraryDownloadProgressIndicator = 2131100511;
        public static final int musicLibraryDownloadProgressTrack = 2131100512;
        public static final int musicLibraryPreviewGray = 2131100513;
        public static final int musicLibraryProgressIndicator = 2131100514;
        public static final int musicLibraryProgressTrack = 2131100515;
        public static final int musicLibraryTrackBackgroundGray = 2131100516;
        public static final int musicLibraryTrackBackgroundWhite = 2131100517;
        public static final int searchBackground = 2131100556;
        public static final int searchBackground50 = 2131100557;
        public static final int searchIcon = 2131100558;
        public static final int searchIcon50 = 2131100559;
        public static final int soundstripeDark = 2131100569;
        public static final int supernova = 2131100571;

        private color() {
        }
    }

    public static final class dimen {
        public static final int music_browser_action_button_size = 2131166872;
        public static final int music_library_accept_end_translation = 2131166881;
        public static final int music_library_accept_start_translation = 2131166882;
        public static final int music_library_collection_image_rounding = 2131166883;
        public static final int music_library_content_recycler_margin = 2131166884;
        public static final int music_library_featured_recycler_divider_margin = 2131166885;
        public static final int music_library_featured_recycler_margin = 2131166886;
        public static final int music_library_track_image_rounding = 2131166887;

        private dimen() {
        }
    }

    public static final class string {
        public static final int apply_track = 2131886153;
        public static final int audio_browser_connection_error_btn = 2131886155;
        public static final int audio_browser_connection_error_message = 2131886156;
        public static final int audio_browser_connection_error_title = 2131886157;
        public static final int audio_browser_connection_error_toast = 2131886158;
        public static final int audio_browser_error_categories_not_found = 2131886159;
        public static final int audio_browser_error_dialog_close = 2131886160;
        public static final int audio_browser_error_dialog_description = 2131886161;
        public static final int audio_browser_error_dialog_retry = 2131886162;
        public static final int audio_browser_error_dialog_title = 2131886163;
        public static final int audio_browser_error_empty_library = 2131886164;
        public static final int audio_browser_error_license_access = 2131886165;
        public static final int audio_browser_error_license_api_version = 2131886166;
        public static final int audio_browser_error_license_expired = 2131886167;
        public static final int audio_browser_error_license_not_active = 2131886168;
        public static final int audio_browser_error_license_wrong_key = 2131886169;
        public static final int audio_browser_error_tracks_not_found = 2131886170;
        public static final int audio_browser_error_unknown_client = 2131886171;
        public static final int audio_browser_error_unknown_server = 2131886172;
        public static final int audio_browser_hint_search_categories = 2131886173;
        public static final int audio_browser_hint_search_sub_categories = 2131886174;
        public static final int audio_browser_hint_search_tracks = 2131886175;
        public static final int audio_browser_load_more = 2131886176;
        public static final int audio_browser_title_category = 2131886177;
        public static final int audio_browser_title_empty_category = 2131886178;
        public static final int audio_browser_title_library = 2131886179;
        public static final int music_library_all_tracks = 2131886643;
        public static final int music_library_collections = 2131886644;
        public static final int music_library_content_unavailable = 2131886645;
        public static final int music_library_favorites_header = 2131886646;
        public static final int music_library_favorites_message = 2131886647;
        public static final int music_library_genres = 2131886648;
        public static final int music_library_header_music = 2131886649;
        public static final int music_library_no_connection = 2131886650;
        public static final int music_library_no_connection_check = 2131886651;
        public static final int music_library_no_connection_try_again = 2131886652;
        public static final int music_library_popular = 2131886653;
        public static final int music_library_recents_header = 2131886654;
        public static final int music_library_recents_message = 2131886655;
        public static final int music_library_search_cancel = 2131886656;
        public static final int music_library_search_hint = 2131886657;
        public static final int music_library_search_no_matches = 2131886658;
        public static final int music_library_show_more = 2131886659;
        public static final int music_library_tab_favorites = 2131886661;
        public static final int music_library_tab_featured = 2131886662;
        public static final int music_library_tab_recents = 2131886663;
        public static final int music_library_view_all = 2131886664;
        public static final int permission_library_description_message = 2131886699;
        public static final int remove_track = 2131886724;
        public static final int track_cut_choose = 2131886776;
        public static final int track_loading_failed = 2131886778;
        public static final int track_search_cancel = 2131886779;

        private string() {
        }
    }

    public static final class style {
        public static final int AudioBrowserBottomSheetStyle = 2131951639;
        public static final int AudioBrowserCameraTrackContainerStyle = 2131951640;
        public static final int AudioBrowserCameraTrackIconViewStyle = 2131951641;
        public static final int AudioBrowserCameraTrackResetBtnStyle = 2131951642;
        public static final int AudioBrowserCameraTrackTitleViewStyle = 2131951643;
        public static final int AudioBrowserCategoryImageStyle = 2131951644;
        public static final int AudioBrowserCategoryItemStyle = 2131951645;
        public static final int AudioBrowserCategoryNameStyle = 2131951646;
        public static final int AudioBrowserCloseViewStyle = 2131951647;
        public static final int AudioBrowserConnectionErrorBtnStyle = 2131951648;
        public static final int AudioBrowserConnectionErrorMessageStyle = 2131951649;
        public static final int AudioBrowserConnectionErrorSpinner = 2131951650;
        public static final int AudioBrowserConnectionErrorTitleStyle = 2131951651;
        public static final int AudioBrowserDownloadAnimationViewStyle = 2131951652;
        public static final int AudioBrowserDownloadCancelViewStyle = 2131951653;
        public static final int AudioBrowserErrorViewStyle = 2131951654;
        public static final int AudioBrowserLibraryViewStyle = 2131951655;
        public static final int AudioBrowserRecyclerViewStyle = 2131951656;
        public static final int AudioBrowserSearchCancelTextStyle = 2131951657;
        public static final int AudioBrowserSearchViewStyle = 2131951658;
        public static final int AudioBrowserSubCategoryImageStyle = 2131951659;
        public static final int AudioBrowserSubCategoryItemStyle = 2131951660;
        public static final int AudioBrowserThrobberViewStyle = 2131951661;
        public static final int AudioBrowserTitleViewStyle = 2131951662;
        public static final int AudioBrowserTrackApplyBtnStyle = 2131951663;
        public static final int AudioBrowserTrackDurationStyle = 2131951664;
        public static final int AudioBrowserTrackErrorImageStyle = 2131951665;
        public static final int AudioBrowserTrackItemStyle = 2131951666;
        public static final int AudioBrowserTrackLoadMoreItemStyle = 2131951667;
        public static final int AudioBrowserTrackLoadMoreStyle = 2131951668;
        public static final int AudioBrowserTrackNameStyle = 2131951669;
        public static final int AudioBrowserTrackPlaybackBtnStyle = 2131951670;
        public static final int AudioBrowserTrackSeekBarStyle = 2131951671;
        public static final int MusicLibrarySearchButtonStyle = 2131952194;
        public static final int MusicLibrarySearchCancelStyle = 2131952195;
        public static final int MusicLibrarySearchViewStyle = 2131952196;
        public static final int MusicLibraryTabText = 2131952197;
        public static final int SoundstripeSearchCancelStyle = 2131952328;
        public static final int SoundstripeSearchViewStyle = 2131952329;
        public static final int Theme_MusicLibraryBottomSheetTheme = 2131952577;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AudioBrowserStyle = {
                R.attr.audioBrowserBottomSheetStyle, R.attr.audioBrowserCameraTrackContainerStyle,
                R.attr.audioBrowserCameraTrackIconViewStyle, R.attr.audioBrowserCameraTrackResetBtnStyle,
                R.attr.audioBrowserCameraTrackTitleViewStyle, R.attr.audioBrowserCategoryImageStyle,
                R.attr.audioBrowserCategoryItemDividerDrawable, R.attr.audioBrowserCategoryItemStyle,
                R.attr.audioBrowserCategoryNameStyle, R.attr.audioBrowserCloseViewStyle,
                R.attr.audioBrowserConnectionErrorBtn, R.attr.audioBrowserConnectionErrorMessage,
                R.attr.audioBrowserConnectionErrorSpinner, R.attr.audioBrowserConnectionErrorTitle,
                R.attr.audioBrowserDownloadAnimationViewStyle, R.attr.audioBrowserDownloadCancelViewStyle,
                R.attr.audioBrowserErrorViewStyle, R.attr.audioBrowserLibraryViewStyle,
                R.attr.audioBrowserRecyclerViewStyle, R.attr.audioBrowserSearchViewStyle,
                R.attr.audioBrowserSubCategoryImageStyle, R.attr.audioBrowserSubCategoryItemDividerDrawable,
                R.attr.audioBrowserSubCategoryItemStyle, R.attr.audioBrowserSubCategoryNameStyle,
                R.attr.audioBrowserThrobberViewStyle, R.attr.audioBrowserTitleViewStyle,
                R.attr.audioBrowserTrackApplyBtnStyle, R.attr.audioBrowserTrackDurationStyle,
                R.attr.audioBrowserTrackErrorImageStyle, R.attr.audioBrowserTrackItemDividerDrawable,
                R.attr.audioBrowserTrackItemStyle, R.attr.audioBrowserTrackLoadMoreItemStyle,
                R.attr.audioBrowserTrackLoadMoreStyle, R.attr.audioBrowserTrackNameStyle,
                R.attr.audioBrowserTrackPlaybackBtnStyle, R.attr.audioBrowserTrackSeekBarStyle
        };
        public static final int AudioBrowserStyle_audioBrowserBottomSheetStyle = 0;
        public static final int AudioBrowserStyle_audioBrowserCameraTrackContainerStyle = 1;
        public static final int AudioBrowserStyle_audioBrowserCameraTrackIconViewStyle = 2;
        public static final int AudioBrowserStyle_audioBrowserCameraTrackResetBtnStyle = 3;
        public static final int AudioBrowserStyle_audioBrowserCameraTrackTitleViewStyle = 4;
        public static final int AudioBrowserStyle_audioBrowserCategoryImageStyle = 5;
        public static final int AudioBrowserStyle_audioBrowserCategoryItemDividerDrawable = 6;
        public static final int AudioBrowserStyle_audioBrowserCategoryItemStyle = 7;
        public static final int AudioBrowserStyle_audioBrowserCategoryNameStyle = 8;
        public static final int AudioBrowserStyle_audioBrowserCloseViewStyle = 9;
        public static final int AudioBrowserStyle_audioBrowserConnectionErrorBtn = 10;
        public static final int AudioBrowserStyle_audioBrowserConnectionErrorMessage = 11;
        public static final int AudioBrowserStyle_audioBrowserConnectionErrorSpinner = 12;
        public static final int AudioBrowserStyle_audioBrowserConnectionErrorTitle = 13;
        public static final int AudioBrowserStyle_audioBrowserDownloadAnimationViewStyle = 14;
        public static final int AudioBrowserStyle_audioBrowserDownloadCancelViewStyle = 15;
        public static final int AudioBrowserStyle_audioBrowserErrorViewStyle = 16;
        public static final int AudioBrowserStyle_audioBrowserLibraryViewStyle = 17;
        public static final int AudioBrowserStyle_audioBrowserRecyclerViewStyle = 18;
        public static final int AudioBrowserStyle_audioBrowserSearchViewStyle = 19;
        public static final int AudioBrowserStyle_audioBrowserSubCategoryImageStyle = 20;
        public static final int AudioBrowserStyle_audioBrowserSubCategoryItemDividerDrawable = 21;
        public static final int AudioBrowserStyle_audioBrowserSubCategoryItemStyle = 22;
        public static final int AudioBrowserStyle_audioBrowserSubCategoryNameStyle = 23;
        public static final int AudioBrowserStyle_audioBrowserThrobberViewStyle = 24;
        public static final int AudioBrowserStyle_audioBrowserTitleViewStyle = 25;
        public static final int AudioBrowserStyle_audioBrowserTrackApplyBtnStyle = 26;
        public static final int AudioBrowserStyle_audioBrowserTrackDurationStyle = 27;
        public static final int AudioBrowserStyle_audioBrowserTrackErrorImageStyle = 28;
        public static final int AudioBrowserStyle_audioBrowserTrackItemDividerDrawable = 29;
        public static final int AudioBrowserStyle_audioBrowserTrackItemStyle = 30;
        public static final int AudioBrowserStyle_audioBrowserTrackLoadMoreItemStyle = 31;
        public static final int AudioBrowserStyle_audioBrowserTrackLoadMoreStyle = 32;
        public static final int AudioBrowserStyle_audioBrowserTrackNameStyle = 33;
        public static final int AudioBrowserStyle_audioBrowserTrackPlaybackBtnStyle = 34;
        public static final int AudioBrowserStyle_audioBrowserTrackSeekBarStyle = 35;

        private styleable() {
        }
    }
}
