/*
 * Empty class with no fields, so an instance carries nothing beyond its type.
 */
package com.lormevio.busevents;

public class AddAccountStepEvent {}
