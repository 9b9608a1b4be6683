package jp.ralravex.appcapsule.app;

/**
 * The page host the SDK opens by the name "ContentActivity" (any pageId, through PageContainerFragment).
 */
public class ContentActivity extends jp.ralravex.appcapsule.sdk.BackButtonActivity {
}
