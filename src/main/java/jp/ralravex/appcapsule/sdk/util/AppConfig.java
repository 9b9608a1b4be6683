package jp.ralravex.appcapsule.sdk.util;

/**
 * The app's build settings. Fields are not final, so that a host app (or a test) can switch the mode before start.
 */
public class AppConfig {
	/** ログ出力 */
	public static boolean debug = false;
	/** プレビューアプリ (プレビューでは操作結果を送信しない) */
	public static boolean isPreview = false;
	/** ログイン (login_token) でAPIを呼ぶ */
	public static boolean useLogin = false;
	/** ランチャー (プレビュー) として動く: ホームの再起動はプレビュースプラッシュへ */
	public static boolean isLauncher = false;
	/** 17時の更新チェックをしない */
	public static boolean SKIP_UPDATE_CHECK = false;
	/** ビーコンを使わない */
	public static boolean beaconDisabled = false;
	/** ジオプッシュの処理を止める */
	public static boolean geopushProcessStopped = false;

	// アプリの設定 (CapsuleApplication.onCreate が ContentInfo にして setPushSettings する)
	/** アプリID (app_id / appli_code) */
	public static String APP_ID = "demo-app";
	/** アプリ名 */
	public static String APP_NAME = "アプリカプセル";
	/** プッシュ (NCMB) のアプリケーションキー / クライアントキー */
	public static String NCMB_APPLICATION_KEY = "demo-ncmb-application-key";
	public static String NCMB_CLIENT_KEY = "demo-ncmb-client-key";
	/** FCM の送信者ID */
	public static String SENDER_ID = "100000000001";
	/** 地図のキー */
	public static String MAP_KEY = "demo-map-key";
	/** ストアID */
	public static String STORE_ID = "demo-store";
	/** プレビューのログインURL (LoginActivity) */
	public static String LOGIN_URL = "https://api.service.example/api/login";
}
