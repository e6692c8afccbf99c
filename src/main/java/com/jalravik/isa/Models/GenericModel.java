/*
 * Contract through which a model exposes its header, subheader, type and image strings.
 */
package com.jalravik.isa.Models;

public interface GenericModel {

     String getHeader();

    String getSubHeader();

    String getType();

    String getImageResource();
}
