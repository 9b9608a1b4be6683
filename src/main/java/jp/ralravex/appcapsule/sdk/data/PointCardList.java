/*
 * Holds a point card list response: status, message and a list of card Bundles, which stays null
 * until setCards is called.
 */
package jp.ralravex.appcapsule.sdk.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * ポイントカード一覧
 */
public class PointCardList {

    /** ステータスコード (status_code) */
    private String statusCode = "";

    /** メッセージ (message) */
    private String message = "";

    /** カード (card_id, is_use_barcode, is_pin, title, description, barcode_type, barcode_value, img) */
    private ArrayList<Bundle> cards;

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, or null; each Bundle holds the keys named in the field
     * comment.
     */
    public ArrayList<Bundle> getCards() {
        return cards;
    }

    public void setCards(final ArrayList<Bundle> cards) {
        this.cards = cards;
    }
}
