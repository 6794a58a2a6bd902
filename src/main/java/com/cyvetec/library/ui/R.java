package com.cyvetec.library.ui;

public final class R {

    public static final class styleable {
        public static final int[] AdapterLinearLayout = {2130772051, 2130772052, 2130772053};
        public static final int AdapterLinearLayout_dividerHeight = 1;
        public static final int AdapterLinearLayout_itemDivider = 0;
        public static final int AdapterLinearLayout_showLastDivider = 2;
        public static final int[] CommonTabLayout = {2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
                2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772010, 2130772011,
                2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
                2130772020, 2130772195, 2130772196, 2130772197, 2130772198, 2130772199};
        public static final int CommonTabLayout_tl_divider_color = 0;
        public static final int CommonTabLayout_tl_divider_padding = 1;
        public static final int CommonTabLayout_tl_divider_width = 2;
        public static final int CommonTabLayout_tl_dot_color = 3;
        public static final int CommonTabLayout_tl_dot_diameter = 4;
        public static final int CommonTabLayout_tl_dot_margin_left = 5;
        public static final int CommonTabLayout_tl_dot_margin_top = 6;
        public static final int CommonTabLayout_tl_iconGravity = 34;
        public static final int CommonTabLayout_tl_iconHeight = 32;
        public static final int CommonTabLayout_tl_iconMargin = 35;
        public static final int CommonTabLayout_tl_iconVisible = 33;
        public static final int CommonTabLayout_tl_iconWidth = 31;
        public static final int CommonTabLayout_tl_indicator_anim_duration = 7;
        public static final int CommonTabLayout_tl_indicator_anim_enable = 8;
        public static final int CommonTabLayout_tl_indicator_bounce_enable = 9;
        public static final int CommonTabLayout_tl_indicator_color = 10;
        public static final int CommonTabLayout_tl_indicator_corner_radius = 11;
        public static final int CommonTabLayout_tl_indicator_gravity = 12;
        public static final int CommonTabLayout_tl_indicator_height = 13;
        public static final int CommonTabLayout_tl_indicator_margin_bottom = 14;
        public static final int CommonTabLayout_tl_indicator_margin_left = 15;
        public static final int CommonTabLayout_tl_indicator_margin_right = 16;
        public static final int CommonTabLayout_tl_indicator_margin_top = 17;
        public static final int CommonTabLayout_tl_indicator_style = 18;
        public static final int CommonTabLayout_tl_indicator_width = 19;
        public static final int CommonTabLayout_tl_tab_padding = 20;
        public static final int CommonTabLayout_tl_tab_space_equal = 21;
        public static final int CommonTabLayout_tl_tab_width = 22;
        public static final int CommonTabLayout_tl_textAllCaps = 23;
        public static final int CommonTabLayout_tl_textBold = 24;
        public static final int CommonTabLayout_tl_textSelectColor = 25;
        public static final int CommonTabLayout_tl_textUnselectColor = 26;
        public static final int CommonTabLayout_tl_textsize = 27;
        public static final int CommonTabLayout_tl_underline_color = 28;
        public static final int CommonTabLayout_tl_underline_gravity = 29;
        public static final int CommonTabLayout_tl_underline_height = 30;
        public static final int[] NineGridView = {2130772330, 2130772331, 2130772332, 2130772333, 2130772334};
        public static final int NineGridView_ngv_gridSpacing = 2;
        public static final int NineGridView_ngv_maxSize = 3;
        public static final int NineGridView_ngv_mode = 4;
        public static final int NineGridView_ngv_singleImageRatio = 1;
        public static final int NineGridView_ngv_singleImageSize = 0;
        public static final int[] RoundTextView = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977,
                2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
        public static final int RoundTextView_rv_backgroundColor = 0;
        public static final int RoundTextView_rv_backgroundPressColor = 1;
        public static final int RoundTextView_rv_cornerRadius = 2;
        public static final int RoundTextView_rv_cornerRadius_BL = 3;
        public static final int RoundTextView_rv_cornerRadius_BR = 4;
        public static final int RoundTextView_rv_cornerRadius_TL = 5;
        public static final int RoundTextView_rv_cornerRadius_TR = 6;
        public static final int RoundTextView_rv_isRadiusHalfHeight = 7;
        public static final int RoundTextView_rv_isRippleEnable = 8;
        public static final int RoundTextView_rv_isWidthHeightEqual = 9;
        public static final int RoundTextView_rv_strokeColor = 10;
        public static final int RoundTextView_rv_strokePressColor = 11;
        public static final int RoundTextView_rv_strokeWidth = 12;
        public static final int RoundTextView_rv_textPressColor = 13;
        public static final int[] SegmentTabLayout = {2130771989, 2130771990, 2130771991, 2130771996, 2130771997, 2130771998,
                2130771999, 2130772000, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772010,
                2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772362,
                2130772363, 2130772364};
        public static final int SegmentTabLayout_tl_bar_color = 21;
        public static final int SegmentTabLayout_tl_bar_stroke_color = 22;
        public static final int SegmentTabLayout_tl_bar_stroke_width = 23;
        public static final int SegmentTabLayout_tl_divider_color = 0;
        public static final int SegmentTabLayout_tl_divider_padding = 1;
        public static final int SegmentTabLayout_tl_divider_width = 2;
        public static final int SegmentTabLayout_tl_indicator_anim_duration = 3;
        public static final int SegmentTabLayout_tl_indicator_anim_enable = 4;
        public static final int SegmentTabLayout_tl_indicator_bounce_enable = 5;
        public static final int SegmentTabLayout_tl_indicator_color = 6;
        public static final int SegmentTabLayout_tl_indicator_corner_radius = 7;
        public static final int SegmentTabLayout_tl_indicator_height = 8;
        public static final int SegmentTabLayout_tl_indicator_margin_bottom = 9;
        public static final int SegmentTabLayout_tl_indicator_margin_left = 10;
        public static final int SegmentTabLayout_tl_indicator_margin_right = 11;
        public static final int SegmentTabLayout_tl_indicator_margin_top = 12;
        public static final int SegmentTabLayout_tl_tab_padding = 13;
        public static final int SegmentTabLayout_tl_tab_space_equal = 14;
        public static final int SegmentTabLayout_tl_tab_width = 15;
        public static final int SegmentTabLayout_tl_textAllCaps = 16;
        public static final int SegmentTabLayout_tl_textBold = 17;
        public static final int SegmentTabLayout_tl_textSelectColor = 18;
        public static final int SegmentTabLayout_tl_textUnselectColor = 19;
        public static final int SegmentTabLayout_tl_textsize = 20;
        public static final int[] SlidingTabLayout = {2130771989, 2130771990, 2130771991, 2130771995, 2130771999, 2130772000,
                2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008,
                2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016,
                2130772017, 2130772018, 2130772019, 2130772020, 2130772365};
        public static final int SlidingTabLayout_tl_divider_color = 0;
        public static final int SlidingTabLayout_tl_divider_padding = 1;
        public static final int SlidingTabLayout_tl_divider_width = 2;
        public static final int SlidingTabLayout_tl_dot_margin_top = 3;
        public static final int SlidingTabLayout_tl_indicator_color = 4;
        public static final int SlidingTabLayout_tl_indicator_corner_radius = 5;
        public static final int SlidingTabLayout_tl_indicator_gravity = 6;
        public static final int SlidingTabLayout_tl_indicator_height = 7;
        public static final int SlidingTabLayout_tl_indicator_margin_bottom = 8;
        public static final int SlidingTabLayout_tl_indicator_margin_left = 9;
        public static final int SlidingTabLayout_tl_indicator_margin_right = 10;
        public static final int SlidingTabLayout_tl_indicator_margin_top = 11;
        public static final int SlidingTabLayout_tl_indicator_style = 12;
        public static final int SlidingTabLayout_tl_indicator_width = 13;
        public static final int SlidingTabLayout_tl_indicator_width_equal_title = 14;
        public static final int SlidingTabLayout_tl_tab_padding = 15;
        public static final int SlidingTabLayout_tl_tab_space_equal = 16;
        public static final int SlidingTabLayout_tl_tab_width = 17;
        public static final int SlidingTabLayout_tl_textAllCaps = 18;
        public static final int SlidingTabLayout_tl_textBold = 19;
        public static final int SlidingTabLayout_tl_textSelectColor = 20;
        public static final int SlidingTabLayout_tl_textSelectSize = 26;
        public static final int SlidingTabLayout_tl_textUnselectColor = 21;
        public static final int SlidingTabLayout_tl_textsize = 22;
        public static final int SlidingTabLayout_tl_underline_color = 23;
        public static final int SlidingTabLayout_tl_underline_gravity = 24;
        public static final int SlidingTabLayout_tl_underline_height = 25;
    }

