package jp.ralravex.appcapsule.app;

/**
 * The start-up splash the SDK opens by the name "SplashActivity".
 */
public class SplashActivity extends jp.ralravex.appcapsule.sdk.SplashActivity {
}
