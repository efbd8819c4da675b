package com.startapp.startappsdk;

public final class R {
    private R() {}

    public static final class drawable {
        public static int io_start_info = 0x7f070078;
        private drawable() {}
    }

    public static final class id {
        public static int io_start_banner_description = 0x7f08006c;
        public static int io_start_banner_download = 0x7f08006d;
        public static int io_start_banner_photo = 0x7f08006e;
        public static int io_start_banner_rating = 0x7f08006f;
        public static int io_start_banner_title = 0x7f080070;
        public static int io_start_fullscreen_info = 0x7f080071;
        public static int io_start_fullscreen_main = 0x7f080072;
        public static int io_start_list3d_close = 0x7f080073;
        public static int io_start_list3d_description = 0x7f080074;
        public static int io_start_list3d_download = 0x7f080075;
        public static int io_start_list3d_photo = 0x7f080076;
        public static int io_start_list3d_rating = 0x7f080077;
        public static int io_start_list3d_title = 0x7f080078;
        public static int io_start_navigation_bar = 0x7f080079;
        public static int io_start_navigation_bar_back = 0x7f08007a;
        public static int io_start_navigation_bar_close = 0x7f08007b;
        public static int io_start_navigation_bar_external = 0x7f08007c;
        public static int io_start_navigation_bar_forward = 0x7f08007d;
        public static int io_start_navigation_bar_progress = 0x7f08007e;
        public static int io_start_navigation_bar_title = 0x7f08007f;
        public static int io_start_navigation_bar_title_url = 0x7f080080;
        public static int io_start_video_main = 0x7f080081;
        public static int io_start_video_view = 0x7f080082;

        private id() {}
    }
}
