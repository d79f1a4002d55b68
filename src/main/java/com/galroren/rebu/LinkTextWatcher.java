/*
 * Enables the join-now button only while the link field contains a fixed decoded substring,
 * re-checked after each edit.
 */
package com.galroren.rebu;

import android.text.Editable;
import android.text.TextWatcher;

import strings.StringDecoder;

class LinkTextWatcher implements TextWatcher {

    private final GroupLoadListener listener;

    LinkTextWatcher(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is checked after every change, so deleting that substring disables the
        // button again.
        if (s.toString().contains(StringDecoder.decode(-920468875456078L))) {
            listener.owner.joinNow.setEnabled(true);
        } else {
            listener.owner.joinNow.setEnabled(false);
        }
    }
}
