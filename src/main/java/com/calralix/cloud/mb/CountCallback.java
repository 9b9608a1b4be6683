package com.calralix.cloud.mb;

/**
 * 処理結果から件数を取得することのできるコールバック。
 */
public abstract class CountCallback extends NCMBCallback<Integer> {

    /**
     * サブクラスで実装するroutineの完了時に実行されるコールバック。
     * 
     * @param count 処理結果の件数。
     * @param e 例外が発生した場合に例外情報を含むNCMBExceptionクラスの任意のサブクラスが設定される。
     */
    public abstract void done(int count, NCMBException e);

    /* Override internal method */
    @Override
    final void internalDone(Integer value, NCMBException e) {
        // value is unboxed to int here, so a null count would throw NullPointerException.
        done(value, e);
    }
}
