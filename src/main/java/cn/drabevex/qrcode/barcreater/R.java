package cn.drabevex.qrcode.barcreater;

public final class R {

	private R(){}

	public static final class color {
		private color(){}

	    public static int titlebar_background = 2131101625;

	    public static int easy_action_pressed_color = 2131100838;

	    public static int easy_action_color = 2131100837;
	}

	/** Drawable resources.
	 */
	public static final class drawable {
		private drawable(){}

		public static int barcode_type_code_39 = 2131230858;

		public static int barcode_type_ean_13 = 2131230860;

		public static int barcode_type_pdf_417 = 2131230862;

		public static int barcode_type_code_93 = 2131230859;

		public static int barcode_type_ean_8 = 2131230861;

		public static int barcode_type_upc_e = 2131230864;

		public static int barcode_type_codabar = 2131230856;

		public static int barcode_type_code_128 = 2131230857;

		public static int barcode_type_upc_a = 2131230863;

		public static int ic_action_del2 = 2131231018;

		public static int bar_home_qrcode = 2131230853;

		public static int bar_home_history = 2131230851;

		public static int bar_white_button_action_round_selector = 2131230855;

		public static int bar_edit_white_normal_background = 2131230850;

		public static int bar_home_mine = 2131230852;

		public static int bar_home_setting = 2131230854;
	}

	/** ID resources.
	 */
	public static final class id {
		private id(){}

			public static int barcode_type_code_128 = 2131361973;

			public static int barcode_type_code_39 = 2131361974;

			public static int barcode_type_code_93 = 2131361975;

			public static int barcode_type_ean_13 = 2131361976;

			public static int barcode_type_ean_8 = 2131361977;

			public static int barcode_type_upc_e = 2131361980;

			public static int barcode_type_pdf_417 = 2131361978;

			public static int barcode_type_upc_a = 2131361979;

			public static int barcode_type_codabar = 2131361972;

			public static int bar_history_item_logo = 2131361951;

			public static int bar_home_setting = 2131361960;

			public static int bar_history_item_text = 2131361952;

			public static int bar_preview_letter_spacing = 2131361964;

			public static int bar_preview_ad_layout = 2131361961;

			public static int bar_create_content_layout = 2131361945;

			public static int bar_preview_save = 2131361968;

			public static int bar_preview_letter_spacing_layout = 2131361965;

			public static int bar_preview_scroll_layout = 2131361969;

			public static int bar_create_forcolor_layout = 2131361947;

			public static int bar_home_create_title = 2131361955;

			public static int bar_create_bgcolor_layout = 2131361943;

			public static int bar_preview_preview = 2131361966;

			public static int bar_history_item_delete = 2131361950;

			public static int bar_create_make = 2131361948;

			public static int bar_home_other_title = 2131361958;

			public static int bar_preview_white_margin = 2131361970;

			public static int bar_home_ad_layout = 2131361954;

			public static int bar_create_content = 2131361944;

			public static int bar_history_ad_layout = 2131361949;

			public static int bar_home_mine = 2131361957;

			public static int bar_preview_font_size = 2131361962;

			public static int bar_preview_white_margin_layout = 2131361971;

			public static int bar_create_bgcolor = 2131361942;

			public static int bar_create_ad_layout = 2131361941;

			public static int titlebar = 2131362718;

			public static int bar_create_forcolor = 2131361946;

			public static int bar_home_history = 2131361956;

			public static int bar_home_qrcode = 2131361959;

			public static int bar_history_item_type = 2131361953;

			public static int bar_preview_font_size_layout = 2131361963;

			public static int bar_preview_preview_layout = 2131361967;
	}

	/** Layout resources.
	 */
	public static final class layout {
		private layout(){}

		public static int bar_preview_fragment = 2131558445;

		public static int bar_create_fragment = 2131558441;

		public static int bar_history_fragment = 2131558442;

		public static int bar_history_item = 2131558443;

		public static int bar_home_fragment = 2131558444;
	}

	/** Mipmap resources.
	 */
	public static final class mipmap {
		private mipmap(){}

		public static int icon_launcher = 2131689472;
	}

	/** String resources.
	 */
	public static final class string {
		private string(){}

		public static int bar_home_create_title = 2131886236;

		public static int ad_plus_ad_percent = 2131886117;

		public static int barcode_capacity_code_93 = 2131886251;

		public static int barcode_capacity_codabar = 2131886248;

		public static int barcode_etc_pdf_417 = 2131886272;

		public static int setting_push_switch_layout_visible = 2131886694;

		public static int barcode_charset_ean_13 = 2131886261;

		public static int social_weixin_miniapp_ghid = 2131886738;

		public static int social_weixin_appid = 2131886736;

		public static int barcode_capacity_code_128 = 2131886249;

		public static int barcode_etc_ean_13 = 2131886270;

