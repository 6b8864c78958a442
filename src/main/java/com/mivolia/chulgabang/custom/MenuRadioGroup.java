/*
 * Makes any set of RadioButtons act as one exclusive choice, even when they sit under different
 * parents. addRadio stores each button and points its click listener at the shared onClick, which
 * clears every stored button, rechecks the clicked one and then forwards the click to the optional
 * listener from the constructor. getSelectedName and getSelectRadioButton scan the buttons in the
 * order they were added and report the first checked one. initGroup simulates a click on the first
 * added button, so at least one radio must be added before it is called.
 */
package com.mivolia.chulgabang.custom;

import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class MenuRadioGroup {

    private List<RadioButton> radios = new ArrayList<>();

    private String categoryName;

    public MenuRadioGroup() {

    }

    public MenuRadioGroup(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * With no radios added, List.get(0) throws IndexOutOfBoundsException.
     */
    public void initGroup() {
        radios.get(0).performClick();
    }


    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uncheck every radio, whether or not it sits inside a RadioGroup
            for (RadioButton rb : radios) {

                ViewParent p = rb.getParent();

                // Only a parent whose class is exactly RadioGroup is cleared as a group; a
                // RadioGroup subclass or any other parent falls to the else branch and the button
                // is unchecked on its own.
                if (p.getClass().equals(RadioGroup.class)) {
                    RadioGroup rg = (RadioGroup) p;
                    rg.clearCheck();
                } else
                    rb.setChecked(false);
            }

            // The clicked radio, of any RadioButton class, is checked again after everything was
            // cleared.
            if (v instanceof RadioButton)
                ((RadioButton) v).setChecked(true);

            // The caller's listener runs after the check states are updated, so getSelectedName
            // called inside it already returns the clicked radio's text.
            if (onClickListener != null)
                onClickListener.onClick(v);
        }
    };

    private View.OnClickListener onClickListener;

    public void addRadio(RadioButton rb) {
        radios.add(rb);
        // Replaces any click listener the button already had.
        rb.setOnClickListener(onClick);
    }

    /**
     * Returns "" when no stored radio is checked.
     */
    public String getSelectedName() {
        for (RadioButton rb : radios) {
            if (rb.isChecked()) {
                return rb.getText().toString();
            }
        }

        return "";
    }

    /**
     * Returns null when no stored radio is checked.
     */
    public RadioButton getSelectRadioButton() {
        for (RadioButton rb : radios) {
            if (rb.isChecked()) {
                return rb;
            }
        }

        return null;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
