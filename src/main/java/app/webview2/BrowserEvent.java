/*
 * An immutable event value that carries only an integer code.
 */
package app.webview2;

public final class BrowserEvent {

    public final int code;

    public BrowserEvent(int code) {
        this.code = code;
    }
}
