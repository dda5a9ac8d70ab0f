package com.fenmetix.viviyoo.http;

/**
 * when you defined your own API just append item in this interface
 */
public interface API {
}
