package jp.ralravex.appcapsule.sdk.util;

public class ApiConstants {
	/** ステータスコード リスト **/
	public static String[] statusCodes = {
		"0", "10001", "10002", "10003", "10004", "10005", "10006",
		"11001", "11002", "11003", "11004", "12001", "12002",
		"12003", "12004", "12005", "12006", "12007", "12008",
		"13001", "13002", "19001", "19002", "19003", "19004",
		"19005", "12009", "12010", "12012", "12013", "19006", "99000",
		"EC1", "EC2", "EC3", "EC4", "EC5"
	};
	
	/** 文字種判別パターン **/
	public static String charTypePattern = "(.*\\p{InBasicLatin}+|.*\\p{Alnum}+"+
		"|.*\\p{ASCII}+|.*\\p{Punct}+|.*\\p{InHiragana}+|.*\\p{InKatakana}+"+
		"|.*\\p{InCJKUnifiedIdeographs}+)";
	
	/**
	 * リクエストパラメータ 
	 */
	public enum RequestParam{
		shop_id,			// 店舗ID
		category_id,		// カテゴリID
		page_id,			// ページID
		benefit_id,			// 特典ID
		type_code,			// タイプコード
		scan_code,			// スキャンコード
		pin_code,			// ピンコード
		faq_id,				// FAQID
		is_in_beacon,		// ビーコン区分
		page_number,		// ページ番号
		coupon_id,			// クーポンID
		device_token,		// デバイストークン
        dir_id,             // グループフォルダID
		/**
		 * page and page_number both hold a page number but are separate keys.
		 */
		page, 				// ページ番号
		lat, 				// 緯度
		lon, 				// 経度
		enable,
		content_type,		// コンテンツタイプ
		search_word,		// 検索ワード 
		card_id,			// ポイントカードID
		barcode_type,		// バーコードタイプ
		barcode_value,		// ポイントカードバーコードナンバー
		push_id,			// プッシュID
		passcode,			// パスコード			
		change_pass,		// パスコード変更
		change_code			// 端末変更コード
		
	}
	/**
	 * コンテントパラメータ 
	 */
	public enum ContentParam{
		color,					// 共通カラー値
		select_color,			// 共通選択カラー値
		text,					// 共通テキスト
		text_color,				// 共通テキストカラー値
		bg_color,				// 共通背景色カラー値
		menu_type,				// メニュータイプ
		row_count,				// 行数
		column_count,			// 列数
		valign,					// テキスト縦位置
		align,					// テキスト横位置
		bg_img_list,			// 背景写真リスト
		line_color,				// ライン色
		bg_color_list,			// 背景色リスト
		bg_img,					// 背景写真
		text_list,				// テキストリスト
		img_list,				// 画像リスト
		text_color_list,		// テキストカラーリスト
		bg_type,				// 背景区分
		start_color,			// グラデーション開始色
		end_color,				// グラデーション終了色
		odd_color,				// チェック1色
		even_color,				// チェック2色
		link_list,				// リンクリスト
		text_hidden,			// テキスト表示・非表示フラグ
		auto_scroll,			// スクロール区分
		mainvisual_time,		// メインビジュアルスライド時間
		page_list,				// ページIDリスト
		is_show_tab,			// タブの表示タイプ
		tab_count, 				// タブ数
		content_list, 			// コンテンツリスト
		page_id,				// ページID
		shop_id,				// 店舗ID
		items_max, 				// 最大件数
		is_sort_favorite_shop,	// お気に入りを上位に表示するかどうか
		shop_id_list			// 店舗IDのリスト
	}
	/** 各種ユーザー操作パラメータ収集における画面種別 **/
	public enum ScreenId{
		/**
		 * Codes are strings of varying length, including five-digit codes and "0". Compare them
		 * with getCode, not by ordinal.
		 */
		MENU_ICON("10001001"), 				//	メニュー(アイコン)
		MENU_TEXT("10002001"), 				//	メニュー(テキスト)
		MENU_IMAGE("10003001"), 			//	メニュー(イメージ)
		MENU_BUTTON("10004001"), 			//	メニュー(ボタン)
		MENU_TAB("0"), 	    				//	スライドメニュータブ
		MENU_TAB_HOME("10005001"),			//	グループフォルダホームTAB
		MENU_TAB_OTEHR("10005002"), 		//	グループフォルダTAB
		MENU_SLIDE("10006"), 				//	メニュー(スライド)
		NOTICE("11001001"), 				//	お知らせ
		SHOP_NOTICE("11003001"),			//	店舗お知らせ
		/**
		 * This code is NOTICE's code followed by 01. COUPON_DETAIL and STAMP_GUIDE follow the same
		 * rule for COUPON and STAMP.
		 */
		NOTICE_DETAIL("1100100101"),		//	お知らせ詳細
		COUPON("11002001"), 				// クーポン
		SHOP_COUPON("11004001"), 			// 店舗クーポン
		COUPON_DETAIL("1100200101"), 		//	クーポン詳細
		FAQ("12001001"), 					//	FAQ
		SHOPINFO("12002"), 					//	店舗情報
		FREECONTENT("12004001"), 			//	フリーコンテンツ
		WEBVIEW("12005"), 					//	Doc&Web
		RESERVE("12006001"),                //	予約
		STAMP("12007001"),                //	スタンプ
		STAMP_GUIDE("1200700101"),                //	スタンプGuide
		PRODUCT("12003001"), 				//	商品
		APP_PRODUCT("12008001"), 			//	アプリ商品
		GALLERY("13001001"), 				//	ギャラリー
		APP_GALLERY("13002001"), 			//	アプリギャラリー
		GALLERY_DETAIL("13001003"), 		//	ギャラリー詳細
		SETTING("19001001"), 				//	設定
		GROUP_FOLDER("19002"), 				//	グループフォルダ
		NOTIFICATION("19003001"), 			//	プッシュ通知設定
		PALLET("19004001"), 				//	パレット
		GROUP_FOLDER_TAB("19005"), 			//	グループフォルダタブ
		SHOP_SEARCH_WORD("12009001"), 		// 店舗検索（テキスト）
		SHOP_SEARCH_MAP("12010001"), 		// 店舗検索（地図）
		LINK_LIST("12012001"), 				// リンクリスト
		POINT_CARD("12013001"), 			// ポイントカード
		USER_ELEMENTS("19006001"),			// お気に入りタグ/クリーピング
		
