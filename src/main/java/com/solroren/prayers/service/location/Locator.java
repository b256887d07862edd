/*
 * Declares an empty public class with no fields or methods.
 */
package com.solroren.prayers.service.location;

public class Locator {
}
