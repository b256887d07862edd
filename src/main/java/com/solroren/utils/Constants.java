/*
 * Declares a public class that has no fields, constants or methods.
 */
package com.solroren.utils;

public class Constants {
}
