// Stand-in for the addapp pickers library (cn.addapp.pickers), not the real one.
package cn.addapp.pickers.common;

/**
 * The divider line of a picker: colour, alpha (0-255) and the share of the width it leaves free.
 */
public class LineConfig {

    private int color = 0xFF83CDE6;
    private int alpha = 220;
    private float ratio = 0.1f;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
