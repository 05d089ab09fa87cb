/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package app.soap.xml;

public class EmptyWrapper {
}
