package jp.ralravex.appcapsule.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

import jp.ralravex.appcapsule.sdk.AppResources.StringRes;

/**
 * 汎用的なメッセージダイアログを表示するための便利メソッドを提供します。
 *
 */
public class DialogHelper {

    /**
     * 二つのボタンがあるメッセージダイアログを表示します。
     * @param context The context that this dialog should be attached to.
     * @param titleResoureId ダイアログのタイトルのリソースID。
     * @param messageResourceId ダイアログのメッセージ文字列のリソースID。
     * @param positiveResourceId プラスボタンの文字列のリソースID。
     * @param positiveListener プラスボタンの OnClickListener
     * 五つ目のパラメータをnullにすると、ボタンをタップしてもアクションは何も起こりません。
     * @param negativeResourceId マイナスボタンの文字列のリソースID。
     * @param negativeListener マイナスボタンの OnClickListener
     * 七つ目のパラメータをnullにすると、ボタンをタップするとダイアログをキャンセルします。
     */
    public static void showTwoButtonDialog(
            Context context,
            int titleResoureId,
            int messageResourceId,
            int positiveResourceId,
            OnClickListener positiveListener,
            int negativeResourceId,
            OnClickListener negativeListener) {

        // ダイアログのマイナスボタンタップ時の処理
        if (negativeListener == null) {
            negativeListener = new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(titleResoureId)
                .setPositiveButton(positiveResourceId, positiveListener)
                .setNegativeButton(negativeResourceId, negativeListener)
                .setMessage(messageResourceId)
                .setCancelable(false)
                .create();
        alertDialog.show();

    }

    /**
     * 一つのボタンがあるメッセージダイアログを表示します。
     * @param context The context that this dialog should be attached to.
     * @param titleResoureId ダイアログのタイトルのリソースID。 0 を指定するとタイトルは表示されません。
     * @param messageResourceId ダイアログのメッセージのリソースID。
     * @param okListener OKボタンの OnClickListener
     * 四つ目のパラメータをnullにすると、OKボタンをタップするとダイアログをキャンセルします。
     */
    public static void showMessageDialog(
            Context context,
            int titleResoureId,
            int messageResourceId,
            DialogInterface.OnClickListener okListener) {

        // ダイアログのOKボタンタップ時の処理
        if (okListener == null) {
            okListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleResoureId != 0) {
            builder.setTitle(titleResoureId);
        }
        builder.setMessage(messageResourceId);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * ERROR_OCCURRED メッセージを表示します。
     * @param context The context that this dialog should be attached to.
     * @param okListener OKボタンの OnClickListener
     * 二つ目のパラメータをnullにすると、OKボタンをタップするとダイアログをキャンセルします。
     */
    public static void showErrorDialog(
            Context context,
            DialogInterface.OnClickListener okListener) {
        showMessageDialog(
                context,
                StringRes.error_title,
                StringRes.error_occurred,
                okListener);
    }

    /**
     * ERROR_NETWORK メッセージを表示します。
     * @param context The context that this dialog should be attached to.
     * @param positiveListener プラスボタンの OnClickListener
     * 二つ目のパラメータをnullにすると、ボタンをタップしてもアクションは何も起こりません。
     * @param negativeListener マイナスボタンの OnClickListener
     * 三つ目のパラメータをnullにすると、ボタンをタップするとダイアログをキャンセルします。
     */
    public static void showNetworkErrorDialog(
            Context context,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(
                context,
                StringRes.error_title,
                StringRes.error_network,
                StringRes.dialog_tryagain,
                positiveListener,
                StringRes.dialog_cancel,
                negativeListener);
    }

    /**
     * TEXT_NO_NETWORK メッセージを表示します。
     * @param context The context that this dialog should be attached to.
     * @param positiveListener プラスボタンの OnClickListener
     * 二つ目のパラメータをnullにすると、ボタンをタップしてもアクションは何も起こりません。
     * @param negativeListener マイナスボタンの OnClickListener
     * 三つ目のパラメータをnullにすると、ボタンをタップするとダイアログをキャンセルします。
     * @param negativeResourceId マイナスボタンの文字列のリソースID。
     */
    public static void showNoNetworkDialog(
            Context context,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            int negativeResourceId) {
        showTwoButtonDialog(
                context,
                StringRes.error_title,
                StringRes.error_message_no_network,
                StringRes.dialog_tryagain,
                positiveListener,
                negativeResourceId,
                negativeListener);
    }

    
    /**
     * カスタムView表示用ダイアログを表示します。
     * @param context The context that this dialog should be attached to.
     * @param title ダイアログタイトルテキスト。
     * @param view カスタムViewのインスタンス。
     * @param okListener OKボタンの OnClickListener
     * 四つ目のパラメータをnullにすると、OKボタンをタップするとダイアログをキャンセルします。
     */
    public static void showViewDialog(
            Context context,
            String title,
            View view,
            OnClickListener okListener) {

        // ダイアログのOKボタンタップ時の処理
        if (okListener == null) {
            okListener = new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * テキスト表示用ダイアログを表示します。
     * @param context The context that this dialog should be attached to.
     * @param title ダイアログタイトルテキスト。
     * @param text ダイアログ表示文言。
     * @param okListener OKボタンの OnClickListener
     * 四つ目のパラメータをnullにすると、OKボタンをタップするとダイアログをキャンセルします。
     */
    public static void showTextDialog(
            Context context,
            String title,
            String text,
            OnClickListener okListener) {

        // ダイアログのOKボタンタップ時の処理
        if (okListener == null) {
            okListener = new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * カスタムボタンテキストのあるダイアログを表示します。
     * @param context The context that this dialog should be attached to.
     * @param title ダイアログのタイトル。
     * @param message ダイアログのメッセージ文字列。
     * @param positiveText プラスボタンの文字列。
     * @param positiveListener プラスボタンの OnClickListener。
     * 五つ目のパラメータをnullにすると、ボタンをタップしてもアクションは何も起こりません。
     * @param negativeText マイナスボタンの文字列
     * @param negativeListener マイナスボタンの OnClickListener
     * 七つ目のパラメータをnullにすると、ボタンをタップするとダイアログをキャンセルします。
     */
    public static void showCustomTwoButtonDialog(
            Context context,
            String title,
            String message,
            String positiveText,
            OnClickListener positiveListener,
            String negativeText,
            OnClickListener negativeListener) {

        // ダイアログのマイナスボタンタップ時の処理
        if (negativeListener == null) {
            negativeListener = new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setMessage(message)
                .setCancelable(false)
                .create();

        alertDialog.show();
    }

}
