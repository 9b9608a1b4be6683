package jp.ralravex.appcapsule.app;

/**
 * The preview splash the SDK opens by the name "PSplashActivity".
 */
public class PSplashActivity extends jp.ralravex.appcapsule.sdk.PreviewSplashActivity {
}
