/*
 * A plain two-button AlertDialog is built from string resources each time the fragment creates its
 * dialog. Only the positive button does anything, by calling back into the hosting activity.
 */
package com.galnevo.snoozit.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Offers the paid edition. Yes opens its store page, as the drawer's "Buy" item does; nothing is
 * bought or unlocked in this app.
 */
public class BuyAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.buy_dialog_title))
               .setMessage(getString(R.string.buy_dialog_text))
               .setPositiveButton(getString(R.string.buy_dialog_yes), new DialogInterface.OnClickListener() {
                   // The cast means the dialog must be shown by a FragmentContainer, or this click
                   // throws ClassCastException.
                   public void onClick(DialogInterface dialog, int id) {
                	   // send user to google play
                	   ((FragmentContainer) getActivity()).openPlayStore(null);
                   }
               })
               .setNegativeButton(getString(R.string.buy_dialog_no), null);
        return builder.create();
    }
}
