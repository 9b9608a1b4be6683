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
}
