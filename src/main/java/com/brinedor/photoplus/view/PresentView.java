/*
 * Declares an empty class with no fields or methods.
 */
package com.brinedor.photoplus.view;

public class PresentView {
}
