/*
 * Batches form-change notifications while a block is active. Callers raise a counter with
 * addBlockRequest and lower it with removeBlockRequest; the counter reads as zero once the last
 * raise is more than a second old. While blocked, addNotifyRequest collects step names in one
 * event and defers it; removeBlockRequest returns true when the counter reaches zero and something
 * was deferred, telling the caller to send getEvent.
 */
package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.formular.FormularChangedEvent;

public class Block {
    /**
     * Milliseconds after the last addBlockRequest before the counter is treated as zero.
     */
    private static final int MAX_BLOCK_REQUEST_TIME = 1000;

    int blockRequestCounter = 0;

    long lastBlockRequest = -1;

    boolean notifyRequest = false;

    FormularChangedEvent changeEvent;

    public FormularChangedEvent getEvent() {
        return changeEvent;
    }

    public void addBlockRequest() {
        // A new event is started only when no block is active, so names gathered under nested
        // blocks share one event.
        if (getBlockRequestCount() == 0) {
            changeEvent = new FormularChangedEvent();
        }

        // Reading the count first resets an expired counter, so a request 1500 ms after the
        // previous one starts over at 1.
        blockRequestCounter = getBlockRequestCount() + 1;

        lastBlockRequest = System.currentTimeMillis();
    }

    /* The counter expires once the last block request is too old. */
    private int getBlockRequestCount() {
        if (System.currentTimeMillis()
                - MAX_BLOCK_REQUEST_TIME > lastBlockRequest) {
            blockRequestCounter = 0;
        }
        return blockRequestCounter;
    }

    public boolean removeBlockRequest() {
        int newCounter = getBlockRequestCount() - 1;
        // Removing more than was added clamps at zero instead of going negative.
        if (newCounter >= 0) {
            blockRequestCounter = newCounter;
        } else {
            blockRequestCounter = 0;
        }

        if (blockRequestCounter == 0) {
            // The flag is cleared, so a second removal at zero returns false.
            boolean result = notifyRequest;
            notifyRequest = false;
            return result;
        }
        return false;
    }

    /**
     * Returns true when the caller should send the event now, false when it is deferred.
     */
    public boolean addNotifyRequest(StepFactory.StepName stepName) {
        if (getBlockRequestCount() <= 0) {
            // Names deferred before the block expired are sent with this one.
            if (!notifyRequest) {
                changeEvent = new FormularChangedEvent();
            }
            notifyRequest = false;
            changeEvent.addChangedFormular(stepName);
            return true;
        } else {
            changeEvent.addChangedFormular(stepName);
            notifyRequest = true;
            return false;
        }
    }

}
