/*
 * Callbacks for Sender's background loads: beforeLoad on the worker thread, onLoad via the
 * Handler.
 */
package util.http;

public interface CompleteListener {
    void beforeLoad(String result, int identifier, boolean isNewData);

    void onLoad(String result, int identifier, boolean isNewData);
}