		SHOP_DETAIL("99000002"), 			// 店舗詳細
		FAVORITE_SHOP("99000003"), 			// お気に入り店舗
		SLIDE_MENU_TAB("99000004"), 		// スライドメニュータブ
		
		PASS_CODE("99000005"), 				// パスコード認証
		APPLIST_SETTING("99000006");		// 端末認証

		private String code;
		private ScreenId(String code){
			this.code = code;
		}
		public String getCode(){
			return this.code;
		}
	}
	
	/**
	 * API接続時にエンドポイントへ渡すメソッド名 
	 */
	public enum ApiMethod{
		/**
		 * toApiPath turns each double underscore into "/", so shop__get_list becomes shop/get_list
		 * while single underscores stay. Renaming a constant changes its path.
		 */
		product_category, 				//	商品カテゴリ一覧取得
		product_list, 					//	商品一覧取得
		freecontents, 					//	フリーコンテンツ詳細取得
		topics, 						//	トピックス一覧取得
		coupon, 						//	クーポン詳細取得
		web_view, 						//	外部リンク一覧取得
		gallery_category, 				//	ギャラリーカテゴリ一覧取得
		gallery_list, 					//	ギャラリー一覧取得
		settings, 						//	設定情報取得
		reserve, 						//	予約ページ取得
		version, 						//	マスタデータバージョン取得
		geopush, 						//	ジオプッシュ
		faq_list, 						//	FAQ大カテゴリ一覧取得
		faq_detail, 					//	FAQ詳細一覧取得
		shop_category, 					//	店舗カテゴリ一覧取得
		shop_list, 						//	店舗一覧取得
		shop, 	 					   //	店舗情報取得
		group_folder, 	 				//	グループフォルダ一覧取得
		shop_topics, 	 				// 店舗お知らせ一覧取得
		shop_coupon, 	 				// 店舗クーポン一覧取得
		notification, 	 				//	お知らせ&クーポン一覧取得
		pallet,							// パレット
		user_elements,					// お気に入りタグ/クリーピングの取得
		push_user_elements,				// お気に入りタグ/クリーピングのプッシュ設定の更新
		app_product_category, 			//	アプリ商品カテゴリ一覧取得
		app_product_list, 				//	アプリ商品一覧取得
		app_gallery_category, 			//	アプリギャラリーカテゴリ一覧取得
		app_gallery_list, 				//	アプリギャラリー一覧取得
		entry_device_token, 			//	デバイストークン送信
		group__get_tab,			 		//	グループフォルダ TAB一覧取得
		shop__get_category, 			// 店舗検索カテゴリ情報取得
		shop__get_nearly_shop, 			// 近くの店舗情報取得
		shop__get_list, 				// 店舗検索一覧取得
		shop__get_detail, 				// 店舗情報取得
		shop__set_user_favorite, 		// 店舗お気に入り設定
		shop__get_search_settings,		// 店舗検索設定取得
		shop__search, 	 				// 店舗検索
		web_list__get_list, 			// 外部リンク一覧取得
		app_indexing__check_url, 		//	URLの存在確認
		point_card__get_list, 			//ポイントカード一覧取得
		point_card__get_detail, 		//ポイントカード詳細取得
		point_card__update_barcode, 	//バーコード更新
		point_card__check_pin,			//PINコード値が登録されているかどうか確認
															
