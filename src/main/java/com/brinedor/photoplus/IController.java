package com.brinedor.photoplus;

/**
 * What FormManager and the forms tell the activity that shows them.
 */
public interface IController {
    void onFormAppear(Form form);

    void onFormDisappear(Form form);

    void onFormDestroy(Form form);
}