    public static final class style {
        public static final int ACPLDialog = 2131361934;
    }

    public static final class layout {
        public static final int layout_tab = 2130903148;
        public static final int layout_tab_bottom = 2130903149;
        public static final int layout_tab_left = 2130903150;
        public static final int layout_tab_right = 2130903151;
        public static final int layout_tab_segment = 2130903152;
        public static final int layout_tab_top = 2130903153;
        public static final int supertoast = 2130903266;
        public static final int supertoast_button = 2130903267;
        public static final int supertoast_progress_bar = 2130903268;
        public static final int supertoast_progress_circle = 2130903269;
    }

    public static final class id {
        public static final int BLOCK = 2131689501;
        public static final int BOTTOM = 2131689499;
        public static final int LEFT = 2131689521;
        public static final int NORMAL = 2131689502;
        public static final int RIGHT = 2131689522;
        public static final int TOP = 2131689500;
        public static final int TRIANGLE = 2131689503;
        public static final int border = 2131690254;
        public static final int button = 2131689986;
        public static final int divider = 2131690238;
        public static final int fill = 2131689533;
        public static final int grid = 2131689534;
        public static final int iv_tab_icon = 2131689978;
        public static final int ll_tap = 2131689977;
        public static final int message = 2131690001;
        public static final int progress_bar = 2131690255;
        public static final int rtv_msg_tip = 2131689976;
        public static final int tv_tab_title = 2131689975;
    }

