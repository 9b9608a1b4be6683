package jp.ralravex.appcapsule.app;

/**
 * The home screen the SDK opens by the name "HomeActivity".
 */
public class HomeActivity extends jp.ralravex.appcapsule.sdk.MenuActivity {
}
