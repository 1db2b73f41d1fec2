package com.tnkfactory.ad.pub;

public final class R {
	private R() {}

	public static final class string {
		private string() {}
		public static final int app_name = 2131427368;
	}
	public static final class drawable {
		private drawable() {}
		public static final int btn_play = 2131099757;
		public static final int btn_pause = 2131099756;
		public static final int btn_vol_on = 2131099762;
		public static final int btn_vol_off = 2131099761;
		public static final int btn_video_volume = 2131099760;
		public static final int btn_video_play = 2131099759;
	}
	public static final class color {
		private color() {}
		public static final int colorPrimaryDark = 2130968622;
		public static final int colorPrimary = 2130968621;
		public static final int colorAccent = 2130968620;
	}
	public static final class styleable {
		private styleable() {}
		public static final int[] AdView = { 2130837693 };
		public static final int AdView_placement_id = 0;
	}
	public static final class attr {
		private attr() {}
		public static final int placement_id = 2130837693;
	}
}
