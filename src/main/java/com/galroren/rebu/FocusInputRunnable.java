/*
 * Animation end action that focuses the owner's link input after the join card appears.
 */
package com.galroren.rebu;

class FocusInputRunnable implements Runnable {

    private final GroupLoadListener listener;

    FocusInputRunnable(GroupLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.linkInput.requestFocus();
    }
}
