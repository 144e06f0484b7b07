/*
 * Binds the settings layout's LinearLayout root to forty-two required child views: four buttons,
 * an image button, a text input, a status text, seven row containers, a switch, twenty-six labels
 * and a divider. inflate builds the tree from R.layout.settings and defers to bind, which looks up
 * each view by ID in one fixed order, one nesting level per view. bind returns a binding only once
 * all forty-two are found and reports the first missing ID in a NullPointerException. Every field
 * is public and final and is assigned only by the private constructor that bind calls, so no field
 * changes or holds null after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * Fields are grouped by view type and sorted by name inside each group. That order matches neither
 * the lookup sequence in bind nor the constructor's parameters, but assignment is by name, so the
 * orders can differ without effect.
 */
public final class SettingsBinding implements ViewBinding {
    /**
     * Button lookups run save, cancel, reset, test, so this is the second view checked. A layout
     * missing cancel_button reports it even when later views are missing too.
     */
    public final Button cancelButton;

    /**
     * Third lookup, reached only after save_button and cancel_button were found.
     */
    public final Button resetButton;

    /**
     * First lookup in bind; if save_button is absent, nothing else is checked and the message
     * names it.
     */
    public final Button saveButton;

    /**
     * Fourth lookup, the last of the plain buttons, right before status_text.
     */
    public final Button testButton;

    /**
     * Typed ImageButton, so the view with ID help_button must be an ImageButton or subclass. A
     * plain Button there would fail with ClassCastException at the assignment in bind, before the
     * null test runs.
     */
    public final ImageButton helpButton;

    /**
     * Sixth lookup. It is typed EditText, so a plain TextView under input_field fails the cast in
     * bind.
     */
    public final EditText inputField;

    /**
     * Typed as plain View, so any widget carrying the divider ID passes. As the forty-second and
     * last lookup, it is reported only when all forty-one views before it exist.
     */
    public final View divider;

    /**
     * Row containers are declared alphabetically but looked up in numeric order, row_one eighth
     * through row_seven fourteenth, so row_five is the twelfth lookup.
     */
    public final LinearLayout rowFive;

    /**
     * Eleventh lookup, between row_three and row_five.
     */
    public final LinearLayout rowFour;

    /**
     * Eighth lookup and the first row container, checked right after help_button.
     */
    public final LinearLayout rowOne;

    /**
     * Fourteenth lookup, the last row, just before notification_switch.
     */
    public final LinearLayout rowSeven;

    /**
     * Thirteenth lookup, following row_five.
     */
    public final LinearLayout rowSix;

    /**
     * Tenth lookup, following row_two.
     */
    public final LinearLayout rowThree;

    /**
     * Ninth lookup, following row_one.
     */
    public final LinearLayout rowTwo;

    /**
     * A Material Components switch, looked up fifteenth, after all seven rows and before any
     * label. A platform Switch in its place would fail the cast in bind.
     */
    public final MaterialSwitch notificationSwitch;

    /**
     * Labels fill lookups sixteen to forty-one, each at fifteen plus its number, so label_eight is
     * the twenty-third lookup (15 + 8).
     */
    public final TextView labelEight;

    /**
     * Thirty-third lookup (15 + 18), right after label_seventeen.
     */
    public final TextView labelEighteen;

    /**
     * Twenty-sixth lookup (15 + 11), right after label_ten.
     */
    public final TextView labelEleven;

    /**
     * Thirtieth lookup (15 + 15), right after label_fourteen.
     */
    public final TextView labelFifteen;

    /**
     * Twentieth lookup (15 + 5), right after label_four.
     */
    public final TextView labelFive;

    /**
     * Nineteenth lookup (15 + 4), right after label_three.
     */
    public final TextView labelFour;

    /**
     * Twenty-ninth lookup (15 + 14), right after label_thirteen.
     */
    public final TextView labelFourteen;

    /**
     * Twenty-fourth lookup (15 + 9), right after label_eight.
     */
    public final TextView labelNine;

    /**
     * Thirty-fourth lookup (15 + 19), right after label_eighteen.
     */
    public final TextView labelNineteen;

    /**
     * Sixteenth lookup and the first label, checked right after notification_switch.
     */
    public final TextView labelOne;

    /**
     * Twenty-second lookup (15 + 7), right after label_six.
     */
    public final TextView labelSeven;

    /**
     * Thirty-second lookup (15 + 17), right after label_sixteen.
     */
    public final TextView labelSeventeen;

