package jp.ralravex.appcapsule.app;

/**
 * The preview app list the SDK opens by the name "PAppListActivity".
 */
public class PAppListActivity extends jp.ralravex.appcapsule.sdk.AppListActivity {
}
