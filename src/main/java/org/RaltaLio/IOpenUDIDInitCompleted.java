/*
 * Declares one callback method with no arguments and no return value, which implementers provide.
 */
package org.RaltaLio;

public interface IOpenUDIDInitCompleted {
    public void openUDIDInitCompleted();
}
