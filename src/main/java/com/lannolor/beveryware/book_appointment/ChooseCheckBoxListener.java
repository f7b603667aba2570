/*
 * Callback reporting the list position of a tapped choice row.
 */
package com.lannolor.beveryware.book_appointment;

public interface ChooseCheckBoxListener {
    void checkBoxClicked(int position);
}
