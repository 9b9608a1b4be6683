/*
 * Declares the keys by which search results can be sorted.
 */
package jp.ralravex.appcapsule.sdk.util;

public class SearchSort {

    /**
     * ソートするキー項目
     */
    public enum SortKey {
        /** キーワード順 */
        KEYWORD,
        /** スコア順 */
        SCORE,
        /** カテゴリ順 */
        CATEGORY
    }

}
