package com.talrinor.cyclebanner;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200f8;
        public static final int icon_empty=0x7f020131;
        public static final int icon_error=0x7f020132;
        public static final int icon_point=0x7f02013b;
        public static final int icon_point_pre=0x7f02013c;
        public static final int icon_stub=0x7f020144;
    }
    public static final class layout {
        public static final int view_cycle_viewpager_content=0x7f0300a9;
        public static final int view_cycle_viewpager_indicator=0x7f0300aa;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int view_padding=0x7f070003;
        public static final int view_small_padding=0x7f070002;
    }
    public static final class id {
        public static final int image_indicator=0x7f0c035b;
        public static final int layout_viewager_content=0x7f0c0358;
        public static final int layout_viewpager_indicator=0x7f0c035a;
        public static final int viewPager=0x7f0c0359;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
