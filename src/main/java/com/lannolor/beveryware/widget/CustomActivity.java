/*
 * An empty FragmentActivity subclass that app activities can extend.
 */
package com.lannolor.beveryware.widget;

import android.support.v4.app.FragmentActivity;

public class CustomActivity extends FragmentActivity {
}
