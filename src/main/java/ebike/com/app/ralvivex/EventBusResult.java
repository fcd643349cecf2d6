/*
 * Carries one unlock result code as a string ("0", "1" or "2") from TestPrint's handler to
 * EventBus subscribers such as MainActivity.
 */
package ebike.com.app.ralvivex;

public class EventBusResult {
    private String openResult;

    public String getOpenResult() {
        return openResult;
    }

    public void setOpenResult(String openResult) {
        this.openResult = openResult;
    }
    public EventBusResult(String openResult) {
        this.openResult = openResult;
    }

    public EventBusResult() {
    }
}
