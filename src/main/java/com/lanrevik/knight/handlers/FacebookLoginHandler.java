/*
 * Declares a public handler class that has no fields or methods.
 */
package com.lanrevik.knight.handlers;

public class FacebookLoginHandler {
}
