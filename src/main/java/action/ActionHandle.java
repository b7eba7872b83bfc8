/*
 * A single-method callback that runs some action through perform().
 */
package action;

public interface ActionHandle {

    void perform();
}
