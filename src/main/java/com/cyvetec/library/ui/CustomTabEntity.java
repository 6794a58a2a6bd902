/*
 * Supplies a tab's title plus its selected and unselected icon values.
 */
package com.cyvetec.library.ui;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
