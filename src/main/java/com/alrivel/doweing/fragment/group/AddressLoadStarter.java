/*
 * Posted onto the main list by ListUpdater after each applied load, to start the address lookup
 * for the rows on screen.
 */
package com.alrivel.doweing.fragment.group;

class AddressLoadStarter implements Runnable {
    final ListUpdater listUpdater;

    AddressLoadStarter(ListUpdater listUpdater) {
        this.listUpdater = listUpdater;
    }

    @Override
    public void run() {
        listUpdater.itemLoader.panel.loadVisibleAddresses();
    }
}
