package myt.music.apk.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts rather than being direct children,
 * so one checked button still unchecks the others.
 */
public class MultiRowsRadioGroup extends RadioGroup {

    // guards check() against nested calls while a check is in progress
    private boolean checking = false;


    /**
     * Default constructor for XML layout
     * @param context The source context
     * @param attrs An attribute set holding all the tag attributes from XML
     */
    public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registered in the constructor so that children inflated from XML are wired up as they
        // are added.
        setupHierarchyListener();
    }

    /**
     * Get all RadioButton components from the targeted ViewGroup
     * @param searchedSubject the ViewGroup where RadioButton's are searched
     * @return an ArrayList containing all the RadioButton in the ViewGroup
     */
    private ArrayList<RadioButton> getRadioButtons(ViewGroup searchedSubject){
        if (searchedSubject == null) {
            return new ArrayList<RadioButton>();
        }
        ArrayList<RadioButton> subjectContent = new ArrayList<RadioButton>();
        // The search descends through every nested ViewGroup, so buttons at any depth are
        // collected.
        collectRadioButtons(searchedSubject, subjectContent);

        return subjectContent;
    }

    /**
     * Register a callback for adding or removing RadioButtons view entity from the hierarchy
     */
    private void setupHierarchyListener(){
        this.setOnHierarchyChangeListener(new RadioGroup.OnHierarchyChangeListener() {


            @Override
            public void onChildViewRemoved(View parent, View child) {
                // check that the parent of the removed view is this MultiRowsRadioGroup
                if (parent == MultiRowsRadioGroup.this) {
                    // A RadioButton added as a direct child is skipped here, since only ViewGroup
                    // children are searched for buttons.
                    if (child instanceof ViewGroup == false) {
                        return;
                    }
                    for(RadioButton radio : getRadioButtons((ViewGroup) child) ){
                        // Detaching the listeners stops removed buttons from calling check() on
                        // this group.
                        radio.setOnCheckedChangeListener(null);
                    }

                }
            }
            @Override
            public void onChildViewAdded(View parent, View child) {
                // check that the parent of the new view added is this MultiRowsRadioGroup
                if (parent == MultiRowsRadioGroup.this) {
                    if (child instanceof ViewGroup == false) {
                        return;
                    }
                    // iterate all the RadioButton of the new ViewGroup
                    for(RadioButton radioButton : getRadioButtons((ViewGroup) child) ){
                        int id = radioButton.getId();
                        // if id is not specified, assign this RadioButton a real different id
                        if (id == View.NO_ID) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                id = View.generateViewId();
                            } else {
                                // Before API 17 the hash code serves as the id; it is not
                                // guaranteed to be unique or to avoid ids already in use.
                                id = radioButton.hashCode();
                            }
                            radioButton.setId(id);
                        }
                        //Check if this RadioButton is already checked, if so tell it to the MultiRowsRadioGroup
                        if (radioButton.isChecked()) {
                            // Keeps a button that was checked in XML as the group's selection when
                            // it is added.
                            check(id);
                        }

                        // setup a callback on the RadioButton so I can call check() when checked
                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                // avoid infinite loop requested by the check method of RadioButton
                                if (checked == true) {
                                    // set null the callback for not received again the remote call.
                                    radioButton.setOnCheckedChangeListener(null);
                                    check(compoundButton.getId());
                                    radioButton.setOnCheckedChangeListener(this);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Finds recursively all the RadioButton inside of the ViewGroup
     * @param viewGroup the searched ViewGroup
     * @param outRadios An ArrayList where RadioButton's are put
     */
    private void collectRadioButtons(ViewGroup viewGroup, ArrayList<RadioButton> outRadios) {
        // Only RadioButtons and ViewGroups are kept; any other view type is skipped without
        // descending into it.
        int children = viewGroup.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                outRadios.add((RadioButton) child);
            } else if (child instanceof ViewGroup) {
                collectRadioButtons((ViewGroup) child, outRadios);
            }
        }
    }

    /**
     * override of the RadioGroup check method that ignores nested calls.
     * @param radioButtonId the RadioButton id to be checked
     */
    @Override
    public void check(int radioButtonId) {

        // protect from checking a RadioButton that is checking himself view (infinite loop)
        if (checking) {
            return;
        }
        // The flag is not reset if super.check throws, and every later check() call would then
        // return without doing anything.
        checking = true;

        // While this call runs, any nested check() made from button listeners is ignored.
        super.check(radioButtonId);

        checking = false;
    }
}
