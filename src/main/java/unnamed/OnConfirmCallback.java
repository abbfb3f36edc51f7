/*
 * One-method callback that receives whether confirmation was given.
 */
package unnamed;

public interface OnConfirmCallback {
    void onConfirm(boolean confirmed);
}
