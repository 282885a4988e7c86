/*
 * Empty Serializable base that each model class in com.models extends.
 */
package com.models;

import java.io.Serializable;

public class BusinessObject implements Serializable {
    private static final long serialVersionUID = 1L;

}
