/*
 * Generic one-value callback; GPLoginHandler.login takes one typed to LoginParcelable.
 */
package com.lanrevik.knight.interfaces;

public interface ISimpleCallback<T> {
    void callback(T t);
}
