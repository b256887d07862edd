package com.zalrobex.sdk.init;

public final class R {

    public static final class anim {
        public static int fade_in = 2130771999;
        public static int fade_out = 2130772000;

        private anim() {
        }
    }

    public static final class color {
        public static int request_sdk_primary_color = 2131100641;
        public static int request_sdk_primary_variant_color = 2131100642;

        private color() {
        }
    }

    public static final class drawable {
        public static int location_map_image = 2131231000;
        public static int request_sdk_selector_button = 2131231089;
        public static int rounded_dialog = 2131231091;

        private drawable() {
        }
    }

    public static final class id {
        public static int requestLocationButton = 2131362350;
        public static int requestSdkBody = 2131362351;
        public static int requestSdkDialog = 2131362352;
        public static int requestSdkDialogBackground = 2131362353;

        private id() {
        }
    }

    public static final class layout {
        public static int request_sdk_activity = 2131558589;

        private layout() {
        }
    }

    public static final class string {
        public static int request_sdk_body = 2131952125;
        public static int request_sdk_body_default = 2131952126;
        public static int request_sdk_button = 2131952127;
        public static int request_sdk_title = 2131952128;

        private string() {
        }
    }

    public static final class style {
        public static int RequestSdkTheme = 2132017530;
        public static int WindowAnimationStyle = 2132018434;

        private style() {
        }
    }

    private R() {
    }
}
