/*
 * Validation contract: validate() returns OK or the ValidationResult naming the kind of problem
 * found.
 */
package com.lorbevel.km30.hu.interfaces;

public interface Validator {

    public enum ValidationResult {

        OK,
        NO_CONTENT,
        PASSWORDS_DOES_NOT_MATCH,
        BLANK_REQUIRED_FIELDS,
        NOT_ACCEPTED_CONDITIONS,
        INVALID_INPUT;
    }

    public Validator.ValidationResult validate();

}
