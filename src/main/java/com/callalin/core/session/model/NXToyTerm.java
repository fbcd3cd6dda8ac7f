package com.callalin.core.session.model;

/**
 * A term of service as the game server lists it. isAgree is 1 when agreed and 2 when not;
 * isOptional is -1 for a required term, else the id it is agreed under. title is the name the
 * terms screens show.
 */
public class NXToyTerm {
    public int termID;
    public String title;
    /**
     * Not a boolean: 1 means agreed and 2 means not agreed, so 0 is neither.
     */
    public int isAgree;
    public int isOptional;
}
