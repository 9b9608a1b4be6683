/*
 * Holds one page of a link list: status, message, the page counters and the links. Page numbers
 * stay strings. items is null until setItems is called, while the string fields start empty.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * リンク一覧
 */
public class LinkList {

    /** ステータスコード (status_code) */
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** 総ページ数 (total_page) */
    private String totalPage = "";

    /** 現在のページ (current_page) */
    private String currentPage = "";

    /** リンク (type, dir_id, title, url) */
    private ArrayList<Bundle> items;

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Total page count as text; compare it with getCurrentPage only after parsing both.
     */
    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(final String totalPage) {
        this.totalPage = totalPage;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(final String currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns the stored list itself, or null if setItems was never called; each Bundle holds
     * type, dir_id, title and url per the field comment.
     */
    public ArrayList<Bundle> getItems() {
        return items;
    }

    public void setItems(final ArrayList<Bundle> items) {
        this.items = items;
    }
}
