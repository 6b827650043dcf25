package com.brinedor.photoplus.common;

/**
 * Implemented by handlers that act on an Event with any payload.
 */
public interface IToDo {
    //表明是否可以执行操作
    boolean isValidate();
    //执行相关操作
    void todo(Event e, Object o);
}
