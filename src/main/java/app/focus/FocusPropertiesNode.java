/*
 * An interface extending j_2 whose one method receives an i_2 value.
 */
package app.focus;

import K0.j_2;

import androidx.compose.ui.focus.i_2;

public interface FocusPropertiesNode extends j_2 {
    public void applyFocusProperties(i_2 focusProperties);
}
