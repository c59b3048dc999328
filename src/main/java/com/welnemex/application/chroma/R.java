package com.welnemex.application.chroma;

/**
 * Wrapper class for all of the resources that
 * this application uses.
 */
public final class R {
    public static final class attr {
    }

    public static final class string {
        public static final int action_settings = 0x7f0a0000;
        public static final int app_name = 0x7f0a0001;
        public static final int chroma = 0x7f0a0002;
        public static final int clima = 0x7f0a0003;
        public static final int connect = 0x7f0a0004;
        public static final int create_new_recording_group = 0x7f0a0005;
        public static final int disconnect = 0x7f0a0006;
        public static final int drawer_close = 0x7f0a0007;
        public static final int drawer_open = 0x7f0a0008;
        public static final int luma = 0x7f0a0009;
        public static final int luma_intent_action = 0x7f0a000a;
        public static final int luma_root_package_name = 0x7f0a000b;
        public static final int motion = 0x7f0a000c;
        public static final int no_color_set_selected = 0x7f0a000d;
        public static final int node = 0x7f0a000e;
        public static final int output_time_format_key = 0x7f0a000f;
        public static final int oxa = 0x7f0a0010;
        public static final int oxa_intent_action = 0x7f0a0011;
        public static final int oxa_root_package_name = 0x7f0a0012;
        public static final int setting_auto_connect_previous = 0x7f0a0013;
        public static final int setting_chroma_view_mode = 0x7f0a0014;
        public static final int setting_display_results_mode = 0x7f0a0015;
        public static final int setting_recording_list = 0x7f0a0016;
        public static final int setting_reference_light_mode = 0x7f0a0017;
        public static final int therma = 0x7f0a0018;
        public static final int thermocouple = 0x7f0a0019;
    }

    public static final class menu {
        public static final int menu = 0x7f0b0002;
        public static final int chroma_menu = 0x7f0b0000;
        public static final int share = 0x7f0b0003;
        public static final int collection_menu = 0x7f0b0001;

    }

    public static final class id {

        public static final int drawer_layout = 0x7f0c0000;
        public static final int center_fragment_container = 0x7f0c0001;
        public static final int left_drawer = 0x7f0c0002;
        public static final int right_drawer = 0x7f0c0003;


        public static final int childImage = 0x7f0c0004;
        public static final int childText = 0x7f0c0005;
        public static final int collection_name = 0x7f0c0007;
        public static final int imgExtra = 0x7f0c0006;
        public static final int collectionListView = 0x7f0c0008;
        public static final int imgLeft = 0x7f0c0009;
        public static final int imgRight = 0x7f0c000a;
        public static final int txtLeftTitle = 0x7f0c000b;
        public static final int txtRightTitle = 0x7f0c000c;
        public static final int txtMatchDisplay = 0x7f0c000d;
        public static final int btnScanLeft = 0x7f0c000e;
        public static final int btnScanRight = 0x7f0c000f;
        public static final int icon = 0x7f0c0010;
        public static final int title = 0x7f0c0011;
        public static final int desc = 0x7f0c0012;
        public static final int chromaMatchListView = 0x7f0c0013;
        public static final int btnChromaMatchScan = 0x7f0c0014;
        public static final int color_thumbnail = 0x7f0c0016;
        public static final int txtColorName = 0x7f0c0017;
        public static final int txtVendor = 0x7f0c0018;
        public static final int txtDeltaE = 0x7f0c0019;
        public static final int scannedColorCheckBox = 0x7f0c001a;
        public static final int txtNoScanHistory = 0x7f0c001b;
        public static final int scannedColorGrid = 0x7f0c001c;
        public static final int imgScanColor = 0x7f0c001d;
        public static final int scanTitle = 0x7f0c001e;
        public static final int tableRowRGB = 0x7f0c001f;
        public static final int rgbTextTitle = 0x7f0c0020;
        public static final int txtRGB = 0x7f0c0021;
        public static final int tableRow = 0x7f0c0022;
        public static final int txtLabTitle = 0x7f0c0023;
        public static final int txtLab = 0x7f0c0024;
        public static final int tableRow2 = 0x7f0c0025;
        public static final int txtHexTitle = 0x7f0c0026;
        public static final int txtHex = 0x7f0c0027;
        public static final int group_row_text = 0x7f0c0015;

        public static final int btnSingleScan = 0x7f0c0028;
        public static final int btnSingleScanNoBatch = 0x7f0c0029;


        // Menu items
        public static final int action_chroma_view = 0x7f0c002a;
        public static final int action_calibrate = 0x7f0c002b;
        public static final int action_show_collections = 0x7f0c002c;
        public static final int action_apps = 0x7f0c002d;
        public static final int action_share = 0x7f0c002e;


    }