    /**
     * Twenty-first lookup (15 + 6), right after label_five.
     */
    public final TextView labelSix;

    /**
     * Thirty-first lookup (15 + 16), right after label_fifteen.
     */
    public final TextView labelSixteen;

    /**
     * Twenty-fifth lookup (15 + 10), right after label_nine.
     */
    public final TextView labelTen;

    /**
     * Twenty-eighth lookup (15 + 13), right after label_twelve.
     */
    public final TextView labelThirteen;

    /**
     * Eighteenth lookup (15 + 3), right after label_two.
     */
    public final TextView labelThree;

    /**
     * Twenty-seventh lookup (15 + 12), right after label_eleven.
     */
    public final TextView labelTwelve;

    /**
     * Seventeenth lookup (15 + 2), right after label_one.
     */
    public final TextView labelTwo;

    /**
     * Thirty-fifth lookup (15 + 20), right after label_nineteen.
     */
    public final TextView labelTwenty;

    /**
     * Fortieth lookup (15 + 25), right after label_twenty_four.
     */
    public final TextView labelTwentyFive;

    /**
     * Thirty-ninth lookup (15 + 24), right after label_twenty_three.
     */
    public final TextView labelTwentyFour;

    /**
     * Thirty-sixth lookup (15 + 21), right after label_twenty.
     */
    public final TextView labelTwentyOne;

    /**
     * Forty-first lookup, the last label, checked just before divider.
     */
    public final TextView labelTwentySix;

    /**
     * Thirty-eighth lookup (15 + 23), right after label_twenty_two.
     */
    public final TextView labelTwentyThree;

    /**
     * Thirty-seventh lookup (15 + 22), right after label_twenty_one.
     */
    public final TextView labelTwentyTwo;

    /**
     * Fifth lookup, between test_button and input_field, although it is declared after every
     * label.
     */
    public final TextView statusText;

    /**
     * The inflated root itself, which is not found by ID but cast from the view passed to bind.
     */
    private final LinearLayout root;

