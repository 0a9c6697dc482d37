/*
 * Callback that receives a visibility state as a boolean.
 */
package um.ui.listener;

public interface VisibilityListener {

    void onVisibilityChanged(boolean visible);
}
