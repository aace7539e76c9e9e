/*
 * One callback whose int says which button was clicked.
 */
package com.cydetra.flus.rate;

public interface OnClickButtonListener {

    public void onClickButton(int which);

}