    public static final class drawable {
        public static final int selector_button_kitkat = 2130839744;
        public static final int selector_button_lollipop = 2130839745;
        public static final int selector_button_standard = 2130839746;
    }

    public static final class attr {
        public static final int dividerHeight = 2130772052;
        public static final int itemDivider = 2130772051;
        public static final int ngv_gridSpacing = 2130772332;
        public static final int ngv_maxSize = 2130772333;
        public static final int ngv_mode = 2130772334;
        public static final int ngv_singleImageRatio = 2130772331;
        public static final int ngv_singleImageSize = 2130772330;
        public static final int rv_backgroundColor = 2130771972;
        public static final int rv_backgroundPressColor = 2130771973;
        public static final int rv_cornerRadius = 2130771974;
        public static final int rv_cornerRadius_BL = 2130771975;
        public static final int rv_cornerRadius_BR = 2130771976;
        public static final int rv_cornerRadius_TL = 2130771977;
        public static final int rv_cornerRadius_TR = 2130771978;
        public static final int rv_isRadiusHalfHeight = 2130771979;
        public static final int rv_isRippleEnable = 2130771980;
        public static final int rv_isWidthHeightEqual = 2130771981;
        public static final int rv_strokeColor = 2130771982;
        public static final int rv_strokePressColor = 2130771983;
        public static final int rv_strokeWidth = 2130771984;
        public static final int rv_textPressColor = 2130771985;
        public static final int showLastDivider = 2130772053;
        public static final int tl_bar_color = 2130772362;
        public static final int tl_bar_stroke_color = 2130772363;
        public static final int tl_bar_stroke_width = 2130772364;
        public static final int tl_divider_color = 2130771989;
        public static final int tl_divider_padding = 2130771990;
        public static final int tl_divider_width = 2130771991;
        public static final int tl_dot_color = 2130771992;
        public static final int tl_dot_diameter = 2130771993;
        public static final int tl_dot_margin_left = 2130771994;
        public static final int tl_dot_margin_top = 2130771995;
        public static final int tl_iconGravity = 2130772198;
        public static final int tl_iconHeight = 2130772196;
        public static final int tl_iconMargin = 2130772199;
        public static final int tl_iconVisible = 2130772197;
        public static final int tl_iconWidth = 2130772195;
        public static final int tl_indicator_anim_duration = 2130771996;
        public static final int tl_indicator_anim_enable = 2130771997;
        public static final int tl_indicator_bounce_enable = 2130771998;
        public static final int tl_indicator_color = 2130771999;
        public static final int tl_indicator_corner_radius = 2130772000;
        public static final int tl_indicator_gravity = 2130772001;
        public static final int tl_indicator_height = 2130772002;
        public static final int tl_indicator_margin_bottom = 2130772003;
        public static final int tl_indicator_margin_left = 2130772004;
        public static final int tl_indicator_margin_right = 2130772005;
        public static final int tl_indicator_margin_top = 2130772006;
        public static final int tl_indicator_style = 2130772007;
        public static final int tl_indicator_width = 2130772008;
        public static final int tl_indicator_width_equal_title = 2130772009;
        public static final int tl_tab_padding = 2130772010;
        public static final int tl_tab_space_equal = 2130772011;
        public static final int tl_tab_width = 2130772012;
        public static final int tl_textAllCaps = 2130772013;
        public static final int tl_textBold = 2130772014;
        public static final int tl_textSelectColor = 2130772015;
        public static final int tl_textSelectSize = 2130772365;
        public static final int tl_textUnselectColor = 2130772016;
        public static final int tl_textsize = 2130772017;
        public static final int tl_underline_color = 2130772018;
        public static final int tl_underline_gravity = 2130772019;
        public static final int tl_underline_height = 2130772020;
    }
}
