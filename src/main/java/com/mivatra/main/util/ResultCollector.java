/*
 * Collects indexed results and hands the whole array to the listener once setResult has been
 * called as many times as the constructor's total.
 */
package com.mivatra.main.util;

public class ResultCollector {
    private final Object[] results;
    private int remaining;
    private final ResultListener listener;

    public interface ResultListener {
        void onAllResults(Object[] results);
    }

    public ResultCollector(int total, ResultListener listener) {
        this.results = new Object[total];
        this.remaining = total;
        this.listener = listener;
    }

    public void setResult(int index, Object result) {
        results[index] = result;
        // Counts calls, not distinct indices.
        remaining--;
        if (remaining == 0) {
            listener.onAllResults(results);
        }
    }
}
