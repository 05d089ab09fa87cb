/*
 * Whether the payload sits directly under the root or inside a wrapper.
 */
package soap.xml.binding;

public enum SoapStyle {
	WRAPPED, BARE
}
