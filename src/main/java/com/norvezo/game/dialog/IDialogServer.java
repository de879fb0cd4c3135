/*
 * Declares four callbacks, with no implementation here, for the start and end of a refresh,
 * closing a dialog by name, and selecting an item by index.
 */
package com.norvezo.game.dialog;

public interface IDialogServer {
    void onRefreshBegin();
    void onRefreshEnd();
    void onClose(String dlg_name);
    void onItemSelected(int nIndex);
}
