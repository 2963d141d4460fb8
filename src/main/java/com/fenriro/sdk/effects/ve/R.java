package com.fenriro.sdk.effects.ve;

public final class R {
    private R() { }

    public static final class drawable {

        public static final int ic_effect = 2131231320;
        public static final int ic_equalizer_effect_baritone = 2131231324;
        public static final int ic_equalizer_effect_echo = 2131231325;
        public static final int ic_equalizer_effect_elf = 2131231326;
        public static final int ic_equalizer_effect_giant = 2131231327;
        public static final int ic_equalizer_effect_robot = 2131231328;
        public static final int ic_equalizer_effect_squirrel = 2131231329;
        public static final int ic_equalizer_effect_vibrato = 2131231330;
        public static final int ic_time_effect_rapid = 2131231513;
        public static final int ic_time_effect_slow_motion = 2131231514;
        public static final int ic_transition_empty = 2131231523;
        public static final int ic_transition_empty_active = 2131231524;
        public static final int ic_transition_empty_inactive = 2131231525;
        public static final int ic_transition_fade = 2131231526;
        public static final int ic_transition_scroll_down = 2131231527;
        public static final int ic_transition_scroll_left = 2131231528;
        public static final int ic_transition_scroll_right = 2131231529;
        public static final int ic_transition_scroll_up = 2131231530;
        public static final int ic_transition_spin = 2131231531;
        public static final int ic_transition_thumb_empty = 2131231532;
        public static final int ic_transition_thumb_fade = 2131231533;
        public static final int ic_transition_thumb_fade_active = 2131231534;
        public static final int ic_transition_thumb_fade_inactive = 2131231535;
        public static final int ic_transition_thumb_scroll_down = 2131231536;
        public static final int ic_transition_thumb_scroll_down_active = 2131231537;
        public static final int ic_transition_thumb_scroll_down_inactive = 2131231538;
        public static final int ic_transition_thumb_scroll_left = 2131231539;
        public static final int ic_transition_thumb_scroll_left_active = 2131231540;
        public static final int ic_transition_thumb_scroll_left_inactive = 2131231541;
        public static final int ic_transition_thumb_scroll_right = 2131231542;
        public static final int ic_transition_thumb_scroll_right_active = 2131231543;
        public static final int ic_transition_thumb_scroll_right_inactive = 2131231544;
        public static final int ic_transition_thumb_scroll_up = 2131231545;
        public static final int ic_transition_thumb_scroll_up_active = 2131231546;
        public static final int ic_transition_thumb_scroll_up_inactive = 2131231547;
        public static final int ic_transition_thumb_spin = 2131231548;
        public static final int ic_transition_thumb_spin_active = 2131231549;
        public static final int ic_transition_thumb_spin_inactive = 2131231550;
        public static final int ic_transition_thumb_whip_down = 2131231551;
        public static final int ic_transition_thumb_whip_down_active = 2131231552;
        public static final int ic_transition_thumb_whip_down_inactive = 2131231553;
        public static final int ic_transition_thumb_whip_left = 2131231554;
        public static final int ic_transition_thumb_whip_left_active = 2131231555;
        public static final int ic_transition_thumb_whip_left_inactive = 2131231556;
        public static final int ic_transition_thumb_whip_right = 2131231557;
        public static final int ic_transition_thumb_whip_right_active = 2131231558;
        public static final int ic_transition_thumb_whip_right_inactive = 2131231559;
        public static final int ic_transition_thumb_whip_up = 2131231560;
        public static final int ic_transition_thumb_whip_up_active = 2131231561;
        public static final int ic_transition_thumb_whip_up_inactive = 2131231562;
        public static final int ic_transition_timeline_active = 2131231563;
        public static final int ic_transition_timeline_inactive = 2131231564;
        public static final int ic_transition_whip_down = 2131231565;
        public static final int ic_transition_whip_left = 2131231566;
        public static final int ic_transition_whip_right = 2131231567;
        public static final int ic_transition_whip_up = 2131231568;
        public static final int ic_visual_effect_acid_whip = 2131231586;
        public static final int ic_visual_effect_cathode = 2131231587;
        public static final int ic_visual_effect_dslr_kaleidoscope = 2131231588;
        public static final int ic_visual_effect_dv_cam = 2131231589;
        public static final int ic_visual_effect_flash = 2131231590;
        public static final int ic_visual_effect_glitch = 2131231591;
        public static final int ic_visual_effect_glitch2 = 2131231592;
        public static final int ic_visual_effect_glitch3 = 2131231593;
        public static final int ic_visual_effect_heat_map = 2131231594;
        public static final int ic_visual_effect_kaleidoscope = 2131231595;
        public static final int ic_visual_effect_lumiere = 2131231596;
        public static final int ic_visual_effect_pixel_dynamic = 2131231599;
        public static final int ic_visual_effect_pixel_static = 2131231600;
        public static final int ic_visual_effect_polaroid = 2131231601;
        public static final int ic_visual_effect_rave = 2131231602;
        public static final int ic_visual_effect_soul = 2131231603;
        public static final int ic_visual_effect_stars = 2131231604;
        public static final int ic_visual_effect_transition1 = 2131231605;
        public static final int ic_visual_effect_transition2 = 2131231606;
        public static final int ic_visual_effect_transition3 = 2131231607;
        public static final int ic_visual_effect_transition4 = 2131231608;
        public static final int ic_visual_effect_transition_defocus = 2131231609;
        public static final int ic_visual_effect_transition_diagonal = 2131231610;
        public static final int ic_visual_effect_transition_tunnel_mirrored = 2131231611;
        public static final int ic_visual_effect_transition_tunnel_vision = 2131231612;
        public static final int ic_visual_effect_tv_foam = 2131231613;
        public static final int ic_visual_effect_twitch = 2131231614;
        public static final int ic_visual_effect_vhs = 2131231615;
        public static final int ic_visual_effect_vhs2 = 2131231616;
        public static final int ic_visual_effect_zoom = 2131231617;
        public static final int ic_visual_effect_zoom2 = 2131231618;

