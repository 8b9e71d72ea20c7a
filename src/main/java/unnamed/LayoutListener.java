/*
 * Callback that receives a view, five ints and an int array, added on top of zv0's contract.
 */
package unnamed;

import android.view.View;

public interface LayoutListener extends zv0 {
    void layout(View view, int first, int second, int third, int fourth, int fifth, int[] values);
}