		favorite_shop__set_list,        // お気に入り店舗を登録/登録解除する
		favorite_shop__get_list,        // お気に入り店舗一覧を取得する
		favorite_shop__search,          // お気に入り店舗を検索する
		favorite_shop__search_nearly_shop, // お気に入りに基づく近くの店舗取得
	
		notification__get_landing,	// 通知のランディング取得
		
		passcode__send_passcode,    // パスコード取得
		passcode__get_setting,      // パスコード使用状況取得
		stamp__info,			    // スタンプ情報取得
		stamp__get,			        // スタンプ詳細を取る
		stamp__get_with_pincode,	//　スタンプ詳細を取る(pincodeから)
		stamp__get_with_beacon,     //  スタンプ詳細を取る(beaconから)
		stamp__use_ticket,			//　スタンプ使用
		device_change__confirm,     // 端末認証確認
		device_change__register,     // 端末登録リクエスト
		device_change__update       // 端末登録更新
	}

	
	/**
	 * Webを開く方法の種類 
	 */
	public enum WebOpenType{
		/**
		 * The code string returned by getCode is independent of declaration order.
		 */
		WEBVIEW("0"), 		// WEBVIEWで開く
		BROWSER_APP("1");	// ブラウザアプリで開く

		private String code;
		private WebOpenType(String code){
			this.code = code;
		}
		public String getCode(){
			return this.code;
		}
	}
	
	
	/** 
	 * サービスのタイプ 
	 */
	public enum ServiceType{
		TYPE1("1"), 	// Type １のサービス
		TYPE2("2"); 	// Type 2のサービス

		private String code;
		private ServiceType(String code){
			this.code = code;
		}
		public String getCode(){
			return this.code;
		}
	}

	/**
	 * beaconの種類 
	 */
	public enum BeaconType{
		BEACON_COUPON("101"), 	// クーポンを開く
		BEACON_STAMP("201"); 	// スタンプを開く

		private String code;
		private BeaconType(String code){
			this.code = code;
		}
		public String getCode(){
			return this.code;
		}
	}
	
}