        private drawable() { }
    }

    public static final class color {
        public static final int effect_default_color = 2131099803;
        public static final int time_effect_color_rapid = 2131100602;
        public static final int time_effect_color_slow_motion = 2131100603;
        public static final int visual_effect_color_acid_whip = 2131100615;
        public static final int visual_effect_color_cathode = 2131100616;
        public static final int visual_effect_color_flash = 2131100617;
        public static final int visual_effect_color_glitch = 2131100618;
        public static final int visual_effect_color_polaroid = 2131100619;
        public static final int visual_effect_color_rave = 2131100620;
        public static final int visual_effect_color_soul = 2131100621;
        public static final int visual_effect_color_tv_foam = 2131100622;
        public static final int visual_effect_color_vhs = 2131100623;
        public static final int visual_effect_color_zoom = 2131100624;

        private color() { }
    }

    public static final class string {

        public static final int editor_effect_empty_name = 2131886365;
        public static final int equalizer_effect_baritone = 2131886376;
        public static final int equalizer_effect_echo = 2131886377;
        public static final int equalizer_effect_elf = 2131886378;
        public static final int equalizer_effect_giant = 2131886379;
        public static final int equalizer_effect_robot = 2131886380;
        public static final int equalizer_effect_squirrel = 2131886381;
        public static final int equalizer_effect_vibrato = 2131886382;
        public static final int time_effect_rapid = 2131886770;
        public static final int time_effect_slow_motion = 2131886771;
        public static final int transition_effect_empty = 2131886785;
        public static final int transition_effect_fade = 2131886786;
        public static final int transition_effect_scroll_down = 2131886787;
        public static final int transition_effect_scroll_left = 2131886788;
        public static final int transition_effect_scroll_right = 2131886789;
        public static final int transition_effect_scroll_up = 2131886790;
        public static final int transition_effect_spin = 2131886791;
        public static final int transition_effect_whip_down = 2131886792;
        public static final int transition_effect_whip_left = 2131886793;
        public static final int transition_effect_whip_right = 2131886794;
        public static final int transition_effect_whip_up = 2131886795;
        public static final int visual_effect_acid_whip = 2131886816;
        public static final int visual_effect_cathode = 2131886817;
        public static final int visual_effect_dslr_kaleidoscope = 2131886818;
        public static final int visual_effect_dv_cam = 2131886819;
        public static final int visual_effect_flash = 2131886820;
        public static final int visual_effect_glitch = 2131886821;
        public static final int visual_effect_glitch2 = 2131886822;
        public static final int visual_effect_glitch3 = 2131886823;
        public static final int visual_effect_heat_map = 2131886824;
        public static final int visual_effect_kaleidoscope = 2131886825;
        public static final int visual_effect_lumiere = 2131886826;
        public static final int visual_effect_pixel_dynamic = 2131886827;
        public static final int visual_effect_pixel_static = 2131886828;
        public static final int visual_effect_polaroid = 2131886829;
        public static final int visual_effect_rave = 2131886830;
        public static final int visual_effect_soul = 2131886831;
        public static final int visual_effect_stars = 2131886832;
        public static final int visual_effect_transition1 = 2131886833;
        public static final int visual_effect_transition2 = 2131886834;
        public static final int visual_effect_transition3 = 2131886835;
        public static final int visual_effect_transition4 = 2131886836;
        public static final int visual_effect_transition_defocus = 2131886837;
        public static final int visual_effect_transition_diagonal = 2131886838;
        public static final int visual_effect_transition_tunnel_mirrored = 2131886839;
        public static final int visual_effect_transition_tunnel_vision = 2131886840;
        public static final int visual_effect_tv_foam = 2131886841;
        public static final int visual_effect_twitch = 2131886842;
        public static final int visual_effect_vhs = 2131886843;
        public static final int visual_effect_vhs2 = 2131886844;
        public static final int visual_effect_zoom = 2131886845;
        public static final int visual_effect_zoom2 = 2131886846;

        private string() { }
    }
}
