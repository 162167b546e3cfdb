package com.android.smart.terminal.ims;

public final class R {

	public static final class attr {
	}

	public static final class color {

		public static final int contents_text = 0x7f050000;

		public static final int encode_view = 0x7f050001;

		public static final int possible_result_points = 0x7f050002;

		public static final int result_minor_text = 0x7f050003;

		public static final int result_points = 0x7f050004;

		public static final int result_text = 0x7f050005;

		public static final int result_view = 0x7f050006;

		public static final int status_text = 0x7f050007;

		public static final int transparent = 0x7f050008;

		public static final int viewfinder_laser = 0x7f050009;

		public static final int viewfinder_mask = 0x7f05000a;
		public static final int gray = 0x7f05000b;
		public static final int lightgreen = 0x7f05000c;
		public static final int green = 0x7f05000d;
		public static final int white = 0x7f05000e;
	}

	public static final class drawable {
		public static final int border_shape = 0x7f020000;
		public static final int ic_launcher = 0x7f020001;
		public static final int welcome_bg = 0x7f020002;
		public static final int zx_code_line = 0x7f020003;
	}

	public static final class id {
		public static final int decode = 0x7f070000;
		public static final int decode_failed = 0x7f070001;
		public static final int decode_succeeded = 0x7f070002;
		public static final int launch_product_query = 0x7f070003;
		public static final int quit = 0x7f070004;
		public static final int restart_preview = 0x7f070005;
		public static final int return_scan_result = 0x7f070006;
		public static final int preview_view = 0x7f070007;
		public static final int viewfinder_view = 0x7f070008;
	}

	public static final class layout {
		public static final int zxing_main = 0x7f030000;
	}

	public static final class raw {
		public static final int busy = 0x7f040000;
		public static final int call_failed = 0x7f040001;
		public static final int callwait = 0x7f040002;
		public static final int dial_1 = 0x7f040003;
		public static final int dial_2 = 0x7f040004;
		public static final int dial_3 = 0x7f040005;
		public static final int dial_del = 0x7f040006;
		public static final int ring = 0x7f040007;
		public static final int ringback = 0x7f040008;
	}

	public static final class string {
		public static final int app_name = 0x7f080000;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
	}
}
