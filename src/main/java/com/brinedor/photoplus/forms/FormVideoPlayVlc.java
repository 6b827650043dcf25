/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.brinedor.photoplus.forms;

public class FormVideoPlayVlc {

}
