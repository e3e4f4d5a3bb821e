package com.ixremex.barcodescanner;

public final class R {
    private R() {
    }

    public static final class color {
        public static int launcher_background = 0x7f050040;
        public static int launcher_foreground = 0x7f050041;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f070072;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_label = 0x7f0d001b;
        public static int about_title = 0x7f0d001c;
        public static int action_unavailable = 0x7f0d001d;
        public static int add_calendar_event = 0x7f0d001e;
        public static int add_contact = 0x7f0d001f;
        public static int add_wifi = 0x7f0d0020;
        public static int app_name = 0x7f0d0022;
        public static int barcode_input_hint = 0x7f0d0023;
        public static int barcode_input_label = 0x7f0d0024;
        public static int blank_barcode_error = 0x7f0d0025;
        public static int camera_analysis_error = 0x7f0d002d;
        public static int camera_bind_error = 0x7f0d002e;
        public static int camera_denied_message = 0x7f0d002f;
        public static int camera_denied_title = 0x7f0d0030;
        public static int camera_no_camera = 0x7f0d0031;
        public static int camera_permission_explanation = 0x7f0d0032;
        public static int camera_permission_title = 0x7f0d0033;
        public static int camera_preview_description = 0x7f0d0034;
        public static int camera_settings_message = 0x7f0d0035;
        public static int camera_settings_title = 0x7f0d0036;
        public static int camera_tab = 0x7f0d0037;
        public static int captured_label = 0x7f0d0038;
        public static int clear_history = 0x7f0d0039;
        public static int close_about = 0x7f0d003a;
        public static int compose_email = 0x7f0d004f;
        public static int compose_sms = 0x7f0d0050;
        public static int copied_feedback = 0x7f0d0051;
        public static int copy_value = 0x7f0d0052;
        public static int copy_wifi_password = 0x7f0d0053;
        public static int copyright_notice = 0x7f0d0054;
        public static int enable_camera = 0x7f0d0058;
        public static int format_aztec = 0x7f0d0059;
        public static int format_codabar = 0x7f0d005a;
        public static int format_code_128 = 0x7f0d005b;
        public static int format_code_39 = 0x7f0d005c;
        public static int format_code_93 = 0x7f0d005d;
        public static int format_data_matrix = 0x7f0d005e;
        public static int format_ean_13 = 0x7f0d005f;
        public static int format_ean_8 = 0x7f0d0060;
        public static int format_itf = 0x7f0d0061;
        public static int format_label = 0x7f0d0062;
        public static int format_pdf_417 = 0x7f0d0063;
        public static int format_qr_code = 0x7f0d0064;
        public static int format_unknown = 0x7f0d0065;
        public static int format_upc_a = 0x7f0d0066;
        public static int format_upc_e = 0x7f0d0067;
        public static int google_scan = 0x7f0d0068;
        public static int google_scan_failed = 0x7f0d0069;
        public static int google_scan_running = 0x7f0d006a;
        public static int history_count = 0x7f0d006b;
        public static int history_title = 0x7f0d006c;
        public static int latest_result = 0x7f0d006f;
        public static int manual_description = 0x7f0d00a9;
        public static int manual_tab = 0x7f0d00aa;
        public static int manual_title = 0x7f0d00ab;
        public static int no_results = 0x7f0d00ad;
        public static int open_dialer = 0x7f0d00af;
        public static int open_link = 0x7f0d00b0;
        public static int open_map = 0x7f0d00b1;
        public static int open_settings = 0x7f0d00b2;
        public static int open_wifi_settings = 0x7f0d00b3;
        public static int scan_again = 0x7f0d00b6;
        public static int scan_complete_message = 0x7f0d00b7;
        public static int scan_paused = 0x7f0d00b8;
        public static int scan_target_description = 0x7f0d00b9;
        public static int screen_subtitle = 0x7f0d00ba;
        public static int screen_title = 0x7f0d00bb;
        public static int software_developer = 0x7f0d00be;
        public static int source_camera = 0x7f0d00bf;
        public static int source_google = 0x7f0d00c0;
        public static int source_hardware = 0x7f0d00c1;
        public static int source_label = 0x7f0d00c2;
        public static int source_manual = 0x7f0d00c3;
        public static int submit_barcode = 0x7f0d00c8;
        public static int try_again = 0x7f0d00ce;
        public static int wifi_network = 0x7f0d00cf;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BarcodeScanner = 0x7f0e010f;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f100000;

        private xml() {
        }
    }
}
