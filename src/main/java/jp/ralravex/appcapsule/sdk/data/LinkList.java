package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * リンク一覧
 */
public class LinkList {

    /** ステータスコード (status_code) */
    private String title = "";

    /** メッセージ (message) */
    private String subtitle = "";

    /** 総ページ数 (total_page) */
    private String url = "";

    /** 現在のページ (current_page) */
    private String description = "";

    /** リンク (type, dir_id, title, url) */
    private ArrayList<Bundle> items;

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public ArrayList<Bundle> getItems() {
        return items;
    }

    public void setItems(final ArrayList<Bundle> items) {
        this.items = items;
    }
}
