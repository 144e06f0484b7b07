/*
 * Abstract ConstraintLayout base that also implements G_2 and has a static debugEnabled flag,
 * false by default, shared by every subclass.
 */
package layout.constraint;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.G_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements G_2 {

    public static boolean debugEnabled = false;

    protected BaseConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
