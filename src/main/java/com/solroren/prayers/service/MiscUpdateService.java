/*
 * Declares an empty class with no fields or methods.
 */
package com.solroren.prayers.service;

public class MiscUpdateService {


}
