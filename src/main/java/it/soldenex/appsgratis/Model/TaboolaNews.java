/*
 * Declares an empty type with no fields or methods.
 */
package it.soldenex.appsgratis.Model;

public class TaboolaNews {
}
