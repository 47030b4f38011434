/*
 * Empty class with no fields or methods.
 */
package com.hcl.rtistic.art.glsp;

public class ServerInitializationOptions {
}
