package com.brivano.weather.lib.client.okhttp;

public final class R {
    private R() {
    }

    public static final class string {

        public static final int app_name = 2131820574;
        public static final int weather_text_000 = 2131820803;
        public static final int weather_text_001 = 2131820804;
        public static final int weather_text_002 = 2131820805;
        public static final int weather_text_003 = 2131820806;
        public static final int weather_text_004 = 2131820807;
        public static final int weather_text_005 = 2131820808;
        public static final int weather_text_006 = 2131820809;
        public static final int weather_text_007 = 2131820810;
        public static final int weather_text_008 = 2131820811;
        public static final int weather_text_009 = 2131820812;
        public static final int weather_text_010 = 2131820813;
        public static final int weather_text_011 = 2131820814;
        public static final int weather_text_012 = 2131820815;
        public static final int weather_text_013 = 2131820816;
        public static final int weather_text_014 = 2131820817;
        public static final int weather_text_015 = 2131820818;
        public static final int weather_text_016 = 2131820819;
        public static final int weather_text_017 = 2131820820;
        public static final int weather_text_018 = 2131820821;
        public static final int weather_text_019 = 2131820822;
        public static final int weather_text_020 = 2131820823;
        public static final int weather_text_021 = 2131820824;
        public static final int weather_text_022 = 2131820825;
        public static final int weather_text_023 = 2131820826;
        public static final int weather_text_024 = 2131820827;
        public static final int weather_text_025 = 2131820828;
        public static final int weather_text_026 = 2131820829;
        public static final int weather_text_027 = 2131820830;
        public static final int weather_text_028 = 2131820831;
        public static final int weather_text_029 = 2131820832;
        public static final int weather_text_030 = 2131820833;
        public static final int weather_text_031 = 2131820834;
        public static final int weather_text_032 = 2131820835;
        public static final int weather_text_033 = 2131820836;
        public static final int weather_text_034 = 2131820837;
        public static final int weather_text_035 = 2131820838;
        public static final int weather_text_036 = 2131820839;
        public static final int weather_text_037 = 2131820840;
        public static final int weather_text_038 = 2131820841;
        public static final int weather_text_039 = 2131820842;
        public static final int weather_text_040 = 2131820843;
        public static final int weather_text_041 = 2131820844;
        public static final int weather_text_042 = 2131820845;
        public static final int weather_text_044 = 2131820846;
        public static final int weather_text_045 = 2131820847;
        public static final int weather_text_046 = 2131820848;
        public static final int weather_text_047 = 2131820849;
        public static final int weather_text_1000 = 2131820850;

        private string() {
        }
    }

}
