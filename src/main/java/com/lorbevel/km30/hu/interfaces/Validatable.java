package com.lorbevel.km30.hu.interfaces;

/**
 * Implemented by input components. isRequired and isEmpty together identify a blank required
 * field, and getString supplies the value checked.
 */
public interface Validatable {

    /**
     * default alert String in case of blank required field
     */
    public static final String REQUIRED = "required";

    /**
     * check if this component is mandatory to be filled
     *
     * @return boolean
     */
    public boolean isRequired();

    /**
     * set a blank required field warning to hint
     */
    public void setRequiredHint();

    /**
     * return the input String
     */
    public String getString();

    /**
     * check if the input is blank
     *
     * @return true if the String is blank
     */
    public boolean isEmpty();

}
