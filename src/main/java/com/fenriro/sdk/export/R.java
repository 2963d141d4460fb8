package com.fenriro.sdk.export;

public final class R {

    public static final class drawable {
        private drawable() {}

        public static final int ic_export_notification = 2131231332;
    }

    public static final class string {
        private string() {}

        public static final int error_not_valid_token = 2131886406;
        public static final int export_action_name = 2131886472;
        public static final int export_codec_error = 2131886473;
        public static final int export_notification_fail = 2131886474;
        public static final int export_notification_started = 2131886475;
        public static final int export_notification_success = 2131886476;
        public static final int export_result_error = 2131886477;
        public static final int export_unknown_error = 2131886478;
        public static final int internal_error = 2131886521;
        public static final int preview_error = 2131886716;
    }

    private R() {
    }
}
