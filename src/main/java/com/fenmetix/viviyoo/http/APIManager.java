/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.fenmetix.viviyoo.http;

public class APIManager {
}