		public static int bar_create_capacity = 2131886224;

		public static int bar_create_size = 2131886234;

		public static int bar_create_charset = 2131886225;

		public static int barcode_capacity_upc_a = 2131886255;

		public static int barcode_charset_code_93 = 2131886260;

		public static int navigation_bar_color_enable = 2131886615;

		public static int ad_plus_test_device_hashed_id = 2131886152;

		public static int barcode_capacity_pdf_417 = 2131886254;

		public static int bar_create_forcolor = 2131886229;

		public static int barcode_etc_codabar = 2131886266;

		public static int bar_create_desc = 2131886227;

		public static int barcode_etc_upc_e = 2131886274;

		public static int bar_home_mine = 2131886238;

		public static int barcode_charset_ean_8 = 2131886262;

		public static int barcode_type_code_39 = 2131886277;

		public static int social_weixin_appsecret = 2131886737;

		public static int bar_create_etc = 2131886228;

		public static int barcode_etc_upc_a = 2131886273;

		public static int ad_plus_reward_id_csj = 2131886143;

		public static int bar_preview_font_size = 2131886242;

		public static int bar_create_preview = 2131886233;

		public static int barcode_capacity_ean_8 = 2131886253;

		public static int barcode_charset_code_128 = 2131886258;

		public static int ad_plus_splash_id_admob = 2131886148;

		public static int barcode_charset_upc_a = 2131886264;

		public static int ad_plus_app_name = 2131886123;

		public static int barcode_charset_pdf_417 = 2131886263;

		public static int bar_create_content = 2131886226;

		public static int bar_create_type = 2131886235;

		public static int bar_home_other_title = 2131886239;

		public static int barcode_etc_ean_8 = 2131886271;

		public static int bar_create_make_fail = 2131886231;

		public static int ad_plus_splash_id_gdt = 2131886150;

		public static int app_name = 2131886220;

		public static int ad_plus_banner_width_height = 2131886128;

		public static int ad_plus_interstitial_full_id_gdt = 2131886131;

		public static int barcode_charset_upc_e = 2131886265;

		public static int ad_plus_banner_id_admob = 2131886124;

		public static int ad_plus_native_width_height = 2131886141;

		public static int barcode_capacity_code_39 = 2131886250;

		public static int bar_create_bgcolor = 2131886223;

		public static int ad_plus_app_id_admob = 2131886119;

		public static int ad_plus_interstitial_full_id_csj = 2131886130;

		public static int barcode_capacity_ean_13 = 2131886252;

		public static int ad_plus_native_id_admob = 2131886137;

		public static int barcode_charset_code_39 = 2131886259;

		public static int barcode_etc_code_93 = 2131886269;

		public static int bar_create_make = 2131886230;

		public static int ad_plus_native_id_gdt = 2131886139;

		public static int empty = 2131886394;

		public static int bar_create_make_fail_message = 2131886232;

		public static int ad_plus_app_id_csj = 2131886120;

		public static int barcode_etc_code_128 = 2131886267;

		public static int bar_preview_letter_spacing = 2131886243;

		public static int ad_plus_interstitial_id_admob = 2131886133;

		public static int bar_home_qrcode = 2131886240;

		public static int bar_preview_save = 2131886244;

		public static int bar_preview_white_margin = 2131886247;

		public static int bar_preview_title = 2131886246;

		public static int ad_plus_banner_id_gdt = 2131886126;

		public static int barcode_charset_codabar = 2131886257;

		public static int barcode_etc_code_39 = 2131886268;

		public static int barcode_capacity_upc_e = 2131886256;

		public static int barcode_type_upc_e = 2131886283;

		public static int barcode_type_code_93 = 2131886278;

		public static int barcode_type_upc_a = 2131886282;

		public static int barcode_type_code_128 = 2131886276;

		public static int barcode_type_ean_13 = 2131886279;

		public static int ad_plus_interstitial_id_gdt = 2131886135;

		public static int ad_plus_reward_id_admob = 2131886142;

		public static int barcode_type_ean_8 = 2131886280;

		public static int barcode_type_pdf_417 = 2131886281;

		public static int ad_plus_splash_id_csj = 2131886149;

		public static int ad_plus_show_free_dialog = 2131886146;

		public static int barcode_type_codabar = 2131886275;

		public static int ad_plus_interstitial_id_csj = 2131886134;

		public static int bar_home_history = 2131886237;

		public static int ad_plus_reward_id_gdt = 2131886144;

		public static int ad_plus_interstitial_full_id_admob = 2131886129;

		public static int bar_home_setting = 2131886241;

		public static int ad_plus_app_id_gdt = 2131886121;

		public static int ad_plus_banner_id_csj = 2131886125;

		public static int ad_plus_native_id_csj = 2131886138;

		public static int bar_preview_save_success = 2131886245;
	}
}