    public static final class dimen {
        public static final int colorset_name_text_size = 0x7f050000;
        public static final int activity_horizontal_margin = 0x7f050001;
        public static final int activity_vertical_margin = 0x7f050002;
        public static final int app_icon_padding = 0x7f050003;

        public static final int circle_radius = 0x7f050004;
    }

    public static final class color {
        public static final int luma = 0x7f080005;

        public static final int chroma = 0x7f080000;
        public static final int thermocouple = 0x7f08000c;
        public static final int clima = 0x7f080001;
        public static final int motion = 0x7f080006;
        public static final int oxa = 0x7f08000a;
        public static final int therma = 0x7f08000b;
        public static final int gps = 0x7f080004;

        public static final int white = 0x7f08000d;
        public static final int connected = 0x7f080002;
        public static final int disconnected = 0x7f080003;
        public static final int node_blue = 0x7f080007;

        public static final int node_start_gradient = 0x7f080008;
        public static final int node_stop_gradient = 0x7f080009;
    }

    public static final class integer {

        public static final int thermocouple_image_level = 0x7f090006;
        public static final int therma_image_level = 0x7f090005;
        public static final int oxa_image_level = 0x7f090004;
        public static final int clima_image_level = 0x7f090001;
        public static final int chroma_image_level = 0x7f090000;

        public static final int luma_image_level = 0x7f090003;
        public static final int gps_image_level = 0x7f090002;

    }

    public static final class layout {
        public static final int base_activity = 0x7f030000;
        public static final int collections = 0x7f030003;
        public static final int collection_item = 0x7f030002;
        public static final int scanned_colors = 0x7f03000a;
        public static final int scanned_color = 0x7f030009;
        public static final int group_row = 0x7f030007;
        public static final int child_row = 0x7f030001;
        public static final int list_item_chroma_match = 0x7f030008;
        public static final int fragment_chroma_match = 0x7f030006;
        public static final int drawer_list_item = 0x7f030005;
        public static final int compare_color = 0x7f030004;
        public static final int single_scan = 0x7f03000b;
    }

    public static final class drawable {

        public static final int chroma = 0x7f020000;
        public static final int circle = 0x7f020001;
        public static final int clima = 0x7f020002;
        public static final int drawer_shadow = 0x7f020003;
        public static final int gps = 0x7f020004;
        public static final int ic_action_share = 0x7f020005;
        public static final int ic_app_chroma = 0x7f020006;
        public static final int ic_app_clima = 0x7f020007;
        public static final int ic_app_luma = 0x7f020008;
        public static final int ic_app_motion = 0x7f020009;
        public static final int ic_app_oxa = 0x7f02000a;
        public static final int ic_app_therma = 0x7f02000b;
        public static final int ic_apps = 0x7f02000c;
        public static final int ic_bluetooth = 0x7f02000d;
        public static final int ic_color_compare = 0x7f02000f;
        public static final int ic_drawer = 0x7f020010;
        public static final int ic_info = 0x7f020011;
        public static final int ic_launcher = 0x7f020012;
        public static final int ic_menu_navigation_refresh = 0x7f020013;
        public static final int ic_node_app = 0x7f020014;
        public static final int ic_recording_on = 0x7f020016;
        public static final int ic_recording_off = 0x7f020015;
        public static final int ic_settings = 0x7f020017;
        public static final int luma = 0x7f020018;
        public static final int motion = 0x7f020019;

        public static final int node_chroma_white = 0x7f02001a;
        public static final int node_clima_white = 0x7f02001b;
        public static final int node_gradient = 0x7f02001c;
        public static final int node_luma_white = 0x7f02001d;
        public static final int node_motion_white = 0x7f02001e;

        public static final int node_oxa_white = 0x7f02001f;
        public static final int node_therma_white = 0x7f020020;
        public static final int ic_check = 0x7f02000e;
        public static final int oxa = 0x7f020021;
        public static final int recording_on = 0x7f020022;
        public static final int spl_node_chroma = 0x7f020023;
        public static final int therma = 0x7f020024;
        public static final int thermocouple = 0x7f020025;
    }

    public static final class array {
        public static final int display_mode_human = 0x7f070000;
        public static final int display_mode_values = 0x7f070001;
        public static final int view_mode_entries = 0x7f070002;
        public static final int view_mode_human = 0x7f070003;
    }

    public static final class xml {
        public static final int preferences = 0x7f040000;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;


        public static final int AppTheme = 0x7f060001;


    }
}