    public static SettingsBinding inflate(LayoutInflater layoutInflater,
                                                 ViewGroup viewGroup, boolean attachToParent) {
        // The parent is given to the inflater only for layout params. The addView below does the
        // attaching and requires a non-null viewGroup whenever attachToParent is true.
        View root = layoutInflater.inflate(R.layout.settings, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // Calling bind here gives a freshly inflated layout the same forty-two checks as any view
        // passed to bind directly.
        return SettingsBinding.bind(root);
    }

    /**
     * Each lookup writes its ID into id before calling findChildViewById, and each success opens
     * one more nested if. The first null lookup skips every inner level and leaves the labeled
     * block with id still naming that view. For example, if everything through row_seven is
     * present but notification_switch is missing, id ends as R.id.notification_switch and no label
     * is looked up.
     */
    public static SettingsBinding bind(View rootView) {
        int id;
        // The label shares the name missingId with the String declared after the block; Java keeps
        // labels and variables in separate namespaces, so both can exist.
        missingId:
        {
            // findChildViewById searches only the views beneath rootView, so the root view itself
            // never matches any of these IDs.
            id = R.id.save_button;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton != null) {
                id = R.id.cancel_button;
                Button cancelButton = ViewBindings.findChildViewById(rootView, id);
                if (cancelButton != null) {
                    id = R.id.reset_button;
                    Button resetButton = ViewBindings.findChildViewById(rootView, id);
                    if (resetButton != null) {
                        id = R.id.test_button;
                        Button testButton = ViewBindings.findChildViewById(rootView, id);
                        if (testButton != null) {
                            // Status text, input field and help button sit between the buttons and
                            // the rows, as lookups five to seven.
                            id = R.id.status_text;
                            TextView statusText = ViewBindings.findChildViewById(rootView, id);
                            if (statusText != null) {
                                id = R.id.input_field;
                                EditText inputField = ViewBindings.findChildViewById(rootView, id);
                                if (inputField != null) {
                                    id = R.id.help_button;
                                    ImageButton helpButton = ViewBindings.findChildViewById(rootView, id);
                                    if (helpButton != null) {
                                        // The seven row containers are lookups eight to fourteen,
                                        // in numeric order.
                                        id = R.id.row_one;
                                        LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
                                        if (rowOne != null) {
                                            id = R.id.row_two;
                                            LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
                                            if (rowTwo != null) {
                                                id = R.id.row_three;
                                                LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
                                                if (rowThree != null) {
                                                    id = R.id.row_four;
                                                    LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
                                                    if (rowFour != null) {
                                                        id = R.id.row_five;
                                                        LinearLayout rowFive = ViewBindings.findChildViewById(rootView, id);
                                                        if (rowFive != null) {
                                                            id = R.id.row_six;
                                                            LinearLayout rowSix = ViewBindings.findChildViewById(rootView, id);
                                                            if (rowSix != null) {
                                                                id = R.id.row_seven;
                                                                LinearLayout rowSeven = ViewBindings.findChildViewById(rootView, id);
                                                                if (rowSeven != null) {
                                                                    id = R.id.notification_switch;
                                                                    MaterialSwitch notificationSwitch = ViewBindings.findChildViewById(rootView, id);
                                                                    if (notificationSwitch != null) {
                                                                        // Labels follow in numeric order from label_one to
                                                                        // label_twenty_six. A gap such as a missing
                                                                        // label_ten stops the chain at the twenty-fifth
                                                                        // lookup, and label_eleven onward are never checked.
                                                                        id = R.id.label_one;
                                                                        TextView labelOne = ViewBindings.findChildViewById(rootView, id);
                                                                        if (labelOne != null) {
                                                                            id = R.id.label_two;
                                                                            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                                                                            if (labelTwo != null) {
                                                                                id = R.id.label_three;
                                                                                TextView labelThree = ViewBindings.findChildViewById(rootView, id);
                                                                                if (labelThree != null) {
                                                                                    id = R.id.label_four;
                                                                                    TextView labelFour = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (labelFour != null) {
                                                                                        id = R.id.label_five;
                                                                                        TextView labelFive = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (labelFive != null) {
                                                                                            id = R.id.label_six;
                                                                                            TextView labelSix = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (labelSix != null) {
                                                                                                id = R.id.label_seven;
                                                                                                TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (labelSeven != null) {
                                                                                                    id = R.id.label_eight;
                                                                                                    TextView labelEight = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (labelEight != null) {
                                                                                                        id = R.id.label_nine;
                                                                                                        TextView labelNine = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (labelNine != null) {
                                                                                                            id = R.id.label_ten;
                                                                                                            TextView labelTen = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (labelTen != null) {
                                                                                                                id = R.id.label_eleven;
                                                                                                                TextView labelEleven = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (labelEleven != null) {
                                                                                                                    id = R.id.label_twelve;
                                                                                                                    TextView labelTwelve = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (labelTwelve != null) {
                                                                                                                        id = R.id.label_thirteen;
                                                                                                                        TextView labelThirteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (labelThirteen != null) {
                                                                                                                            id = R.id.label_fourteen;
                                                                                                                            TextView labelFourteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (labelFourteen != null) {
                                                                                                                                id = R.id.label_fifteen;
                                                                                                                                TextView labelFifteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (labelFifteen != null) {
                                                                                                                                    id = R.id.label_sixteen;
                                                                                                                                    TextView labelSixteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (labelSixteen != null) {
                                                                                                                                        id = R.id.label_seventeen;
                                                                                                                                        TextView labelSeventeen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (labelSeventeen != null) {
                                                                                                                                            id = R.id.label_eighteen;
                                                                                                                                            TextView labelEighteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (labelEighteen != null) {
                                                                                                                                                id = R.id.label_nineteen;
                                                                                                                                                TextView labelNineteen = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (labelNineteen != null) {
                                                                                                                                                    id = R.id.label_twenty;
                                                                                                                                                    TextView labelTwenty = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (labelTwenty != null) {
                                                                                                                                                        id = R.id.label_twenty_one;
                                                                                                                                                        TextView labelTwentyOne = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (labelTwentyOne != null) {
                                                                                                                                                            id = R.id.label_twenty_two;
                                                                                                                                                            TextView labelTwentyTwo = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (labelTwentyTwo != null) {
                                                                                                                                                                id = R.id.label_twenty_three;
                                                                                                                                                                TextView labelTwentyThree = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (labelTwentyThree != null) {
                                                                                                                                                                    id = R.id.label_twenty_four;
                                                                                                                                                                    TextView labelTwentyFour = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (labelTwentyFour != null) {
                                                                                                                                                                        id = R.id.label_twenty_five;
                                                                                                                                                                        TextView labelTwentyFive = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (labelTwentyFive != null) {
                                                                                                                                                                            id = R.id.label_twenty_six;
                                                                                                                                                                            TextView labelTwentySix = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (labelTwentySix != null) {
                                                                                                                                                                                // The divider is the final requirement, so reaching
                                                                                                                                                                                // this point means all forty-one other views were
                                                                                                                                                                                // found.
                                                                                                                                                                                id = R.id.divider;
                                                                                                                                                                                View divider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (divider != null) {

                                                                                                                                                                                    // The cast requires the layout's root to be a
                                                                                                                                                                                    // LinearLayout and throws ClassCastException
                                                                                                                                                                                    // otherwise. The arguments follow the constructor's
                                                                                                                                                                                    // parameter order, which repeats the lookup order
                                                                                                                                                                                    // above.
                                                                                                                                                                                    return new SettingsBinding((LinearLayout) rootView, saveButton, cancelButton, resetButton, testButton,
                                                                                                                                                                                            statusText, inputField, helpButton, rowOne, rowTwo,
                                                                                                                                                                                            rowThree, rowFour, rowFive, rowSix, rowSeven,
                                                                                                                                                                                            notificationSwitch, labelOne, labelTwo, labelThree, labelFour,
                                                                                                                                                                                            labelFive, labelSix, labelSeven, labelEight, labelNine,
                                                                                                                                                                                            labelTen, labelEleven, labelTwelve, labelThirteen, labelFourteen,
                                                                                                                                                                                            labelFifteen, labelSixteen, labelSeventeen, labelEighteen, labelNineteen,
                                                                                                                                                                                            labelTwenty, labelTwentyOne, labelTwentyTwo, labelTwentyThree, labelTwentyFour,
                                                                                                                                                                                            labelTwentyFive, labelTwentySix, divider);
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after a null lookup, because the success path returns from inside the
            // innermost if.
            break missingId;
        }
        // getResourceName turns the numeric ID into a readable resource name; for the missing
        // switch traced above, the message ends in id/notification_switch.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so bind is the only way to build an instance, which is what keeps every field
     * non-null.
     */
    private SettingsBinding(LinearLayout root, Button saveButton, Button cancelButton,
                            Button resetButton, Button testButton, TextView statusText, EditText inputField,
                            ImageButton helpButton, LinearLayout rowOne, LinearLayout rowTwo,
                            LinearLayout rowThree, LinearLayout rowFour, LinearLayout rowFive,
                            LinearLayout rowSix, LinearLayout rowSeven, MaterialSwitch notificationSwitch,
                            TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour,
                            TextView labelFive, TextView labelSix, TextView labelSeven,
                            TextView labelEight, TextView labelNine, TextView labelTen,
                            TextView labelEleven, TextView labelTwelve, TextView labelThirteen,
                            TextView labelFourteen, TextView labelFifteen, TextView labelSixteen,
                            TextView labelSeventeen, TextView labelEighteen, TextView labelNineteen,
                            TextView labelTwenty, TextView labelTwentyOne, TextView labelTwentyTwo,
                            TextView labelTwentyThree, TextView labelTwentyFour,
                            TextView labelTwentyFive, TextView labelTwentySix, View divider) {
        // Plain field assignment with no checks; non-null values depend entirely on bind having
        // verified each view.
        this.root = root;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.resetButton = resetButton;
        this.testButton = testButton;
        this.statusText = statusText;
        this.inputField = inputField;
        this.helpButton = helpButton;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.notificationSwitch = notificationSwitch;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.labelEleven = labelEleven;
        this.labelTwelve = labelTwelve;
        this.labelThirteen = labelThirteen;
        this.labelFourteen = labelFourteen;
        this.labelFifteen = labelFifteen;
        this.labelSixteen = labelSixteen;
        this.labelSeventeen = labelSeventeen;
        this.labelEighteen = labelEighteen;
        this.labelNineteen = labelNineteen;
        this.labelTwenty = labelTwenty;
        this.labelTwentyOne = labelTwentyOne;
        this.labelTwentyTwo = labelTwentyTwo;
        this.labelTwentyThree = labelTwentyThree;
        this.labelTwentyFour = labelTwentyFour;
        this.labelTwentyFive = labelTwentyFive;
        this.labelTwentySix = labelTwentySix;
        this.divider = divider;
    }

    /**
     * Returns the same LinearLayout that bind cast from its argument, typed narrowly so callers
     * can use LinearLayout methods without a cast.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
