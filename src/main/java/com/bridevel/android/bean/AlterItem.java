package com.bridevel.android.bean;

/**
 * An alternative product. No caller reads a member yet.
 */
public class AlterItem {
}
