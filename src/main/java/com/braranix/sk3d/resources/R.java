package com.braranix.sk3d.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131099776;
        public static final int notify_bigpictureicon_small = 2131099788;
        public static final int notify_icon_large = 2131099789;
        public static final int notify_icon_small = 2131099790;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131361821;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427333;
        public static final int AppTheme = 2131427334;

        private style() {
        }
    }
}
