// Stand-in for the addapp pickers library (cn.addapp.pickers), not the real one.
package cn.addapp.pickers.listeners;

public interface OnSingleWheelListener {
    void onWheeled(int index, String item);
}
