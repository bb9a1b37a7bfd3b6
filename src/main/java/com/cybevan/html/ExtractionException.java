/*
 * Checked exception raised when a lookup yields no single usable value.
 */
package com.cybevan.html;

@SuppressWarnings("serial")
public class ExtractionException extends Exception {

    public ExtractionException(String message) {
        super(message);
    }

}
