package com.xiaomi.ai.edge.android;

public final class R {
	private R() {}
	
	public static final class drawable {
		private drawable() {}
		public static final int ic_launcher_background 	=0x7f070068;
		public static final int ic_launcher_foreground 	=0x7f070069;
	}
	
	public static final class mipmap {
		private mipmap() {}
		public static final int ic_launcher 		=0x7f0c0000;
		public static final int ic_launcher_round 	=0x7f0c0001;
	}
	
	public static final class string {
		private string() {}
		public static final int app_name =0x7f0e001b;
	}
}
