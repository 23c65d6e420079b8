/*
 * Callback that receives the position and type of a clicked item.
 */
package com.jalleria.fundacionsanpedro.interfaces;

public interface InterAdListener {
    void onClick(int position, String type);
}
