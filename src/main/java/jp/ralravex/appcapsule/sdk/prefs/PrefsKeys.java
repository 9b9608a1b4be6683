package jp.ralravex.appcapsule.sdk.prefs;

/**
 * SharedPreferences file names: one name per file.
 */
public class PrefsKeys {
	/** 設定ファイル (acid, registered_count, 各種フラグ, ナビ色など) */
	public static final String PREFS_NAME = "appcapsule_settings";
	/** ログイントークン (プレビュー) */
	public static final String LOGIN_PREFS = "appcapsule_login";
	/** プレビューで切り替えるアプリのデータ */
	public static final String APP_PREFS = "appcapsule_app";
	/** プレビューで切り替えるアプリのキャッシュ */
	public static final String APP_CACHE_PREFS = "appcapsule_app_cache";
	/** ジオプッシュ一覧 (id → 項目文字列) */
	public static final String geoPushPrefsName = "appcapsule_geopush";
	/** 登録済みジオフェンス (id → boolean) */
	public static final String GEOFENCES = "appcapsule_geofences";
}
