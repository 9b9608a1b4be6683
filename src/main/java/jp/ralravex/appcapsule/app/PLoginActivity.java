package jp.ralravex.appcapsule.app;

/**
 * The preview login the SDK opens by the name "PLoginActivity".
 */
public class PLoginActivity extends jp.ralravex.appcapsule.sdk.LoginActivity {
}
